/*
 * Drives the main app under Robolectric against the test server from ServerTest. It covers the
 * find-car list, the filter, the map, the car details, the login, the new order and both payments,
 * and checks the screens and the server's records. Every test calls startMain first, because all
 * the instance helpers read the activity field a. The helpers find views by id, move the paused
 * main looper on with idle or later, and use waitFor until the current screen or the server's
 * request counts show a step has finished. bookCar chains openCar, logInFromDetails and pickTimes
 * into one booking and returns the only order the server holds for USER.
 */
package com.midaren.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.midaren.MainActivity;
import com.midaren.ServerTest;
import com.midaren.entity.Car;
import com.midaren.entity.EduoRegion;
import com.midaren.service.DataService;
import com.midaren.ui.view.IntervalBar;
import com.torlalin.db.DBManager;
import com.torlalin.db.Selector;
import com.torlalin.ui.manager.ContentManager;
import com.torlalin.ui.view.pullrefreshview.PullToRefreshListView;
import com.unionpay.uppay.PayActivity;
import com.zennorel.ZennoRel.R;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Finding and booking a car in the main app: the car list, the filter, the map, the car details,
 * the new order and its payment. Times are picked as a user leaves the pickers: from now on.
 */
public class FindAndBookTest extends ServerTest {

	/**
	 * The one account the booking tests log in with. The balance payment accepts PAY_PASSWORD,
	 * while another six digits, such as the 111111 below, are refused.
	 */
	static final String USER = "13600000004", PASSWORD = "123456", PAY_PASSWORD = "246810";

	/**
	 * Set by startMain; every instance helper reads views through it, so calling one before
	 * startMain throws a NullPointerException.
	 */
	MainActivity a;
	/**
	 * Opened on the activity only after the data service has run, so the regions that service
	 * stored can be read.
	 */
	DBManager db;

	/**
	 * The preferences file the app reads: startMain writes the first-start flag here, and the city
	 * test reads the chosen city code back from it.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.midaren", 0);
	}

	/**
	 * Moves the main looper's virtual clock on by millis and runs every message that falls due, so
	 * delayed work the app posts happens without real waiting.
	 */
	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The screen ContentManager shows now; tests compare it by instanceof to learn which fragment
	 * a tap led to.
	 */
	static Object current() {
		return ContentManager.getInstance().getCurrentUI();
	}

	/** Starts the app as on a later start: splash, then the main screen with the find-car page. */
	void startMain() throws Exception {
		// Committed before the activity is built, so the app finds the flag already false when it
		// starts.
		prefs().edit().putBoolean("isFirstIn", false).commit();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the system runs the service MainActivity starts
		Intent service = shadowOf(a).getNextStartedService();
		// Robolectric records started services instead of running them, so the test checks that
		// the intent targets DataService, then builds and starts that service itself with the same
		// intent.
		assertEquals(DataService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DataService.class, service).create().startCommand(0, 1);
		db = DBManager.create(a);
		// The service fills the local database from the server; the wait holds until at least one
		// EduoRegion row exists, since the city dialog later lists these rows.
		waitFor(() -> !db.findAll(Selector.from(EduoRegion.class)).isEmpty());
		// 3600 ms of virtual time runs the delayed step after the splash, after which the find-car
		// page must become the current screen.
		later(3600);
		waitFor(() -> current() instanceof MainFragment);
	}

	ListView carList() {
		// The pull-to-refresh view wraps the list, and its child at index 1 is taken as the
		// ListView; the cast fails if that child order changes.
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(com.baidu.navisdk.R.id.tts_downloading_size_tv);
		return (ListView) p.getChildAt(1);
	}

	/** waits until a search sent after the given count has been shown (the list takes taps again) */
	void waitForSearch(int before) throws Exception {
		// A count above before shows only that a search was sent; the item listener being set
		// again shows that its result has reached the list.
		waitFor(() -> requests("searchStations") > before && carList().getOnItemClickListener() != null);
	}

	Car car(int position) {
		// Reads the adapter's data rather than row views, so it works for rows that are off screen
		// too.
		return (Car) carList().getAdapter().getItem(position);
	}

	String cids() {
		// Joins the cids in adapter order with commas, e.g. five cars give
		// 1001,1002,1003,1004,1005; an empty list gives an empty string.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < carList().getAdapter().getCount(); i++) {
			s.append(i == 0 ? "" : ",").append(car(i).getCid());
		}
		return s.toString();
	}

	/** a text of the row the list shows for the car at position */
	String row(int position, int id) {
		// Builds a new row with no view to reuse, so the text comes from the adapter's current
		// data whether or not the row is on screen.
		View v = carList().getAdapter().getView(position, null, carList());
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void idle() {
		// Runs only the messages already due; unlike later it never moves the clock, so delayed
		// work stays pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(int id) {
		// performClick runs the listener at once; the idle afterwards lets anything it posted,
		// such as a fragment switch, take effect before the next check.
		a.findViewById(id).performClick();
		idle();
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	String toast() {
		// Looks up the app's toast view in the activity; null means no toast is showing, which is
		// why callers compare with the literal first or check for null.
		TextView t = (TextView) a.findViewById(R.id.tv_toast_msg);
		return t == null ? null : t.getText().toString();
	}

	/** closes the picker or question dialog with its 确定 button */
	static void confirm() {
		// These dialogs place 确定 in the negative button slot. Only the latest dialog is reached,
		// so each tap that opens one must be followed by confirm before the next tap.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now, with meta state 0; the caller's sequence of
		// actions makes up the gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** the car with this id in the list opens its details */
	void openCar(String cid) throws Exception {
		// Clicks every row whose cid matches; if none matches, nothing opens and the wait below
		// never sees the details screen.
		for (int i = 0; i < carList().getAdapter().getCount(); i++) {
			if (car(i).getCid().equals(cid)) {
				carList().performItemClick(null, i, i);
			}
		}
		waitFor(() -> current() instanceof CarDetailsFragment);
		// Gives the details page half a second of virtual time to load before its views are read
		// or tapped.
		later(500);
	}

	/** on the details page: start now, end as the pickers offer (ten minutes later) */
	void pickTimes() {
		// Three pickers in turn, each confirmed before the next tap; confirming without scrolling
		// keeps each picker's first offer.
		tap(com.baidu.navisdk.R.id.bnav_rg_zoom_line_left);
		confirm();
		tap(com.baidu.navisdk.R.id.bnav_rg_zoom_line_right);
		confirm();
		tap(com.baidu.navisdk.R.id.bnav_rg_btn_more);
		confirm();
	}

	String start() {
		// Joins the details page's two start texts with a space; the booking test compares the
		// server's order start with this same string.
		return text(com.baidu.navisdk.R.id.bnav_rg_zoom_line_left) + " " + text(com.baidu.navisdk.R.id.bnav_rg_btn_full_view);
	}

	String end() {
		// Same form as start, built from the end views.
		return text(com.baidu.navisdk.R.id.bnav_rg_zoom_line_right) + " " + text(com.baidu.navisdk.R.id.bnav_rg_btn_more);
	}

	/** booking needs a login: 下一步 leads to the login screen, which comes back to the details */
	void logInFromDetails() throws Exception {
		// The same steps as a booking, times and then 下一步; with no one logged in, the result must
		// be the login screen.
		pickTimes();
		tap(com.baidu.navisdk.R.id.bnav_rg_btn_speed_set);
		assertTrue(current() instanceof LoginFragment);
		later(500);
		((EditText) a.findViewById(R.id.et_login_userName)).setText(USER);
		((EditText) a.findViewById(R.id.et_login_password)).setText(PASSWORD);
		// A successful login returns to the car details, which then reload; the half second below
		// lets that reload finish.
		tap(R.id.bt_login_doLogin);
		waitFor(() -> current() instanceof CarDetailsFragment);
		later(500);
	}

	/** from the main screen: the car's details, login, times, deposit, then the new order */
	JsonObject bookCar(String cid) throws Exception {
		// Starts from the car list, so a search must already be shown when this is called.
		openCar(cid);
		logInFromDetails();
		// Times are picked again after the login round trip, so the order carries the times of
		// this second pick.
		pickTimes();
		tap(com.baidu.navisdk.R.id.bnav_rg_btn_speed_set);
		waitFor(() -> current() instanceof CreateOrderFragment);
		later(500);
		// Submits the new order; the result screen appears only once the server has accepted it.
		tap(R.id.bnav_rg_location_layout);
		waitFor(() -> current() instanceof CreateOrderResultFragment);
		later(500);
		// Exactly one order is expected for USER, so each test books only once and relies on the
		// server holding none for this account at the start.
		List<JsonObject> orders = server.ordersOf(USER);
		assertEquals(1, orders.size());
		return orders.get(0);
	}

	/**
	 * The first search uses the stored city code and lists the nearest car first, a pull reloads,
	 * and choosing a city searches there and stores its code.
	 */
	@Test
	public void findCarListsTheCarsOfTheCityNearestFirst() throws Exception {
		startMain();
		later(1000);
		waitForSearch(0);
		assertEquals("1001,1002,1003,1004,1005", cids());
		// The search and the limit-day request carry the same city code 52.
		assertEquals("52", server.lastParams("searchStations").get("city"));
		assertEquals("52", server.lastParams("getLimitDay").get("city_id"));
		// the location stand-in puts us at Tiananmen: the nearest station comes first
		assertEquals("东城区东长安街1号", row(0, R.id.tv_car_location));
		// The distance has two decimals and the unit, measured from the current position to the
		// station.
		assertEquals("0.32 公里", row(0, R.id.tv_distance));
		assertEquals("国贸停车场", car(4).getStation());

		// The pull below must send one more search than this count.
		int before = requests("searchStations");
		View pull = a.findViewById(com.baidu.navisdk.R.id.tts_downloading_size_tv);
		// Drags from y 10 to 600 in 30-pixel steps, 20 moves in all; the wait for a new search
		// shows that this was enough to refresh.
		touch(pull, MotionEvent.ACTION_DOWN, 100, 10);
		for (int y = 30; y <= 600; y += 30) {
			touch(pull, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(pull, MotionEvent.ACTION_UP, 100, 600);
		waitForSearch(before);

		// the cities are the regions the app stored from the server
		tap(R.id.tv_title_selectCity);
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the second stored region; clicking it sends a new search with its code 138 and
		// saves that code under KEY_CITY_CODE.
		assertEquals("石家庄", cities.getListView().getAdapter().getItem(1));
		shadowOf(cities).clickOnItem(1);
		waitForSearch(before + 1);
		// That city has a single car, 2001.
		assertEquals("2001", cids());
		assertEquals("138", server.lastParams("searchStations").get("city"));
		assertEquals("138", prefs().getString("KEY_CITY_CODE", ""));
		assertEquals("石家庄", text(R.id.tv_title_selectCity));
	}

	/**
	 * A failed refresh of the usual-cars tab must leave the list's item listener in place, so a
	 * car still opens.
	 */
	@Test
	public void aFailedUsualCarsRefreshLeavesTheListUsable() throws Exception {
		startMain();
		// Logs in through OrdersTest's helper before the tab is chosen, since the usual-cars
		// request needs a session.
		OrdersTest.login("13800000001", "123456");
		((RadioGroup) a.findViewById(com.baidu.navisdk.R.id.tts_message)).getChildAt(1).performClick(); // 常用车辆
		// Exactly one getUsuallyUseCar request and a list that takes taps again mean the tab's
		// first load is done.
		waitFor(() -> requests("getUsuallyUseCar") == 1 && carList().getOnItemClickListener() != null);
		server.reset(); // the session ends on the server: the refresh fails
		pull(a.findViewById(com.baidu.navisdk.R.id.tts_downloading_size_tv));
		// The server's error text reaches the user as the toast; openCar then proves the listener
		// survived the failure.
		waitFor(() -> "发生错误, 信息: 请先登录".equals(toast()));
		openCar("1001");
	}

	/**
	 * The filter needs both times, sends them with the search, and hides cars booked in that time
	 * or out of service.
	 */
	@Test
	public void filterShowsTheCarsFreeInTheChosenTime() throws Exception {
		startMain();
		later(1000);
		waitForSearch(0);
		tap(R.id.iv_go_filter);
		assertTrue(current() instanceof FilterFragment);
		// a new start time clears the end, and the filter asks for it
		tap(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_road_name);
		confirm();
		// Picking a start empties the end text, so the search tap below is refused with a toast
		// and the filter page stays.
		assertEquals("", text(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_image));
		tap(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_carpos_image);
		assertEquals("请选择时间", toast());
		assertTrue(current() instanceof FilterFragment);

		// The end pickers are now confirmed, which sets an end again.
		tap(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_remain_dist);
		confirm();
		tap(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_image);
		confirm();
		tap(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_carpos_layout); // hide cars not available
		// The times as the filter shows them; the search must send these texts unchanged.
		String start = text(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_info_layout) + " "
				+ text(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_road_name);
		String end = text(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_remain_dist) + " "
				+ text(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_image);
		// The filter's search must be the second after this count, because the page's own reload
		// comes first.
		int before = requests("searchStations");
		tap(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_carpos_image);
		assertTrue(current() instanceof MainFragment);
		// the page comes back and loads; the filter arrives half a second after the tap
		later(300);
		// the clock stands still until the page's own search is shown, so the filter comes after it
		long until = System.currentTimeMillis() + 15000;
		// idle runs only what is due and never moves the virtual clock, so the delayed filter
		// search cannot overtake the page's reload; real time bounds the loop at 15 seconds.
		while (!(requests("searchStations") > before && carList().getOnItemClickListener() != null)) {
			assertTrue(System.currentTimeMillis() < until);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// 300 plus 200 ms makes the half second after the tap, so the filter's search is now due
		// and runs.
		later(200);
		waitForSearch(before + 1);
		// The server received the filter's exact texts as start_time and end_time.
		assertEquals(start, server.lastParams("searchStations").get("start_time"));
		assertEquals(end, server.lastParams("searchStations").get("end_time"));
		// 1001 is booked now (order 501), 1004 is out of service
		assertEquals("1002,1003,1005", cids());
	}

	/**
	 * The map centres on the current position, a station's marker lists its cars, an
	 * out-of-service car is refused, and a free one opens its details.
	 */
	@Test
	public void mapShowsTheStationsAndOpensACar() throws Exception {
		startMain();
		later(1000);
		waitForSearch(0);
		tap(R.id.iv_go_map);
		assertTrue(current() instanceof BaiduMapFragment);
		later(100);
		// The view under this id is the map; its status target is compared to within 1e-6 degrees.
		MapView map = (MapView) a.findViewById(com.baidu.navisdk.R.id.bnav_rg_remain_time);
		// centred on my position from the location stand-in
		assertEquals(39.9087, map.getMap().getMapStatus().target.latitude, 1e-6);
		assertEquals(116.3975, map.getMap().getMapStatus().target.longitude, 1e-6);

		ListView cars = tapStation(map, 39.915, 116.411); // 王府井: its Focus is out of service
		// The station lists two cars, and row 1 is 1004.
		assertEquals(2, cars.getAdapter().getCount());
		assertEquals("1004", ((Car) cars.getAdapter().getItem(1)).getCid());
		cars.performItemClick(null, 1, 1);
		// Refused with a toast, and the map stays the current screen.
		assertEquals("该车正在检修, 暂时不可用", toast());
		assertTrue(current() instanceof BaiduMapFragment);

		cars = tapStation(map, 39.9087, 116.46); // 国贸
		// One car here; tapping it opens details that show this station's address.
		assertEquals(1, cars.getAdapter().getCount());
		cars.performItemClick(null, 0, 0);
		waitFor(() -> current() instanceof CarDetailsFragment);
		later(500);
		assertEquals("朝阳区建国门外大街1号", text(R.id.tv_car_location));
	}

	/** taps the marker drawn on the position (its icon stands on it): the list of the station's cars */
	static ListView tapStation(MapView map, double lat, double lng) {
		// Turns a map position into view pixels around the centre. scale is pixels per degree of
		// longitude: 256 pixels for 360 degrees at zoom 0, doubling at each level. At zoom 15 it
		// is 256 × 32768 / 360 ≈ 23302, so longitude 116.411 against a centre of 116.3975 lands
		// about 315 pixels right of centre. Latitude uses the same factor with a minus because
		// screen y grows downward, and 5 pixels up put the tap on the icon standing above the
		// point.
		MapStatus s = map.getMap().getMapStatus();
		double scale = 256 * Math.pow(2, s.zoom) / 360;
		float x = (float) (map.getWidth() / 2f + (lng - s.target.longitude) * scale);
		float y = (float) (map.getHeight() / 2f - (lat - s.target.latitude) * scale) - 5;
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		touch(map, MotionEvent.ACTION_UP, x, y);
		idle();
		// The station's cars appear as the latest dialog's view, which is the list returned.
		return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	/**
	 * The details bar shows the booked hours, a booking that overlaps order 501 is refused, and
	 * another car is booked with the amounts and the server's order checked.
	 */
	@Test
	public void carDetailsShowTheBookedHoursAndBookTheChosenTime() throws Exception {
		startMain();
		later(1000);
		waitForSearch(0);
		openCar("1001");
		// order 501 holds 1001 from an hour before this hour to two hours after it
		Calendar now = Calendar.getInstance();
		// Minutes since midnight, the unit IntervalBar.include takes; e.g. 14:25 gives 14 × 60 +
		// 25 = 865.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		IntervalBar today = (IntervalBar) a.findViewById(com.baidu.navisdk.R.id.bnav_rg_btn_quit);
		assertTrue(today.include(minute));
		// Three hours later lies past the order's end; the modulo keeps the value in 0..1439 near
		// midnight, e.g. 23:30 gives 1410 + 180 = 1590, which wraps to 150, that is 02:30.
		assertFalse(today.include((minute + 180) % 1440));
		logInFromDetails();
		pickTimes();
		tap(com.baidu.navisdk.R.id.bnav_rg_btn_speed_set);
		// The server refuses the overlapping time, the toast contains 已被预订, and the details page
		// stays.
		waitFor(() -> toast() != null && toast().contains("已被预订"));
		assertTrue(current() instanceof CarDetailsFragment);

		tap(R.id.iv_slidingDrawer); // back
		waitFor(() -> current() instanceof MainFragment);
		// After going back the list reloads, and it must take taps again before the next car is
		// opened.
		later(1000);
		waitFor(() -> carList().getOnItemClickListener() != null);
		openCar("1002");
		pickTimes();
		// Read before 下一步 so the order page and the server's order can be compared with what the
		// details page showed.
		String start = start(), end = end();
		tap(com.baidu.navisdk.R.id.bnav_rg_btn_speed_set);
		waitFor(() -> current() instanceof CreateOrderFragment);
		// one hour at 18 yuan, use deposit 200 yuan, violation deposit 300 yuan
		assertEquals("218.00 元", text(R.id.bnav_rg_scale_indicator));
		assertEquals("300.00 元", text(R.id.bnav_rg_scale_title));
		assertEquals(start, text(R.id.bnav_rg_ll_net_refresh_newbie));
		later(500);
		tap(R.id.bnav_rg_location_layout);
		waitFor(() -> current() instanceof CreateOrderResultFragment);
		List<JsonObject> orders = server.ordersOf(USER);
		assertEquals(1, orders.size());
		JsonObject o = orders.get(0);
		assertEquals("1002", o.get("cid").getAsString());
		assertEquals(start, o.get("start").getAsString());
		assertEquals(end, o.get("end").getAsString());
		// Status 0 is the new, unpaid order; the payment tests see it become 1 once paid.
		assertEquals(0, o.get("stat").getAsInt());
		// The deposit is stored in cents and sums all three amounts: 218 + 300 = 518 yuan, that is
		// 51800.
		assertEquals(51800, o.get("deposit").getAsLong());
	}

	/**
	 * A wrong payment password leaves the order at status 0; the right one pays it from the
	 * balance, and the user's freeze_money becomes the same 51800.
	 */
	@Test
	public void payFromTheBalanceWithThePaymentPassword() throws Exception {
		startMain();
		later(1000);
		waitForSearch(0);
		JsonObject o = bookCar("1002");
		String id = o.get("order_id").getAsString();

		tap(R.id.bnav_rg_btn_location);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_input_password)).setText("111111");
		// The password field belongs to the dialog the pay button opened, and confirm submits it.
		confirm();
		waitFor(() -> toast() != null && toast().contains("支付密码错误"));
		assertTrue(current() instanceof CreateOrderResultFragment);
		// The refused attempt must leave the server's order unchanged.
		assertEquals(0, server.order(id).get("stat").getAsInt());

		tap(R.id.bnav_rg_btn_location);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_input_password)).setText(PAY_PASSWORD);
		confirm();
		waitFor(() -> current() instanceof PayResultFragment);
		// The result page shows order_no, not the order_id used to look the order up.
		assertEquals(o.get("order_no").getAsString(), text(R.id.tv_pay_result_orderId));
		assertEquals(1, server.order(id).get("stat").getAsInt());
		assertEquals(51800, server.order(id).get("paid").getAsLong());
		assertEquals(51800, server.user(USER).get("freeze_money").getAsLong());
	}

	/**
	 * A UnionPay payment that the plug-in reports as cancelled leaves the status, the paid amount
	 * and the frozen money at zero.
	 */
	@Test
	public void unionPayLeavesTheOrderUnpaid() throws Exception {
		startMain();
		later(1000);
		waitForSearch(0);
		JsonObject o = bookCar("1002");
		String id = o.get("order_id").getAsString();

		tap(R.id.bnav_rg_location_progress);
		waitFor(() -> current() instanceof UnionPayFragment);
		idle();
		// Opening the UnionPay screen has the server give the order a transaction number, stored
		// under uppay.
		String tn = server.order(id).get("uppay").getAsString();
		assertFalse(tn.isEmpty());
		// the UnionPay plug-in runs and answers
		Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
		// Robolectric only records the start, so the plug-in activity is built from the same
		// intent; it must finish at once with its answer.
		Activity plugin = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		assertTrue(plugin.isFinishing());
		// Its result code and intent go back to the main activity on the request's intent, as the
		// system would deliver them.
		shadowOf(a).receiveResult(pay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		idle();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您取消了支付", shadowOf(result).getMessage().toString());
		// Closing the message returns to the order result screen.
		confirm();
		assertTrue(current() instanceof CreateOrderResultFragment);
		assertEquals(0, server.order(id).get("stat").getAsInt());
		assertEquals(0, server.order(id).get("paid").getAsLong());
		assertEquals(0, server.user(USER).get("freeze_money").getAsLong());
	}
}
