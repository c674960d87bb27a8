/*
 * Tests the screens reached from the sliding menu and the More page against the test server, with
 * two accounts. U1 has messages, money, medals and a violation; U2 has no messages and documents
 * still to upload. Each test starts the app with start, which logs in through the user engine
 * instead of the login screen, then reaches a screen with menu or page and waits on request counts
 * or shown texts. Two test content providers answer the media store and contacts queries, and
 * their static state is reset before every test so one test's files or column order don't carry
 * into the next.
 */
package com.midaren.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midaren.AppContext;
import com.midaren.MainActivity;
import com.midaren.QueryOnlyProvider;
import com.midaren.ServerTest;
import com.midaren.engine.IEngineCallBack;
import com.midaren.engine.IUserEngine;
import com.midaren.entity.User;
import com.midaren.factory.EngineFactory;
import com.torlalin.ui.manager.ContentManager;
import com.unionpay.uppay.PayActivity;
import com.zennorel.ZennoRel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** The sliding menu's and the More page's screens: messages, cash account, medals, violations, identity check, invite, about, feedback. */
public class MenuPagesTest extends ServerTest {

	/**
	 * U1 is used where data must exist, U2 where the list is empty or documents are still to
	 * upload; both share PW.
	 */
	static final String U1 = "13800000001", U2 = "13800000002", PW = "123456";

	/**
	 * Set by start; every instance helper reads views through it.
	 */
	MainActivity a;

	@Before
	public void freshProcess() {
		// a new app process: no photos uploaded in this process yet, an SD card present
		AuthGuideFragment.mAuthParams.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Media's file list and column order are static, so they are reset here along with the
		// guide's parameters above.
		Media.files.clear();
		Media.columns = Media.ORDER;
		// Registered under MediaStore.AUTHORITY so the app's media queries and scan calls reach
		// this provider.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
	}

	/** starts the app on the main screen, logged in through the user engine when phone is given */
	void start(String phone) throws Exception {
		SplashFragmentTest.setFirstIn(false);
		a = SplashFragmentTest.start();
		SplashFragmentTest.later(3600);
		// null leaves no one logged in.
		if (phone != null) {
			login(phone);
		}
	}

	void login(String phone) throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// Logs in through the engine, not the login screen, so no typing is needed; init must come
		// before doLogin.
		IUserEngine engine = EngineFactory.getInstance().getImpl(IUserEngine.class);
		engine.init((AppContext) a.getApplication());
		engine.doLogin(phone, PW, new IEngineCallBack<User>() {
			public void onSucceed(User result) {
				done.set(true);
			}

			public void onFailure(int errorNo, String strMsg) {
				// A failed login throws from the callback; done then stays false, so the wait
				// below does not pass.
				throw new AssertionError(strMsg);
			}
		});
		// Holds until the success callback has run.
		waitFor(() -> done.get());
	}

	/** taps an entry of the sliding menu (it switches 300 ms later) */
	<T> T menu(int position, Class<T> screen) throws Exception {
		// The list is found through the fragment tagged MENU, whether or not the menu is open.
		ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag("MENU").getView().findViewById(R.id.lv_menu_menuList);
		list.performItemClick(null, position, position);
		// 400 ms covers the 300 ms switch; the cast throws ClassCastException if a different
		// screen is current.
		SplashFragmentTest.later(400);
		return screen.cast(ContentManager.getInstance().getCurrentUI());
	}

	/** taps a tab of the main screen and gives its page */
	<T> T page(int tab, Class<T> cls) {
		a.findViewById(tab).performClick();
		SplashFragmentTest.later(500);
		// The tab's page is found among MainFragment's child fragments by type; the first match
		// wins, and if none matches an AssertionError names the class.
		for (Fragment f : ((MainFragment) ContentManager.getInstance().getCurrentUI()).getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not shown");
	}

	static ListView listIn(View v) {
		// Depth-first in child order: returns v itself or the first ListView under it, or null if
		// there is none.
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

	static int count(ListView list) {
		// Gives 0 before an adapter is set, so a wait on a count doesn't throw while the list is
		// still loading.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static TextView cell(ListView list, int position, int id) {
		// The cell comes from a newly built row, not one on screen.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	String toast() {
		// null when no toast view is in the activity.
		TextView t = (TextView) a.findViewById(R.id.tv_toast_msg);
		return t == null ? null : t.getText().toString();
	}

	static void idle() {
		// Runs only the messages already due and never moves the virtual clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ------------------------------------------------------------------ 1. messages

	@Test
	public void messagesOpenedAreReadDeletedAreGoneAndPullReloads() throws Exception {
		// Opening a message marks it read on the server and greys its title, deleting removes it,
		// and a pull reload keeps both changes.
		start(U1);
		MessageListFragment m = page(R.id.rb_main_messages, MessageListFragment.class);
		ListView list = listIn(m.getView());
		waitFor(() -> count(list) == 2);
		// Unread titles are blue and read ones gray; both colours are read from the app's
		// resources, so the check doesn't depend on their values.
		int blue = a.getResources().getColor(R.color.blue), gray = a.getResources().getColor(R.color.gray);
		assertEquals("违章提醒", cell(list, 1, R.id.tv_msg_title).getText().toString());
		assertEquals(blue, cell(list, 1, R.id.tv_msg_title).getCurrentTextColor());

		list.performItemClick(null, 1, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the message body, which names the violation's order number.
		assertTrue(((TextView) d.findViewById(R.id.tv_dialog_msg_content)).getText().toString().contains("CS20000101502"));
		d.findViewById(R.id.bt_dialog_msg_colose).performClick();
		idle();
		// Closing reports the read state; the server stores is_read as the string 1.
		waitFor(() -> "1".equals(server.user(U1).getAsJsonArray("messages").get(1).getAsJsonObject().get("is_read").getAsString()));
		assertEquals(gray, cell(list, 1, R.id.tv_msg_title).getCurrentTextColor());

		list.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_dialog_msg_delete).performClick();
		idle();
		waitFor(() -> "删除成功".equals(toast()));
		JsonArray left = server.user(U1).getAsJsonArray("messages");
		assertEquals(1, left.size());
		// Only the message with id 42 is left on the server, and the list drops to one row without
		// a reload.
		assertEquals("42", left.get(0).getAsJsonObject().get("id").getAsString());
		assertEquals(1, count(list));

		pull(m.prlvList);
		// The second getMsgList call with one row shows that the reload finished with the server's
		// state.
		waitFor(() -> requests("getMsgList") == 2 && count(list) == 1);
		assertEquals("违章提醒", cell(list, 0, R.id.tv_msg_title).getText().toString());
		assertEquals(gray, cell(list, 0, R.id.tv_msg_title).getCurrentTextColor());
	}

	@Test
	public void aPullDownRefreshLetsTheLaterPagesLoadAgain() throws Exception {
		start(U1);
		MessageListFragment m = page(R.id.rb_main_messages, MessageListFragment.class);
		ListView list = listIn(m.getView());
		waitFor(() -> count(list) == 2); // one short page: the end of the list
		// U1 now has 2 + 25 = 27 messages.
		server.addMessages(U1, 25);
		pull(m.prlvList);
		// The refresh shows only 25 of the 27, so a later page remains.
		waitFor(() -> requests("getMsgList") == 2 && count(list) == 25);
		// Scrolling to the last row and pulling with -60 asks for the next page, which holds the
		// remaining 2.
		list.setSelection(24);
		pull(m.prlvList, -60);
		// 27 rows mean the later page loaded again after the pull-down refresh started the paging
		// over.
		waitFor(() -> count(list) == 27);
	}

	@Test
	public void aFailedPageIsAskedForAgain() throws Exception {
		// Added before the first load, so the first page holds 25 of the 27.
		server.addMessages(U1, 25);
		start(U1);
		MessageListFragment m = page(R.id.rb_main_messages, MessageListFragment.class);
		ListView list = listIn(m.getView());
		waitFor(() -> count(list) == 25);
		server.reset(); // the session ends on the server: the next page fails
		list.setSelection(24);
		pull(m.prlvList, -60);
		// The failed page shows the server's message as the toast.
		waitFor(() -> "发生错误, 信息: 请先登录".equals(toast()));
		login(U1);
		// 25 more are added after the new login, so there is a later page to ask for again.
		server.addMessages(U1, 25);
		list.setSelection(24);
		pull(m.prlvList, -60);
		// 27 rows mean the page that failed was asked for again, not skipped.
		waitFor(() -> count(list) == 27);
	}

	@Test
	public void messagesCanBeLoadedAgainAfterAFailedLoad() throws Exception {
		start(U1);
		server.reset(); // the session ends on the server: the first load fails
		MessageListFragment m = page(R.id.rb_main_messages, MessageListFragment.class);
		// That one request fails before the session is restored.
		waitFor(() -> requests("getMsgList") == 1);
		login(U1);
		ListView list = listIn(m.getView());
		// Keeps pulling on each poll until two rows show, because early pulls have no effect.
		waitFor(() -> {
			if (count(list) == 2) {
				return true;
			}
			pull(m.prlvList); // ignored while a load is still running
			return false;
		});
	}

	@Test
	public void noMessagesShowsARetryButtonThatLoadsAgain() throws Exception {
		// U2 has no messages, so the list shows the retry button.
		start(U2);
		MessageListFragment m = page(R.id.rb_main_messages, MessageListFragment.class);
		View retry = m.getView().findViewById(R.id.bt_list_dorefrence);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		retry.performClick();
		// The retry makes a second request, and the empty state with its button comes back.
		waitFor(() -> requests("getMsgList") == 2 && retry.getVisibility() == View.VISIBLE);
	}

	// ------------------------------------------------------------------ 2. cash account and recharge

	@Test
	public void cashAccountShowsTheMoneyAndAnUnpaidRechargeLeavesIt() throws Exception {
		// The cash account shows its three amounts, and a recharge cancelled in UnionPay leaves
		// the charge unpaid and the balance unchanged.
		start(U1);
		AccountFragment acc = menu(3, AccountFragment.class);
		// The last amount is filled only once the account data has arrived.
		waitFor(() -> text(acc, com.baidu.navisdk.R.id.bnav_rg_hud_enter).length() > 0);
		assertEquals("张三", text(acc, com.baidu.navisdk.R.id.nsdk_rg_btn_search_refresh));
		assertEquals("1000.0元", text(acc, com.baidu.navisdk.R.id.bnav_rg_ui_container));
		assertEquals("545.0元", text(acc, com.baidu.navisdk.R.id.bnav_rg_turn_info_panel));
		// The three amounts agree: 1000.0 − 545.0 = 455.0.
		assertEquals("455.0元", text(acc, com.baidu.navisdk.R.id.bnav_rg_hud_enter));

		// Opens the recharge screen, which is current after the idle.
		acc.getView().findViewById(com.baidu.navisdk.R.id.bnav_rg_turninfo_card_and_progress).performClick();
		idle();
		RechargeFragment r = (RechargeFragment) ContentManager.getInstance().getCurrentUI();
		((EditText) r.getView().findViewById(R.id.et_recharge_monery)).setText("100");
		r.getView().findViewById(R.id.bt_recharge_doRecharge).performClick();
		// The UnionPay plug-in being started shows that the server has created the charge.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertTrue(ContentManager.getInstance().getCurrentUI() instanceof UnionPayFragment);
		JsonObject charge = server.user(U1).getAsJsonArray("charges").get(0).getAsJsonObject();
		// Amounts are kept in cents: the 100 yuan typed gives 10000.
		assertEquals(10000, charge.get("amount").getAsLong());

		IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
		// The UnionPay screen received the charge's tn in its arguments.
		assertEquals(charge.get("tn").getAsString(), ContentManager.getInstance().getCurrentUI().getArguments().getString("tn"));
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
		shadowOf(a).receiveResult(pay.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		idle();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您取消了支付", shadowOf(result).getMessage().toString());
		// The negative button closes the result message, as confirm does in FindAndBookTest, and
		// returns to the recharge screen.
		result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(ContentManager.getInstance().getCurrentUI() instanceof RechargeFragment);
		assertEquals("unpaid", server.user(U1).getAsJsonArray("charges").get(0).getAsJsonObject().get("status").getAsString());
		// The balance stays at 100000 cents, the 1000.0 yuan shown above.
		assertEquals(100000, server.user(U1).get("amount").getAsLong());
	}

	// ------------------------------------------------------------------ 3. medals, 4. violations

	@Test
	public void medalsShowTheirStates() throws Exception {
		start(U1);
		// Menu entry 4 is the medals screen; its three medals show their three states in the
		// title.
		MedalFragment f = menu(4, MedalFragment.class);
		ListView list = (ListView) f.getView().findViewById(R.id.lv_medla_list);
		waitFor(() -> count(list) == 3);
		assertEquals("免费一小时(未领取)", cell(list, 0, R.id.tv_mdeal_title).getText().toString());
		assertEquals("免费三小时(已使用)", cell(list, 1, R.id.tv_mdeal_title).getText().toString());
		assertEquals("免费一小时(已过期)", cell(list, 2, R.id.tv_mdeal_title).getText().toString());
		// An expired medal shows its expiry date after the label 过期时间.
		assertEquals("过期时间: 2020-01-01", cell(list, 2, R.id.tv_mdeal_date).getText().toString());
	}

	@Test
	public void violationsShowTheirStates() throws Exception {
		start(U1);
		// Menu entry 2 is the violations list, with one violation showing content, state, fine,
		// money and order number.
		ViolateListFragment f = menu(2, ViolateListFragment.class);
		ListView list = listIn(f.getView());
		waitFor(() -> count(list) == 1);
		assertEquals("违反禁止标线指示", cell(list, 0, R.id.tv_violate_violateContent).getText().toString());
		assertEquals("新录入", cell(list, 0, R.id.tv_violate_violateState).getText().toString());
		// Fine and money have one decimal and 元.
		assertEquals("200.0元", cell(list, 0, R.id.tv_violate_violateFine).getText().toString());
		assertEquals("50.0元", cell(list, 0, R.id.tv_violate_violateMoney).getText().toString());
		assertEquals("CS20000101502", cell(list, 0, R.id.tv_violate_orderNo).getText().toString());
	}

	// ------------------------------------------------------------------ 5. identity check

	/** The test media provider (MediaStore): pictures by id, columns in MediaStore's order; scanning a file gives it an id. */
	public static class Media extends QueryOnlyProvider {
		/**
		 * Static, so the test code and the provider instance share it; a file's uri number is its
		 * position in this list plus one.
		 */
		static final List<File> files = new ArrayList<File>();
		/**
		 * The four columns in their canonical order; every name in columns must be one of these,
		 * since query looks each one up here.
		 */
		static final String[] ORDER = { "_id", "_data", "_size", "_display_name" };
		/** the order of the columns a query answers */
		static String[] columns = ORDER;

		static Uri add(File f) {
			// The uri ends in the new list size, so the first file gets 1 and the second gets 2.
			files.add(f);
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(files.size()));
		}

		static File file(Uri uri) {
			// Reverses add: the uri's last segment minus one indexes files, so a uri ending in 1
			// gives files.get(0); an unknown number throws.
			return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call is treated as a file scan: arg is the path, which is added, and its new
			// media uri is returned under EXTRA_STREAM.
			Bundle out = new Bundle(); // scan_file
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Answers one row for the uri's file, whatever the projection, selection or sort.
			File f = file(uri);
			MatrixCursor c = new MatrixCursor(columns);
			// Values are built in ORDER's order and copied into columns' order by name; with
			// columns _id, _display_name, _size, _data, out[1] takes row[3], the file name.
			Object[] row = { uri.getLastPathSegment(), f.getAbsolutePath(), f.length(), f.getName() };
			Object[] out = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				out[i] = row[java.util.Arrays.asList(ORDER).indexOf(columns[i])];
			}
			c.addRow(out);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as a JPEG image.
			return "image/jpeg";
		}
	}

	static void writeJpeg(File f) throws Exception {
		// Creates the parent folders first, since the output path or DCIM may not exist yet.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			// An 80 × 60 blank bitmap compressed as JPEG at quality 90 gives a real image file the
			// app can decode; the stream is closed even if compression throws.
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	/** 拍照: the camera writes the picture where the screen asked */
	void takePhoto(AuthGuideFragment g) throws Exception {
		// Taps the camera button, which must start an image-capture intent for a result.
		g.getView().findViewById(com.baidu.navisdk.R.id.bnav_rg_turn_icon).performClick();
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // a media uri once the scanner knows the file
		// The output uri is either a file uri or a media uri made by Media.call, and the picture
		// is written to whichever file it names.
		writeJpeg("file".equals(out.getScheme()) ? new File(out.getPath()) : Media.file(out));
		// RESULT_OK comes with no data intent, since the picture is already at the given output.
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		idle();
	}

	/** 相册: the gallery hands back the picture's uri */
	void pickPhoto(AuthGuideFragment g) throws Exception {
		// Taps the gallery button, which must start ACTION_PICK.
		g.getView().findViewById(com.baidu.navisdk.R.id.bnav_rg_next_dist).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/licence.jpg");
		writeJpeg(picture);
		// The file is registered with Media, so the returned uri resolves through the test media
		// provider.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Media.add(picture)));
		idle();
	}

	/** 下一步: uploads the picture, then the guide shows the next document */
	void next(AuthGuideFragment g, String nextTitle, long uploads) throws Exception {
		// The wait needs the running upload total to reach uploads; a null nextTitle skips the
		// title check for the step after which the guide closes.
		g.getView().findViewById(com.baidu.navisdk.R.id.bnav_rg_nextroad_progress).performClick();
		waitFor(() -> requests("uploadfile") == uploads && (nextTitle == null || nextTitle.equals(text(g, R.id.tv_title_title))));
	}

	AuthGuideFragment openGuide(AuthResultFragment r) throws Exception {
		// The panel reads 未通过 once the account's states have arrived, and the same view opens the
		// guide when tapped.
		waitFor(() -> "未通过".equals(text(r, com.baidu.navisdk.R.id.bnav_rg_route_info_panel)));
		r.getView().findViewById(com.baidu.navisdk.R.id.bnav_rg_route_info_panel).performClick();
		idle();
		AuthGuideFragment g = (AuthGuideFragment) ContentManager.getInstance().getCurrentUI();
		// The guide must open at 身份证正面.
		assertEquals("身份证正面", text(g, R.id.tv_title_title));
		return g;
	}

	/**
	 * With one document already passed, the guide asks for three photos and uploads each with 下一步;
	 * it then submits the set and returns to the result screen with the new states waiting.
	 */
	@Test
	public void identityPhotosAreUploadedAndSubmittedThenShowAsWaiting() throws Exception {
		// State 2 is set for photo5 before start, so the guide skips that document.
		server.setDocState(U2, "photo5", 2);
		start(U2);
		AuthResultFragment r = menu(0, AuthResultFragment.class);
		// Waiting for 已通过 makes sure the account's document states have loaded before the guide
		// opens.
		waitFor(() -> "已通过".equals(text(r, com.baidu.navisdk.R.id.bnav_rg_gps)));
		AuthGuideFragment g = openGuide(r);
		takePhoto(g);
		// Each next waits for the running upload total: 1, then 2, then 3.
		next(g, "身份证背面", 1);
		pickPhoto(g);
		next(g, "驾驶证左侧", 2);
		takePhoto(g);
		next(g, null, 3); // the licence's right side is passed already: the set is submitted

		// Submission is one newUpApprove call; the result screen becomes current again with the
		// panel at 待审核.
		waitFor(() -> requests("newUpApprove") == 1 && ContentManager.getInstance().getCurrentUI() == r
				&& "待审核".equals(text(r, com.baidu.navisdk.R.id.bnav_rg_route_info_panel)));
		// Runs anything still queued, so the check below sees whether the screen moved on again.
		idle();
		assertEquals(r, ContentManager.getInstance().getCurrentUI()); // one step back only
		assertEquals("待审核", text(r, com.baidu.navisdk.R.id.bnav_rg_remain_info_panel));
		assertEquals("待审核", text(r, com.baidu.navisdk.R.id.bnav_rg_rem_dist_icon));
		assertEquals("已通过", text(r, com.baidu.navisdk.R.id.bnav_rg_gps));
		JsonObject u = server.user(U2);
		// Each uploaded document has state 1 on the server and names a file the server kept.
		for (String doc : new String[] { "photo1", "photo2", "photo4" }) {
			assertEquals(1, u.getAsJsonObject("docs").get(doc).getAsInt());
			assertNotNull(server.uploaded(u.getAsJsonObject("doc_files").get(doc).getAsString()));
		}
	}

	/**
	 * A failed upload leaves the guide on the same document; after logging in again, the same 下一步
	 * uploads and moves on.
	 */
	@Test
	public void aFailedUploadCanBeSentAgain() throws Exception {
		start(U2);
		AuthGuideFragment g = openGuide(menu(0, AuthResultFragment.class));
		takePhoto(g);
		server.reset(); // the session ends on the server: the upload fails
		// The failed request is still counted, but the title stays on the first document.
		next(g, "身份证正面", 1);
		// Waits until no dialog is showing before logging in and tapping again.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
		login(U2);
		// The count reaches 2: the failed attempt plus this one.
		next(g, "身份证背面", 2);
	}

	/**
	 * The gallery's columns are reordered so that _data comes last; the preview must still be made
	 * from the picked file's path, so the app has to read the path by column name.
	 */
	@Test
	public void aPickedPhotoIsFoundWhateverTheGallerysColumnOrder() throws Exception {
		start(U2);
		AuthGuideFragment g = openGuide(menu(0, AuthResultFragment.class));
		Media.columns = new String[] { "_id", "_display_name", "_size", "_data" };
		pickPhoto(g);
		Bitmap preview = ((BitmapDrawable) ((ImageView) g.getView().findViewById(com.baidu.navisdk.R.id.bnav_rg_turninfo_card)).getDrawable()).getBitmap();
		assertTrue(shadowOf(preview).getCreatedFromPath().endsWith("DCIM/licence.jpg"));
		next(g, "身份证背面", 1);
	}

	// ------------------------------------------------------------------ 6. invite friends

	/** The test contacts provider: phone rows with the columns the screen asks for, ordered by sort_key. */
	public static class Contacts extends QueryOnlyProvider {
		/**
		 * The columns in the order ROWS holds their values; query maps each requested column to an
		 * index here.
		 */
		static final String[] COLUMNS = { "display_name", "sort_key", "data1" };
		/**
		 * Stored unsorted; sorting by sort_key ignores case, so Alice comes before zhang san.
		 */
		static final Object[][] ROWS = { { "张三", "zhang san", "13911112222" }, { "Alice", "Alice", "13922223333" } };
		/**
		 * Every cursor handed out, so a test can check which ones the app closed.
		 */
		static final List<Cursor> opened = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A null projection means all columns; a name outside COLUMNS gives index -1, and the
			// copy throws.
			String[] cols = projection == null ? COLUMNS : projection;
			MatrixCursor c = new MatrixCursor(cols);
			// A shallow copy, so the sort reorders the copy and leaves ROWS as declared.
			Object[][] rows = ROWS.clone();
			// Sorted only when the sort order is exactly sort_key; any other order keeps ROWS'
			// order.
			if ("sort_key".equals(sort)) {
				java.util.Arrays.sort(rows, (x, y) -> ((String) x[1]).compareToIgnoreCase((String) y[1]));
			}
			for (Object[] row : rows) {
				Object[] out = new Object[cols.length];
				for (int i = 0; i < cols.length; i++) {
					out[i] = row[java.util.Arrays.asList(COLUMNS).indexOf(cols[i])];
				}
				c.addRow(out);
			}
			opened.add(c);
			return c;
		}
	}

	/**
	 * Opening the invite screen queries the contacts twice; the first cursor must be closed, while
	 * the second backs the list.
	 */
	@Test
	public void theInviteScreenClosesTheContactsCursorItIsDoneWith() throws Exception {
		// Registered before start so the screen's queries reach it; opened is static, so it is
		// cleared here.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		Contacts.opened.clear();
		start(U1);
		menu(1, ShareFriendFragment.class);
		assertEquals(2, Contacts.opened.size());
		assertTrue(Contacts.opened.get(0).isClosed()); // the second one stays with the list's index
	}

	/**
	 * A share tap sends an SMS with the share link to the contact's number and shows one toast;
	 * the sent report then shows another.
	 */
	@Test
	public void friendsAreInvitedBySmsAndTheSendResultShows() throws Exception {
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		start(U1);
		ShareFriendFragment s = menu(1, ShareFriendFragment.class);
		ListView list = (ListView) s.getView().findViewById(R.id.ilv_shared_list);
		assertEquals(2, count(list));
		// Row 1 is the second contact in sort_key order; its header letter is the first letter of
		// its sort key, in upper case.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("张三", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Z", ((TextView) row.findViewById(R.id.sort_key)).getText().toString());

		row.findViewById(R.id.btnShare).performClick();
		// Robolectric records the message instead of sending it.
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13911112222", sms.getDestinationAddress());
		assertTrue(sms.getText().contains("share.php"));
		// The first toast follows the send call at once; the success toast needs the sent intent
		// to fire.
		assertEquals("分享短信已发送", toast());
		sms.getSentIntent().send(a, Activity.RESULT_OK, null); // the radio reports the message sent
		idle();
		assertEquals("短信发送成功", toast());
	}

	// ------------------------------------------------------------------ 7. about and feedback

	@Test
	public void aboutShowsTheVersionAndFeedbackIsSentUnlessEmpty() throws Exception {
		// No login, since About and feedback don't need one.
		start(null);
		// Items are picked by position, so a change in the More list's order would open a
		// different screen.
		listIn(page(R.id.rb_main_more, MoreFragment.class).getView()).performItemClick(null, 5, 5); // 关于我们
		idle();
		AboutFragment about = (AboutFragment) ContentManager.getInstance().getCurrentUI();
		// The version shown must equal the package's versionName.
		assertEquals(a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName,
				text(about, com.baidu.navisdk.R.id.nsdk_rg_space_search_via_poi_desc));
		// Back returns to the main screen, so the More page can be opened again.
		a.onBackPressed();
		idle();

		listIn(page(R.id.rb_main_more, MoreFragment.class).getView()).performItemClick(null, 7, 7); // 意见反馈
		idle();
		FeedbackFragment f = (FeedbackFragment) ContentManager.getInstance().getCurrentUI();
		View send = f.getView().findViewById(R.id.bnav_rg_enlargeroadmap_progress);
		send.performClick();
		// An empty field is refused with a toast, and no request is made.
		assertEquals("请输入内容", toast());
		((EditText) f.getView().findViewById(R.id.bnav_rg_enlargeroadmap_layout)).setText("车很干净");
		send.performClick();
		waitFor(() -> server.feedbacks().size() == 1);
		// The server receives the text with a device prefix in front.
		assertTrue(server.feedbacks().get(0).startsWith("android 手机 : "));
		assertTrue(server.feedbacks().get(0).endsWith("车很干净"));
		// Exactly one feedback request: the refused empty send made none.
		assertEquals(1, requests("feedback"));
		idle();
		// After sending, the app leaves the feedback screen for the main one.
		assertTrue(ContentManager.getInstance().getCurrentUI() instanceof MainFragment);
	}
}
