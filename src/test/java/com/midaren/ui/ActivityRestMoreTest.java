/*
 * Robolectric tests for the secondary screens: invite, feedback, about, help and the network test,
 * each driven against the fake server from ServerTest. The invite screen is fed three contacts by
 * a fake provider registered under the contacts authority, and the tests follow the SMS through
 * the confirm dialog. Screens nothing starts any more are created directly and checked for what
 * their code draws. Those screens run timed animations and delayed start-up work, so later() moves
 * the main looper's clock forward before each check.
 */
package com.midaren.ui;

import static com.midaren.ui.ActivityRestTest.clickDialog;
import static com.midaren.ui.ActivityRestTest.idle;
import static com.midaren.ui.ActivityRestTest.row;
import static com.midaren.ui.ActivityRestTest.rows;
import static com.midaren.ui.ActivityRestTest.start;
import static com.midaren.ui.ActivityRestTest.started;
import static com.midaren.ui.ActivityRestTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midaren.MainActivity;
import com.midaren.QueryOnlyProvider;
import com.midaren.ServerTest;
import com.midaren.ui.fragment.FragmentWelcomePage3;
import com.midaren.ui.fragment.TestFragment;
import com.midaren.ui.fragment.WelcomePage;
import com.torlalin.ui.manager.ContentManager;
import com.zennorel.ZennoRel.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Invite, feedback, about, help, the network test screen, and the screens nothing starts any more. */
public class ActivityRestMoreTest extends ServerTest {

	/** the phone's contacts: name, sort key, number, in sort key order */
	public static class Contacts extends QueryOnlyProvider {
		/**
		 * Each row gives one value per column in the order name, sort key, number, so a query must
		 * ask for exactly three columns; the rows are already sorted by sort key.
		 */
		static final Object[][] ROWS = { { "Alice", "Alice", "13900000011" }, { "王芳", "wang fang", "13900000012" },
				{ "张伟", "zhang wei", "13900000013" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] r : ROWS) {
				c.addRow(r);
			}
			return c;
		}
	}

	static void later(long millis) {
		// Advances the paused main looper's clock, running every task posted with a delay up to
		// that time, which is how the animations and delayed steps in these tests complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void inviteSendsTheShareSmsToTheChosenContact() throws Exception {
		// The authority "com.android.contacts" is the one ContactsContract URIs use, so the invite
		// screen's contact query reaches Contacts.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		ActivityInviteFriend a = start(ActivityInviteFriend.class);
		ListView lv = (ListView) a.findViewById(R.id.contacts_list_view);
		assertEquals(3, rows(lv));
		View zhang = row(lv, 2);
		assertEquals("张伟(13900000013)", text(zhang, R.id.name));
		// The letter header shows the upper-cased first character of the sort key "zhang wei", and
		// it is visible because the row before it starts with a different letter.
		assertEquals("Z", text(zhang, R.id.sort_key));
		assertEquals(View.VISIBLE, zhang.findViewById(R.id.sort_key_layout).getVisibility());

		zhang.findViewById(R.id.btnShare).performClick();
		assertEquals("您确定要给张伟发送短信吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The SMS is sent only after the positive button of the confirm dialog, and
		// ShadowSmsManager records it instead of sending it.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000013", sms.getDestinationAddress());
		assertTrue(sms.getText().contains("http://www.carshare.example/share.php"));
	}

	@Test
	public void feedbackAboutAndHelp() throws Exception {
		ActivityFeedBack f = start(ActivityFeedBack.class);
		((EditText) f.findViewById(R.id.etFeedback)).setText("希望多投放一些车");
		f.findViewById(R.id.btn_feed_back_Submit).performClick();
		// Submitting posts to the server in the background; the activity finishes once the reply
		// arrives, so the test waits for that.
		waitFor(f::isFinishing);
		assertEquals("[希望多投放一些车]", server.feedbacks().toString());
		assertEquals("谢谢您的支持", ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityMainTest.class.getName(), started().getComponent().getClassName());

		ActivityAbout about = start(ActivityAbout.class);
		assertEquals("当前版本   1.5.7", text(about.getWindow().getDecorView(), R.id.bnav_rg_remain_total_dist));
		TextView site = (TextView) about.findViewById(R.id.bnav_rg_gps);
		assertEquals("官方网站：http://www.carshare.example", site.getText().toString());
		site.performClick();
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.carshare.example", web.getDataString());
		about.findViewById(R.id.bnav_rg_ic_satelite_num).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		ActivityHelp help = start(ActivityHelp.class);
		// Runs the main looper's pending tasks so that the WebView's page load has happened before
		// its URL is read.
		idle();
		ShadowWebView page = shadowOf((android.webkit.WebView) help.findViewById(R.id.webview));
		assertEquals("http://www.carshare.example/help/", page.getLastLoadedUrl());
	}

	@Test
	public void networkTestShowsTheLoginReplyOfItsFixedHost() throws Exception {
		ActivityNetworkTest a = start(ActivityNetworkTest.class);
		EditText et = (EditText) a.findViewById(R.id.etTest);
		// The reply arrives in the background and is written into the EditText, so the test waits
		// until it is not empty.
		waitFor(() -> et.getText().length() > 0);
		// The fake server answers this login with errno 4004, and the screen shows that raw reply.
		assertTrue(et.getText().toString().contains("\"errno\":4004"));
		assertEquals("10000000000", server.lastParams("login").get("user_name"));
		// The request line is followed by a body in braces, showing the login parameters travel in
		// the POST body rather than in the URL.
		assertTrue(server.requests().toString().contains("POST /client/http/public.php {")); // the password is not in the URL
	}

	@Test
	public void screensNothingStartsShowWhatTheirCodeShows() throws Exception {
		// ActivityMain: the deprecated sliding-menu activity has no content of its own
		ActivityMain main = start(ActivityMain.class);
		// Nothing is set as the content view, so the content frame has no children.
		assertEquals(0, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());

		// FragmentMyFavCar shows the layout it inflates
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMyFavCar()).commit();
		idle();
		assertTrue(main.findViewById(R.id.btn_UserInfo_).isShown());

		// WelcomePage builds a guide page for the guide activity; three taps run the car animation, then the
		// guide goes on to its next page
		ActivityWelcomeAmin guide = start(ActivityWelcomeAmin.class);
		// getView builds the page on its own with the guide activity as context, so its clicks can
		// be driven without adding it to the pager.
		View page = new WelcomePage().getView(guide);
		assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_door_).getVisibility());
		page.findViewById(R.id.iv_press_).performClick(); // logo
		// 1500 ms is long enough for the logo step to end; the animation view stays invisible
		// afterwards.
		later(1500);
		assertEquals(View.INVISIBLE, page.findViewById(R.id.ivAnim).getVisibility());
		page.findViewById(R.id.iv_press_).performClick(); // the car drives in
		later(1000);
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_car_light_).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_bg4).getVisibility());
		page.findViewById(R.id.iv_press_).performClick(); // lights off, door, blink
		// After the third tap, 4000 ms lets the light, door and blink steps finish, and the guide
		// then shows FragmentWelcomePage3 in rl_amin_content_.
		later(4000);
		assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.rl_amin_content_) instanceof FragmentWelcomePage3);

		// TestFragment: the plug-in test page, opened in the main screen
		RuntimeEnvironment.getApplication().getSharedPreferences("com.midaren", 0).edit().putBoolean("isFirstIn", false).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The clock is moved forward 3600 ms so the delayed work posted during MainActivity's
		// setup has run before ContentManager switches content.
		later(3600);
		ContentManager.getInstance().changeUI(TestFragment.class);
		// changeUI commits its fragment through the main looper, so idle() must run before
		// getCurrentUI is read.
		idle();
		TestFragment t = (TestFragment) ContentManager.getInstance().getCurrentUI();
		assertEquals("插件测试", ((TextView) ((ViewGroup) t.getRootView()).getChildAt(0)).getText().toString());
		assertFalse(t.isHidden());
	}
}
