/*
 * Robolectric tests that start MainActivity against the inherited test server and follow
 * SplashFragment's update check to its end: no update, an offered update that is declined or
 * fails, a forced update that is refused, or a download handed to the installer. After that comes
 * the first-run guide (ActivityWelcomeAmin) or MainFragment in ContentManager. The main looper's
 * clock moves only when later() is called, so the splash's delayed step runs only there. Server
 * replies arrive off the main thread, so results of network calls are polled with the inherited
 * waitFor. Tests that do not call setFirstIn leave the flag unset, and the first test shows that
 * this counts as a first run.
 */
package com.midaren.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.midaren.MainActivity;
import com.midaren.ServerTest;
import com.midaren.ui.welcom.ActivityWelcomeAmin;
import com.midaren.ui.welcom.FragmentWelcomePage1;
import com.midaren.ui.welcom.FragmentWelcomePage3;
import com.midaren.ui.welcom.FragmentWelcomePage6;
import com.torlalin.ui.manager.ContentManager;
import com.zennorel.ZennoRel.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: SplashFragment's update check, then the first-run guide or the main screen. */
public class SplashFragmentTest extends ServerTest {

	/**
	 * setup() takes the activity through create, start and resume, so the splash is showing and
	 * its update request has been sent by the time this returns.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Runs the main-thread tasks that fall due within millis and moves the clock that far. The
	 * tests pass 3600 to get past the splash's 3.5 s wait, which the comment in
	 * anUpdateDeclinedAtOnceGoesOnOnce names.
	 */
	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The dialog appears only after the server's reply comes in on another thread, so one idle of
	 * the looper is not enough and the check is polled.
	 */
	static AlertDialog updateDialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * commit() writes at once, so the flag is stored before start() reads it. Mode 0 is
	 * MODE_PRIVATE.
	 */
	static void setFirstIn(boolean first) {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.midaren", 0).edit().putBoolean("isFirstIn", first).commit();
	}

	@Test
	public void noUpdateGoesOnToTheGuideOnFirstRun() throws Exception {
		MainActivity a = start();
		// Waits until the check has reached the server before the clock moves on, so the splash's
		// timer does not fire before the reply.
		waitFor(() -> server.requests().toString().contains("checkAppUpdate"));
		later(3600);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// taken only once.
		Intent guide = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityWelcomeAmin.class.getName(), guide.getComponent().getClassName());
	}

	@Test
	public void firstRunGuideShowsItsPagesThenTheMainScreen() throws Exception {
		MainActivity a = start();
		later(3600);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Robolectric records started activities but does not launch them, so the guide is built
		// from the exact intent MainActivity sent.
		ActivityWelcomeAmin guide = Robolectric.buildActivity(ActivityWelcomeAmin.class, intent).setup().get();
		assertTrue(page(guide) instanceof FragmentWelcomePage1);
		guide.findViewById(R.id.bt_start).performClick();
		later(100);
		assertTrue(page(guide) instanceof FragmentWelcomePage3);
		// Each tap starts an animation on page 3; the 5 s wait lets it finish before the next tap.
		for (int tap = 0; tap < 3; tap++) { // open the door, lock it, blink
			guide.findViewById(R.id.iv_press_).performClick();
			later(5000);
		}
		assertTrue(page(guide) instanceof FragmentWelcomePage6);
		guide.findViewById(R.id.bt_start).performClick();
		assertTrue(guide.isFinishing());
		// Robolectric matches this intent to the request MainActivity made and delivers result
		// code 0 (RESULT_CANCELED) with no data, as if the guide had closed.
		shadowOf(a).receiveResult(intent, 0, null);
		later(100);
		assertTrue(ContentManager.getInstance().getCurrentUI() instanceof MainFragment);
		// After the guide the flag is false, so the next start skips the guide; the default of
		// true here makes a missing value fail the test.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("com.midaren", 0).getBoolean("isFirstIn", true));
	}

	@Test
	public void guideClosedDuringItsLastAnimationLeavesNothingToRun() throws Exception {
		// This builds the guide on its own, with no MainActivity and no intent.
		ActivityController<ActivityWelcomeAmin> c = Robolectric.buildActivity(ActivityWelcomeAmin.class).setup();
		ActivityWelcomeAmin guide = c.get();
		guide.findViewById(R.id.bt_start).performClick();
		later(100);
		for (int tap = 0; tap < 3; tap++) {
			guide.findViewById(R.id.iv_press_).performClick();
			// The last tap waits only 1 s, so the third animation is still running when the
			// activity is destroyed.
			later(tap < 2 ? 5000 : 1000);
		}
		c.pause().stop().destroy();
		// There is no assertion: the test passes if the remaining delayed steps throw nothing
		// after destroy().
		later(5000); // the blinking's last step would turn the page of the closed guide
	}

	static Fragment page(ActivityWelcomeAmin guide) {
		// aminContentId is the container that holds the guide's current page fragment.
		return guide.getSupportFragmentManager().findFragmentById(guide.aminContentId);
	}

	@Test
	public void laterStartsSkipTheGuide() throws Exception {
		setFirstIn(false);
		MainActivity a = start();
		later(3600);
		// A null result means that no activity, and so no guide, was started.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(ContentManager.getInstance().getCurrentUI() instanceof MainFragment);
	}

	@Test
	public void newerVersionAsksAndLaterGoesOn() throws Exception {
		server.setLatestVersion(58, "1.5.8", "修复问题", false);
		setFirstIn(false);
		start();
		AlertDialog d = updateDialog();
		assertTrue(shadowOf(d).getTitle().toString().contains("1.5.8"));
		later(3600);
		// While the dialog is open the splash stays, even after its 3.5 s wait, so the timer alone
		// does not move on.
		assertTrue(ContentManager.getInstance().getCurrentUI() instanceof SplashFragment);
		// The positive button, labelled 算了, declines the update and lets the start go on.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 算了
		later(100);
		assertTrue(ContentManager.getInstance().getCurrentUI() instanceof MainFragment);
	}

	@Test
	public void anUpdateDeclinedAtOnceGoesOnOnce() throws Exception {
		server.setLatestVersion(58, "1.5.8", "修复问题", false);
		MainActivity a = start();
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 算了, before the 3.5 s are up
		later(3600);
		// A decline before the wait ends, followed by the end of the wait, must start the guide
		// exactly once; the null on the next line shows there is no second start.
		assertEquals(ActivityWelcomeAmin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aFailedUpdateDownloadAsksAgain() throws Exception {
		server.setLatestVersion(58, "1.5.8", "修复问题", false);
		setFirstIn(false);
		start();
		AlertDialog d = updateDialog();
		// The server now advertises 1.5.9, so the download of 1.5.8 that the click starts fails.
		server.setLatestVersion(59, "1.5.9", "修复问题", false); // the 1.5.8 file is gone
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 更新
		// This waits for a new dialog, not d, that is showing and has the offer's title again.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("有可用更新"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 算了
		later(100);
		assertTrue(ContentManager.getInstance().getCurrentUI() instanceof MainFragment);
	}

	@Test
	public void forcedUpdateRefusedQuits() throws Exception {
		server.setLatestVersion(58, "1.5.8", "必须更新", true);
		MainActivity a = start();
		// With the update forced, declining it ends the activity instead of going on.
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later(100);
		assertTrue(a.isFinishing());
	}

	@Test
	public void updateDownloadsAndHandsTheFileToTheInstaller() throws Exception {
		server.setLatestVersion(58, "1.5.8", "修复问题", false);
		MainActivity a = start();
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 更新
		// The download runs off the main thread, so the test polls until the install intent has
		// been recorded.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("1.5.8.apk"));
		// The last dialog shown is closed once the installer has been started.
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void updateFromAServerWithoutRangesDownloadsTheWholeFile() throws Exception {
		// Without range support on the server, the download must fetch the file in one piece
		// instead of resuming partial content.
		server.setAcceptRanges(false);
		server.setLatestVersion(58, "1.5.8", "修复问题", false);
		MainActivity a = start();
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 更新
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		String apk = new String(Files.readAllBytes(Paths.get(shadowOf(a).getNextStartedActivity().getData().getPath())), StandardCharsets.UTF_8);
		// The file has at least 8192 bytes and the right header, which shows that the whole body
		// was saved and not just a part of it.
		assertTrue(apk.length() >= 8192 && apk.startsWith("carshare update 1.5.8\n"));
	}
}
