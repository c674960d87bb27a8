/*
 * Tests for the MainActivity app's account screens, which swap fragments through the
 * ContentManager singleton. `current()` reports the shown screen, and toast texts are read from a
 * view inside the activity. Every test calls `startMain` first, since it sets the field `a` that
 * the other helpers use, and it relies on SplashFragmentTest for starting the app and stepping the
 * clock. Screens are reached through the sliding menu or through rows of the More page. After each
 * action the test waits for the asynchronous answer, then checks the screen shown and the user
 * record the server keeps.
 */
package com.midaren.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midaren.AppContext;
import com.midaren.MainActivity;
import com.midaren.ServerTest;
import com.midaren.entity.User;
import com.torlalin.ui.manager.ContentManager;
import com.zennorel.ZennoRel.R;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main app's account screens: log in and out, register, find, change and payment password, account info. */
public class AccountFragmentsTest extends ServerTest {

	/**
	 * Set by startMain and replaced on each call; every view lookup in the helpers goes through
	 * it.
	 */
	MainActivity a;

	/** starts the app (not the first run) and waits for the main screen */
	void startMain() throws Exception {
		// Skipping the first run avoids the guide. 3600 ms passes the splash delay, after which
		// the main fragment appears.
		SplashFragmentTest.setFirstIn(false);
		a = SplashFragmentTest.start();
		SplashFragmentTest.later(3600);
		waitFor(() -> current() instanceof MainFragment);
	}

	static Object current() {
		// Whatever the content manager shows now, either a screen fragment or null.
		return ContentManager.getInstance().getCurrentUI();
	}

	void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks that swap screens commit fragment transactions on a later looper turn, so the clock
	 * is stepped 10 ms.
	 */
	void click(int id) {
		a.findViewById(id).performClick();
		SplashFragmentTest.later(10);
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the app's toast (a Crouton at the top of the screen) */
	String toast() {
		TextView t = (TextView) a.findViewById(R.id.tv_toast_msg);
		// Returns an empty string while no toast view exists, so waits on its text stay false
		// instead of throwing.
		return t == null ? "" : t.getText().toString();
	}

	AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** menu "点击登录", then the login form */
	void login(String phone, String password) throws Exception {
		a.getSlidingMenu().showMenu();
		// The menu's submit item logs in when nobody is logged in and logs out otherwise, so this
		// helper needs a logged-out app.
		click(R.id.tv_menu_doSubmit);
		assertTrue(current() instanceof LoginFragment);
		assertFalse(a.getSlidingMenu().isMenuShowing()); // the form, not the menu over it
		type(R.id.et_login_userName, phone);
		type(R.id.et_login_password, password);
		click(R.id.bt_login_doLogin);
	}

	/** a row of the More page (the last page of the main screen) */
	void more(String label) {
		// Switches to the More tab first, so its fragment is among the main fragment's children.
		// If several MoreFragments are present, the last one is used.
		click(R.id.rb_main_more);
		MainFragment main = (MainFragment) current();
		MoreFragment more = null;
		for (Fragment f : main.getChildFragmentManager().getFragments()) {
			if (f instanceof MoreFragment) {
				more = (MoreFragment) f;
			}
		}
		ListView lv = listIn(more.getView());
		// Row i is matched by position to mMoreList's entry i, so the list must have no header
		// rows. A null view is enough for performItemClick.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (label.equals(more.mMoreList.get(i).getMenuName())) {
				lv.performItemClick(null, i, i);
				SplashFragmentTest.later(10);
				return;
			}
		}
		// Fails the test when no row has the label, rather than clicking nothing.
		throw new AssertionError("no row " + label);
	}

	/**
	 * Depth-first search that returns the first ListView found, v itself included, or null if the
	 * tree has none.
	 */
	static ListView listIn(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** the screen's loading dialog is gone: its request was answered */
	/** waits until the payment password screen has had its n-th answer on whether a password is set */
	static void passwordStateLoaded(int n) throws Exception {
		// Uses >= so extra requests cannot stall the wait. The dialog test ensures the answer has
		// also been handled, not only sent.
		waitFor(() -> server.requests().stream().filter(r -> r.contains("hasSetSuperPassword")).count() >= n
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	/** asks the server for an SMS code by the screen's link and returns the code it keeps */
	String captcha(int link, String phone) throws Exception {
		// The server keeps the SMS code it sent, so the test can type the real one.
		click(link);
		waitFor(() -> toast().contains("验证码已发送")); // the screen heard the answer
		return server.lastCaptcha(phone);
	}

	@Test
	public void loginShowsTheUserAndTheNextStartLogsInByItself() throws Exception {
		startMain();
		login("13900000003", "888888");
		waitFor(() -> current() instanceof MainFragment);
		assertTrue(server.loggedIn().contains("13900000003"));
		assertTrue(text(R.id.tv_menu_userName).contains("王五"));
		// The menu button now reads as logout.
		assertEquals("点击注销", text(R.id.tv_menu_doSubmit));

		// Clearing the user in memory leaves only the saved record, so the second start must log
		// in from it by itself.
		app().saveLoginInfo(null); // a new process: nothing in memory, the saved user in the database
		startMain();
		waitFor(() -> app().isLogin() && "13900000003".equals(app().getLoginUser().getPhone()));
		assertTrue(text(R.id.tv_menu_userName).contains("王五"));
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndEmptyFieldsAreStopped() throws Exception {
		startMain();
		login("13900000003", "");
		// The empty password is caught on the client: no login request reaches the server.
		assertEquals("用户名或密码不能为空", toast());
		assertNull(server.lastParams("login"));
		type(R.id.et_login_password, "000000");
		click(R.id.bt_login_doLogin);
		// The server's error for the wrong password is shown, and the app stays on the login form.
		waitFor(() -> toast().contains("密码错误"));
		assertTrue(current() instanceof LoginFragment);
		assertFalse(app().isLogin());
	}

	@Test
	public void logoutEndsTheSessionAndMemberPagesAskToLogInAgain() throws Exception {
		startMain();
		login("13900000003", "888888");
		waitFor(() -> current() instanceof MainFragment);
		a.getSlidingMenu().showMenu();
		click(R.id.tv_menu_doSubmit); // 点击注销
		// Logging out closes the menu and ends the server session.
		assertFalse(a.getSlidingMenu().isMenuShowing());
		waitFor(() -> server.loggedIn().isEmpty());
		assertEquals("未登录", text(R.id.tv_menu_userName));
		more("修改密码");
		// A member page opened after logout leads to the login form.
		assertTrue(current() instanceof LoginFragment);
		assertEquals(0, openDatabases("User")); // each use of the saved user closes its database
	}

	/** the app's database files of that table still open */
	@SuppressWarnings("unchecked")
	static long openDatabases(String table) throws Exception {
		// getActiveDatabases is a private static method of SQLiteDatabase, so it is reached by
		// reflection and called with a null receiver.
		Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
		active.setAccessible(true);
		String path = RuntimeEnvironment.getApplication().getDatabasePath(table).getPath();
		// Counts only open handles whose path is the app's database file of that name.
		return ((List<SQLiteDatabase>) active.invoke(null)).stream().filter(d -> d.isOpen() && path.equals(d.getPath())).count();
	}

	@Test
	public void registerWithTheSmsCodeThenTheNewAccountIsLoggedIn() throws Exception {
		startMain();
		more("免费注册");
		assertTrue(current() instanceof RegisterFragment);
		type(R.id.et_register_userName, "13700000009");
		String code = captcha(R.id.tv_register_getCaptcha, "13700000009");
		type(R.id.et_register_password, "abc123");
		type(R.id.et_register_passwordConfirm, "abc123");
		type(R.id.et_register_captcha, code);
		click(R.id.bt_register_register); // the agreement box starts ticked
		waitFor(() -> current() instanceof RegisterResultFragment);
		// The server record shows the new account was created with the typed password.
		assertEquals("abc123", server.user("13700000009").get("password").getAsString());
		// After registering, the new account is logged in without another form.
		waitFor(() -> server.loggedIn().contains("13700000009"));
		assertTrue(app().isLogin());
	}

	@Test
	public void registerNeedsTheAgreementAndTheRightCode() throws Exception {
		startMain();
		more("免费注册");
		type(R.id.et_register_userName, "13700000009");
		type(R.id.et_register_password, "abc123");
		type(R.id.et_register_passwordConfirm, "abc123");
		// No code was asked for, so this one cannot match.
		type(R.id.et_register_captcha, "123456"); // no code was sent
		CheckBox agree = (CheckBox) a.findViewById(R.id.cb_register_check);
		agree.setChecked(false);
		click(R.id.bt_register_register);
		assertEquals("请勾选晨星用车协议", toast());
		// With the agreement unticked nothing reaches the server.
		assertNull(server.lastParams("UserManager.captchaRegister"));
		agree.setChecked(true);
		click(R.id.bt_register_register);
		waitFor(() -> toast().contains("验证码错误"));
		// A wrong code is refused by the server, which creates no account.
		assertNull(server.user("13700000009"));

		click(R.id.tv_register_xieyi); // the agreement's link
		assertTrue(current() instanceof ProtocolFragment);
		WebView web = (WebView) a.findViewById(R.id.webview);
		// The agreement link opens the licence page in a WebView.
		assertEquals("http://www.carshare.example/licence/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void findPasswordSetsTheNewPasswordAndOnlyItLogsIn() throws Exception {
		startMain();
		// The menu item is clicked without opening the menu, since the view exists either way.
		click(R.id.tv_menu_doSubmit);
		click(R.id.tv_login_goFindPassword);
		assertTrue(current() instanceof FindPasswordFragment);
		type(R.id.et_find_password_phone, "13800000002");
		String code = captcha(R.id.tv_find_password_getCaptcha, "13800000002");
		type(R.id.et_find_password_newPassword, "newpw1");
		type(R.id.et_find_password_confirmPassword, "newpw1");
		type(R.id.et_find_password_captcha, code);
		click(R.id.bt_find_password_dosubmit);
		waitFor(() -> current() instanceof LoginFragment);
		// The new password replaces the old one on the server, so only the new one logs in after
		// this.
		assertEquals("newpw1", server.user("13800000002").get("password").getAsString());
		type(R.id.et_login_userName, "13800000002");
		type(R.id.et_login_password, "123456");
		click(R.id.bt_login_doLogin);
		waitFor(() -> toast().contains("密码错误"));
		type(R.id.et_login_password, "newpw1");
		click(R.id.bt_login_doLogin);
		waitFor(() -> server.loggedIn().contains("13800000002"));
	}

	@Test
	public void changePasswordChecksTheOldOneThenLogsOut() throws Exception {
		startMain();
		login("13900000003", "888888");
		waitFor(() -> current() instanceof MainFragment);
		more("修改密码");
		assertTrue(current() instanceof ModifyPasswordFragment);
		type(R.id.et_modify_password_oldPassword, "111111");
		type(R.id.et_modify_password_newPassword, "999999");
		type(R.id.et_modify_password_confirmPassword, "999999");
		click(R.id.bt_modify_password_submit);
		// A wrong old password is refused, and nothing changes.
		waitFor(() -> toast().contains("原密码错误"));
		type(R.id.et_modify_password_oldPassword, "888888");
		click(R.id.bt_modify_password_submit);
		// A successful change ends the session and returns to the login form.
		waitFor(() -> current() instanceof LoginFragment);
		assertEquals("999999", server.user("13900000003").get("password").getAsString());
		assertTrue(server.loggedIn().isEmpty());
		assertFalse(app().isLogin());
	}

	@Test
	public void paymentPasswordIsSetThenChangedWithTheOldOne() throws Exception {
		startMain();
		login("13800000002", "123456");
		waitFor(() -> current() instanceof MainFragment);
		more("设置支付密码");
		assertTrue(current() instanceof SetPaymentPasswordFragment);
		// With no payment password set yet, the old-password field is hidden.
		waitFor(() -> a.findViewById(R.id.ll_modify_password_oldGroup).getVisibility() == View.GONE);
		type(R.id.et_modify_password_newPassword, "123456");
		type(R.id.et_modify_password_confirmPassword, "123456");
		click(R.id.bt_modify_password_submit);
		waitFor(() -> server.user("13800000002").has("super_password"));
		assertEquals("123456", server.user("13800000002").get("super_password").getAsString());
		waitFor(() -> current() instanceof MainFragment);

		more("设置支付密码");
		// The second visit asks again whether a password is set; waiting for that second answer
		// and letting it arrive makes the old-password field visible.
		passwordStateLoaded(2);
		letAnswersArrive();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_modify_password_oldGroup).getVisibility());
		type(R.id.et_modify_password_oldPassword, "000000");
		type(R.id.et_modify_password_newPassword, "777777");
		type(R.id.et_modify_password_confirmPassword, "777777");
		click(R.id.bt_modify_password_submit);
		// The old payment password must match before it is changed.
		waitFor(() -> toast().contains("原支付密码错误"));
		type(R.id.et_modify_password_oldPassword, "123456");
		click(R.id.bt_modify_password_submit);
		waitFor(() -> "777777".equals(server.user("13800000002").get("super_password").getAsString()));
	}

	@Test
	public void accountInfoIsShownEditedAndShownAgain() throws Exception {
		startMain();
		login("13900000003", "888888");
		waitFor(() -> current() instanceof MainFragment);
		User loggedIn = app().getLoginUser();
		more("账户信息");
		assertTrue(current() instanceof UserInfoFragment);
		// The screen replaces the logged-in User object when getUserInfo answers, so a different
		// reference shows the answer has arrived.
		waitFor(() -> app().getLoginUser() != loggedIn); // getUserInfo answered
		assertEquals("13900000003", text(R.id.tv_user_info_phone));
		assertEquals("1985-6-1", text(R.id.tv_user_info_birthday));
		assertTrue(((RadioButton) a.findViewById(R.id.rb_user_info_sex_man)).isChecked());

		type(R.id.et_user_info_email, "wang@example.com");
		((RadioButton) a.findViewById(R.id.rb_user_info_sex_woman)).setChecked(true);
		click(R.id.tv_user_info_birthday);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March and the screen shows 1986-3-5.
		d.getDatePicker().updateDate(1986, 2, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SplashFragmentTest.later(10);
		assertEquals("1986-3-5", text(R.id.tv_user_info_birthday));
		click(R.id.bt_user_info_doUpdate);
		waitFor(() -> "wang@example.com".equals(server.user("13900000003").get("email").getAsString()));
		assertEquals("1986-3-5", server.user("13900000003").get("birthday").getAsString());
		// Choosing the woman button is sent as sex "0".
		assertEquals("0", server.user("13900000003").get("sex").getAsString());

		ContentManager.getInstance().goBack();
		SplashFragmentTest.later(10);
		more("账户信息");
		// Reopening the screen shows the saved values, which proves they were read back from the
		// server rather than left in the form.
		waitFor(() -> text(R.id.et_user_info_email).equals("wang@example.com"));
		assertEquals("1986-3-5", text(R.id.tv_user_info_birthday));
		assertTrue(((RadioButton) a.findViewById(R.id.rb_user_info_sex_woman)).isChecked());
	}
}
