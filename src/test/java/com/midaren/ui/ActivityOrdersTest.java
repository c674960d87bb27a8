/*
 * Drives the orders screens end to end under Robolectric, against the ServerTest server. Each test
 * starts the app through the splash, opens the orders tab, which asks for a login first, then
 * opens an order and uses its car controls, modify, pay, cancel or evaluation. next() here waits
 * for a start of the wanted class, skips other starts and returns only the intent, so tests build
 * each activity themselves. call() sends requests through the app's own HTTP client and so shares
 * its session: a login made there replaces the user's session. Assertions read screen text and the
 * server's stored order states.
 */
package com.midaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midaren.ServerTest;
import com.midaren.config.Consts;
import com.midaren.util.HttpUtil;
import com.zennorel.ZennoRel.R;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The orders of the activity screens: the orders tab, the order details with the car controls, modify, available car. */
public class ActivityOrdersTest extends ServerTest {

	/**
	 * This account holds the running order 501 and the finished order 502.
	 */
	static final String PHONE = "13800000001", PASSWORD = "123456";
	/**
	 * The same pattern as the order times the server stores, so strings from hoursFromNow compare
	 * with them directly.
	 */
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	@Before
	public void guideSeen() {
		// commit writes synchronously, so the flag is in place before the splash reads these
		// preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.midaren", 0).edit().putBoolean("isFirstIn", false).commit();
	}

	static void later(long millis) {
		// Advances the main looper's virtual clock by millis, running every task that falls due
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitForToast(String text) throws Exception {
		// Called on text first, so the check stays false without throwing while no toast has been
		// shown.
		waitFor(() -> text.equals(toast()));
	}

	/** the next activity of that class the app starts (others started before it are passed over) */
	static Intent next(Class<?> cls) throws Exception {
		AtomicReference<Intent> found = new AtomicReference<>();
		waitFor(() -> {
			Intent i;
			// Each poll drains recorded starts until one of the class turns up, discarding the
			// ones before it. Starts with no component never match, and the loop stops at a match
			// so that later starts stay queued.
			while (found.get() == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found.set(i);
				}
			}
			return found.get() != null;
		});
		return found.get();
	}

	/** ActivitySplash, then the main screen it opens after its delay */
	static ActivityMainTest startApp() throws Exception {
		Robolectric.buildActivity(ActivitySplash.class).setup();
		// 3600 ms of virtual time covers the splash's delay before it starts the main screen.
		later(3600);
		return Robolectric.buildActivity(ActivityMainTest.class, next(ActivityMainTest.class)).setup().get();
	}

	static void tab(ActivityMainTest main, int id) {
		((RadioButton) main.findViewById(id)).performClick();
		// Idling runs the tab switch and any start it posts, such as the login.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the login screen as the user fills it in */
	static void logIn(Intent intent, String phone, String password) throws Exception {
		// Built from the intent the app started it with, so the login sees what the app passed.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(phone);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btn_Login).performClick();
		waitFor(login::isFinishing);
		// where the login goes on to is the login's business: pass it over
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** the app started, the orders tab asks for the login, the user logs in */
	static ActivityMainTest loggedIn(String phone, String password) throws Exception {
		ActivityMainTest main = startApp();
		// Without a session, picking the orders tab starts the login, whose intent the next line
		// takes.
		tab(main, R.id.rb_my_order);
		logIn(next(ActivityLogin.class), phone, password);
		return main;
	}

	/** the orders tab once its list has arrived */
	static ListView orders(ActivityMainTest main) throws Exception {
		// Selecting the tab again loads the list; the wait needs at least one row beyond the
		// headers.
		tab(main, R.id.rb_my_order);
		ListView list = (ListView) main.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		return list;
	}

	static View row(ListView list, int i) {
		// Adapter positions count the header views first, so i is offset by them.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** taps the order's row in the orders tab and opens the details it starts */
	static ActivityOrderDetail openOrder(ActivityMainTest main, String orderNo) throws Exception {
		ListView list = orders(main);
		ListAdapter a = list.getAdapter();
		// Loops over the order rows only, excluding the header views.
		for (int i = 0; i < a.getCount() - list.getHeaderViewsCount(); i++) {
			View row = row(list, i);
			if (text(row, R.id.tv_Order_Number_).equals(orderNo)) {
				row.performClick();
				ActivityOrderDetail d = Robolectric.buildActivity(ActivityOrderDetail.class, next(ActivityOrderDetail.class)).setup().get();
				// When the car block is visible, its brand arrives later from a request, so the
				// screen is returned only after that.
				if (((View) d.findViewById(R.id.linCarInfo)).getVisibility() == View.VISIBLE) {
					waitFor(() -> text(d, R.id.tv_Brand).length() > 0);
				}
				return d;
			}
		}
		throw new AssertionError("no row " + orderNo);
	}

	static String hoursFromNow(int h) {
		// Truncates to the hour and adds h: at 14:37, hoursFromNow(2) gives that day's 16:00.
		return TIME.format(LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(h));
	}

	/** a request as the app sends it, with its own client (shared session cookie) */
	static JSONObject call(String script, String... kv) throws Exception {
		RequestParams p = new RequestParams();
		// kv alternates names and values; an odd count throws on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			p.add(kv[i], kv[i + 1]);
		}
		AtomicReference<JSONObject> answer = new AtomicReference<>();
		// Only onSuccess with a JSONObject stores the answer, so a failure or a non-object reply
		// leaves waitFor polling.
		HttpUtil.getHttpClient(RuntimeEnvironment.getApplication()).get(Consts.getBaseURL(RuntimeEnvironment.getApplication()) + "/client/http/" + script, p,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						answer.set(response);
					}
				});
		waitFor(() -> answer.get() != null);
		return answer.get();
	}

	/** 王五 (13900000003) books the car for the given hours from now, with the calls the booking screens make */
	static String bookedByWangWu(String cid, int fromHour, int toHour) throws Exception {
		// This login moves the shared client's session to account 13900000003, so a screen opened
		// afterwards acts for that account.
		assertEquals(2000, call("public.php", "item", "login", "user_name", "13900000003", "password", "888888").optInt("errno"));
		// Empty medal_id and old_order_id, the way the booking screens send a new order.
		JSONObject o = call("member.php", "item", "createOrder", "car_id", cid, "start_time", hoursFromNow(fromHour), "end_time",
				hoursFromNow(toHour), "medal_id", "", "old_order_id", "");
		assertEquals(o.toString(), 2000, o.optInt("errno"));
		// The new order's id is read from content.orderId.
		return o.optJSONObject("content").optString("orderId");
	}

	static AlertDialog dialog() throws Exception {
		// Shown as well as created, since a dialog can be built before it is shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int stat(String id) {
		return server.order(id).get("stat").getAsInt();
	}

	// ---------------------------------------------------------------- job 1

	@Test
	public void ordersTabAsksForLoginThenListsTheCurrentAndPastOrders() throws Exception {
		ActivityMainTest main = startApp();
		tab(main, R.id.rb_my_order);
		// Exactly one login screen may be started by the single tab click.
		Intent login = next(ActivityLogin.class), again;
		while ((again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			assertFalse("a second login screen", again.getComponent().getClassName().equals(ActivityLogin.class.getName()));
		}
		// The find-car tab stays checked, because the orders tab is not shown without a login.
		assertTrue(((RadioButton) main.findViewById(R.id.rb_findcar)).isChecked());

		logIn(login, PHONE, PASSWORD);
		ListView list = orders(main);
		// Two orders: the running 501 first, then the finished 502.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		View running = row(list, 0), done = row(list, 1);
		assertEquals("CS20000103501", text(running, R.id.tv_Order_Number_));
		assertEquals("大众 朗逸", text(running, R.id.tvBrandAndCarName));
		assertEquals("已预定", text(running, R.id.tv_Order_State));
		assertEquals(server.order("501").get("start").getAsString(), text(running, R.id.tvOrderStartTime));
		assertEquals("CS20000101502", text(done, R.id.tv_Order_Number_));
		assertEquals("已锁门", text(done, R.id.tv_Order_State));

		running.performClick();
		// The details screen receives the whole order as a JSON extra.
		JSONObject json = new JSONObject(next(ActivityOrderDetail.class).getStringExtra("json"));
		assertEquals("501", json.getString("order_id"));
	}

	@Test
	public void aSessionEndedOnTheServerAsksForTheLoginAgain() throws Exception {
		ActivityMainTest main = loggedIn(PHONE, PASSWORD);
		server.reset(); // the server restarted: no session any more
		// Selecting the tab with the session gone starts the login again and leaves the list
		// without an adapter.
		tab(main, R.id.rb_my_order);
		next(ActivityLogin.class);
		assertNull(((ListView) main.findViewById(R.id.list_view)).getAdapter());
	}

	// ---------------------------------------------------------------- job 2

	@Test
	public void carControlsOfTheRunningOrderReachTheCar() throws Exception {
		// the user stands at the car's station
		System.setProperty("carshare.location", "39.9087,116.4012,北京市,北京市东城区东长安街");
		ActivityOrderDetail d = openOrder(loggedIn(PHONE, PASSWORD), "CS20000103501");
		// The title is "订单ID " followed by the order number.
		assertEquals("订单ID CS20000103501", d.getTitle().toString());
		assertEquals("大众  朗逸", text(d, R.id.tv_Brand));
		assertNull(d.findViewById(R.id.tv_jinYong)); // a car in service: no "暂停使用" label
		assertEquals(View.VISIBLE, d.findViewById(R.id.linCarOperation_).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.linPay).getVisibility());

		// Each command waits for its toast before the next, so the commands reach the server in
		// this order.
		d.findViewById(R.id.btn_Open_The_Door).performClick();
		waitForToast("开门请求已处理，请注意车辆变化");
		// Opening the door moves order 501 from state 1 to 2, and locking moves it to 8; the horn
		// leaves the state unchanged.
		assertEquals(2, stat("501"));
		d.findViewById(R.id.btn_Ring).performClick();
		waitForToast("鸣笛请求已处理，请注意车辆变化");
		d.findViewById(R.id.btn_Lock_The_Door).performClick();
		waitForToast("关门请求已处理，请注意车辆变化");
		assertEquals(8, stat("501"));
		// Each entry gives the command, the order and the car id.
		assertEquals("[twOpenDoor 501 1001, twRingCar 501 1001, closeDoor 501 1001]", server.carCommands().toString());
	}

	@Test
	public void cancelShowsTheCommissionFirst() throws Exception {
		ActivityOrderDetail d = openOrder(loggedIn(PHONE, PASSWORD), "CS20000103501");
		d.findViewById(R.id.btn_Cancel_Order).performClick();
		AlertDialog fee = dialog();
		// The fee is shown before anything changes: order 501 is still in state 1.
		assertEquals("取消费用为: 15元", shadowOf(fee).getTitle().toString());
		assertEquals(1, stat("501"));
		press(fee, DialogInterface.BUTTON_POSITIVE); // 立即取消
		waitForToast("取消订单成功");
		assertTrue(d.isFinishing());
		next(ActivityMainTest.class);
		// Cancelled orders have state 4; the frozen money is released and 1500 (15元) is taken from
		// the 100000 the account starts with.
		assertEquals(4, stat("501"));
		JsonObject u = server.user(PHONE);
		assertEquals(0, u.get("freeze_money").getAsLong());
		assertEquals(100000 - 1500, u.get("amount").getAsLong());
	}

	@Test
	public void aSettledOrderIsEvaluatedWithStarsAndText() throws Exception {
		// This account's order 503 is settled: the evaluation block is shown and the car controls
		// are hidden.
		ActivityOrderDetail d = openOrder(loggedIn("13700000004", "123456"), "CS20000102503");
		assertEquals(View.VISIBLE, d.findViewById(R.id.linOrderEvaluate).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.linCarOperation_).getVisibility());

		((RatingBar) d.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) d.findViewById(R.id.etOrderEvaluate)).setText("车很干净");
		d.findViewById(R.id.btnSubmitEvaluate).performClick();
		waitForToast("您的评价已经提交，非常感谢");
		assertTrue(d.isFinishing());
		// The rating of 4 is stored as the string "4", together with the text.
		assertEquals("4", server.order("503").get("level").getAsString());
		assertEquals("车很干净", server.order("503").get("comment").getAsString());
	}

	@Test
	public void anUnpaidOrderIsPaidFromTheBalance() throws Exception {
		// The same account as the booking call, so the new order appears in this user's list.
		ActivityMainTest main = loggedIn("13900000003", "888888");
		String id = bookedByWangWu("1003", 1, 3);
		// A new order is unpaid (state 0), so the details show the pay block.
		assertEquals(0, stat(id));
		ActivityOrderDetail d = openOrder(main, server.order(id).get("order_no").getAsString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.linPay).getVisibility());

		d.findViewById(R.id.btn_Eduo_Pay_).performClick();
		ActivityPaymentEduo pay = Robolectric.buildActivity(ActivityPaymentEduo.class, next(ActivityPaymentEduo.class)).setup().get();
		waitFor(() -> text(pay, R.id.tv_AvailableAmount_).length() > 0);
		pay.findViewById(R.id.btn_Pay_).performClick();
		AlertDialog pwd = dialog();
		((EditText) pwd.findViewById(R.id.etSuperPassword)).setText("111111");
		// The password typed into the dialog authorises the balance payment; the pay screen
		// finishes when it succeeds.
		press(pwd, DialogInterface.BUTTON_POSITIVE);
		waitFor(pay::isFinishing);
		assertEquals(1, stat(id));
		// Paid orders have state 1, with the whole deposit paid.
		assertEquals(server.order(id).get("deposit").getAsLong(), server.order(id).get("paid").getAsLong());

		// "view my order": the details fetch the current order
		ActivityPaymentFeedBack done = Robolectric.buildActivity(ActivityPaymentFeedBack.class, next(ActivityPaymentFeedBack.class)).setup().get();
		// The details screen started from here fetches the current order itself, rather than
		// taking it from an extra.
		done.findViewById(R.id.btn_ViewMyOrder_).performClick();
		ActivityOrderDetail paid = Robolectric.buildActivity(ActivityOrderDetail.class, next(ActivityOrderDetail.class)).setup().get();
		waitFor(() -> text(paid, R.id.tv_Brand).length() > 0);
		assertEquals("订单ID " + server.order(id).get("order_no").getAsString(), paid.getTitle().toString());
		assertTrue(text(paid, R.id.tvOrderStatusTitle).endsWith("已预定"));
		// The pay block is hidden once the order is paid.
		assertEquals(View.GONE, paid.findViewById(R.id.linPay).getVisibility());
	}

	@Test
	public void currentOrderDetailsWithoutAnOrderSaySoAndClose() throws Exception {
		// Logs the shared session in as an account without a current order.
		assertEquals(2000, call("public.php", "item", "login", "user_name", "13800000002", "password", "123456").optInt("errno"));
		// isRequestNet makes the details load the current order themselves; with none, they show a
		// toast and finish.
		ActivityOrderDetail d = Robolectric.buildActivity(ActivityOrderDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityOrderDetail.class).putExtra("isRequestNet", true)).setup().get();
		waitForToast("您当前没有订单");
		assertTrue(d.isFinishing());
	}

	// ---------------------------------------------------------------- job 3

	@Test
	public void modifyMovesTheEndUnlessTheCarIsBookedThen() throws Exception {
		// Made before the user's login because the two share the client session; it books car 1001
		// from +3 h to +5 h.
		bookedByWangWu("1001", 3, 5);
		ActivityOrderDetail d = openOrder(loggedIn(PHONE, PASSWORD), "CS20000103501");
		d.findViewById(R.id.btn_Modify_Order).performClick();
		ActivityModifyOrder m = Robolectric.buildActivity(ActivityModifyOrder.class, next(ActivityModifyOrder.class)).setup().get();
		// Modify starts from order 501's stored end, which is +2 h.
		assertEquals(server.order("501").get("end").getAsString(), text(m, R.id.tvGiveCarBackTime_modfy));

		pickEnd(m, 4);
		m.findViewById(R.id.btn_modify_Submit).performClick();
		// An end at +4 h overlaps the other booking, so it is refused and the stored end stays at
		// +2 h.
		waitFor(() -> toast() != null && toast().contains("已被预订"));
		assertEquals(hoursFromNow(2), server.order("501").get("end").getAsString());

		pickEnd(m, 3);
		m.findViewById(R.id.btn_modify_Submit).performClick();
		// An end at +3 h meets the other booking's start without overlapping it, so the modify
		// succeeds.
		Intent result = next(ActivityCreateOrderResult.class);
		assertEquals("订单修改成功", result.getStringExtra("title"));
		assertEquals(hoursFromNow(3), server.order("501").get("end").getAsString());
	}

	static void pickEnd(ActivityModifyOrder m, int hoursFromNow) {
		// The end is a whole hour from now, as the order times are.
		LocalDateTime end = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(hoursFromNow);
		m.findViewById(R.id.btnSelectEndDate_modify).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// LocalDateTime months run 1–12 and the picker's 0–11. The date is set first because the
		// end can cross midnight, e.g. at 22:40 +3 h is 01:00 the next day.
		date.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.btnSelectEndTime_modify).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(end.getHour(), 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---------------------------------------------------------------- job 4

	@Test
	public void orderDetailNewShowsTheOrderAndRunsCommissionPayAndCancel() throws Exception {
		ActivityMainTest main = loggedIn(PHONE, PASSWORD);
		ListView list = orders(main);
		row(list, 0).performClick();
		// nothing starts it: it gets the order as its sibling ActivityOrderDetail does
		String json = next(ActivityOrderDetail.class).getStringExtra("json");
		// The details screen that the row started is never built; its JSON extra opens this screen
		// instead.
		ActivityOrderDetailNew d = Robolectric.buildActivity(ActivityOrderDetailNew.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityOrderDetailNew.class).putExtra("json", json)).setup().get();
		assertTrue(text(d, R.id.bnav_rg_zoom_and_fullview_panel).contains("CS20000103501"));

		d.findViewById(R.id.btnCancelOrderCommission).performClick();
		// The cancel fee is 1500, i.e. 15元 in hundredths.
		waitFor(() -> text(d, R.id.tvCancelOrderCommission).equals("1500"));

		d.findViewById(R.id.btnEduoPay).performClick();
		// Paying opens the balance payment for order 501.
		assertEquals("501", next(ActivityPaymentEduo.class).getStringExtra("order_id"));

		((EditText) d.findViewById(R.id.etSuperPassword)).setText("654321");
		d.findViewById(R.id.btnCancelOrder).performClick();
		waitForToast("取消订单成功");
		assertEquals(4, stat("501"));
		// Every request that carries the typed super_password must be a POST, so the password
		// never appears in a URL.
		for (String r : server.requests()) {
			assertTrue(r, !r.contains("super_password") || r.startsWith("POST "));
		}
		// Cancelling leads back to the main screen.
		next(ActivityMainTest.class);
	}

	@Test
	public void myAvailableCarShowsTheOrderAndRunsItsControls() throws Exception {
		loggedIn(PHONE, PASSWORD);
		// Built without an intent; it loads the current order itself.
		ActivityMyAvailableCar a = Robolectric.buildActivity(ActivityMyAvailableCar.class).setup().get();
		// The order views do not exist until the order has loaded, so findViewById returns null
		// until then.
		waitFor(() -> a.findViewById(R.id.tvOrderNumber) != null);
		assertEquals("CS20000103501", text(a, R.id.tvOrderNumber));
		assertEquals("已预定", text(a, R.id.tvOrderState));
		assertEquals("1001", text(a, R.id.tvCarID));
		assertEquals(server.order("501").get("start").getAsString(), text(a, R.id.tvStartTime));

		a.findViewById(R.id.btnOpenTheDoor).performClick();
		waitForToast("开门请求已处理，请注意车辆变化");
		// the located position is some 300 m from the car: the horn needs 150 m
		a.findViewById(R.id.btnRing).performClick();
		waitFor(() -> toast() != null && toast().startsWith("您距离车辆"));
		// The toast states the distance and the 150 m limit; the horn command is not sent, so the
		// command list below lacks it.
		assertTrue(toast(), toast().endsWith("米, 请在150米以内操作"));
		a.findViewById(R.id.btnLockTheDoor).performClick();
		waitForToast("关门请求已处理，请注意车辆变化");
		assertEquals("[twOpenDoor 501 1001, closeDoor 501 1001]", server.carCommands().toString());
		assertEquals(8, stat("501"));
		// the order has been used: the server refuses the cancel, the controls stay
		a.findViewById(R.id.btnCancelOrder).performClick();
		// Order 501 is in state 8 after the locking, and the cancel is refused.
		waitForToast("该订单不能取消");
		// The refusal leaves the controls on the screen.
		assertNotNull(a.findViewById(R.id.btnOpenTheDoor));

		a.findViewById(R.id.btnExtendOrder).performClick();
		// Extending opens the modify screen with order 501 as its JSON extra.
		assertEquals("501", new JSONObject(next(ActivityModifyOrder.class).getStringExtra("json")).getString("order_id"));
	}

	@Test
	public void myAvailableCarCancelOffersToSetThePaymentPassword() throws Exception {
		loggedIn(PHONE, PASSWORD);
		ActivityMyAvailableCar a = Robolectric.buildActivity(ActivityMyAvailableCar.class).setup().get();
		waitFor(() -> a.findViewById(R.id.btnCancelOrder) != null);
		a.findViewById(R.id.btnCancelOrder).performClick();
		AlertDialog fee = dialog();
		assertEquals("取消费用为: 15元", shadowOf(fee).getTitle().toString());
		// The neutral button opens the password screen and does not cancel.
		press(fee, DialogInterface.BUTTON_NEUTRAL); // 设置支付密码
		next(ActivitySetSuperPwd.class);

		a.findViewById(R.id.btnCancelOrder).performClick();
		// A second tap shows a new fee dialog, so the wait is for a dialog other than the first
		// one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != fee);
		press(dialog(), DialogInterface.BUTTON_POSITIVE); // 立即取消
		waitForToast("取消订单成功");
		// The cancel goes through (state 4), and the screen goes back to the main screen.
		assertEquals(4, stat("501"));
		assertNotNull(next(ActivityMainTest.class));
	}
}
