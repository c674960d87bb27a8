/*
 * Base class for Robolectric tests that talk to a StubServer. The server is created once per JVM
 * and shared by every subclass; each test starts by resetting it and by nulling or rebuilding the
 * app's static singletons and globals, and ends by driving the main looper until no new requests
 * arrive. Subclasses use waitFor to let answers from other threads reach the main looper, requests
 * to count calls for one item, and pull to fake a finger drag.
 */
package com.midaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;

import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.CookieUtil;
import com.torlalin.ui.manager.ContentManager;
import com.torlalin.ui.manager.TaskManager;
import com.unionpay.UPPayAssistEx;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server listens on 127.0.0.1:80 and :443, where the
 * surefire hosts file sends the server names the code uses; its state is reloaded before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The null check makes every subclass's @BeforeClass reuse the first server instead of
		// binding ports 80 and 443 a second time.
		if (server == null) {
			server = StubServer.start(serverTls(), 80, 443);
		}
	}

	/** Each test is a new process: the server's state and the app's process-wide state start afresh. */
	@Before
	public void newProcess() throws Exception {
		server.reset();
		System.clearProperty("carshare.location");
		UPPayAssistEx.setPayResult("cancel");
		// Every public non-primitive field of PublicProvider is set to null; primitives are
		// skipped because Field.set would throw on null, and the four below get their starting
		// values by hand.
		for (Field f : PublicProvider.class.getFields()) {
			if (!f.getType().isPrimitive()) {
				f.set(null, null);
			}
		}
		PublicProvider.isFindCar = false;
		PublicProvider.weizhang = 0;
		PublicProvider.sex = 3;
		PublicProvider.user_group_id = 0;
		GlobalParams.limitDay = null;
		GlobalParams.stations = null;
		// Nulling these static fields drops the objects the previous test left behind, such as
		// registered receivers, HTTP clients and stored cookies.
		clear(LocalBroadcastManager.class, "mInstance");
		clear(com.torlalin.http.HttpUtil.class, "mHttpClient");
		com.torlalin.http.HttpUtil.getInstance().init(RuntimeEnvironment.getApplication()); // as AppContext does
		clear(com.midaren.util.HttpUtil.class, "mHttpClient");
		clear(com.midaren.util.HttpUtil.class, "mSyncHttpClient");
		clear(CookieUtil.class, "store");
		clear(TaskManager.class, "mTaskManager");
		// ContentManager's instance field gets a new object built through its declared no-arg
		// constructor, opened with setAccessible, instead of being nulled.
		Constructor<ContentManager> c = ContentManager.class.getDeclaredConstructor();
		c.setAccessible(true);
		Field instance = ContentManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, c.newInstance());
	}

	/**
	 * Sets a static field of any access level to null; getDeclaredField only finds fields declared
	 * on c itself, not inherited ones, and NoSuchFieldException fails the setup.
	 */
	private static void clear(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Answers still on their way would land in the next test: waits until the server has been quiet for a while. */
	@After
	public void letAnswersArrive() throws Exception {
		int seen;
		// Each round idles the main looper for 300 ms of wall time, checking every 10 ms, and
		// repeats while the request count changed during the round, so it ends only after a full
		// quiet round: counts 4, then 5, then 5 again take two rounds.
		do {
			seen = server.requests().size();
			long end = System.currentTimeMillis() + 300;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} while (seen != server.requests().size());
	}

	/** The server's own TLS context (Conscrypt, see the build notes) over the key made by keytool. */
	static SSLContext serverTls() throws Exception {
		// If carshare.tls.dir is unset the path becomes "null/server.p12" and the keystore load
		// fails, so the server can't start.
		String dir = System.getProperty("carshare.tls.dir");
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(dir + "/server.p12");
		try {
			ks.load(in, pass);
		} finally {
			in.close();
		}
		// The key manager comes from SunJSSE while the SSLContext comes from Conscrypt; passing
		// null trust managers and null randomness selects the defaults.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Runs the main looper, 10 ms of its clock at a time, until the condition holds (requests answer on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up with an AssertionError after 15 s of wall time. The condition is checked before
		// any idling, so one that already holds returns at once; each miss advances the looper 10
		// ms and sleeps 10 ms so other threads can post their results.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** how many requests for the item the server has had */
	protected static int requests(String item) {
		int n = 0;
		for (String r : server.requests()) {
			// A request counts only when item=<name> is followed by a comma or a closing brace, so
			// asking for "login" doesn't count item=loginX.
			n += r.contains("item=" + item + ",") || r.contains("item=" + item + "}") ? 1 : 0;
		}
		return n;
	}

	/** a finger pulling the list down, once the list has settled */
	protected static void pull(View v) {
		pull(v, 60);
	}

	/** a finger pulling the list, down for a positive step and up for a negative one */
	protected static void pull(View v, int step) {
		// Idling 300 ms first runs the work already posted to the main looper, so the list has
		// settled before the touch begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		long t = SystemClock.uptimeMillis();
		// The drag starts a quarter of the way down for a downward pull and three quarters down
		// for an upward one: with height 800, y is 200 or 600. Ten moves of step pixels follow, 10
		// ms apart, so step 60 drags 600 px before the finger lifts at 200 ms.
		float y = v.getHeight() / (step > 0 ? 4 : 4f / 3);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + 10 * step, 0));
	}
}
