/*
 * Drives the app's booking screens end to end under Robolectric, against the server that
 * ServerTest holds. The static helpers log in, start the splash, read list rows back as text, pick
 * dates and times through the real picker dialogs and tap the map. Each test chains them from
 * login through the list, filter, map, car details, order creation and payment. Robolectric only
 * records the activities the app starts, so every step passes the recorded intent to the next
 * buildActivity call. The main looper is idled after clicks because the work they post runs only
 * then. Results are checked on screen and in the server's stored orders, users and requests.
 */
package com.midaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.midaren.ServerTest;
import com.midaren.config.Consts;
import com.midaren.ui.adapters.CarsNearbyAdapter;
import com.midaren.ui.adapters.MyFavCarsAdapter;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.DialogUtils;
import com.midaren.widget.IntervalBar;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.zennorel.ZennoRel.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Find and book a car on the Activity screens: list, filter, map, details, order, payment. */
public class ActivityBookingTest extends ServerTest {

	/** a new process: nothing cached or registered by an earlier test, and the guide already seen */
	@Before
	public void guideSeen() {
		// commit writes synchronously, so the flag is stored before any activity in the test reads
		// these preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.midaren", 0).edit().putBoolean("isFirstIn", false).commit();
	}

	/**
	 * Runs the tasks that are due now on the main looper; helpers call this after a click before
	 * reading anything the click caused.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the activity the app started last, started with the intent the app gave */
	static <T extends Activity> ActivityController<T> next(Class<T> c) {
		// Idles first so that a start posted by the last click is recorded. getNextStartedActivity
		// pops the oldest recorded start, and the assert fails on a start of another class rather
		// than skipping it.
		idle();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// setup runs the whole lifecycle up to resumed and visible, so the returned screen has its
		// views laid out.
		return Robolectric.buildActivity(c, i).setup();
	}

	/** logs in through the login screen */
	static void login(String phone, String password) throws Exception {
		// A fresh login screen with no intent; the screen finishing is taken as the end of the
		// login.
		ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) a.findViewById(R.id.etUserName)).setText(phone);
		((EditText) a.findViewById(R.id.etPassword)).setText(password);
		a.findViewById(R.id.btn_Login).performClick();
		waitFor(() -> a.isFinishing());
		assertTrue(server.loggedIn().contains(phone));
		// Drains every start the login made, so a later next() sees only starts caused after the
		// login; the empty loop body is intended.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** the splash, then the main screen on its find-car tab with the list loaded */
	static ActivityMainTest mainScreen() throws Exception {
		Robolectric.buildActivity(ActivitySplash.class).setup();
		// The splash hands over only after 3600 ms of virtual main-looper time, which idleFor
		// advances at once without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		ActivityMainTest main = next(ActivityMainTest.class).get();
		// Waits for at least one car row, so callers always get a loaded list.
		waitFor(() -> rows(main).size() > 0);
		return main;
	}

	/** picks a city from the list under the main screen's title: 0 北京, 1 石家庄, 2 武汉 */
	static void chooseCity(ActivityMainTest main, int position) {
		main.findViewById(R.id.sp_down_select).performClick();
		ListView cities = (ListView) main.findViewById(R.id.list_new);
		// performItemClick needs a row view, so one is built from the adapter for the same
		// position; the position also serves as the item id.
		cities.performItemClick(cities.getAdapter().getView(position, null, cities), position, position);
	}

	/** each row of the car list: "brand name|distance" */
	static List<String> rows(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.liv_view);
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Headers come first in the adapter, so counting starts after them. A null adapter yields
		// an empty list, which lets waitFor poll rows() before the first load.
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount(); i++) {
			// A null convertView makes the adapter bind a new row for this position, so the texts
			// read are that car's, e.g. "大众 朗逸|315米".
			View row = a.getView(i, null, list);
			out.add(text(row, R.id.tv_Brand) + "|" + text(row, R.id.tvDistance));
		}
		return out;
	}

	/** taps the car's row in the list and opens its details */
	static ActivityCarDetail openCar(Activity main, String brand) {
		ListView list = (ListView) main.findViewById(R.id.liv_view);
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.tv_Brand).equals(brand)) {
				// The row built here is detached from the list, so only a click listener set on
				// the row itself can start the details screen.
				row.performClick();
				return next(ActivityCarDetail.class).get();
			}
		}
		// Reached when no row's brand equals the given one exactly; the details screen uses a
		// different spacing, so its text cannot be passed here.
		throw new AssertionError("no row " + brand);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String day(Calendar c) {
		// Uses the default locale and time zone, the same as the Calendar it formats; the result
		// looks like yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static Calendar tomorrow() {
		Calendar c = Calendar.getInstance();
		// Adds one calendar day and keeps the current time of day; callers use only the date part.
		c.add(Calendar.DATE, 1);
		return c;
	}

	static void clickButton(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		// Idling lets the work posted by the button's listener run before the caller reads its
		// effect.
		idle();
	}

	static void pickDate(Activity a, int button, Calendar day) {
		a.findViewById(button).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is already zero-based, as updateDate expects, so the month needs no
		// conversion here.
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		clickButton(d, DialogInterface.BUTTON_POSITIVE);
	}

	static void pickTime(Activity a, int button, int hour, int minute) {
		a.findViewById(button).performClick();
		// The dialog that the button just showed is the latest one ShadowDialog has seen.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		clickButton(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** tomorrow from one hour to another on a screen with the four picker buttons */
	static void pickTomorrow(Activity a, int startDate, int from, int to) {
		// Order matters because each dialog replaces the latest one read back: start date, start
		// time, end date, end time. The start-date button differs between screens, while the three
		// other ids are shared.
		pickDate(a, startDate, tomorrow());
		pickTime(a, R.id.btnSelectStartTime, from, 0);
		pickDate(a, R.id.btnSelectEndDate, tomorrow());
		pickTime(a, R.id.btnSelectEndTime, to, 0);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** a tap on the map where a point is shown */
	static void tap(MapView v, double lat, double lng) {
		MapStatus s = v.getMap().getMapStatus();
		// Pixels per degree at the map's zoom: 256 for the whole world width at zoom 0, doubled
		// per zoom level. At zoom 12 that is 256·4096/360 ≈ 2913, so a car 0.0588° east of the
		// centre is drawn about 171 px right of the middle.
		double perDegree = 256 * Math.pow(2, s.zoom) / 360;
		// Screen y grows downward, so a point north of the centre gets a smaller y; the conversion
		// ignores Mercator's latitude stretch.
		tapAt(v, (float) (v.getWidth() / 2f + (lng - s.target.longitude) * perDegree),
				(float) (v.getHeight() / 2f - (lat - s.target.latitude) * perDegree) - 3);
	}

	static void tapAt(View v, float x, float y) {
		// A down and an up at the same point, with event times 50 ms apart, make a tap; the times
		// only label the events and nothing waits.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** the options-menu item with the title, as shown in the action bar */
	static View menuItem(View v, String title) {
		// Depth-first search of the window's view tree for an action-bar item whose menu title
		// matches. Items kept in the overflow menu are not ActionMenuItemView, so they give null.
		if (v instanceof ActionMenuItemView && title.equals(String.valueOf(((ActionMenuItemView) v).getItemData().getTitle()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = menuItem(((ViewGroup) v).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- job 1

	@Test
	public void carListNearTheLocationWithFavouritesAndFilter() throws Exception {
		login("13800000001", "123456");
		ActivityMainTest main = mainScreen();
		// nearest first from the position the location stand-in gives (天安门)
		assertEquals(Arrays.asList("大众 朗逸|315米", "丰田 卡罗拉|315米", "日产 轩逸|1.3公里", "福特 福克斯|1.3公里",
				"本田 思域|5.3公里", "大众 捷达|268.4公里"), rows(main));

		// 常用车: the favourite and the car of the user's own order
		main.findViewById(R.id.btn_TabMyFavCar_).performClick();
		// The tab swaps the list's adapter; waiting for exactly two rows keeps the previous tab's
		// six rows from being read.
		waitFor(() -> rows(main).size() == 2);
		assertEquals(Arrays.asList("丰田 卡罗拉|315米", "大众 朗逸|315米"), rows(main));

		// filter: 石家庄, tomorrow 10:00 to 12:00
		main.findViewById(R.id.btn_TabCarsNearby_).performClick();
		main.findViewById(R.id.iv_right_filter).performClick();
		ActivityFilter filter = next(ActivityFilter.class).get();
		filter.findViewById(R.id.btnSelectCity).performClick();
		// Item 1 of the city dialog is 石家庄, which the search request sends as city "138".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		pickTomorrow(filter, R.id.btnSelectStartDate, 10, 12);
		filter.findViewById(R.id.btn_filter_Submit).performClick();
		// The filter finishes as soon as it is submitted, and the list reloads afterwards, so its
		// rows are polled.
		assertTrue(filter.isFinishing());
		waitFor(() -> rows(main).equals(Arrays.asList("大众 捷达|268.4公里")));
		Map<String, String> asked = server.lastParams("searchStations");
		assertEquals("138", asked.get("city"));
		// The minutes go out without zero padding, so 10:00 is sent as "10:0".
		assertEquals(day(tomorrow()) + " 10:0", asked.get("start_time"));
		assertEquals(day(tomorrow()) + " 12:0", asked.get("end_time"));
		assertEquals("石家庄", text(main, R.id.sp_down_select));
	}

	@Test
	public void aCityWithoutStationsHidesTheListUntilACityWithCars() throws Exception {
		ActivityMainTest main = mainScreen();
		View list = main.findViewById(R.id.liv_view);
		chooseCity(main, 2); // 武汉 has no stations
		waitFor(() -> list.getVisibility() == View.GONE);
		chooseCity(main, 0);
		// Both the new city parameter "52" and the list being visible are required in one
		// condition, so the earlier 武汉 request cannot satisfy the wait.
		waitFor(() -> "52".equals(server.lastParams("searchStations").get("city")) && list.getVisibility() == View.VISIBLE);
		// Five rows for 北京, one fewer than the six of the first load.
		waitFor(() -> rows(main).size() == 5);
	}

	@Test
	public void favouritesAreAskedAgainWhenPulled() throws Exception {
		login("13800000001", "123456");
		ActivityMainTest main = mainScreen();
		main.findViewById(R.id.btn_TabMyFavCar_).performClick();
		waitFor(() -> rows(main).size() == 2);
		// The count before the pull is captured so that the wait needs exactly one more
		// getUsuallyUseCar request.
		int asked = requests("getUsuallyUseCar");
		pull(main.findViewById(R.id.liv_view));
		waitFor(() -> requests("getUsuallyUseCar") == asked + 1);
	}

	@Test
	public void carRowsShowTheOutOfServiceLabelAndABrokenCarOpensNoOtherCar() throws Exception {
		ActivityMainTest main = mainScreen();
		JSONArray cars = PublicProvider.cars; // 朗逸, 卡罗拉, 轩逸, 福克斯 (out of service), ...
		// Index 3 is the car with status 0; its row must show the tv_jinYong label.
		assertEquals(0, cars.getJSONObject(3).getInt("status"));
		for (BaseAdapter a : new BaseAdapter[] { new CarsNearbyAdapter(cars, main), new MyFavCarsAdapter(cars, main) }) {
			View row = a.getView(0, null, null);
			assertEquals(View.GONE, row.findViewById(R.id.tv_jinYong).getVisibility());
			// Row 0's view is passed as convertView, so the adapter has to make a recycled GONE
			// label visible again for the status-0 car.
			row = a.getView(3, row, null); // the row recycled for the out-of-service car
			assertEquals(View.VISIBLE, row.findViewById(R.id.tv_jinYong).getVisibility());
		}

		// a car without its prices cannot be shown: its row is not another car's
		JSONObject noPrice = new JSONObject(cars.getJSONObject(1).toString());
		// A copy of the second car without "price"; the list shares the original object with the
		// other tests.
		noPrice.remove("price");
		CarsNearbyAdapter a = new CarsNearbyAdapter(new JSONArray().put(cars.getJSONObject(0)).put(noPrice), main);
		// Position 1 must not show the first car's brand, and a click on it must start nothing.
		View row = a.getView(1, null, null);
		assertFalse(text(row, R.id.tv_Brand).equals("大众 朗逸"));
		row.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Must not throw when the car without prices is the only item.
		new CarsNearbyAdapter(new JSONArray().put(noPrice), main).getView(0, null, null);
	}

	@Test
	public void mapShowsTheListedCarsAndTheWalkingRoute() throws Exception {
		ActivityMainTest main = mainScreen();
		main.findViewById(R.id.iv_right_map).performClick();
		ActivityBaiduMap map = next(ActivityBaiduMap.class).get();
		idle();
		MapView mv = (MapView) map.findViewById(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_info_layout);
		// the user is in 北京市, outside the city shown (全国): centred on the first car, 朗逸
		assertEquals(116.4012, mv.getMap().getMapStatus().target.longitude, 1e-6);
		// the car at 国贸, then its window, opens its details
		tap(mv, 39.9087, 116.46);
		// The first tap hits the car's marker at 国贸; the second, just above the map's centre, hits
		// the info window that the first tap opened.
		tapAt(mv, mv.getWidth() / 2f, mv.getHeight() / 2f - 10);
		// the window's bar of booked hours takes all the width the map allows the window
		IntervalBar bar = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "viewHolder"), "intervalBar");
		// viewHolder and intervalBar are private, so they are read by reflection; the root view of
		// the bar is the window, whose width must equal the map's.
		assertEquals(mv.getWidth(), bar.getRootView().getWidth());
		// The window's click opens the details for car and park 1005. The title there separates
		// brand and name with two spaces, unlike the list's one.
		ActivityCarDetail detail = next(ActivityCarDetail.class).get();
		assertEquals("1005", detail.getIntent().getStringExtra("car_id"));
		assertEquals("1005", detail.getIntent().getStringExtra("park_id"));
		assertEquals("本田  思域", text(detail, R.id.tv_Brand));

		// 北京 chosen, the user's own city: centred on the user
		chooseCity(main, 0);
		main.findViewById(R.id.iv_right_map).performClick();
		MapView home = (MapView) next(ActivityBaiduMap.class).get().findViewById(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_info_layout);
		idle();
		// With 北京 chosen, the map centres on the user's position at longitude 116.3975.
		assertEquals(116.3975, home.getMap().getMapStatus().target.longitude, 1e-6);
		// String.valueOf turns a missing toast into "null", so the check cannot throw before any
		// toast is shown.
		assertFalse(String.valueOf(toast()).startsWith("没有获取到你所则的城市信息"));

		// the order screen's position button hands its car over this way: a walking route to it
		PublicProvider.jsonCarList = new JSONArray().put(PublicProvider.cars.optJSONObject(0));
		// The map reads these static fields: one car in jsonCarList and isFindCar false select the
		// route mode, and a screen built without an intent then starts by locating the phone.
		PublicProvider.isFindCar = false;
		Robolectric.buildActivity(ActivityBaiduMap.class).setup();
		idle();
		assertTrue(toast().startsWith("正在定位您手机的位置"));
	}

	// ---------------------------------------------------------------- job 2

	@Test
	public void carDetailsShowTheBookedHoursAndRefuseAnEndBeforeTheStart() throws Exception {
		ActivityCarDetail detail = openCar(mainScreen(), "大众 朗逸");
		assertEquals("大众  朗逸", text(detail, R.id.tv_Brand));
		// order 501 runs from the last full hour to two hours after it
		Calendar now = Calendar.getInstance();
		// Booked intervals are minutes since midnight: at 14:20 the minute 860 must be booked,
		// while (14+3)·60+30 = 1050, 17:30, is past the order's two hours.
		int hour = now.get(Calendar.HOUR_OF_DAY);
		IntervalBar today = (IntervalBar) detail.findViewById(R.id.bar1);
		assertTrue(today.include(hour * 60 + now.get(Calendar.MINUTE)));
		// The modulo wraps late hours into the early morning, e.g. at 23:xx it gives 2·60+30 =
		// 150.
		assertFalse(today.include((hour + 3) % 24 * 60 + 30));

		// a whole two hours before the start
		pickTomorrow(detail, R.id.btnSelectStartDate_, 12, 10);
		// An end at 10:00 before a start at 12:00 on the same day is refused with the toast below.
		detail.findViewById(R.id.btnSubmit_car).performClick();
		idle();
		assertEquals("订单的开始时间不能小于结束时间", toast());
		// and the end at the start
		ShadowToast.reset();
		// An end equal to the start is refused with the same toast; the reset above ensures that
		// this is a new toast.
		pickTomorrow(detail, R.id.btnSelectStartDate_, 12, 12);
		detail.findViewById(R.id.btnSubmit_car).performClick();
		idle();
		assertEquals("订单的开始时间不能小于结束时间", toast());
		// Neither refusal asked for a deposit quote or started a screen.
		assertFalse(server.requests().toString().contains("calculateDeposit"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- job 3

	/** logs in, picks 日产 轩逸 tomorrow 10:00-12:00 and submits, until the order form is started */
	static void bookTheNissanTomorrowTenToTwelve() throws Exception {
		login("13900000003", "888888");
		ActivityCarDetail detail = openCar(mainScreen(), "日产 轩逸");
		pickTomorrow(detail, R.id.btnSelectStartDate_, 10, 12);
		detail.findViewById(R.id.btnSubmit_car).performClick();
		// peek rather than get, so the started order form stays queued for the caller's next().
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	@Test
	public void createOrderShowsTheDepositAndTheResult() throws Exception {
		bookTheNissanTomorrowTenToTwelve();
		ActivityCreateOrder create = next(ActivityCreateOrder.class).get();
		assertEquals("2小时", text(create, R.id.tv_Duration_));
		// 2 hours at 12元 plus the use and violation deposits; the car is in service, no "暂停使用" label
		waitFor(() -> text(create, R.id.tv_Deposit).equals("订车费用 ￥524 元"));
		assertNull(create.findViewById(R.id.tv_jinYong));
		create.findViewById(R.id.tv_Deposit).performClick();
		// The deposit detail screen shows the raw JSON, whose total_deposit is 524·100.
		assertTrue(text(next(ActivityDepositDetail.class).get(), com.baidu.navisdk.R.id.bnav_rg_zoom_and_fullview_panel)
				.contains("\"total_deposit\":52400"));

		create.findViewById(R.id.btn_create_oreder_Submit).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ActivityCreateOrderResult result = next(ActivityCreateOrderResult.class).get();
		assertEquals("订单生成成功", text(result, com.baidu.navisdk.R.id.bnav_rg_btn_location));
		// The result screen offers payment and hides the home button.
		assertEquals(View.VISIBLE, result.findViewById(R.id.lin_Pay).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.btn_Home).getVisibility());
		// Exactly one order for this account, for car 1003. The stored times are zero-padded,
		// unlike the filter's request.
		List<JsonObject> orders = server.ordersOf("13900000003");
		assertEquals(1, orders.size());
		JsonObject o = orders.get(0);
		assertEquals("1003", o.get("cid").getAsString());
		assertEquals(day(tomorrow()) + " 10:00", o.get("start").getAsString());
		assertEquals(day(tomorrow()) + " 12:00", o.get("end").getAsString());
		// stat 0 is the unpaid state, the same as order 504's state before payment in the tests
		// below.
		assertEquals(0, o.get("stat").getAsInt());
		assertEquals(52400, o.get("deposit").getAsLong());
	}

	@Test
	public void aDepositQuoteThatFailsClosesItsProgressDialog() throws Exception {
		bookTheNissanTomorrowTenToTwelve();
		// the server answers with an error page from now on
		RuntimeEnvironment.getApplication().getSharedPreferences(Consts.PREFERENCES_FILENAME, 0).edit()
				.putString(Consts.KEY_PREF_SERVER_ADDRESS, Consts.SERVER_ADDRESS + "/gone").commit();
		// The preference is changed before the order form is built, so the form's deposit quote is
		// sent under "/gone/" and fails.
		next(ActivityCreateOrder.class);
		waitFor(() -> server.requests().toString().contains("/gone/"));
		// Idles the looper in 10 ms steps for two real seconds, so the failure callback posted
		// from the HTTP client's thread gets to run on the main thread.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertFalse(DialogUtils.isShow());
	}

	// ---------------------------------------------------------------- job 4

	/** the pay screen as the order result screen opens it, for order 504 (unpaid, 520元) */
	static ActivityController<ActivityPaymentEduo> eduo() throws Exception {
		// The extras the order result screen passes to the pay screen.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPaymentEduo.class)
				.putExtra("order_id", "504").putExtra("order_number", "CS20000104504");
		ActivityController<ActivityPaymentEduo> c = Robolectric.buildActivity(ActivityPaymentEduo.class, i).setup();
		// The balance text is empty until the balance request has answered.
		waitFor(() -> text(c.get(), R.id.tv_AvailableAmount_).length() > 0);
		return c;
	}

	/** another screen covers the pay screen: it stops, and must still be there for the result */
	static IntentForResult covered(ActivityController<ActivityPaymentEduo> c, Class<?> by, int requestCode) {
		// The pay screen's start for a result: requestCode 1 is the recharge and 2 is setting the
		// password.
		IntentForResult started = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(by.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// Pausing and stopping stand for the screen being covered. It must not finish, since
		// receiveResult is delivered to it later.
		c.pause().stop();
		assertFalse(c.get().isFinishing());
		return started;
	}

	@Test
	public void payFromBalanceAfterRechargeAndSettingThePassword() throws Exception {
		login("13900000004", "123456");
		ActivityController<ActivityPaymentEduo> c = eduo();
		ActivityPaymentEduo pay = c.get();
		// A balance of 0 against 520, so paying is refused with a toast.
		assertEquals("0元", text(pay, R.id.tv_AvailableAmount_));
		assertEquals("520 元", text(pay, R.id.tv_Deposit_));
		pay.findViewById(R.id.btn_Pay_).performClick();
		assertEquals("余额不足, 请充值", toast());

		// 充值 in the action bar; the bank credits 600元, the recharge screen answers success
		menuItem(pay.getWindow().getDecorView(), "充值").performClick();
		IntentForResult recharge = covered(c, ActivityRecharge.class, 1);
		// The balance is in hundredths: 60000 is 600元.
		server.setBalance("13900000004", 60000, 0);
		shadowOf(pay).receiveResult(recharge.intent, Activity.RESULT_OK,
				new Intent().putExtra("msg", "支付成功！").putExtra("result", 0));
		// restart and resume make the screen fetch its balance again, which must then read 600元.
		c.restart().resume();
		waitFor(() -> text(pay, R.id.tv_AvailableAmount_).equals("600元"));

		// no payment password yet: set one, and it pays at once
		pay.findViewById(R.id.btn_Pay_).performClick();
		IntentForResult setPwd = covered(c, ActivitySetSuperPwd.class, 2);
		// The password screen is built from the intent the pay screen started it with.
		ActivitySetSuperPwd pwd = Robolectric.buildActivity(ActivitySetSuperPwd.class, setPwd.intent).setup().get();
		waitFor(() -> server.requests().toString().contains("hasSetSuperPassword"));
		// Waits for the screen's hasSetSuperPassword check, then idles so that the answer is
		// handled before the fields are filled.
		idle();
		((EditText) pwd.findViewById(R.id.et_NewPassword_)).setText("246810");
		((EditText) pwd.findViewById(R.id.et_Password_Confirm_)).setText("246810");
		pwd.findViewById(R.id.btn_Submit_).performClick();
		waitFor(() -> pwd.isFinishing());
		// Returns the password screen's own result code and intent to the pay screen, which then
		// pays without asking again and finishes.
		shadowOf(pay).receiveResult(setPwd.intent, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
		waitFor(() -> pay.isFinishing());

		ActivityPaymentFeedBack done = next(ActivityPaymentFeedBack.class).get();
		assertEquals("CS20000104504", text(done, R.id.tv_OrderID_));
		// Order 504 is paid: stat 1 and 52000, i.e. 520元; the same amount is frozen on the
		// account, and the new password is stored.
		JsonObject o = server.order("504");
		assertEquals(1, o.get("stat").getAsInt());
		assertEquals(52000, o.get("paid").getAsLong());
		JsonObject u = server.user("13900000004");
		assertEquals("246810", u.get("super_password").getAsString());
		assertEquals(52000, u.get("freeze_money").getAsLong());
	}

	@Test
	public void payWithoutTheOrdersDepositPaysNothing() throws Exception {
		login("13900000004", "123456");
		// order 501 is another user's: its deposit is refused, the balance still shows
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPaymentEduo.class).putExtra("order_id", "501");
		ActivityPaymentEduo pay = Robolectric.buildActivity(ActivityPaymentEduo.class, i).setup().get();
		waitFor(() -> text(pay, R.id.tv_AvailableAmount_).length() > 0);
		pay.findViewById(R.id.btn_Pay_).performClick();
		assertEquals("数据异常，获取不到订单保证金", toast());
		// The refusal stops the payment on the client: no payforOrder request is sent.
		assertFalse(server.requests().toString().contains("payforOrder"));
	}

	@Test
	public void unionPayAnswersUnpaidAndTheScreensSaySo() throws Exception {
		login("13900000004", "123456");
		// the order result screen as order creation opens it, for order 504
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityCreateOrderResult.class)
				.putExtra("json", "{\"orderId\":\"504\",\"orderNo\":\"CS20000104504\",\"deposit\":52000,\"amount\":0}");
		// The JSON extra as order creation builds it: order 504, deposit 52000, amount 0.
		ActivityController<ActivityCreateOrderResult> c = Robolectric.buildActivity(ActivityCreateOrderResult.class, i).setup();
		ActivityCreateOrderResult result = c.get();
		result.findViewById(R.id.btn_Bank_Union_Pay).performClick();
		IntentForResult started = shadowOf(result).getNextStartedActivityForResult();
		// Stopped but not finished, so the result screen can still receive the bank screen's
		// result.
		c.pause().stop();
		assertFalse(result.isFinishing());

		ActivityPaymentUnionBank bank = Robolectric.buildActivity(ActivityPaymentUnionBank.class, started.intent).setup().get();
		// No pay result is set in this test, and the plug-in answers with a cancellation.
		payByPlugin(bank);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您取消了支付", shadowOf(d).getMessage().toString());
		// The negative button of the message dialog finishes the bank screen with its result.
		clickButton(d, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(bank.isFinishing());

		// Passes the bank screen's result on; the result screen repeats the message as a toast and
		// goes to the main screen.
		shadowOf(result).receiveResult(started.intent, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
		assertEquals("您取消了支付", toast());
		assertEquals(ActivityMainTest.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The order stays unpaid, but the UnionPay value recorded under "uppay" is not empty.
		JsonObject o = server.order("504");
		assertEquals(0, o.get("stat").getAsInt());
		assertEquals(0, o.get("paid").getAsLong());
		assertFalse(o.get("uppay").getAsString().isEmpty());
	}

	/** the UnionPay plug-in that the bank screen starts runs and answers it */
	static void payByPlugin(ActivityPaymentUnionBank bank) throws Exception {
		// A one-element array, because the lambda can capture only effectively final locals.
		IntentForResult[] plugins = new IntentForResult[1]; // the plug-in, not another screen the bank screen asks for
		waitFor(() -> {
			// Each poll pops one started-for-result intent and keeps it only if it starts
			// PayActivity; other intents are dropped.
			IntentForResult next = shadowOf(bank).getNextStartedActivityForResult();
			if (next != null && PayActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
				plugins[0] = next;
			}
			return plugins[0] != null;
		});
		PayActivity p = Robolectric.buildActivity(PayActivity.class, plugins[0].intent).setup().get();
		// The plug-in's result code and intent come back to the bank screen as its activity
		// result; idling lets it handle them.
		shadowOf(bank).receiveResult(plugins[0].intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idle();
	}

	@Test
	public void unionPayThatTheBankPaidPaysTheOrder() throws Exception {
		login("13900000004", "123456");
		// Set before the bank screen starts the plug-in, so the plug-in answers "success".
		UPPayAssistEx.setPayResult("success");
		ActivityPaymentUnionBank bank = Robolectric.buildActivity(ActivityPaymentUnionBank.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityPaymentUnionBank.class).putExtra("order_id", "504")).setup().get();
		payByPlugin(bank);
		assertEquals("支付成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		JsonObject o = server.order("504");
		assertEquals(1, o.get("stat").getAsInt());
		assertEquals(52000, o.get("paid").getAsLong());
		// 520元 is paid and frozen on the account, as it is when paying from the balance.
		assertEquals(52000, server.user("13900000004").get("freeze_money").getAsLong());
	}
}
