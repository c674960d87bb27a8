/*
 * Drives the sign-in screen: the user types a name and password, the app clears old cookies and
 * posts them to the server, and a good reply is turned into a stored login. doLogin sends the
 * request, handleSuccess saves the user, token, credentials and cookies and tells other parts of
 * the app by broadcast, then starts two follow-up queries. doGetViolateNum counts open violation
 * records in the background, while getOrderInfo decides the next screen and closes this one. Field
 * focus changes recolour the underline and label of each input.
 */
package com.midaren.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.entity.User;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.CookieUtils;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login so as to use all function of this app
 */

public class ActivityLogin extends BaseActivity {

	private Button btnLogin;
	private EditText etUserName, etPassword;
	private TextView tvRegister;
	/**
	 * Set by doLogin from the text fields and read again in handleSuccess, so the credentials
	 * cached after a successful login are the ones that were sent.
	 */
	private String usr, pwd;
	private TextView tv_admin,tv_psd;     //用户名 和 密码 提示文本
	View vDownLine1,vDownLine2;         //下划线 -----------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doinit(savedInstanceState);
	}

	/**
	 * Order matters: initWidgets must run before regListener, because the listeners are attached
	 * to the views it looks up.
	 */
	private void doinit(Bundle savedInstanceState) {
		initPara(savedInstanceState);
		initWidgets();
		regListener();
		initUI();

	}
	protected void initPara(Bundle savedInstanceState) {
		
	}
	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_login);
		etUserName = (EditText) this.findViewById(R.id.etUserName);
		etPassword = (EditText) this.findViewById(R.id.etPassword);
		btnLogin = (Button) this.findViewById(R.id.btn_Login);
		vDownLine1 = this.findViewById(R.id.v_down_line1_);
		vDownLine2 = this.findViewById(R.id.v_down_line2_);
		tv_admin = (TextView) this.findViewById(R.id.tv_admin);
		tv_psd = (TextView) this.findViewById(R.id.tv_psd);
	}
	@Override
	protected void regListener() {
		btnLogin.setOnClickListener(this);
		findViewById(R.id.tv_find_psw).setOnClickListener(this);

		// A focused field gets a highlighted underline and a black label, and both turn gray again
		// when focus leaves; the password field below follows the same rule.
		etUserName.setOnFocusChangeListener(new   View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			vDownLine1.setBackgroundColor(Color.parseColor("#3EB0E6"));
			tv_admin.setTextColor( Color.BLACK);
		}
		else {
			vDownLine1.setBackgroundColor(Color.GRAY);
			tv_admin.setTextColor(Color.GRAY);
		}
		}
		});

		etPassword.setOnFocusChangeListener(new   View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			vDownLine2.setBackgroundColor(Color.parseColor("#3EB0E6"));
			tv_psd.setTextColor( Color.BLACK);
		}else {
			vDownLine2.setBackgroundColor(Color.GRAY);
			tv_psd.setTextColor( Color.GRAY);
		}
		}
		});
	}

	@Override
	protected void initUI() {
		setTitle("登录");
		setTitleColor(Color.WHITE);
		actionBar.setIcon(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal_night));
	}

	/**
	 * doing login: clear the cookie and add account for login

	 * param:usr
	 * param:pwd
	 * param:item
	 */
	@SuppressWarnings("deprecation")
	private void doLogin() {
		// Both the persistent HTTP cookie store and the WebView cookies are emptied, so no cookie
		// from an earlier session goes out with the new login request.
		CookieStore cookieStore = new PersistentCookieStore(this);
		cookieStore.clear();
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		
		usr = etUserName.getText().toString();
		pwd = etPassword.getText().toString();

		// The dialog opened here stays up through the follow-up queries and is dismissed in
		// getOrderInfo's callbacks.
		adapter.showdialog();

		// The credentials go as form fields of a POST, with item=login choosing the action on the
		// server script.
		String path = Consts.getBaseURL(this) + "/client/http/public.php";
		RequestParams rp = new RequestParams();
		rp.add("item", "login");
		rp.add("user_name", usr);
		rp.add("password", pwd);
		
		client.post(path, rp, defaultAppHttpResponseHandler);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject response, int flagRequest) {
		// Only a matching errno is treated as success; a success reply with no content object does
		// nothing and shows no message.
		if (response.optInt("errno") == ResultObj.OK) {
			JSONObject content = response.optJSONObject("content");
			if (content != null) {
				String accessToken = content.optString("accessToken");
				String uname = content.optString("uname");
				User user = new User();
				user.setAccessToken(accessToken);

				// 缓存用户名和密码
				mSharedPreferences.edit().putBoolean("isLogin", true)
						.putString("username", usr).putString("psw", pwd)
						.commit();

				// The token is kept in a static field as well as on the saved user, so other
				// screens can read it without going through the login record.
				PublicProvider.accessToken = accessToken;

				// An empty uname, or the text "null" that a JSON null becomes, falls back to
				// whatever is typed in the user name field.
				if (TextUtils.isEmpty(uname) || "null".equals(uname)) {

					user.setUname(etUserName.getText().toString());
				} else {
					user.setUname(uname);
				}

				mAppContext.saveLoginInfo(user);
				CookieUtils.saveCookieForSerialize(mAppContext, headers);
				// The same action is sent both as a global broadcast and through
				// LocalBroadcastManager, so receivers registered either way are told.
				this.sendBroadcast(new Intent("ACTION_LOGIN_SUCCESSFUL"));
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOGIN_SUCCESSFUL"));
				
				adapter.showProgressDialog("", "登录成功, 正在查询您的可用订单...", null);

				// A missing notice gives an empty type, so upload is turned on only when type is
				// exactly "0".
				JSONObject notice = content.optJSONObject("notice");
				String type = notice == null ? "" : notice.optString("type");
				if ("0".equals(type)) {
					user.setUpload(true);
				} else {
					user.setUpload(false);
				}

				// The count is reset first, so if the violation query fails or returns no list,
				// the shared value stays 0 rather than keeping an old user's figure.
				PublicProvider.weizhang = 0;
				doGetViolateNum();
				getOrderInfo();
			}
		} else {
			UIUtil.showMsg(this,
					"发生错误，错误信息是" + JsonUtil.tryToString(response, "errstr"));
		}
		return true;
	}

	/**
	 * 查询是否跳转到ActivityMainTest还是ActivityOrderDetail
	 */
	private void getOrderInfo() {
		// The reply to this GET decides which screen follows the login; both callbacks finish this
		// activity, so the user cannot go back to the login form.
		String path = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams rp = new RequestParams();
		rp.add("item", "getCurrentOrderAndCarInfo");
		
		client.get(
				path,
				rp,
				new AppHttpResponseHandler(adapter, new HttpResponseCallBack() {

					@Override
					public boolean handleSuccess(int statusCode,
							Header[] headers, JSONObject jsonObject,
							int flagRequest) {
						System.out.println("json: "+jsonObject.toString());
						// On success the content object is passed on as a string extra named
						// "json" for the order detail screen to parse.
						if(jsonObject!=null&&jsonObject.optInt("errno")==ResultObj.OK) {
							adapter.dismissDialog();
							JSONObject json = jsonObject.optJSONObject("content");
							Bundle bl = new Bundle();
							bl.putString("json", json.toString());
							UIUtil.redirect(ActivityLogin.this,ActivityOrderDetail.class,bl);
						}else {
							UIUtil.redirect(ActivityLogin.this,ActivityMainTest.class);
						}

						ActivityLogin.this.finish();
						return true;
					}

					@Override
					public boolean handleFailure(int statusCode,
							Header[] headers, String responseString, Throwable throwable,
							int flagRequest) {
						System.out.println("statusCode : "+statusCode);
						// A failed request also opens the main screen, so a network error after a
						// good login does not strand the user on this screen.
						adapter.dismissDialog();
						UIUtil.redirect(ActivityLogin.this,ActivityMainTest.class);
						ActivityLogin.this.finish();
						return false;
					}

				})
			);
	}

	/**
	 * do when login to get the violation number
	 */
    private void doGetViolateNum(){
    	String path = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams rp = new RequestParams();
		rp.add("item", "getViolateInfo");
		client.get(path, rp,
				new AppHttpResponseHandler(adapter, new HttpResponseCallBack() {

					@Override
					public boolean handleSuccess(int statusCode,
							Header[] headers, JSONObject jsonObject,	int flagRequest) {
						
						// The code is compared as a string here, so a numeric errno of 2000 in the
						// JSON also matches via optString.
						if (jsonObject.optString("errno").equals("2000")) {
							JSONArray ja = jsonObject.optJSONArray("content");
							if(ja != null){
								int weizhangCount = 0;
								// 处理信息
								try{
									// A record counts when process_stat is 0 or 1, and a missing
									// value reads as 0; for stats 0, 2 and 1 the count is 2.
									for(int i=0;i<ja.length();i++){
										int process_stat = ja.getJSONObject(i).optInt("process_stat");
										if(process_stat == 0 || process_stat == 1){
											weizhangCount++;
										} 
									}
									
									
									// The count is stored in a preferences file named after the
									// logged-in user's uname, so each account keeps its own
									// figure.
									getSharedPreferences(mAppContext.getLoginUser().getUname(), Context.MODE_PRIVATE).edit().putInt("weizhang", weizhangCount).commit();
									PublicProvider.weizhang = weizhangCount;

								}catch(Exception e){
									e.printStackTrace();
									return false;
								}								
							}
						}
						return false;
					}

					@Override
					public boolean handleFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable, int flagRequest) {
						System.out.println("请求失败: "+statusCode+" "+throwable.toString());
						return false;
					}
				}));
    }

	/**
	 * validates to see whether username and password are filled
	 * 
	 * @return
	 */
	private boolean doValidate() {
		// The user name is checked first, so when both fields are empty only the user name warning
		// shows and that field gets focus.
		boolean valid=false;
		String usr = etUserName.getText().toString();
		String pwd = etPassword.getText().toString();
		if (TextUtils.isEmpty(usr)) {
			UIUtil.showMsg(this, getString(R.string.warn_fill_username));
			etUserName.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			UIUtil.showMsg(this, getString(R.string.warn_fill_password));
			etPassword.requestFocus();
		} else{
			valid=true;
		}
		return valid;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Login:
			if(doValidate()){
				doLogin();
			}
			break;
		// Unlike the menu entry below, this link leaves the login screen open behind the
		// find-password screen.
		case R.id.tv_find_psw:	//找回密码
			UIUtil.redirect(this,ActivityFindPwd.class);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	//找回密码 option item 监听
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    boolean result;
	    switch (item.getItemId()) {
	        case R.id.menu_find_psw:
	        	UIUtil.redirect(this,ActivityFindPwd.class);
	        	// The menu route closes the login screen after opening find-password.
	        	this.finish();
	        	result = true;
	        	break;
	        default:
	            result = super.onOptionsItemSelected(item);
	    }
	    return result;

	}



	//点击注册
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The register item has its own click listener that returns true, so its taps are handled
		// there and never reach onOptionsItemSelected.
		MenuItem menuItemMap = menu.add("注册");
		menuItemMap.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				UIUtil.redirect(ActivityLogin.this,ActivityRegister.class);
				return true;
			}
		});
	    MenuItemCompat.setShowAsAction(menuItemMap, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
}
