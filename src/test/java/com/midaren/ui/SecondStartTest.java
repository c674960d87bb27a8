/*
 * Robolectric tests for start-up: the splash screen with its update check and fixed delay, the
 * first-run guide, and the main screen with its tabs, drawer, regions and saved login. Screens
 * share state through the "com.midaren" preferences, which `returningUser` writes before a screen
 * is built, and through static fields such as `PublicProvider.fragmentArray`. Time advances only
 * when `later` moves the main looper's clock, so delays and animations are tested by stepping
 * simulated milliseconds. What the app asked the server is read back through `server.requests()`
 * and `server.lastParams`.
 */
package com.midaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midaren.AppContext;
import com.midaren.ServerTest;
import com.midaren.ui.fragment.FragmentWelcomePage1;
import com.midaren.ui.fragment.FragmentWelcomePage3;
import com.midaren.ui.fragment.FragmentWelcomePage6;
import com.midaren.ui.provider.PublicProvider;
import com.zennorel.ZennoRel.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The second start: ActivitySplash with its update check, the first-run guide ActivityWelcomeAmin, and
 * ActivityMainTest with its tabs, drawer, regions and auto-login.
 */
public class SecondStartTest extends ServerTest {

	/**
	 * The account the server accepts with password 123456;
	 * `savedLoginWithAChangedPasswordIsRefused` saves a different password for it.
	 */
	static final String PHONE = "13800000001";

	/** a new process: the screens share state through PublicProvider's statics */
	static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE, and this is the same preferences file the screens read,
		// so values written here reach them.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.midaren", 0);
	}

	static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	static void later(long millis) {
		// Moves the paused main looper's clock forward and runs, in order, every task that falls
		// due in that span, including posted delays and animation steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** a user who has seen the guide, started the main screen before (regions cached) and may have logged in */
	static void returningUser(String phone, String password) {
		// isFirstIn false skips the guide, and the cached region list holds two cities with codes
		// 52 and 138.
		SharedPreferences.Editor e = prefs().edit().putBoolean("isFirstIn", false).putInt("count", 1)
				.putString("KEY_REGIONS", "[{\"region_name\":\"北京\",\"city\":\"52\"},{\"region_name\":\"石家庄\",\"city\":\"138\"}]");
		if (phone != null) {
			e.putBoolean("isLogin", true).putString("username", phone).putString("psw", password);
		}
		// commit() writes synchronously, so the values are in place before the next screen is
		// built and reads them.
		e.commit();
	}

	static int count(String request) {
		// Counts occurrences by splitting the joined request list on the text. The -1 limit keeps
		// trailing empty pieces, so "[x, item=a, item=a]" split on "item=a" gives 3 pieces, which
		// means 2 requests. The text is used as a regular expression, and the names passed here
		// contain no special characters.
		return server.requests().toString().split(request, -1).length - 1;
	}

	static ActivitySplash splash() throws Exception {
		ActivitySplash s = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// Returns once something has logged under the "updatecheck" tag, which the tests take as
		// the sign that the update answer was handled.
		waitFor(() -> !ShadowLog.getLogsForTag("updatecheck").isEmpty());
		return s;
	}

	static AlertDialog updateDialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static ActivityMainTest main() {
		return Robolectric.buildActivity(ActivityMainTest.class).setup().get();
	}

	static ActivityMainTest loggedInMain() throws Exception {
		returningUser(PHONE, "123456");
		ActivityMainTest m = main();
		// Waits for both the login flag and a getUserInfo request, so the drawer's user fields
		// have been asked for before the test reads them.
		waitFor(() -> app().isLogin() && server.requests().toString().contains("getUserInfo"));
		return m;
	}

	/** the drawer slides while the screen is drawn, which Robolectric does not do by itself */
	static void slide(ActivityMainTest m) {
		// 40 frames of 16 ms, about 640 ms in all. Each computeScroll call lets the drawer advance
		// its settle animation, which would otherwise happen only while drawing.
		DrawerLayout d = (DrawerLayout) m.findViewById(R.id.drawer_layout_);
		for (int i = 0; i < 40; i++) {
			later(16);
			d.computeScroll();
		}
	}

	static Fragment shown(FragmentActivity a, int container) {
		// Fragment transactions run on a later looper turn, so the clock is moved before asking
		// which fragment fills the container.
		later(10);
		return a.getSupportFragmentManager().findFragmentById(container);
	}

	static ListAdapter items(FragmentActivity a, int list) {
		ListAdapter l = ((ListView) a.findViewById(list)).getAdapter();
		// Lists with headers or footers wrap their adapter; unwrapping it makes counts and items
		// refer only to the data rows.
		return l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l;
	}

	static void tab(FragmentActivity a, int id) {
		((RadioButton) a.findViewById(id)).performClick();
		later(10);
	}

	// ---------------------------------------------------------------- splash

	@Test
	public void splashOnFirstRunChecksForAnUpdateThenShowsTheGuide() throws Exception {
		ActivitySplash s = splash();
		// The splash sends its own version, 57, to the update check.
		assertEquals("57", server.lastParams("checkAppUpdate").get("app_version"));
		// At 3400 ms nothing has started yet, and by 3600 ms the guide has, which places the
		// splash delay between those two points.
		later(3400);
		assertNull(shadowOf(s).peekNextStartedActivity());
		later(200);
		// The server offers no newer version, so no update dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ActivityWelcomeAmin.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void updateOfferHoldsTheSplashAndCancelGoesToTheMainScreen() throws Exception {
		// 58 is newer than the 57 the app sends, so an update is offered.
		server.setLatestVersion(58, "1.5.8", "修复问题", false);
		returningUser(null, null);
		ActivitySplash s = splash();
		AlertDialog d = updateDialog();
		assertEquals("有可用更新: 1.5.8", shadowOf(d).getTitle().toString());
		assertEquals("修复问题", shadowOf(d).getMessage().toString());
		// The open dialog holds the splash beyond its usual delay: nothing starts until the user
		// answers.
		later(3600);
		assertNull(shadowOf(s).peekNextStartedActivity());
		// The cancel action goes straight to the main screen.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消
		later(10);
		Intent home = shadowOf(s).getNextStartedActivity();
		assertEquals(ActivityMainTest.class.getName(), home.getComponent().getClassName());
		assertTrue(s.isFinishing());
		// the main screen shows the tabs the splash made beforehand
		ActivityMainTest m = Robolectric.buildActivity(ActivityMainTest.class, home).setup().get();
		// The same object, not just the same type, so the main screen reuses the tab fragments the
		// splash built into the static array.
		assertTrue(shown(m, R.id.fl_new_content) == PublicProvider.fragmentArray[0]);
	}

	@Test
	public void updateConfirmOpensTheDownload() throws Exception {
		server.setLatestVersion(58, "1.5.8", "修复问题", false);
		ActivitySplash s = splash();
		// On this dialog the negative button is the confirm action.
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		later(10);
		Intent view = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The download address comes from the server's answer and contains the version name 1.5.8.
		assertEquals("https://www.carshare.example/download/carshare-1.5.8.apk", view.getDataString());
		// The dialog is dismissed once the download is opened.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void updateAnswerAfterTheSplashHasGoneShowsNoDialog() throws Exception {
		server.setLatestVersion(58, "1.5.8", "修复问题", false);
		returningUser(null, null);
		// create() alone starts the check without showing the screen, so the answer arrives after
		// the user has left.
		ActivitySplash s = Robolectric.buildActivity(ActivitySplash.class).create().get(); // the check is on its way
		s.onBackPressed(); // the user leaves before the answer comes, as the 3.5 s delay does on a slow network
		assertTrue(s.isFinishing());
		waitFor(() -> !ShadowLog.getLogsForTag("updatecheck").isEmpty());
		// The answer is handled, as the log shows, yet no dialog is shown on the finishing screen.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---------------------------------------------------------------- first-run guide

	@Test
	public void guideWalksThroughItsPagesToTheMainScreen() throws Exception {
		ActivityWelcomeAmin g = Robolectric.buildActivity(ActivityWelcomeAmin.class).setup().get();
		// The guide opens on its first page; the start button jumps to the animated third page.
		assertTrue(shown(g, R.id.rl_amin_content_) instanceof FragmentWelcomePage1);
		g.findViewById(R.id.bt_start).performClick();
		assertTrue(shown(g, R.id.rl_amin_content_) instanceof FragmentWelcomePage3);
		View press = g.findViewById(R.id.iv_press_);
		press.performClick(); // logo
		// Each press starts an animation, so the clock is stepped past it before the next press:
		// 1500 ms after the logo and 4000 ms after the car drives off.
		later(1500);
		press.performClick(); // get out, the car drives off
		later(4000);
		// The drive-off animation ends by showing iv_bg4.
		assertEquals(View.VISIBLE, g.findViewById(R.id.iv_bg4).getVisibility());
		press.performClick(); // lock the car
		later(4000);
		assertTrue(shown(g, R.id.rl_amin_content_) instanceof FragmentWelcomePage6);
		g.findViewById(R.id.bt_start).performClick();
		// Leaving the guide records that the first run is over, so the next start skips it.
		assertFalse(prefs().getBoolean("isFirstIn", true));
		assertEquals(ActivityMainTest.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.isFinishing());
	}

	@Test
	public void guideClosedDuringItsLastAnimationLeavesNothingToRun() throws Exception {
		ActivityController<ActivityWelcomeAmin> c = Robolectric.buildActivity(ActivityWelcomeAmin.class).setup();
		c.get().findViewById(R.id.bt_start).performClick();
		later(100);
		View press = c.get().findViewById(R.id.iv_press_);
		// The last wait of 300 ms stops partway through the final animation, before its page
		// change.
		for (int wait : new int[] { 1500, 4000, 300 }) {
			press.performClick();
			later(wait);
		}
		// The test passes only if advancing the clock after destroy throws nothing, so no pending
		// animation step may touch the closed guide.
		c.pause().saveInstanceState(new Bundle()).stop().destroy();
		later(4000); // the animation's last step would turn the page of the closed guide
	}

	// ---------------------------------------------------------------- main screen

	@Test
	public void keysOtherThanBackAndMenuAreLeftToTheSystem() throws Exception {
		ActivityMainTest m = main();
		// onKeyDown returns false for keys it does not handle, so the system acts on volume keys,
		// while menu is consumed with true.
		assertFalse(m.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
	}

	@Test
	public void regionsLoadAtStartAndAChosenCityFiltersTheCars() throws Exception {
		ActivityMainTest m = main();
		// With no cached regions the main screen fetches them at start and stores them in the
		// preferences.
		waitFor(() -> !prefs().getString("KEY_REGIONS", "").isEmpty());
		ListAdapter cities = ((ListView) m.findViewById(R.id.list_new)).getAdapter();
		// The city list holds four entries, and index 1 is the second cached city.
		assertEquals(4, cities.getCount());
		assertEquals("石家庄", cities.getItem(1));
		TextView title = (TextView) m.findViewById(R.id.sp_down_select);
		// Until a city is chosen the title reads the nationwide label and stations from every city
		// are listed.
		assertEquals("全国", title.getText().toString());
		waitFor(() -> items(m, R.id.liv_view) != null && items(m, R.id.liv_view).getCount() > 1);

		title.performClick();
		ListView list = (ListView) m.findViewById(R.id.list_new);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Choosing a city stores its code and searches stations again with that code; only one
		// station matches 138.
		list.performItemClick(cities.getView(1, null, list), 1, 1);
		assertEquals("石家庄", title.getText().toString());
		assertEquals("138", prefs().getString("selectCityCode", ""));
		waitFor(() -> "138".equals(server.lastParams("searchStations").get("city")) && items(m, R.id.liv_view).getCount() == 1);
		assertEquals("石家庄站停车场", ((JSONObject) items(m, R.id.liv_view).getItem(0)).getString("stationName"));

		// the next start takes the regions and the city from the preferences
		m.finish();
		// The tab fragments live in a static array, so it is cleared to make the next main screen
		// build its own, as a new process would.
		PublicProvider.fragmentArray = null;
		ActivityMainTest again = main();
		assertEquals(4, ((ListView) again.findViewById(R.id.list_new)).getAdapter().getCount());
		assertEquals("石家庄", ((TextView) again.findViewById(R.id.sp_down_select)).getText().toString());
		// getLimitDay is asked once per start, two in total, while eduoRegions is asked only once
		// because the second start uses the cached regions.
		waitFor(() -> count("item=getLimitDay") == 2);
		assertEquals(1, count("item=eduoRegions"));
	}

	@Test
	public void savedLoginLogsInByItself() throws Exception {
		ActivityMainTest m = loggedInMain();
		assertTrue(server.loggedIn().contains(PHONE));
		// Auto-login sends the saved password from the preferences.
		assertEquals("123456", server.lastParams("login").get("password"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The greeting puts the user's name and the welcome text on separate lines with \r\n.
		assertEquals("张三\r\n欢迎回来", ((TextView) m.findViewById(R.id.tvUserTitle)).getText().toString());
		assertEquals("退出登录", ((TextView) m.findViewById(R.id.btn_Logout_)).getText().toString());
	}

	@Test
	public void savedLoginWithAChangedPasswordIsRefused() throws Exception {
		returningUser(PHONE, "000000");
		ActivityMainTest m = main();
		// Only the prefix of the failure toast is fixed; the rest depends on the server's message.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("自动登录失败"));
		assertFalse(app().isLogin());
		// The refused login leaves no server session and the drawer shows the logged-out title.
		assertTrue(server.loggedIn().isEmpty());
		assertEquals("未登录", ((TextView) m.findViewById(R.id.tvUserTitle)).getText().toString());
	}

	@Test
	public void theFiveTabsSwitch() throws Exception {
		ActivityMainTest m = loggedInMain();
		TextView title = (TextView) m.findViewById(R.id.sp_down_select);
		assertTrue(shown(m, R.id.fl_new_content) instanceof FragmentPageFindCars);

		tab(m, R.id.rb_my_order);
		assertTrue(shown(m, R.id.fl_new_content) instanceof FragmentPageMyOrders);
		assertEquals("订单", title.getText().toString());
		waitFor(() -> items(m, R.id.list_view) != null);
		// The orders tab lists exactly the server's orders for the user and asks for them only
		// once.
		assertEquals(server.ordersOf(PHONE).size(), items(m, R.id.list_view).getCount());
		assertEquals(1, count("item=getHistoryOrders"));

		tab(m, R.id.rb_messages);
		assertTrue(shown(m, R.id.fl_new_content) instanceof FragmentPageMessages);
		waitFor(() -> items(m, R.id.lv_view) != null);
		assertEquals(server.user(PHONE).getAsJsonArray("messages").size(), items(m, R.id.lv_view).getCount());

		tab(m, R.id.rb_help);
		assertTrue(shown(m, R.id.fl_new_content) instanceof FragmentPageHelp);
		// The help tab loads the help page into its WebView.
		assertEquals("http://www.carshare.example/help/", shadowOf((WebView) m.findViewById(R.id.webview)).getLastLoadedUrl());

		tab(m, R.id.rb_more);
		assertTrue(shown(m, R.id.fl_new_content) instanceof FragmentPageMore);
		// The logout button is visible on the more page because the user is logged in.
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_Logout_).getVisibility());

		tab(m, R.id.rb_findcar);
		assertTrue(shown(m, R.id.fl_new_content) instanceof FragmentPageFindCars);
		// Returning to find-car restores the city title that the orders tab had replaced.
		assertEquals("全国", title.getText().toString());
	}

	@Test
	public void ordersTabAsksAGuestToLogIn() throws Exception {
		returningUser(null, null);
		ActivityMainTest m = main();
		tab(m, R.id.rb_my_order);
		// A guest is sent to login exactly once; the second lookup finds no further screen.
		Intent login = shadowOf(m).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		assertNull(shadowOf(m).getNextStartedActivity());
		// The tab bar and the content both fall back to find-car.
		assertTrue(((RadioButton) m.findViewById(R.id.rb_findcar)).isChecked());
		assertTrue(shown(m, R.id.fl_new_content) instanceof FragmentPageFindCars);
	}

	@Test
	public void drawerOpensWithItsEntries() throws Exception {
		returningUser(null, null);
		ActivityMainTest m = main();
		// The drawer is reached through its fragment, whose isDrawerOpen reports the state after
		// the slide animation.
		FragmentNavigationDrawer drawer = (FragmentNavigationDrawer) m.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		slide(m);
		assertFalse(drawer.isDrawerOpen());
		m.findViewById(R.id.iv_bar_slid_menu).performClick();
		// The drawer is opened by the menu icon; slide lets the animation finish before its state
		// is checked.
		slide(m);
		assertTrue(drawer.isDrawerOpen());
		assertEquals("未登录", ((TextView) m.findViewById(R.id.tvUserTitle)).getText().toString());

		ListView entries = (ListView) m.findViewById(R.id.lit_view);
		String[] titles = { "实名认证", "邀请好友", "我的常用车", "我的违章", "易多现金账户", "优惠奖章" };
		for (int i = 0; i < titles.length; i++) {
			View row = entries.getAdapter().getView(i, null, entries);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.tvTitle_)).getText().toString());
		}
		// The third entry closes the drawer and opens the favourite cars.
		entries.getAdapter().getView(2, null, entries).performClick();
		slide(m);
		assertFalse(drawer.isDrawerOpen());
		assertEquals(ActivityMyFavCars.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		// For a guest the logout button acts as a login button.
		m.findViewById(R.id.btn_Logout_).performClick(); // 点击登录
		assertEquals(ActivityLogin.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		m.findViewById(R.id.rl_Avatar_).performClick();
		// The avatar also leads a guest to login.
		assertEquals(ActivityLogin.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
