/*
 * Runs the app's five-tab main screen. On create it checks the network, tries an auto-login with
 * stored credentials, builds or reuses the tab fragments, finds the views, registers listeners and
 * then shows the first tab. Replies for auto-login, user info and the region list all come back to
 * this activity's own handleSuccess and handleFailure, which tell them apart by the flag each
 * request carries; the other requests use inline callbacks. The region list is cached in shared
 * preferences and turned into the city drop-down, and static fields on PublicProvider pass the
 * chosen city, city codes, limit days, violation count and user fields to other screens.
 */
package com.midaren.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.ZennoRel.R;
import com.midaren.AppContext;
import com.midaren.config.Consts;
import com.midaren.entity.User;
import com.midaren.ui.base.AfterLoginCallBack;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.ui.base.UIDelegator;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.JsonUtil;
import com.midaren.util.NetUtil;
import com.midaren.util.PromptManager;
import com.midaren.util.UIUtil;
import com.midaren.widget.NoScrollListview;
import com.midaren.config.ResultObj;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMainTest extends FragmentActivity implements
		FragmentNavigationDrawer.NavigationDrawerCallbacks, OnClickListener,
		HttpResponseCallBack {

	protected ActionBar actionBar;
	protected SharedPreferences mSharedPreferences;
	protected AppHttpResponseHandler defaultAppHttpResponseHandler;
	protected AfterLoginCallBack afterLoginCallBack;
	protected AppContext mAppContext;
	protected AlertDialog mAlertDialog;
	protected Bundle savedInstanceState;
	/**
	 * The three API URLs stay empty until onCreate builds them from Consts.getBaseURL.
	 */
	protected String urlMemberApi = "";

	protected String urlPublicApi = "";
	protected String urlIndexApi = "";
	/**
	 * Taken from the UIDelegator in onCreate, so no request can be sent before that call.
	 */
	public AsyncHttpClient client;

	protected android.content.DialogInterface.OnCancelListener mCancelListener;
	private BroadcastReceiver fillterDataReceiver;
	/**
	 * The order must match the index mapping in changetCheck and the titles in mTextviewArray:
	 * position 0 is the find-car page and position 4 is the more page.
	 */
	private Fragment[] fragmentArray = null;

	private int[] mImageViewArray = new int[] { R.drawable.selector_tab_01,
			R.drawable.selector_tab_02, R.drawable.selector_tab_04,
			R.drawable.selector_tab_03, R.drawable.selector_tab_05 };
	/**
	 * Tab titles, indexed by the same 0 to 4 positions as fragmentArray; initUI and onCheckChanged
	 * read them.
	 */
	private String[] mTextviewArray = { "找车", "订单", "消息", "帮助", "更多" };
	private FragmentManager fmManager; // 管理器

	private TextView sSelect, sSelect2;
	private ImageView img;
	private NoScrollListview nolist;

	private Menu menu;
	private FragmentNavigationDrawer mNavigationDrawerFragment;

	private CharSequence mTitle;

	/**
	 * Request flags that handleSuccess switches on. Their values must stay distinct, and the
	 * region request uses 0.
	 */
	private static final int FLAG_REQUEST_GET_ALL_REGIONS = 0;
	private int GETUSERINFO = 100000;
	private int AUTOLOGIN = 111111;

	private ImageView rightfilter;
	private ImageView rightmap;

	// 底部标签栏RadioGroup组件
	private RadioGroup rg_bottom_lead;
	// Fragment界面管理器
	private FragmentManager fragmentManager;
	private View vSelectMenu;
	private ImageView imgsj;

	private View v_select_line1;
	private View v_select_line2;
	private View v_select_line3;
	private View v_select_line4;

	private View v_select_line5;
	protected BroadcastReceiver loginSuccessfulReceiver;
	private FrameLayout fl_new_content;
	private View flTabContent;
	/**
	 * Counts the logged-in user's violation records whose process_stat is 0 or 1. For example,
	 * statuses [0, 2, 1] give 2. The count is stored under "weizhang" in a preferences file named
	 * after the user's uname and also in PublicProvider.weizhang. It is called only after
	 * auto-login has saved a user, so getLoginUser has a value.
	 */
	private void doGetViolateNum() {
		final String urlMemberApi = Consts.getBaseURL(this)+"/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "getViolateInfo");

		client.get(urlMemberApi, params,
			new AppHttpResponseHandler(adapter, new HttpResponseCallBack() {
					@Override
				public boolean handleSuccess(int statusCode, Header[] headers,
							JSONObject jsonObject, int flagRequest) {

							// Only errno "2000" is counted; any other reply leaves the stored
							// count unchanged.
							if (jsonObject.optString("errno").equals("2000")) {
								JSONArray jsonArray = jsonObject
										.optJSONArray("content");

								if (jsonArray != null) {
									try {
										int weizhang = 0;
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject2 = jsonArray
													.getJSONObject(i);
											int status = jsonObject2
													.optInt("process_stat");
											// 只统计状态为0或1的违章
											if (status == 0 || status == 1) {
												weizhang++;
											}
										}

										SharedPreferences sp = getSharedPreferences(
												mAppContext.getLoginUser()
														.getUname(),
												Context.MODE_PRIVATE);
										sp.edit().putInt("weizhang", weizhang).commit();

										PublicProvider.weizhang = weizhang;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
							return false;
						}

					@Override
				public boolean handleFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable, int flagRequest) {
							System.out.println("请求失败: " + statusCode + " "
									+ throwable.toString());
						return false;
					}

					}));
	}

	/**
	 * Portrait orientation is set before super.onCreate so the first layout pass is already
	 * portrait. Any exception from doinit is printed and swallowed, so a failed init leaves a
	 * partly built screen instead of crashing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		urlMemberApi = Consts.getBaseURL(this) + "/client/http/member.php";
		urlPublicApi = Consts.getBaseURL(this) + "/client/http/public.php";
		urlIndexApi = Consts.getBaseURL(this) + "/client/index.php";

		// The delegator must exist before the lines below, because client, the cancel listener and
		// the preferences all come from it.
		adapter = UIDelegator.initialize(this);
		this.savedInstanceState = savedInstanceState;
		mAppContext = (AppContext) this.getApplication();
		adapter.getOverflowMenu();
		client = adapter.getClient();
		mCancelListener = adapter.getCancelListener();
		mSharedPreferences = adapter.getSharedPreferences();
		// A shared handler that sends replies to this activity's handleSuccess and handleFailure.
		// autoLogin and getUserInfo each set its flag just before posting.
		defaultAppHttpResponseHandler = new AppHttpResponseHandler(adapter, this);

		/**
		 * 筛选条件变化时刷新当前城市的显示
		 */
		IntentFilter filter = new IntentFilter("ACTION_FILLTER_DATA");
		fillterDataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Refreshes the city label from PublicProvider.selectCity; onActivityResult
				// re-sends filter results with this action.
				sSelect.setText(PublicProvider.selectCity);
			}
		};

		registerReceiver(fillterDataReceiver, filter);

		try {
			doinit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * initParas has already raised the launch counter by the time initUI calls this, so the first
	 * launch reads 1 here.
	 */
	@SuppressWarnings("static-access")
	public void changeUI() {

		SharedPreferences sp = getSharedPreferences("com.midaren",
				Context.MODE_PRIVATE);
		int count = sp.getInt("count", 0);

		/* 机型为OPPO默认选择第一点tab */
		if (Build.MANUFACTURER.equals("OPPO")) {
			// setChecked below fires the group listener only when the button's state actually
			// changes, so this direct call loads the first tab on an early launch even if the
			// button is already checked.
			if (count <= 1) {
				changetCheck(R.id.rb_findcar);
			}
		}

		RadioButton rb_findcar = (RadioButton) this
				.findViewById(R.id.rb_findcar);
		// Checking the button runs the listener set in regListener, which calls changetCheck and
		// loads the first fragment.
		rb_findcar.setChecked(true); // 默认 选中第一个

	}

	/**
	 * Offline, it shows a dialog that cannot be cancelled; retry runs doinit again and shows a new
	 * dialog while still offline. Online, the order matters: setContentView in initWidgets must
	 * come before initParas, whose cached-region path fills nolist, and regListener must come
	 * before initUI so the default check reaches changetCheck.
	 */
	private final void doinit() {

		// 检查网络
		if (!NetUtil.checkNetWork(mAppContext)) {
			new AlertDialog.Builder(this)
					.setTitle("网络未连接")
					.setNegativeButton("已连接,重试",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									doinit();
									dialog.dismiss();
								}
							})
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									ActivityMainTest.this.finish();
								}
							}).setCancelable(false).create().show();
		} else {
			// 自动登录校验
			autoLogin();

			// Reuses the fragments held in PublicProvider when present; otherwise it creates five
			// in tab order.
			if (PublicProvider.fragmentArray == null) {
				// 实例化找车页面
				FragmentPageFindCars carsfrg = new FragmentPageFindCars();
				// 实例化订单页面
				FragmentPageMyOrders ordersfrg = new FragmentPageMyOrders();
				// 实例化消息页面
				FragmentPageMessages messagesfrg = new FragmentPageMessages();
				// 实例化帮助页面
				FragmentPageHelp helpfrg = new FragmentPageHelp();
				// 实例化更多页面
				FragmentPageMore morefrg = new FragmentPageMore();

				fragmentArray = new Fragment[] { carsfrg, ordersfrg, messagesfrg,
						helpfrg, morefrg };
			} else {
				fragmentArray = PublicProvider.fragmentArray;
			}

			// Any ACTION_LOGIN_SUCCESSFUL broadcast, including the one handleSuccess sends after
			// auto-login, fetches user info. This receiver is registered only on the online path.
			loginSuccessfulReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					getUserInfo();
				}
			};
			IntentFilter filter = new IntentFilter(
					"ACTION_LOGIN_SUCCESSFUL");
			registerReceiver(loginSuccessfulReceiver, filter);

			initWidgets();
			initParas();
			regListener();
			initUI();
		}

	}

	/**
	 * Runs only when isLogin is stored as true and both the stored username and password are
	 * non-empty. The toast shows only the last four characters: "13812345678" becomes "***5678",
	 * and a three-character name is shown whole because Math.max keeps the start at 0.
	 */
	private void autoLogin() {
		if (mSharedPreferences.getBoolean("isLogin", false)) {
			String username = mSharedPreferences.getString(
					"username", "");

			String psw = mSharedPreferences.getString("psw", "");
			int length = username.length();
			String loginMsg = "正在为您的账号: ***"
					+ username.substring(Math.max(0, length - 4), length) + "进行自动登录";

			if (!TextUtils.isEmpty(psw) && !TextUtils.isEmpty(username)) {
				UIUtil.showMsg(mAppContext, loginMsg);

				String url = Consts.getBaseURL(this)
						+ "/client/http/public.php";
				RequestParams params = new RequestParams();
				params.add("item", "login");
				params.add("user_name", username);
				params.add("password", psw);
				// Setting the flag before posting sends the reply to the AUTOLOGIN branch of
				// handleSuccess.
				defaultAppHttpResponseHandler.setFlagRequest(AUTOLOGIN);
				client.post(url, params, defaultAppHttpResponseHandler);
			}

		}
	}

	/**
	 * Posts to the member API with the GETUSERINFO flag; handleSuccess stores sex and
	 * user_group_id in PublicProvider.
	 */
	private void getUserInfo() {
		String url = Consts.getBaseURL(mAppContext)
				+ "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "getUserInfo");
		defaultAppHttpResponseHandler.setFlagRequest(GETUSERINFO);
		client.post(url, params, defaultAppHttpResponseHandler);
	}

	/**
	 * Raises the launch counter, loads the region list and fetches limit days for the selected
	 * city code, using "52" when PublicProvider has no code yet.
	 */
	protected void initParas() {
		setTitle("");
		fmManager = getSupportFragmentManager();
		SharedPreferences sp = getSharedPreferences("com.midaren",
				Context.MODE_PRIVATE);
		int count = sp.getInt("count", 0);
		Editor edit = sp.edit();
		// With pre-increment the stored value is the old value plus 1, so the first launch stores
		// 1.
		edit.putInt("count", ++count).commit();

		requestRegions();

		String url = Consts.getBaseURL(this)
				+ "/client/http/public.php";
		RequestParams params = new RequestParams();
		params.add("item", "getLimitDay");
		params.add("city_id",
				PublicProvider.selectCityCode == null ? "52"
						: PublicProvider.selectCityCode);

		client.get(url, params, new AppHttpResponseHandler(adapter,
				new HttpResponseCallBack() {
					@Override
					public boolean handleSuccess(int statusCode,
							Header[] headers, JSONObject jsonObject,
							int flagRequest) {
						Log.i("yidianzc", jsonObject.toString());
						if (null != jsonObject) {
							String errno = jsonObject.optString("errno");
							if (errno.equals("2000")) {
								JSONArray limit_day = jsonObject
										.optJSONArray("content");
								// Stored only when errno is "2000"; otherwise
								// PublicProvider.limit_day keeps its earlier value.
								PublicProvider.limit_day = limit_day;
							}
						}
						return false;
					}

					@Override
					public boolean handleFailure(int statusCode,
							Header[] headers, String responseString, Throwable throwable,
							int flagRequest) {
						Log.i("yidianzc", statusCode + "");
						return false;
					}

				}));
	}

	/**
	 * 获取全国主要城市（弹出框数据）
	 */

	private void requestRegions() {
		// A cached region JSON builds the menu at once. Otherwise a network fetch runs, and its
		// reply goes through the region branch of handleSuccess to initCityMenu and initSelect.
		String json = mSharedPreferences.getString("KEY_REGIONS", "");

		if (TextUtils.isEmpty(json)) {
			String url = Consts.getBaseURL(this)
					+ "/client/http/public.php";
			RequestParams params = new RequestParams();
			params.add("item", "eduoRegions");
			// its own handler: the auto-login, sent at the same time, sets the shared handler's flag
			client.get(url, params, new AppHttpResponseHandler(adapter, this, FLAG_REQUEST_GET_ALL_REGIONS));
		} else {
			try {
				// If the cached text fails to parse, citys is not set and the city menu is not
				// built.
				citys = new JSONArray(json);
				initSelect();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected void initWidgets() {

		// Must run first, because every findViewById below returns null until the layout is set.
		setContentView(R.layout.activity_tabhost_main);

		int len = fragmentArray.length;
		img = (ImageView) findViewById(R.id.ic_sj);
		nolist = (NoScrollListview) findViewById(R.id.list_new);

		sSelect = (TextView) findViewById(R.id.sp_down_select);

		// Shows or hides the list and the arrow image together; onCheckChanged installs the same
		// toggle again on tab 0 and removes it on the other tabs.
		sSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nolist.getVisibility() == View.VISIBLE) {
					nolist.setVisibility(View.INVISIBLE);
					img.setVisibility(View.INVISIBLE);
				} else {
					nolist.setVisibility(View.VISIBLE);
					img.setVisibility(View.VISIBLE);
				}
			}
		});

		rightfilter = (ImageView) findViewById(R.id.iv_right_filter);
		rightmap = (ImageView) findViewById(R.id.iv_right_map);
		imgsj = (ImageView) findViewById(R.id.img_sj);

		mNavigationDrawerFragment = (FragmentNavigationDrawer) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		// The drawer fragment comes from the layout and is tied to the drawer_layout_ view here.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout_));

		v_select_line1 = findViewById(R.id.v_select_line1);
		v_select_line2 = findViewById(R.id.v_select_line2);
		v_select_line3 = findViewById(R.id.v_select_line3);
		v_select_line4 = findViewById(R.id.v_select_line4);
		v_select_line5 = findViewById(R.id.v_select_line5);

		// 实例化底部标签栏的RadioGroup组件
		rg_bottom_lead = (RadioGroup) findViewById(R.id.rg_bottom_lead);

		fl_new_content = (FrameLayout) findViewById(R.id.fl_new_content);

	}

	protected void regListener() {

		findViewById(R.id.iv_bar_slid_menu).setOnClickListener(this);

		rightfilter.setOnClickListener(this);
		rightmap.setOnClickListener(this);


		fragmentManager = this.getSupportFragmentManager();

		// 给底部标签栏添加监听器
		rg_bottom_lead
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// 切换 Fragment
						changetCheck(checkedId);
					}
				});
	}



	/**
	 * Maps one of the five radio ids to index 0 to 4 and puts that fragment into fl_new_content.
	 * Callers must pass one of those ids; any other leaves index at -1 and the array access
	 * throws.
	 */
	protected void changetCheck(int checkedId) {

		int index = -1;
		switch (checkedId) {

		case R.id.rb_findcar:
			index = 0;
			break;

		case R.id.rb_my_order:
			index = 1;
			break;
		case R.id.rb_messages:
			index = 2;

			break;
		case R.id.rb_help:
			index = 3;
			break;
		case R.id.rb_more:
			index = 4;
			break;
		}

		// 切换Fragment
		fragmentManager
				.beginTransaction()
				.replace(R.id.fl_new_content,
						fragmentArray[index])
				.commit();
		// Updates the title, the header icons and the indicator lines for the new tab.
		onCheckChanged(index);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null-checked because this receiver is registered only on the online path of doinit;
		// fillterDataReceiver is always registered in onCreate.
		if (loginSuccessfulReceiver != null) {
			unregisterReceiver(loginSuccessfulReceiver);
		}
		unregisterReceiver(fillterDataReceiver);
		// The sync manager instance is created before CookieManager is used, which older platform
		// versions require; all WebView cookies are then cleared.
		CookieSyncManager.createInstance(mAppContext);
		CookieManager.getInstance().removeAllCookie();
	}

	protected void initUI() {
		changeUI();
		setTitle(mTextviewArray[0]);
		mNavigationDrawerFragment.closeDrawer();
	}

	/**
	 * 进入地图浏览模式
	 */
	protected void doClickMap() {

		PromptManager.showProgressDialog(this);

		Intent intent = new Intent();
		intent.setAction(Consts.ACTION_REQUEST_CAR_ADAPTER_DATA);
		sendBroadcast(intent);

		PublicProvider.isFindCar = true;
		UIUtil.redirect(this, ActivityBaiduMap.class);

	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {

		mNavigationDrawerFragment.closeDrawer();
		Log.v("yidianzc", ("点击了左侧position:") + position);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the counter here means a back press made before leaving the screen does not
		// count toward exiting.
		keyBackClickCount = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
		PromptManager.closeProgressDialog();
	}

	private ArrayList<String> cityList;
	/**
	 * The region array, loaded from the cache or from the network; its order sets the order of
	 * both citylist and cityCodes.
	 */
	private JSONArray citys;
	public ArrayList<String> citylist;
	public UIDelegator adapter;
	public String[] cityCodes;
	boolean isGone = true;
	/**
	 * Builds display names from region_name and codes from city, both in citys order, so one list
	 * position indexes both. When citys is null nothing is built and the label keeps its earlier
	 * text.
	 */
	private void initSelect() {
		citylist = new ArrayList<String>();
		if (citys != null) {
			for (int i = 0; i < citys.length(); i++) {
				JSONObject jsonObject = citys.optJSONObject(i);
				String cityName = JsonUtil.tryToString(jsonObject,
						"region_name");
				citylist.add(cityName);
			}
			// 城市列表
			BaseAdapter lvAdapter = new ArrayAdapter<String>(this,
					R.layout.spiner_item_slect,
					citylist.toArray(new String[citylist.size()]));
			nolist.setAdapter(lvAdapter);
			PublicProvider.selectCitys = citylist;
			if (nolist != null) {
				nolist.setAdapter(lvAdapter);
				nolist.setOnItemClickListener(new OnItemClickListener() {
					{
						// 获取城市代码
						ArrayList<String> codes = new ArrayList<String>();
						for (int i = 0; i < citys.length(); i++) {
							codes.add(JsonUtil.tryToString(
									citys.optJSONObject(i), "city"));
						}
						cityCodes = codes.toArray(new String[codes.size()]);

						PublicProvider.cityCodes = cityCodes;
					}

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						nolist.setVisibility(View.GONE);
						img.setVisibility(View.GONE);
						// Position indexes citylist and cityCodes the same way, because both were
						// built in citys order.
						final String text = citylist.get(position);
						sSelect.setText(text);// 选择城市
						Intent intent = new Intent();
						intent.setAction("ACTION_SWITCH_CITY");

						intent.putExtra("KEY_REGION_CODE",
								cityCodes[position]);

						// The name and code are saved so the next initSelect can restore the
						// choice. The ACTION_SWITCH_CITY broadcast carries the code.
						PublicProvider.selectCity = text;
						mSharedPreferences.edit()
								.putString("selectCityCode",
										cityCodes[position])
								.putString("selectCity",
										PublicProvider.selectCity).commit();
						ActivityMainTest.this.sendBroadcast(intent);
					}
				});
				// Restores the saved city; a saved name that is no longer in the list falls back
				// to the same default as an empty save.
				String string = mSharedPreferences.getString(
						"selectCity", "全国");

				if (!citylist.contains(string)) {
					string = "全国";
				}
				PublicProvider.selectCity = string;
				sSelect.setText(string);
			}

		}
	}

	private int keyBackClickCount = 0;

	/**
	 * The first back press shows a toast and starts a 3000 ms timer that resets the counter; a
	 * second press inside that window kills the process. For example, presses at 0 s and 2 s exit,
	 * but presses at 0 s and 4 s show the toast twice. Menu toggles the drawer, and both keys
	 * return true, so the default back action never finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (keyBackClickCount++) {
			case 0:
				Toast.makeText(this,
						getResources().getString(R.string.press_again_exit),
						Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						keyBackClickCount = 0;
					}
				}, 3000);
				break;
			case 1:
				Process.killProcess(Process.myPid());
				break;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mNavigationDrawerFragment.isDrawerOpen()) {
				mNavigationDrawerFragment.closeDrawer();
			} else {
				mNavigationDrawerFragment.openDrawer();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据底部当前选中的位置更新标题栏和指示线
	 * 
	 * @param position
	 *            底部当前选中按钮位置
	 */

	private void onCheckChanged(int position) {
		nolist.setVisibility(View.INVISIBLE);
		img.setVisibility(View.GONE);

		setTitle(mTextviewArray[position]);

		if (position == 0) {
			rightfilter.setVisibility(View.VISIBLE);
			rightmap.setVisibility(View.VISIBLE);
			sSelect.setVisibility(View.VISIBLE);
			imgsj.setVisibility(View.VISIBLE);
			String selectCity =    PublicProvider.selectCity==null?"北京":PublicProvider.selectCity;
			sSelect.setText(selectCity);

			sSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (nolist.getVisibility() == View.VISIBLE) {
						nolist.setVisibility(View.INVISIBLE);
						img.setVisibility(View.INVISIBLE);
					} else {
						nolist.setVisibility(View.VISIBLE);
						img.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			rightfilter.setVisibility(View.GONE);
			rightmap.setVisibility(View.GONE);
			imgsj.setVisibility(View.GONE);
			sSelect.setText(mTextviewArray[position]);
			sSelect.setOnClickListener(null);
		}

		// All five indicator lines are cleared to transparent first, so only the selected tab's
		// line keeps the highlight colour.
		v_select_line1.setBackgroundColor(Color.parseColor("#00000000"));
		v_select_line2.setBackgroundColor(Color.parseColor("#00000000"));
		v_select_line3.setBackgroundColor(Color.parseColor("#00000000"));
		v_select_line4.setBackgroundColor(Color.parseColor("#00000000"));
		v_select_line5.setBackgroundColor(Color.parseColor("#00000000"));

		switch (position) {
		case 0:
			v_select_line1.setBackgroundColor(Color.parseColor("#3EB0E6"));
			break;
		case 1:
			v_select_line2.setBackgroundColor(Color.parseColor("#3EB0E6"));
			break;
		case 2:
			v_select_line3.setBackgroundColor(Color.parseColor("#3EB0E6"));
			break;
		case 3:
			v_select_line4.setBackgroundColor(Color.parseColor("#3EB0E6"));
			break;
		case 4:
			v_select_line5.setBackgroundColor(Color.parseColor("#3EB0E6"));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果resultCode==RESULT_OK表示有数据返回，并判断requestCode
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Consts.REQUEST_FILTER:
				Intent intent = new Intent(data);
				intent.setAction("ACTION_FILLTER_DATA");
				sendBroadcast(intent);
				break;
			}
		}

	}

	/**
	 * Sends each reply to one branch by its request flag and always returns true.
	 */
	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonResponse, int flagRequest) {

		if (flagRequest == AUTOLOGIN) {
			int errno = jsonResponse.optInt("errno");
			if (errno == ResultObj.OK) {
				JSONObject jsonObject = jsonResponse.optJSONObject("content");

				if (null != jsonObject) {
					String accessToken = jsonObject.optString("accessToken");
					String userName = jsonObject.optString("uname");
					User user = new User();
					user.setAccessToken(accessToken);
					user.setUname(userName);
					mAppContext.saveLoginInfo(user);
					// The global broadcast also reaches this activity's loginSuccessfulReceiver,
					// which calls getUserInfo; the local broadcast reaches LocalBroadcastManager
					// listeners.
					sendBroadcast(new Intent("ACTION_LOGIN_SUCCESSFUL"));
					LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOGIN_SUCCESSFUL"));
					JSONObject notice = jsonObject.optJSONObject("notice");
					// When notice is missing, type is "", so setUpload gets false.
					String type = notice == null ? "" : notice.optString("type");
					user.setUpload("0".equals(type));
					// The count is reset before doGetViolateNum replaces it with the server's
					// value.
					PublicProvider.weizhang = 0;// 做缓存，减少服务器请求
					doGetViolateNum();
					getUserInfo();
					UIUtil.showMsg(mAppContext, "登录成功");
				}

			} else {
				UIUtil.showMsg(mAppContext, "自动登录失败, 原因可能是您在其他地点登录了");
			}
		} else if (flagRequest == GETUSERINFO) {
			// This branch does not check errno; it only reads content when present.
			JSONObject jsonObject = jsonResponse.optJSONObject("content");
			if (null != jsonObject) {
				int sex = jsonObject.optInt("sex");
				PublicProvider.user_group_id = jsonObject.optInt("user_group_id");
				PublicProvider.sex = sex;
			}

		} else
		{
			// Any other flag, which here means the region request. A non-OK errno shows the
			// server's errstr in a toast.
			int errno = jsonResponse.optInt("errno");
			String strErrstr = jsonResponse.optString("errstr");

			if (errno == ResultObj.OK) {
				if (flagRequest == FLAG_REQUEST_GET_ALL_REGIONS) {
					JSONArray jsonContent = jsonResponse
							.optJSONArray("content");
					initCityMenu(jsonContent);
					initSelect();
				}

			} else {
				UIUtil.showMsg(this, "发生错误，错误信息是：" + strErrstr);
				Log.v("yidianzc", "发生错误，错误信息是：" + strErrstr);
			}
		}
		return true;
	}

	/**
	 * A non-null array is cached under KEY_REGIONS. A null one falls back to the cache, whose
	 * default "{}" is not a JSON array; parsing it throws, the error is caught and citys ends up
	 * null, so initSelect builds nothing.
	 */
	private void initCityMenu(JSONArray jsonContent) {
		if (jsonContent != null) {
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			edit.putString("KEY_REGIONS", jsonContent.toString());
			edit.commit();
		} else {
			String region_code = mSharedPreferences.getString(
					"KEY_REGIONS", "{}");
			try {
				jsonContent = new JSONArray(region_code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		citys = jsonContent;

	}

	/**
	 * Only auto-login failures are shown to the user; other failures are ignored here.
	 */
	@Override
	public boolean handleFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable, int flagRequest) {
		if (flagRequest == AUTOLOGIN) {
			UIUtil.showMsg(mAppContext, "自动登录失败");
		}
		return false;
	}

	/**
	 * Hides the city list before any action, so it never stays open over the filter screen, the
	 * drawer or the map.
	 */
	@Override
	public void onClick(View v) {
		nolist.setVisibility(View.INVISIBLE);
		img.setVisibility(View.INVISIBLE);
		switch (v.getId()) {
		case R.id.iv_right_filter:// 筛选条件
			UIUtil.redirect(this, ActivityFilter.class);
			break;
		case R.id.iv_bar_slid_menu:
			if (mNavigationDrawerFragment.isDrawerOpen()) {
				mNavigationDrawerFragment.closeDrawer();
			} else {
				mNavigationDrawerFragment.openDrawer();
			}
			break;
		case R.id.iv_right_map:
			doClickMap();
			break;
		}
	}

}
