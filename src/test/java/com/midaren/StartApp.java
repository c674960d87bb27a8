/*
 * Drives the app from one activity named by the start.activity property. Each of at most 60 steps
 * idles the main looper, starts the next service and the next activity the app asked for, pops
 * finished activities off a stack, and saves a PNG whenever the top activity, its visible
 * fragments or a showing dialog change. The stack's top is the screen being shown, and the run
 * stops early once every activity has finished.
 */
package com.midaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (mvn test -Pstart [-Dstart.activity=class]): starts the app against the stand-in
 * server, follows the activities and services it starts, and writes a PNG of each screen it shows to
 * target/screens. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp extends ServerTest {

	/**
	 * Numbers the image files so they sort in the order they were taken: 01-..., 02-....
	 */
	private int shots;

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// Class.forName throws on a null name, so the run needs start.activity to be set.
		Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(System.getProperty("start.activity"));
		Deque<Activity> stack = new ArrayDeque<Activity>();
		stack.push(Robolectric.buildActivity(first).setup().get());
		String last = "";
		// 60 steps of 500 ms looper time bound the run to about 30 s of app time.
		for (int step = 0; step < 60 && !stack.isEmpty(); step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// The real sleep gives the server's threads time to deliver answers before the next
			// step.
			Thread.sleep(100);
			// Only one started service and one started activity are taken per step; any others
			// stay queued for later steps.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1);
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// An intent with no component names no class to build, so it is skipped.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				stack.push(Robolectric.buildActivity(c, next).setup().get());
			}
			// Popping every finishing activity off the top returns to the one that started them,
			// as pressing back would.
			while (!stack.isEmpty() && stack.peek().isFinishing()) {
				stack.pop();
			}
			if (stack.isEmpty()) {
				break;
			}
			Activity top = stack.peek();
			Dialog dialog = ShadowDialog.getLatestDialog();
			String screen = describe(top) + (dialog != null && dialog.isShowing() ? "-dialog" : "");
			// A screen is named by its activity, its visible fragments and a -dialog suffix; a
			// picture is taken only when that name changes, so a screen that stays put across
			// steps is saved once.
			if (!screen.equals(last)) {
				last = screen;
				// A showing dialog is drawn from its own window, since the activity's decor view
				// doesn't contain it.
				View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
				shoot(view, screen);
			}
		}
	}

	/** The activity and the fragments it shows, e.g. MainActivity-MainFragment. */
	private static String describe(Activity a) {
		StringBuilder s = new StringBuilder(a.getClass().getSimpleName());
		// The null checks cover a missing fragment list and empty slots within it.
		if (a instanceof FragmentActivity && ((FragmentActivity) a).getSupportFragmentManager().getFragments() != null) {
			for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
				if (f != null && f.isVisible()) {
					s.append('-').append(f.getClass().getSimpleName());
				}
			}
		}
		return s.toString();
	}

	private void shoot(View v, String name) throws Exception {
		// A view not yet laid out has zero size, and Bitmap.createBitmap would throw on it, so
		// nothing is saved and the counter is not advanced.
		if (v.getWidth() == 0 || v.getHeight() == 0) {
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		// %02d pads the counter: the third picture, of MainActivity alone, is 03-MainActivity.png.
		File out = new File(String.format("target/screens/%02d-%s.png", ++shots, name));
		out.getParentFile().mkdirs();
		FileOutputStream o = new FileOutputStream(out);
		try {
			// The quality value has no effect for PNG, which is lossless.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
		} finally {
			o.close();
		}
		System.out.println("screen " + out);
	}
}
