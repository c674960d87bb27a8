/*
 * Drives the account screens end to end against the StubServer. Tests open activities through
 * open, which records each controller so closeScreens can destroy it, then type into fields and
 * click by id, and wait for the server's records or the screen's state. next chains screens by
 * opening the intent a screen started, method reads the HTTP method of an item's last request, and
 * captcha fetches the code the server issued. Tests cover login, results reaching a fragment,
 * login errors, registration, password recovery and change, payment password, profile editing, and
 * logout from three places.
 */
package com.midaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.midaren.AppContext;
import com.midaren.ServerTest;
import com.zennorel.ZennoRel.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Activity screens of the account: login, register, find/change password, payment password, profile, logout. */
public class AccountActivitiesTest extends ServerTest {

	/** the screens a test opened; destroyed after it, so their receivers don't hear the next test's broadcasts */
	static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		// Pause, stop and destroy follow the lifecycle order; the list is static, so it is cleared
		// or the next test would run these controllers again.
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		opened.clear();
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so the returned activity is
		// on screen with its views built.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** the activity the screen started last, opened with the intent it sent */
	static Activity next(Activity from) throws Exception {
		// Waits with peek so the intent stays queued, then takes it; a started activity is only
		// recorded, not run, so it is built here from the same intent.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		return open(c, i);
	}

	static void later(long millis) {
		// Advances the main looper's clock without sleeping, running whatever was posted with a
		// delay up to millis.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The 10 ms idle lets work posted by the click run before the test checks anything.
		later(10);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		// With no toast yet the text is null, which becomes "null", so contains() inside waitFor
		// never throws.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** fills and sends ActivityLogin's form */
	static void submitLogin(Activity login, String phone, String password) {
		type(login, R.id.etUserName, phone);
		type(login, R.id.etPassword, password);
		click(login, R.id.btn_Login);
	}

	/** logs in on ActivityLogin and waits until it goes on (to the main screen or the order) */
	static Activity login(String phone, String password) throws Exception {
		ActivityLogin login = open(ActivityLogin.class);
		submitLogin(login, phone, password);
		// The finished login screen is returned so the caller can pass it to next() for the screen
		// it started.
		waitFor(login::isFinishing);
		return login;
	}

	/** the method of the last request for the item: passwords go in a POST body, not in the URL */
	static String method(String item) {
		String m = null;
		for (String r : server.requests()) {
			// The regex wants item=<name> right after '{' or a space and right before ',' or '}'.
			// The method is the text before the first space of the record, the last match wins,
			// and with no match the result is null.
			if (r.matches(".*[{ ]item=" + item + "[,}].*")) {
				m = r.substring(0, r.indexOf(' '));
			}
		}
		return m;
	}

	/** sends the code request by the screen's button and returns the code the server keeps */
	static String captcha(Activity a, int button, String phone) throws Exception {
		click(a, button);
		// Once the toast shows, the app has handled the answer, so the server has stored the code
		// for this phone.
		waitFor(() -> toast().contains("验证码")); // the screen heard the answer
		return server.lastCaptcha(phone);
	}

	@Test
	public void loginLetsTheAskingScreenGoOnAndTheDrawerShowsTheUser() throws Exception {
		ActivityModifyPwd asking = open(ActivityModifyPwd.class); // a member screen, logged out
		// A member screen opened while logged out asks for ActivityLogin with request code 1.
		ShadowActivity.IntentForResult req = shadowOf(asking).getNextStartedActivityForResult();
		assertEquals(1, req.requestCode);
		// The login screen is built from that same intent, so it runs as if started for a result.
		ActivityLogin login = open(ActivityLogin.class, req.intent);
		submitLogin(login, "13900000003", "888888");
		waitFor(login::isFinishing);
		assertTrue(server.loggedIn().contains("13900000003"));
		assertEquals("POST", method("login"));
		later(10);
		assertNotNull(asking.findViewById(R.id.etPassword_)); // its doAfterLogin built the form

		// After finishing, the login screen also starts the main screen, whose drawer title then
		// shows the user's name.
		Activity main = next(login);
		assertTrue(main instanceof ActivityMainTest);
		waitFor(() -> text(main, R.id.tvUserTitle).startsWith("王五"));
	}

	/** a fragment of a screen that asks for the login itself */
	public static class AskingFragment extends Fragment {
		/**
		 * Keeps the data only for request 1 with RESULT_OK; any other result leaves null, so a
		 * wrongly routed result shows up.
		 */
		Intent answer;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			answer = requestCode == 1 && resultCode == Activity.RESULT_OK ? data : null;
		}
	}

	@Test
	public void aFragmentThatAsksForTheLoginHearsTheAnswerAndTheScreensAreTold() throws Exception {
		ActivityHelp host = open(ActivityHelp.class);
		AskingFragment f = new AskingFragment();
		// A fragment with no view, added by tag, is enough to call startActivityForResult.
		host.getSupportFragmentManager().beginTransaction().add(f, "asking").commit();
		later(10);
		// The support FragmentActivity rewrites the request code of a fragment's request so the
		// result can be routed back to that fragment.
		f.startActivityForResult(new Intent(host, ActivityLogin.class), 1);
		int[] told = { 0 };
		// Counts ACTION_LOGIN_SUCCESSFUL broadcasts; told is an array so the anonymous receiver
		// can change it.
		LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told[0]++;
			}
		}, new IntentFilter("ACTION_LOGIN_SUCCESSFUL"));
		Intent data = new Intent();
		// receiveResult finds the request by its recorded intent and delivers the result to the
		// host, which passes it on to the fragment.
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		later(10);
		// An identity check: the fragment got the very Intent object, and exactly one broadcast
		// went out.
		assertTrue(f.answer == data);
		assertEquals(1, told[0]);
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndEmptyFieldsAreStopped() throws Exception {
		ActivityLogin login = open(ActivityLogin.class);
		// The empty-field check happens on the screen, so no login request ever reaches the
		// server.
		submitLogin(login, "13900000003", "");
		assertEquals(login.getString(R.string.warn_fill_password), toast());
		assertNull(server.lastParams("login"));
		// A wrong password does reach the server; its error text is shown, and the screen stays
		// open without a session.
		submitLogin(login, "13900000003", "000000");
		waitFor(() -> toast().contains("密码错误"));
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
	}

	@Test
	public void registerWithTheSmsCodeAndTheAgreementThenTheNewAccountIsLoggedIn() throws Exception {
		ActivityRegister reg = open(ActivityRegister.class);
		// The licence link opens ActivityLicence, whose content holds a WebView as its first
		// child.
		click(reg, R.id.linkLicence);
		ActivityLicence licence = (ActivityLicence) next(reg);
		WebView web = (WebView) ((ViewGroup) licence.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.carshare.example/licence/", shadowOf(web).getLastLoadedUrl());

		type(reg, R.id.et_Mobile_, "13700000009");
		String code = captcha(reg, R.id.btn_Get_Captcha_, "13700000009");
		type(reg, R.id.et_Password_1, "abc123");
		type(reg, R.id.et_Password_Confirm_1, "abc123");
		type(reg, R.id.et_Captcha_, code);
		// Submitting with the agreement box unchecked is stopped with a toast; checking it and
		// submitting again goes through.
		click(reg, R.id.btn_Submit_1);
		assertEquals("请勾选同意协议的复选框", toast());
		((CheckBox) reg.findViewById(R.id.ck_Licence)).setChecked(true);
		click(reg, R.id.btn_Submit_1);
		// The result screen comes next; the server then holds the new password, both sends were
		// POST, and the app logs the new account in by itself.
		Activity result = next(reg);
		assertTrue(result instanceof ActivityRegisterResult);
		assertEquals("abc123", server.user("13700000009").get("password").getAsString());
		assertEquals("POST", method("captchaRegister"));
		waitFor(() -> server.loggedIn().contains("13700000009"));
		assertEquals("POST", method("login"));
		// The null check on the login user covers the time before the session lands.
		waitFor(() -> app().getLoginUser() != null && "13700000009".equals(app().getLoginUser().getUname()));
	}

	@Test
	public void findPasswordSetsTheNewPasswordAndGoesBackToLogin() throws Exception {
		ActivityLogin login = open(ActivityLogin.class);
		click(login, R.id.tv_find_psw);
		Activity find = next(login);
		type(find, R.id.etMobile, "13800000002");
		String code = captcha(find, R.id.btn_Get_Captcha, "13800000002");
		type(find, R.id.etNewPassword, "newpw1");
		type(find, R.id.etPasswordConfirm, "newpw1");
		type(find, R.id.etCaptcha, code);
		click(find, R.id.btn_find_psw_Submit);
		// Success sends the user back to ActivityLogin, and the password stored on the server
		// changes.
		assertTrue(next(find) instanceof ActivityLogin);
		assertEquals("newpw1", server.user("13800000002").get("password").getAsString());
		assertEquals("POST", method("captchaFindpassword"));
	}

	@Test
	public void aSecondCodeRequestDuringTheCountdownStartsItAgain() throws Exception {
		ActivityFindPwd find = open(ActivityFindPwd.class);
		type(find, R.id.etMobile, "13800000002");
		captcha(find, R.id.btn_Get_Captcha, "13800000002");
		// 5 s into the first countdown a second code request is sent; ShadowToast.reset clears the
		// old toast so captcha() waits for the new answer.
		later(5000);
		ShadowToast.reset();
		captcha(find, R.id.btn_Get_Captcha, "13800000002");
		// 60 s after the second request the button shows its idle label again, and 5 s later it
		// still does, so no leftover timer from the first countdown changes it.
		later(60000);
		assertEquals("获取验证码", text(find, R.id.btn_Get_Captcha));
		later(5000);
		assertEquals("获取验证码", text(find, R.id.btn_Get_Captcha));
	}

	@Test
	public void loginWithTheServerUnreachableClosesItsDialog() throws Exception {
		// Port 81 is not one the StubServer opens, so the login request gets no answer at all.
		app().getSharedPreferences("com.midaren", 0).edit().putString("KEY_PREF_SERVER_PORT", "81").commit();
		ActivityLogin login = open(ActivityLogin.class);
		submitLogin(login, "13900000003", "888888");
		// The dialog is checked at once, before the looper has run the failure.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // no answer at all: the failure still ends the wait
		assertFalse(app().isLogin());
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		// login() opens its own ActivityLogin and waits until it finishes, so the app has a
		// session before the member screen opens.
		login("13900000003", "888888");
		ActivityModifyPwd m = open(ActivityModifyPwd.class);
		type(m, R.id.etPassword_, "111111");
		type(m, R.id.etNewPassword_, "999999");
		type(m, R.id.etPasswordConfirm_, "999999");
		click(m, R.id.btn_pwd_Submit);
		// A wrong old password comes back as the server's error; retyping only the old field is
		// enough, as the new fields keep their text.
		waitFor(() -> toast().contains("原密码错误"));
		type(m, R.id.etPassword_, "888888");
		click(m, R.id.btn_pwd_Submit);
		waitFor(m::isFinishing);
		assertEquals("999999", server.user("13900000003").get("password").getAsString());
		assertEquals("POST", method("modifyPassword"));
	}

	@Test
	public void paymentPasswordIsSetThenChangedWithTheOldOne() throws Exception {
		login("13800000002", "123456");
		ActivitySetSuperPwd s = open(ActivitySetSuperPwd.class);
		// The button label shows which mode the screen chose after asking the server: 设 for
		// setting a first payment password, 改 for changing it.
		waitFor(() -> text(s, R.id.btn_Submit_).contains("设"));
		type(s, R.id.et_NewPassword_, "123456");
		type(s, R.id.et_Password_Confirm_, "123456");
		click(s, R.id.btn_Submit_);
		waitFor(s::isFinishing);
		assertEquals("123456", server.user("13800000002").get("super_password").getAsString());

		ActivitySetSuperPwd m = open(ActivitySetSuperPwd.class);
		waitFor(() -> text(m, R.id.btn_Submit_).contains("改"));
		// In change mode the old payment password is required; a wrong one shows the server's
		// error and the screen stays open until the right one is typed.
		type(m, R.id.et_Password_, "000000");
		type(m, R.id.et_NewPassword_, "777777");
		type(m, R.id.et_Password_Confirm_, "777777");
		click(m, R.id.btn_Submit_);
		waitFor(() -> toast().contains("原支付密码错误"));
		type(m, R.id.et_Password_, "123456");
		click(m, R.id.btn_Submit_);
		waitFor(m::isFinishing);
		assertEquals("777777", server.user("13800000002").get("super_password").getAsString());
	}

	@Test
	public void profileIsShownEditedAndShownAgain() throws Exception {
		login("13900000003", "888888");
		ActivityProfile p = open(ActivityProfile.class);
		waitFor(() -> text(p, R.id.et_user_phone_).equals("13900000003"));
		assertEquals("1985-6-1", text(p, R.id.et_user_birthday_));
		assertEquals("可用", text(p, R.id.et_user_state_));
		type(p, R.id.et_user_email_, "wang@example.com");
		// Clicking the birthday field opens a DatePickerDialog; DatePicker months count from 0, so
		// updateDate(1986, 2, 5) picks 5 March and is sent as 1986-3-5 without zero padding.
		click(p, R.id.et_user_birthday_);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.getDatePicker().updateDate(1986, 2, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later(10);
		click(p, R.id.btn_update_);
		waitFor(() -> "wang@example.com".equals(server.user("13900000003").get("email").getAsString()));
		assertEquals("1986-3-5", server.user("13900000003").get("birthday").getAsString());

		// A second screen loads the profile from the server again and shows the saved values.
		ActivityProfile again = open(ActivityProfile.class);
		waitFor(() -> text(again, R.id.et_user_email_).equals("wang@example.com"));
		assertEquals("1986-3-5", text(again, R.id.et_user_birthday_));
	}

	@Test
	public void profileWithoutEmailOrBirthdaySendsNoPlaceholder() throws Exception {
		login("13800000002", "123456");
		ActivityProfile p = open(ActivityProfile.class);
		waitFor(() -> text(p, R.id.et_user_phone_).equals("13800000002"));
		// An unset email shows only the hint and leaves the text empty, so the update sends empty
		// strings rather than the hint text.
		assertEquals("未设置", ((TextView) p.findViewById(R.id.et_user_email_)).getHint().toString());
		click(p, R.id.btn_update_);
		waitFor(() -> server.lastParams("updateUserInfo") != null);
		assertEquals("", server.lastParams("updateUserInfo").get("email"));
		assertEquals("", server.lastParams("updateUserInfo").get("birthday"));
	}

	/** a view of the tab shown in ActivityMainTest's content */
	static android.view.View inTab(Activity main, int id) {
		// The tab shown is the fragment in fl_new_content, and its views are looked up in that
		// fragment's view, not the activity's.
		return ((ActivityMainTest) main).getSupportFragmentManager().findFragmentById(R.id.fl_new_content).getView().findViewById(id);
	}

	/** the member tab "orders" asks to log in */
	static void ordersAskToLogIn(Activity main) {
		// A member tab while logged out starts ActivityLogin for a result; the click on rb_findcar
		// then switches back to that tab.
		click(main, R.id.rb_my_order);
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), req.intent.getComponent().getClassName());
		click(main, R.id.rb_findcar);
	}

	/** lets the logins sent so far be answered (ActivityMainTest logs in again by itself when it starts) */
	static void settle() throws Exception {
		// Splitting the requests' text on item=login gives one more piece than there are login
		// requests: 3 logins give 4 pieces, so 3 must be in loggedIn. Then 20 rounds of 10 ms idle
		// and 10 ms sleep let the follow-up work run.
		waitFor(() -> server.loggedIn().size() == server.requests().toString().split("item=login").length - 1);
		for (int i = 0; i < 20; i++) {
			later(10);
			Thread.sleep(10);
		}
	}

	@Test
	public void logoutOnTheMorePageEndsTheSessionAndMemberTabsAskToLogIn() throws Exception {
		// The main screen started after login logs in again by itself; settle waits for those
		// logins so none is still in flight when the logout is sent.
		Activity main = next(login("13900000003", "888888"));
		settle();
		click(main, R.id.rb_more);
		inTab(main, R.id.btn_Logout_).performClick();
		waitFor(() -> !app().isLogin()); // the server answered 2000: it ended the session the app held
		assertEquals("logout", server.lastParams("logout").get("item"));
		// The drawer title falls back to its logged-out label, and the orders tab asks for a login
		// again.
		assertEquals("未登录", text(main, R.id.tvUserTitle));
		ordersAskToLogIn(main);
	}

	@Test
	public void logoutInTheDrawerEndsTheSessionAndMemberTabsAskToLogIn() throws Exception {
		Activity main = next(login("13900000003", "888888"));
		waitFor(() -> text(main, R.id.tvUserTitle).startsWith("王五"));
		settle();
		ActivityMainTest m = (ActivityMainTest) main;
		// Here the logout button is taken from the navigation drawer fragment rather than from the
		// more tab.
		m.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView().findViewById(R.id.btn_Logout_).performClick();
		waitFor(() -> !app().isLogin()); // the server answered 2000: it ended the session the app held
		assertEquals("logout", server.lastParams("logout").get("item"));
		assertEquals("未登录", text(main, R.id.tvUserTitle));
		ordersAskToLogIn(main);
	}

	@Test
	public void logoutAfterGoingBackFromASecondMainScreenEndsOnTheFirst() throws Exception {
		// Built directly rather than through open(), but added to opened so closeScreens still
		// destroys it.
		ActivityController<ActivityMainTest> first = Robolectric.buildActivity(ActivityMainTest.class).setup();
		opened.add(first);
		ActivityMainTest m = first.get();
		View drawer = m.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		drawer.findViewById(R.id.btn_Logout_).performClick(); // 点击登录
		// Pausing and stopping the first screen puts it in the background under the login screen.
		first.pause().stop();
		ActivityLogin login = open(ActivityLogin.class, shadowOf(m).getNextStartedActivityForResult().intent);
		submitLogin(login, "13600000004", "123456");
		waitFor(login::isFinishing);
		assertTrue(next(login) instanceof ActivityMainTest); // a second main screen on top
		settle();
		// Taking the last controller, the second main screen, off opened and destroying it stands
		// for pressing back; the first screen then restarts and resumes.
		opened.remove(opened.size() - 1).pause().stop().destroy(); // back
		first.restart().resume();

		click(m, R.id.rb_more);
		inTab(m, R.id.btn_Logout_).performClick();
		waitFor(() -> !app().isLogin());
		later(10);
		// The drawer button the first screen built before the second one existed shows its
		// logged-out label, so the first screen heard the logout.
		assertEquals("点击登录", ((TextView) drawer.findViewById(R.id.btn_Logout_)).getText().toString());
	}
}
