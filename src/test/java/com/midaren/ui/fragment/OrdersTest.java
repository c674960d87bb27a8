/*
 * Robolectric tests that drive the app's own screens for a customer's orders against the test
 * server inherited from ServerTest, then check both the views and what the server stored.
 * ordersPage starts MainActivity and opens the orders tab, login signs in through the app's login
 * engine, and rows waits for the list to fill. openOrder taps a row to reach the detail screen,
 * and the tests then press buttons through click and read toasts. The activity kept in field a is
 * shared by toast and waitForToast, so ordersPage must run before either of them is used.
 */
package com.midaren.ui.fragment;

import static com.midaren.ui.fragment.SplashFragmentTest.later;
import static com.midaren.ui.fragment.SplashFragmentTest.setFirstIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midaren.AppContext;
import com.midaren.MainActivity;
import com.midaren.ServerTest;
import com.midaren.engine.IEngineCallBack;
import com.midaren.engine.IOrderEngine;
import com.midaren.engine.IUserEngine;
import com.midaren.entity.CreateOrderReault;
import com.midaren.entity.User;
import com.midaren.factory.EngineFactory;
import com.torlalin.ui.ContentFragment;
import com.torlalin.ui.manager.ContentManager;
import com.torlalin.ui.view.pullrefreshview.PullToRefreshListView;
import com.zennorel.ZennoRel.R;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My orders: the list, an order's detail and car controls, cancel, evaluate, extend; the jump after login. */
public class OrdersTest extends ServerTest {

	/**
	 * Order times are kept to the minute, so hourFrom only works on strings in this exact form;
	 * "yyyy-MM-dd " is 11 characters, which is why substring(11) later leaves just "HH:mm".
	 */
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/**
	 * Set by ordersPage and read by toast(); it stays null until a test has called ordersPage.
	 */
	MainActivity a;

	/** the app started past the splash, showing the main screen's orders page */
	OrderListFragment ordersPage() throws Exception {
		// Must come before buildActivity so that the activity started below sees the flag already
		// set.
		setFirstIn(false);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits long enough for the main screen to be current; openOrdersTab casts current() to
		// MainFragment and would throw ClassCastException if another screen were in front.
		later(3600);
		return openOrdersTab();
	}

	OrderListFragment openOrdersTab() {
		MainFragment main = (MainFragment) current();
		main.getRootView().findViewById(R.id.rb_main_order).performClick();
		later(500);
		// The tab's page is a child of MainFragment, so it is searched for among the child
		// fragments; current() stays the MainFragment.
		for (Fragment f : main.getChildFragmentManager().getFragments()) {
			if (f instanceof OrderListFragment) {
				return (OrderListFragment) f;
			}
		}
		// Reached only when no child is an OrderListFragment after the tab click, which fails the
		// test at once.
		throw new AssertionError("no orders page");
	}

	static ContentFragment current() {
		return ContentManager.getInstance().getCurrentUI();
	}

	/** logs in through the app's own login engine */
	static void login(String phone, String password) throws Exception {
		// The engine is taken from the factory and given the application before doLogin, the same
		// order the app itself relies on.
		IUserEngine users = EngineFactory.getInstance().getImpl(IUserEngine.class);
		users.init((AppContext) RuntimeEnvironment.getApplication());
		// A one-element array lets the anonymous callback hand its result out; a failed login
		// throws AssertionError carrying the server's message.
		final User[] in = new User[1];
		users.doLogin(phone, password, new IEngineCallBack<User>() {
			public void onSucceed(User u) {
				in[0] = u;
			}

			public void onFailure(int errorNo, String msg) {
				throw new AssertionError(msg);
			}
		});
		// Polls until onSucceed has stored the user, so callers can assume the session exists once
		// login returns.
		waitFor(() -> in[0] != null);
		later(10);
	}

	/** the orders list once it shows n rows */
	static ListView rows(OrderListFragment page, int n) throws Exception {
		later(400); // the list starts refreshing after fragment_change_duration
		// The ListView is read as the pull-to-refresh view's child at index 1, so this lookup
		// depends on that layout.
		ListView list = (ListView) ((PullToRefreshListView) page.getRootView().findViewById(R.id.prlv_list)).getChildAt(1);
		// Both the adapter count and the laid-out child count must reach n; otherwise
		// getChildAt(row) could return null for a row that is not drawn yet.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n);
		return list;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	String toast() {
		TextView t = (TextView) a.findViewById(R.id.tv_toast_msg);
		// Returns null when no toast view is attached, so waitForToast keeps polling instead of
		// failing, since text.equals(null) is false.
		return t == null ? null : t.getText().toString();
	}

	void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	/** taps a row of the orders list and waits for the order's detail */
	OrderDetailFragment openOrder(OrderListFragment page, int n, int row) throws Exception {
		ListView list = rows(page, n);
		// The same row value serves as both position and id for the click.
		list.performItemClick(list.getChildAt(row), row, row);
		later(500);
		// The detail screen is asserted before the cast so a wrong screen reports as a failed
		// assertion.
		assertTrue(current() instanceof OrderDetailFragment);
		return (OrderDetailFragment) current();
	}

	void click(int id) {
		current().getRootView().findViewById(id).performClick();
	}

	/**
	 * Example: "2000-01-03 10:00" with hours 1 gives "2000-01-03 11:00"; a day boundary rolls over
	 * through LocalDateTime.
	 */
	static String hourFrom(String time, int hours) {
		return FMT.format(LocalDateTime.parse(time, FMT).plusHours(hours));
	}

	@Test
	public void orderListAsksToLogInThenShowsTheOrdersAndRefreshes() throws Exception {
		OrderListFragment page = ordersPage();
		View root = page.getRootView();
		// Before login the page offers the login button and hides the list.
		assertEquals(View.VISIBLE, root.findViewById(R.id.bt_gologin_login).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.prlv_list).getVisibility());

		login("13800000001", "123456");
		ListView list = rows(page, 2);
		// After login the button is removed from the view tree, not just hidden, so findViewById
		// returns null.
		assertNull(root.findViewById(R.id.bt_gologin_login));
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("CS20000103501", text(first, R.id.tv_order_orderId));
		assertEquals("已支付", text(first, R.id.tv_order_orderState));
		// The expected start time is read from the server's stored order, not written in the test.
		assertEquals(server.order("501").get("start").getAsString(), text(first, R.id.tv_order_startTime));
		assertEquals("CS20000101502", text(second, R.id.tv_order_orderId));
		assertEquals("已完成", text(second, R.id.tv_order_orderState));

		// pulled down: asked again, the rows replaced and not added
		long t = SystemClock.uptimeMillis();
		PullToRefreshListView pull = (PullToRefreshListView) root.findViewById(R.id.prlv_list);
		// A synthetic drag: down at y 100, moves in 50-pixel steps to 700, then up, all stamped
		// with the same time t.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 700; y += 50) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
		// Two history requests means the first load plus the refresh; rows(page, 2) then shows the
		// rows were replaced, because appending would give 4.
		waitFor(() -> server.requests().stream().filter(r -> r.contains("getHistoryOrders")).count() == 2);
		rows(page, 2);
	}

	@Test
	public void aFailedRefreshLeavesTheListToBePulledAgain() throws Exception {
		OrderListFragment page = ordersPage();
		login("13800000001", "123456");
		rows(page, 2);
		server.reset(); // the session ends on the server: the refresh fails
		View pull = page.getRootView().findViewById(R.id.prlv_list);
		pull(pull);
		// The toast shows the server's own message for the missing session.
		waitForToast("发生错误, 信息: 请先登录");
		// Logging in again and pulling once more shows the failed refresh did not leave the list
		// stuck.
		login("13800000001", "123456");
		pull(pull);
		rows(page, 2);
	}

	@Test
	public void aPullDownRefreshLetsTheLaterPagesLoadAgain() throws Exception {
		OrderListFragment page = ordersPage();
		login("13800000001", "123456");
		ListView list = rows(page, 2); // one short page: the end of the list
		server.addOrders("13800000001", "502", 9);
		View pull = page.getRootView().findViewById(R.id.prlv_list);
		pull(pull);
		// Ten rows after the refresh: the added orders are now in the list.
		waitFor(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		// Pulling up from the last row loads one more row to 11, so the end-of-list state from the
		// first short page was cleared by the pull-down.
		pull(pull, -60);
		waitFor(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void emptyHistoryShowsAsEmpty() throws Exception {
		OrderListFragment page = ordersPage();
		login("13800000002", "123456");
		later(400);
		// An empty history shows the refresh button and keeps the list hidden.
		waitFor(() -> page.getRootView().findViewById(R.id.bt_list_dorefrence).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.getRootView().findViewById(R.id.prlv_list).getVisibility());
	}

	@Test
	public void loggingInJumpsToTheCurrentOrder() throws Exception {
		OrderListFragment page = ordersPage();
		page.getRootView().findViewById(R.id.bt_gologin_login).performClick();
		later(500);
		assertTrue(current() instanceof LoginFragment);
		((EditText) current().getRootView().findViewById(R.id.et_login_userName)).setText("13800000001");
		((EditText) current().getRootView().findViewById(R.id.et_login_password)).setText("123456");
		click(R.id.bt_login_doLogin);
		// This user's paid order 501 is current, so login leads straight to its detail rather than
		// back to the list.
		waitFor(() -> current() instanceof OrderDetailFragment);
		later(500);
		View detail = current().getRootView();
		assertEquals("已支付", text(detail, R.id.tv_order_detail_orderState));
		assertEquals(server.order("501").get("end").getAsString(), text(detail, R.id.tv_order_detail_endTime));
		assertEquals("登录成功", toast());
	}

	@Test
	public void loggingInWithoutCurrentOrderGoesBackToTheMainScreen() throws Exception {
		OrderListFragment page = ordersPage();
		page.getRootView().findViewById(R.id.bt_gologin_login).performClick();
		later(500);
		((EditText) current().getRootView().findViewById(R.id.et_login_userName)).setText("13700000004");
		((EditText) current().getRootView().findViewById(R.id.et_login_password)).setText("123456");
		click(R.id.bt_login_doLogin);
		// This user has no current order, so login returns to the main screen but still shows the
		// success toast.
		waitFor(() -> current() instanceof MainFragment);
		assertEquals("登录成功", toast());
	}

	@Test
	public void detailShowsTimesCarPricesAndState() throws Exception {
		OrderListFragment page = ordersPage();
		login("13800000001", "123456");
		openOrder(page, 2, 0);
		View d = current().getRootView();
		assertEquals(server.order("501").get("start").getAsString(), text(d, R.id.tv_order_detail_startTime));
		assertEquals(server.order("501").get("end").getAsString(), text(d, R.id.tv_order_detail_endTime));
		assertEquals("已支付", text(d, R.id.tv_order_detail_orderState));
		assertEquals("大众 朗逸", text(d, R.id.tv_car_brand));
		assertEquals("15.0元/小时", text(d, R.id.tv_car_timePrice));
		assertEquals("东城区东长安街1号", text(d, R.id.tv_car_location));
		// A paid order shows the door controls and hides the evaluate button.
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_order_detail_openDoor).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.bt_order_detail_doSendAssess).getVisibility());
	}

	@Test
	public void carControlsReachTheCarAndARefusalShowsTheServersReason() throws Exception {
		// standing at the car's parking lot
		System.setProperty("carshare.location", "39.9087,116.4012,北京市,东城区东长安街1号");
		OrderListFragment page = ordersPage();
		((AppContext) a.getApplication()).getLocClient().requestLocation();
		login("13800000001", "123456");
		openOrder(page, 2, 0);

		click(R.id.iv_order_detail_ring);
		waitForToast("鸣笛指令已发出, 请注意车辆变化");
		click(R.id.iv_order_detail_openDoor);
		waitForToast("开门指令已发出, 请注意车辆变化");
		// Opening the door moves the server's order state to 2, which the reloaded screen shows as
		// 使用中.
		assertEquals(2, server.order("501").get("stat").getAsInt());
		later(5000); // reloads the order
		waitFor(() -> "使用中".equals(text(current().getRootView(), R.id.tv_order_detail_orderState)));
		click(R.id.tv_order_detail_cancelOrder); // a trip under way is not cancelled
		assertEquals("使用中状态下, 不能取消订单", toast());

		click(R.id.iv_order_detail_lockDoor);
		waitForToast("锁门请求已发出, 请注意车辆变化");
		// Locking moves the state to 8; the screen is not reloaded yet, so a second lock reaches
		// the server and is refused.
		assertEquals(8, server.order("501").get("stat").getAsInt());
		click(R.id.iv_order_detail_lockDoor); // the screen still shows the trip
		waitForToast("发生错误, 信息: 没有正在进行的订单, 不能锁门");
		// Only the three accepted commands are recorded, each naming order 501 and car 1001; the
		// refused lock is absent.
		assertEquals("[twRingCar 501 1001, twOpenDoor 501 1001, closeDoor 501 1001]", server.carCommands().toString());

		later(5000); // the reload finds no current order: the page closes
		waitForToast("当前您没有可用订单");
		assertTrue(current() instanceof MainFragment);
	}

	@Test
	public void cancelChangesTheStateInTheList() throws Exception {
		OrderListFragment page = ordersPage();
		login("13800000001", "123456");
		openOrder(page, 2, 0);
		click(R.id.tv_order_detail_cancelOrder);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		later(10);
		waitForToast("取消成功");
		// The server records state 4 for the cancelled order.
		assertEquals(4, server.order("501").get("stat").getAsInt());
		later(500);
		assertTrue(current() instanceof MainFragment);
		ListView list = rows(openOrdersTab(), 2);
		assertEquals("已取消", text(list.getChildAt(0), R.id.tv_order_orderState));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A cancelled row only shows a toast; no detail screen opens.
		assertEquals("该订单已取消", toast());
		assertTrue(current() instanceof MainFragment);
	}

	@Test
	public void evaluateASettledOrder() throws Exception {
		OrderListFragment page = ordersPage();
		login("13700000004", "123456");
		openOrder(page, 1, 0);
		View d = current().getRootView();
		assertEquals("已结算", text(d, R.id.tv_order_detail_orderState));
		click(R.id.bt_order_detail_doSendAssess);
		// With no content filled in, the app refuses to send and only shows a toast.
		assertEquals("请填写反馈内容", toast());

		((RatingBar) d.findViewById(R.id.rb_order_detail_assessLv)).setRating(4);
		((EditText) d.findViewById(R.id.et_order_detail_assessContent)).setText("车很干净");
		click(R.id.bt_order_detail_doSendAssess);
		waitForToast("您的反馈已提交, 感谢您的支持");
		// A rating of 4 reaches the server as the string "4.0".
		assertEquals("4.0", server.order("503").get("level").getAsString());
		assertEquals("车很干净", server.order("503").get("comment").getAsString());
	}

	@Test
	public void extendMovesTheEndUnlessTheCarIsBookedThen() throws Exception {
		// The end time is read before any change, so every later time is derived from the original
		// end.
		final String end = server.order("501").get("end").getAsString();
		OrderListFragment page = ordersPage();
		// another customer has the car from an hour after the order's end
		login("13900000003", "888888");
		IOrderEngine orders = EngineFactory.getInstance().getImpl(IOrderEngine.class);
		orders.init((AppContext) a.getApplication());
		final CreateOrderReault[] booked = new CreateOrderReault[1];
		// Car 1001 is booked from one to three hours after order 501 ends, leaving exactly one
		// free hour.
		orders.createOrder("1001", hourFrom(end, 1), hourFrom(end, 3), "", "", new IEngineCallBack<CreateOrderReault>() {
			public void onSucceed(CreateOrderReault r) {
				booked[0] = r;
			}

			public void onFailure(int errorNo, String msg) {
				throw new AssertionError(msg);
			}
		});
		waitFor(() -> booked[0] != null);

		login("13800000001", "123456");
		openOrder(page, 2, 0);
		click(R.id.tv_order_detail_delayOrder);
		later(500);
		assertTrue(current() instanceof DelayOrderFragment);
		// The extend screen offers end plus one hour as the latest choice, shown as "HH:mm" only.
		assertEquals(hourFrom(end, 1).substring(11), text(current().getRootView(), R.id.bnav_rg_assist_top2_progressbar));
		click(R.id.bnav_rg_main_auxiliary_guide);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The first extension is stored on the server before the dialog is answered.
		assertEquals(hourFrom(end, 1), server.order("501").get("end").getAsString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 查看订单
		later(500);
		waitFor(() -> current() instanceof OrderDetailFragment
				&& hourFrom(end, 1).equals(text(current().getRootView(), R.id.tv_order_detail_endTime)));

		click(R.id.tv_order_detail_delayOrder);
		later(500);
		click(R.id.bnav_rg_main_auxiliary_guide);
		// A further extension would run into the booking that starts at end plus one hour, so it
		// is refused.
		waitFor(() -> toast() != null && toast().contains("已被预订"));
		// The refusal leaves the stored end at the first extension and keeps the detail screen
		// closed.
		assertEquals(hourFrom(end, 1), server.order("501").get("end").getAsString());
		assertFalse(current() instanceof OrderDetailFragment);
	}
}
