/*
 * Robolectric tests that drive the account-drawer screens against the `server` object inherited
 * from ServerTest. Each test first signs in through the real login screen with `login`. It then
 * builds each screen from the Intent the previous screen queued, because Robolectric records
 * started activities and results but never launches or delivers them. The test waits with
 * `waitFor` for the asynchronous answers, then checks both the views and the user records the
 * server keeps. `MessagesAdapter.isReads` is static, so `emptyCaches` resets it before every test.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.midaren.AppContext;
import com.midaren.ServerTest;
import com.midaren.ui.adapters.MessagesAdapter;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.zennorel.ZennoRel.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Activity screens of the account drawer: messages, cash account, medals, violations, favourite cars. */
public class ActivityRestTest extends ServerTest {

	/**
	 * The seeded account with password 123456. The tests expect it to hold two messages, a 1000
	 * yuan balance, two transactions, three medals, one violation and two favourite cars.
	 * 13800000002 is used where those lists must be empty or no payment password is set.
	 */
	static final String PHONE = "13800000001";

	/**
	 * The field is static, so read marks set by an earlier test in the same JVM would otherwise
	 * change which rows show as read here.
	 */
	@Before
	public void emptyCaches() {
		// a new app process starts without the read marks of the Messages tab
		MessagesAdapter.isReads = new boolean[1000];
	}

	/** logs in through ActivityLogin as a user does and forgets the screens it started */
	static AppContext login(String phone, String password) throws Exception {
		// setup() takes the screen through create, start and resume, so its views exist and its
		// listeners are wired before the fields are typed into.
		ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) a.findViewById(R.id.etUserName)).setText(phone);
		((EditText) a.findViewById(R.id.etPassword)).setText(password);
		// The click only starts an asynchronous login, so the result is awaited: the screen
		// finishes itself once the answer is handled.
		a.findViewById(R.id.btn_Login).performClick();
		waitFor(a::isFinishing);
		AppContext app = (AppContext) a.getApplication();
		// Checking both the app's flag and the server's session set proves the client and the
		// server agree that the user is logged in.
		assertTrue(app.isLogin());
		assertTrue(server.loggedIn().contains(phone));
		// Both queues are drained so that a later `started()` or
		// `getNextStartedActivityForResult()` call returns only Intents the test itself caused,
		// not the screens queued by the login.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
		}
		return app;
	}

	/**
	 * The explicit Intent names the class so screens that read their Intent get a non-null one;
	 * setup() leaves the activity resumed.
	 */
	static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/**
	 * Takes and removes the oldest queued Intent started in the app, so calling it twice returns
	 * two different screens, and it returns null once the queue is empty.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** the row view the list's adapter makes for an item (header rows not counted) */
	static View row(ListView lv, int i) {
		// Adapter positions include header rows, so the item index is shifted by the header count:
		// with one header, item 0 is position 1. A null convertView makes the adapter build a
		// fresh row each call.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static int rows(ListView lv) {
		// Returns -1 while no adapter is set, so a waitFor condition such as rows(lv) == 2 stays
		// false until the list is filled instead of throwing.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	static void idle() {
		// Runs every main-looper task that is already due. Delayed tasks stay queued, because the
		// clock does not move.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only the most recently shown dialog is clicked. The idle afterwards runs whatever work the
	 * button's listener posted.
	 */
	static void clickDialog(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		idle();
	}

	/**
	 * Linear search of the server's stored messages by id. It returns null once the message is
	 * deleted, which is how the delete is confirmed.
	 */
	static JsonObject message(String id) {
		for (JsonElement m : server.user(PHONE).getAsJsonArray("messages")) {
			if (m.getAsJsonObject().get("id").getAsString().equals(id)) {
				return m.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void messagesTabListsReadsAndDeletes() throws Exception {
		// The messages tab must be opened after login; a guest is sent to the login screen
		// instead, as `loggedOutScreensAskForLogin` shows.
		login(PHONE, "123456");
		ActivityController<ActivityMainTest> main = Robolectric.buildActivity(ActivityMainTest.class).setup();
		main.get().findViewById(R.id.rb_messages).performClick();
		idle();
		ListView lv = (ListView) main.get().findViewById(R.id.lv_view);
		// The list fills asynchronously, so the test waits for both server messages to arrive
		// before inspecting rows.
		waitFor(() -> rows(lv) == 2);
		// Row 1 is the unread message and row 0 a read one, so the read label is checked for both
		// states.
		View unread = row(lv, 1);
		assertEquals("违章提醒", text(unread, R.id.tv___Title));
		assertEquals("未读", text(unread, R.id.tvIsRead));
		assertEquals("已读", text(row(lv, 0), R.id.tvIsRead));

		unread.performClick();
		Intent detail = started();
		assertEquals(ActivityMessageDetail.class.getName(), detail.getComponent().getClassName());
		// The main screen is paused and stopped as if the detail covered it, so the later restart
		// exercises its reload on return.
		main.pause().stop();
		ActivityMessageDetail d = Robolectric.buildActivity(ActivityMessageDetail.class, detail).setup().get();
		assertEquals("违章提醒", text(d.getWindow().getDecorView(), R.id.tv_message_Title));
		assertTrue(text(d.getWindow().getDecorView(), R.id.tvContent).contains("CS20000101502"));
		// Opening the detail marks the message read on the server asynchronously, so the flag is
		// polled until it becomes "1".
		waitFor(() -> "1".equals(message("42").get("is_read").getAsString()));

		d.findViewById(R.id.btnDelete).performClick();
		idle();
		// The delete button only opens a confirmation dialog; the positive button carries out the
		// delete.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(d::isFinishing);
		assertNull(message("42"));
		assertEquals("删除成功，返回上一页", ShadowToast.getTextOfLatestToast());

		// Bringing the main screen back must refetch the list: only one row remains after the
		// deleted message is gone.
		main.restart().start().resume();
		waitFor(() -> rows(lv) == 1);
		assertEquals("欢迎使用共享汽车", text(row(lv, 0), R.id.tv___Title));

		// ActivityMessages, which nothing starts, is an empty screen
		ActivityMessages m = start(ActivityMessages.class);
		assertFalse(m.isFinishing());
		// The content view has no children, so the screen shows nothing.
		assertEquals(0, ((ViewGroup) m.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void anEmptyMessagesTabReloadsWhenPulled() throws Exception {
		// This account starts with no messages, so the tab shows its empty-notice view instead of
		// rows.
		login("13800000002", "123456");
		ActivityMainTest main = Robolectric.buildActivity(ActivityMainTest.class).setup().get();
		main.findViewById(R.id.rb_messages).performClick();
		idle();
		waitFor(() -> main.findViewById(R.id.lin_Info_).getVisibility() == View.VISIBLE);
		// Messages are added only after the empty tab has loaded, so three rows can appear only if
		// the pull makes the tab ask the server again.
		server.addMessages("13800000002", 3);
		pull(main.findViewById(R.id.lv_view));
		ListView lv = (ListView) main.findViewById(R.id.lv_view);
		waitFor(() -> rows(lv) == 3);
	}

	@Test
	public void cashAccountShowsBalanceRechargeGoesToUnionPayAndTransactionsList() throws Exception {
		login(PHONE, "123456");
		ActivityCashAccount a = start(ActivityCashAccount.class);
		// The balance fields fill asynchronously, so the test waits for the total to be non-empty
		// before reading any of them.
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.tvTotalAmount).length() > 0);
		assertEquals("张三", text(a.getWindow().getDecorView(), R.id.tvName));
		assertEquals("1000元", text(a.getWindow().getDecorView(), R.id.tvTotalAmount));
		assertEquals("545元", text(a.getWindow().getDecorView(), R.id.tvFreezeAmount));
		// The available amount is the total less the frozen deposit: 1000 - 545 = 455.
		assertEquals("455元", text(a.getWindow().getDecorView(), R.id.tvAvailableAmount));

		a.findViewById(R.id.btnRecharge).performClick();
		// Recharge is started for a result, which lets the cash account react when the recharge
		// screen closes.
		Intent toRecharge = shadowOf(a).getNextStartedActivityForResult().intent;
		ActivityRecharge r = Robolectric.buildActivity(ActivityRecharge.class, toRecharge).setup().get();
		((EditText) r.findViewById(R.id.et_ChargeNumber_)).setText("200");
		r.findViewById(R.id.btn_Recharge_).performClick();
		waitFor(() -> shadowOf(r).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		JsonObject charge = server.user(PHONE).getAsJsonArray("charges").get(0).getAsJsonObject();
		// The entered 200 yuan is stored in hundredths: 200 × 100 = 20000. The balance below is
		// kept the same way, so 100000 is 1000 yuan.
		assertEquals(20000, charge.get("amount").getAsLong());
		assertEquals("unpaid", charge.get("status").getAsString());

		// the UnionPay stand-in answers unpaid
		ActivityController<PayActivity> plugin = Robolectric.buildActivity(PayActivity.class, pay).setup();
		// The plugin's result code and Intent are handed back to the recharge screen by hand,
		// since Robolectric delivers no activity results.
		shadowOf(r).receiveResult(pay, shadowOf(plugin.get()).getResultCode(), shadowOf(plugin.get()).getResultIntent());
		assertEquals("您已取消支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(r.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// The recharge screen returns RESULT_OK even after a cancelled payment; the "result" extra
		// carries 2 for this case.
		assertEquals(2, shadowOf(r).getResultIntent().getIntExtra("result", -1));
		// The balance stays at 100000 because the charge was never paid.
		assertEquals(100000, server.user(PHONE).get("amount").getAsLong());
		shadowOf(a).receiveResult(toRecharge, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		// Waiting for a third getUserInfo request, rather than for any, shows that the returned
		// result made the cash account reload the user.
		waitFor(() -> server.requests().stream().filter(q -> q.contains("item=getUserInfo")).count() == 3);

		a.findViewById(R.id.btnTransactions).performClick();
		ActivityTransactions t = Robolectric.buildActivity(ActivityTransactions.class, started()).setup().get();
		ListView lv = (ListView) t.findViewById(R.id.listview1);
		waitFor(() -> rows(lv) == 2);
		View first = row(lv, 0);
		assertEquals("冻结押金", text(first, R.id.tvUseType));
		// The first transaction is the frozen deposit, the same 545 that the cash account shows as
		// frozen.
		assertEquals("操作金额：-545元", text(first, R.id.tvAmount));
		assertEquals("订单押金", text(first, R.id.tvRemark));
	}

	@Test
	public void aRechargeThatUnionPayReportsPaidIsCredited() throws Exception {
		login(PHONE, "123456");
		// The pay result is set before the recharge starts, so the plugin reports the payment as
		// made.
		UPPayAssistEx.setPayResult("success");
		ActivityRecharge r = start(ActivityRecharge.class);
		((EditText) r.findViewById(R.id.et_ChargeNumber_)).setText("200");
		r.findViewById(R.id.btn_Recharge_).performClick();
		waitFor(() -> shadowOf(r).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(r).getNextStartedActivityForResult().intent;
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		shadowOf(r).receiveResult(pay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("支付成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("paid", server.user(PHONE).getAsJsonArray("charges").get(0).getAsJsonObject().get("status").getAsString());
		// The paid charge is credited: 100000 + 20000 = 120000.
		assertEquals(120000, server.user(PHONE).get("amount").getAsLong());
	}

	@Test
	public void rechargeRefusesAmountsOutsideOneTo5000() throws Exception {
		login(PHONE, "123456");
		ActivityRecharge r = start(ActivityRecharge.class);
		((EditText) r.findViewById(R.id.et_ChargeNumber_)).setText("5001");
		r.findViewById(R.id.btn_Recharge_).performClick();
		waitFor(() -> "充值金额请在1到5000元之间".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(r).getNextStartedActivityForResult());
		// The amount is checked before any charge is created, so neither the server nor the
		// payment plugin is reached.
		assertEquals(0, server.user(PHONE).getAsJsonArray("charges").size());
	}

	@Test
	public void rechargeWithoutPaymentPasswordGoesToSetIt() throws Exception {
		// This account has no payment password, so recharge must first send the user to set one.
		login("13800000002", "123456");
		ActivityRecharge r = start(ActivityRecharge.class);
		((EditText) r.findViewById(R.id.et_ChargeNumber_)).setText("100");
		r.findViewById(R.id.btn_Recharge_).performClick();
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		assertEquals(ActivitySetSuperPwd.class.getName(), started().getComponent().getClassName());
		assertNotNull(server.user("13800000002"));
		// No charge is recorded, which shows the redirect happens before the charge request.
		assertEquals(0, server.user("13800000002").getAsJsonArray("charges").size());
	}

	@Test
	public void medalsViolationsAndFavouriteCars() throws Exception {
		login(PHONE, "123456");
		ActivityMedals m = start(ActivityMedals.class);
		// The medals list is found by an id from the Baidu navigation SDK's resource class, which
		// the medals layout uses.
		ListView medals = (ListView) m.findViewById(com.baidu.navisdk.R.id.bnav_rg_virtual_image);
		waitFor(() -> rows(medals) == 3);
		assertEquals("免费一小时", text(row(medals, 0), R.id.tvAwardsName));
		// The three rows cover the three award states: unused, used and expired.
		assertEquals("（未使用）", text(row(medals, 0), R.id.tvAwardsStatus));
		assertEquals("（已使用）", text(row(medals, 1), R.id.tvAwardsStatus));
		assertEquals("（已过期）", text(row(medals, 2), R.id.tvAwardsStatus));

		ActivityIllegalRecords v = start(ActivityIllegalRecords.class);
		ListView violations = (ListView) v.findViewById(R.id.listview_illegal);
		waitFor(() -> rows(violations) == 1);
		View record = row(violations, 0);
		assertEquals("京N56782", text(record, R.id.tvNumber));
		assertEquals("CS20000101502", text(record, R.id.tvOrderNumber));
		assertEquals("200", text(record, R.id.tvCost));
		assertEquals("50", text(record, R.id.tvAgencyCost));
		assertEquals("新录入", text(record, R.id.tvProcessStat));

		ActivityMyFavCars f = start(ActivityMyFavCars.class);
		ListView cars = (ListView) f.findViewById(R.id.listview);
		waitFor(() -> rows(cars) == 2);
		// The favourite-cars request sends city_id 52.
		assertEquals("52", server.lastParams("getUsuallyUseCar").get("city_id"));
		assertEquals("丰田 卡罗拉", text(row(cars, 0), R.id.tv_Brand));
		assertEquals("大众 朗逸", text(row(cars, 1), R.id.tv_Brand));
		row(cars, 0).performClick();
		Intent detail = started();
		assertEquals(ActivityCarDetail.class.getName(), detail.getComponent().getClassName());
		// Clicking a car opens its detail with the car's park_id.
		assertEquals("1002", detail.getStringExtra("park_id"));
	}

	@Test
	public void emptyListsShowTheirNotice() throws Exception {
		login("13800000002", "123456");
		ActivityMedals m = start(ActivityMedals.class);
		// The medals screen reports an empty list through a layout whose ids also come from the
		// SDK's resources.
		waitFor(() -> m.findViewById(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_layout).isShown());
		assertEquals("无奖章信息", text(m.getWindow().getDecorView(), com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_progress));
		ActivityIllegalRecords v = start(ActivityIllegalRecords.class);
		waitFor(() -> v.findViewById(R.id.lin_Info).isShown());
		ActivityTransactions t = start(ActivityTransactions.class);
		waitFor(() -> t.findViewById(R.id.li_Info_).isShown());
		ActivityMyFavCars f = start(ActivityMyFavCars.class);
		// With no favourite cars the screen drops its list and shows a single TextView as the
		// whole content, so the list lookup returns null.
		waitFor(() -> f.findViewById(R.id.listview) == null);
		assertEquals("系统中没有您常用的车", ((TextView) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}

	@Test
	public void loggedOutScreensAskForLogin() throws Exception {
		// No login here, so every member screen must ask for one.
		ActivityController<ActivityMainTest> main = Robolectric.buildActivity(ActivityMainTest.class).setup();
		main.get().findViewById(R.id.rb_messages).performClick();
		idle();
		assertEquals(ActivityLogin.class.getName(), shadowOf(main.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// After sending the guest to login, the tab bar falls back to the find-car tab.
		assertTrue(((RadioButton) main.get().findViewById(R.id.rb_findcar)).isChecked());
		for (Class<? extends Activity> c : new Class[] { ActivityCashAccount.class, ActivityMedals.class,
				ActivityIllegalRecords.class, ActivityMyFavCars.class }) {
			Activity a = start(c);
			Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
			// The class name is the assertion message, so a failure names the screen that did not
			// redirect.
			assertEquals(c.getSimpleName(), ActivityLogin.class.getName(), login.getComponent().getClassName());
		}
		// None of these data requests were made, which shows the screens redirect before asking
		// the server for anything.
		for (String item : new String[] { "getMsgList", "getUserInfo", "getMedalList", "getViolateInfo" }) {
			assertNull(item, server.lastParams(item));
		}
	}
}
