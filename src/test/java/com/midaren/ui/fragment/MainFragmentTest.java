/*
 * Opens the main screen through SplashFragmentTest's start helpers and checks that each bottom tab
 * brings its page into the view pager with the expected title or content. It also checks that the
 * menu button opens the sliding menu with its entries. mainScreen must run first; open then taps a
 * tab and waits half a second of virtual time before the pager is read.
 */
package com.midaren.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.midaren.MainActivity;
import com.midaren.ServerTest;
import com.midaren.config.Consts;
import com.torlalin.ui.manager.ContentManager;
import com.zennorel.ZennoRel.R;

import org.junit.Test;

/** The main screen: its five bottom pages and the sliding menu. */
public class MainFragmentTest extends ServerTest {

	/**
	 * Marks the app as started before, so the splash leads to the main screen, then runs 3600 ms
	 * of virtual time to get past it.
	 */
	static MainActivity mainScreen() {
		SplashFragmentTest.setFirstIn(false);
		MainActivity a = SplashFragmentTest.start();
		SplashFragmentTest.later(3600);
		return a;
	}

	static void open(MainActivity a, int button) {
		// The 500 ms let the pager move to the tab's page before its index is read.
		a.findViewById(button).performClick();
		SplashFragmentTest.later(500);
	}

	/**
	 * The tabs lead to pager pages 1 to 4 in order; page 0, the find-car page, is checked by its
	 * list filling from the server.
	 */
	@Test
	public void bottomPagesSwitchAndShowWhatTheServerSays() throws Exception {
		MainActivity a = mainScreen();
		View main = ContentManager.getInstance().getCurrentUI().getView();
		ViewPager pager = (ViewPager) main.findViewById(R.id.jvp_main_fragmentGroup);
		// find car: the cars the server has near the location
		waitFor(() -> server.requests().toString().contains("searchStations"));
		// Child 1 of the pull-to-refresh view is the list, the same layout FindAndBookTest reads.
		ListView cars = (ListView) ((ViewGroup) a.findViewById(com.baidu.navisdk.R.id.tts_downloading_size_tv)).getChildAt(1);
		waitFor(() -> cars.getAdapter().getCount() > 0);

		open(a, R.id.rb_main_order);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("订单", ((TextView) main.findViewById(R.id.tv_title_hint)).getText().toString());
		// With no login, the orders page shows a login button instead of orders.
		assertNotNull("orders ask to log in", pager.findViewById(R.id.bt_gologin_login));

		open(a, R.id.rb_main_messages);
		assertEquals(2, pager.getCurrentItem());

		open(a, R.id.rb_main_help);
		assertEquals(3, pager.getCurrentItem());
		WebView help = (WebView) pager.findViewById(R.id.webview);
		// The help page loads a URL ending in Consts.API_HELP.
		assertTrue(shadowOf(help).getLastLoadedUrl().endsWith(Consts.API_HELP));

		open(a, R.id.rb_main_more);
		assertEquals(4, pager.getCurrentItem());
		assertEquals("更多", ((TextView) main.findViewById(R.id.tv_title_hint)).getText().toString());
	}

	@Test
	public void slidingMenuOpensWithItsEntries() throws Exception {
		MainActivity a = mainScreen();
		// Checked after 100 ms of virtual time: the menu is showing, it has at least five entries,
		// and its first row can be built.
		a.findViewById(R.id.iv_slidingDrawer).performClick();
		SplashFragmentTest.later(100);
		assertTrue(a.getSlidingMenu().isMenuShowing());
		ListView entries = (ListView) a.findViewById(R.id.lv_menu_menuList);
		assertTrue(entries.getAdapter().getCount() >= 5);
		View first = entries.getAdapter().getView(0, null, entries);
		assertNotNull(first);
	}
}
