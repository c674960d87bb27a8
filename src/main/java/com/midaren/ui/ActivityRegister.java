/*
 * Collects a phone number, a password typed twice, an SMS captcha and a licence tick, then
 * registers the account by posting them to the server. initWidgets binds the views, and
 * regListener routes all clicks and focus changes into onClick and onFocusChange. onClick either
 * requests a captcha, opens the licence screen, or validates and submits. On a successful
 * registration reply, handleSuccess fires an automatic login with the same credentials and moves
 * to the result screen. A successful captcha request starts a Handler-driven countdown on the
 * captcha button through the shared time field.
 */
package com.midaren.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.midaren.config.Consts;
import com.midaren.entity.User;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends BaseActivity implements View.OnFocusChangeListener{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}
	/**
	 * The fields assigned here are used by regListener and every handler, so they stay null until
	 * this has run.
	 */
	protected void initWidgets(){

		setContentView(com.zennorel.ZennoRel.R.layout.activity_register);
					
		et_Mobile_ = (EditText)findViewById(com.zennorel.ZennoRel.R.id.et_Mobile_);
		et_Password_1 = (EditText)findViewById(com.zennorel.ZennoRel.R.id.et_Password_1);
		et_Password_Confirm_1 = (EditText)findViewById(com.zennorel.ZennoRel.R.id.et_Password_Confirm_1);
		et_Captcha_ = (EditText)findViewById(com.zennorel.ZennoRel.R.id.et_Captcha_);
		btn_Get_Captcha_ = (Button)findViewById(com.zennorel.ZennoRel.R.id.btn_Get_Captcha_);
		ck_Licence = (CheckBox)findViewById(com.zennorel.ZennoRel.R.id.ck_Licence);
		linkLicence = (Button)findViewById(com.zennorel.ZennoRel.R.id.linkLicence);
		btn_Submit_1 = (Button)findViewById(com.zennorel.ZennoRel.R.id.btn_Submit_1);

		vCaptchaLine = findViewById(com.zennorel.ZennoRel.R.id.v_captcha_line);
		vPhoneLine = findViewById(com.zennorel.ZennoRel.R.id.v_phone_line);
		vPsw2Line = findViewById(com.zennorel.ZennoRel.R.id.v_psw2_line);
		vPswLine = findViewById(com.zennorel.ZennoRel.R.id.v_psw_line);
		
		tv_reg_cap = (TextView) findViewById(com.zennorel.ZennoRel.R.id.tv_reg_capt);
		tv_reg_psw_c = (TextView) findViewById(com.zennorel.ZennoRel.R.id.tv_reg_psw_c);
		tv_reg_psw = (TextView) findViewById(com.zennorel.ZennoRel.R.id.tv_reg_psw);
		tv_reg_phone = (TextView) findViewById(com.zennorel.ZennoRel.R.id.tv_reg_phone);

	}
	/**
	 * The activity is the listener for every click and focus change, so all events arrive in
	 * onClick and onFocusChange.
	 */
	protected void regListener(){
		btn_Get_Captcha_.setOnClickListener(this);
		linkLicence.setOnClickListener(this);
		btn_Submit_1.setOnClickListener(this);
		et_Captcha_.setOnFocusChangeListener(this);
		et_Password_Confirm_1.setOnFocusChangeListener(this);
		et_Password_1.setOnFocusChangeListener(this);
		et_Mobile_.setOnFocusChangeListener(this);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each input maps to its underline view, its label and itself. An id not listed leaves all
		// three null, and the method then changes nothing.
		View line = null;
		TextView tv = null;
		EditText et = null;
		switch (v.getId()) {
		case com.zennorel.ZennoRel.R.id.et_Mobile_:
			line = vPhoneLine;
			tv = tv_reg_phone;
			et = et_Mobile_;
			break;
		case com.zennorel.ZennoRel.R.id.et_Password_1:
			line = vPswLine;
			tv = tv_reg_psw;
			et = et_Password_1;
			break;
		case com.zennorel.ZennoRel.R.id.et_Password_Confirm_1:
			line = vPsw2Line;
			tv = tv_reg_psw_c;
			et = et_Password_Confirm_1;
			break;
		case com.zennorel.ZennoRel.R.id.et_Captcha_:
			line = vCaptchaLine;
			tv = tv_reg_cap;
			et = et_Captcha_;
			break;
		}
		if(line!=null){
			// The underline shows the highlight color while the field is focused and gray
			// otherwise.
			line.setBackgroundColor(hasFocus ? Color.parseColor("#3EB0E6"):Color.GRAY);
		}
		if(tv!=null){
			// The label turns black on focus but goes back to gray on blur only when the trimmed
			// text is empty. A filled field keeps a black label, while input of only spaces counts
			// as empty.
			if (hasFocus) {
				tv.setTextColor(Color.BLACK);
			}else{
				String trim = et.getText().toString().trim();
				if(TextUtils.isEmpty(trim)){
					tv.setTextColor(Color.GRAY);
				}
			}
		}
		
	}
	private void viewLicence() {
		UIUtil.redirect(ActivityRegister.this, ActivityLicence.class);
	}
	
	protected void initUI(){
		setTitle("免费注册");
	}

	@Override
	public void onClick(View v)
	{
		// Both network actions are gated by validation. A failed check has already shown a message
		// and moved focus, so nothing is sent.
		switch(v.getId()){
		case com.zennorel.ZennoRel.R.id.btn_Get_Captcha_:
			if(doValidateMobile()){
				doGetCaptcha();
			}
			break;
		case com.zennorel.ZennoRel.R.id.linkLicence:
			viewLicence();
			break;
		case com.zennorel.ZennoRel.R.id.btn_Submit_1:
			if(doValidate()){
				doSubmit();
			}
			break;

		}
	}


		/**
		 * Logs in with the phone and password still in the form fields. The errno is compared as
		 * the string "2000". On a match, a User is built from content's accessToken and uname and
		 * saved; any other errno shows errstr. The upload flag is true only when notice.type
		 * equals "0"; a missing notice yields "" and so false. Both callbacks return false.
		 */
		private void doLogin()
		{
			mAppContext.login();
			adapter.showdialog();
			String path = Consts.getBaseURL(this)+"/client/http/public.php";
			String usr = et_Mobile_.getText().toString();
			String pwd = et_Password_1.getText().toString();
			RequestParams params = new RequestParams();
			params.add("item", "login");
			params.add("user_name", usr);
			params.add("password", pwd);
			client.post(path, params,new AppHttpResponseHandler(adapter,new HttpResponseCallBack() {
				
				public boolean handleSuccess(int statusCode, Header[] headers,
                                             JSONObject jsonObject, int flagRequest) {
					String rUserName;
					String rAccessToken;

					if ("2000".equals(jsonObject.optString("errno"))) {
						JSONObject content = jsonObject.optJSONObject("content");
						if(content!=null){
							rAccessToken = content.optString("accessToken");
							rUserName = content.optString("uname");
							
							User user = new User();
							user.setAccessToken(rAccessToken);
							// This catches both an absent uname and a JSON null, which optString
							// can return as the text "null". In either case the typed phone number
							// is used as the name.
							if(TextUtils.isEmpty(rUserName) || "null".equals(rUserName)){
								rUserName = et_Mobile_.getText().toString();
							}
							user.setUname(rUserName);
							mAppContext.saveLoginInfo(user);
							JSONObject optJSONObject = content.optJSONObject("notice");
							String type = optJSONObject == null ? "" : optJSONObject.optString("type");
							user.setUpload("0".equals(type));
							UIUtil.showMsg(mAppContext,  "已自动登录");
							finish();
							
						}
					}else{
						UIUtil.showMsg(mAppContext,"自动登录失败, 原因: "+jsonObject.optString("errstr"));
					}
					return false;
				}
				
				public boolean handleFailure(int statusCode, Header[] headers,
                                             String responseString, Throwable throwable, int flagRequest) {
					return false;
				}
			}));
		}
	
	/**
	 * Sends the raw, untrimmed field values. The reply goes to the inherited
	 * defaultAppHttpResponseHandler rather than to an inline callback.
	 */
	private void doSubmit()
	{
		adapter.showdialog();
		String path = Consts.getBaseURL(this)+ "/client/index.php";
		String strMobile = et_Mobile_.getText().toString();
		String strPassword = et_Password_1.getText().toString();
		String strCaptcha = et_Captcha_.getText().toString();
		RequestParams param = new RequestParams();
		param.add("class", "UserManager");
		param.add("item", "captchaRegister");
		param.add("phone", strMobile);
		param.add("password", strPassword);
		param.add("captcha", strCaptcha);
		       	           
		client.post(path,  param,defaultAppHttpResponseHandler);
	}

	/**
	 * getInt and getString throw when errno or errstr is missing; the exception is only printed
	 * and no message appears. On ResultObj.OK it starts doLogin, then redirects and finishes
	 * without waiting for the login reply. That reply later shows its own message and calls finish
	 * again. Always returns true.
	 */
	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject response, int flagRequest) {

		try {
			int errno = response.getInt("errno");
			if (errno == ResultObj.OK) {
				UIUtil.showMsg(ActivityRegister.this, "注册成功");
				doLogin();
				UIUtil.redirect(ActivityRegister.this, ActivityRegisterResult.class);
				finish();
			} else {
				String strErrstr = response.getString("errstr");
				UIUtil.showMsg(ActivityRegister.this, "发生错误，错误信息是" + strErrstr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}

	/**
	 * Unlike submit, this uses GET with an inline callback that owns the countdown start.
	 */
	private void doGetCaptcha(){
		adapter.showdialog();
		String path = Consts.getBaseURL(this)+ "/client/index.php";
		String strMobile = et_Mobile_.getText().toString();
		RequestParams param = new RequestParams();
		param.add("class", "SmsCaptcha");
		param.add("item", "get");
		param.add("phone", strMobile);

		client.get(path,  param,new AppHttpResponseHandler(adapter,new HttpResponseCallBack() {
			
			public boolean handleSuccess(int statusCode, Header[] headers,
                                         JSONObject response, int flagRequest) {

				try {
					int errno = response.getInt("errno");
					// errstr is read before errno is checked. A reply without errstr therefore
					// lands in the catch branch, even when errno is OK, and no countdown starts.
					String strErrstr = response.getString("errstr");
					if(errno == ResultObj.OK ){
						UIUtil.showMsg(ActivityRegister.this, "请注意接收验证码");
						// Resetting to 59 and removing any pending tick before posting a new one
						// makes a repeat request restart the countdown. Without it, two tick
						// chains would run and the count would fall twice per second.
						time = 59;
						mHandler.removeMessages(SHOWTIME);
						btn_Get_Captcha_.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_net_refresh_night);
						btn_Get_Captcha_.setTextColor(Color.parseColor("#3EB0E6"));
						mHandler.sendEmptyMessageDelayed(SHOWTIME, 1000);
					}else if (errno == 5000) {
						UIUtil.showMsg(ActivityRegister.this, "请注意接收验证码");
					}else{
						UIUtil.showMsg(ActivityRegister.this, "失败，错误号:"+ errno +" 错误详情：" + strErrstr);
					}
					
				} catch (JSONException e) {
					UIUtil.showMsg(ActivityRegister.this, "发生错误，错误信息是:"+e.getMessage());
					e.printStackTrace();
				}
			
			return true ;
			}
			
			public boolean handleFailure(int statusCode, Header[] headers,
                                         String responseString, Throwable throwable, int flagRequest) {
				// A transport failure returns true without showing any message.
				return true;
			}
		}));
		
	}
	
	/**
	 * Seconds left on the captcha countdown. The request callback resets it, and mHandler
	 * decrements it.
	 */
	int time = 59;
	private final int SHOWTIME = 111;
	// Counts the captcha button down once per second until it can be pressed again
	private Handler mHandler = new Handler(){
		// Each tick decrements first. Starting from 59, the button shows 58 after one second, and
		// after 59 ticks time reaches 0. The label, text color and background are then restored,
		// and no further tick is posted.
		public void handleMessage(Message msg) {
			if(msg.what == SHOWTIME){
				time--;
				if(time != 0){
					btn_Get_Captcha_.setText("重新获取("+time+")");
					mHandler.sendEmptyMessageDelayed(SHOWTIME, 1000);
				}else{
					btn_Get_Captcha_.setText("获取验证码");
					btn_Get_Captcha_.setTextColor(Color.WHITE);
					btn_Get_Captcha_.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_night);
				}
			}
		};
	};

	/**
	 * The checks run in a fixed order and stop at the first failure, which shows one message and
	 * focuses the offending field; the licence box only shows a message. Length checks trim, so "
	 * 12345 " fails as 5 characters. The equality check and doSubmit use the untrimmed text.
	 */
	private boolean doValidate() {
		boolean isValid = false;
		String strMobile = et_Mobile_.getText().toString();
		String strPassword = et_Password_1.getText().toString();
		String strPasswordConfirm = et_Password_Confirm_1.getText().toString();
		String strCaptcha = et_Captcha_.getText().toString();
		   
		if (TextUtils.isEmpty(strMobile)) {
				UIUtil.showMsg(ActivityRegister.this, "请填写手机号码");
				et_Mobile_.requestFocus();
			} else if (!UIUtil.isMobileNO(strMobile)) {
				UIUtil.showMsg(ActivityRegister.this, "请填写正确的手机号码");
				et_Mobile_.requestFocus();
			}else if (TextUtils.isEmpty(strPassword)) {
				UIUtil.showMsg(ActivityRegister.this, "请填写密码");
				et_Password_1.requestFocus();
			}else if (TextUtils.isEmpty(strPasswordConfirm)) {
				UIUtil.showMsg(ActivityRegister.this, "请填写确认密码");
				et_Password_Confirm_1.requestFocus();
			} else if (strPassword.trim().length()<6){
				UIUtil.showMsg(ActivityRegister.this, "密码长度不能小于6位");
				et_Password_1.requestFocus();
			}
			else if (strPasswordConfirm.trim().length()<6){
				UIUtil.showMsg(ActivityRegister.this, "密码长度不能小于6位");
				et_Password_Confirm_1.requestFocus();
			}else if (!strPassword.equals(strPasswordConfirm)){ 
				UIUtil.showMsg(ActivityRegister.this, "两个密码不一样");
				et_Password_Confirm_1.requestFocus();
			} else if (TextUtils.isEmpty(strCaptcha)) {	
				UIUtil.showMsg(ActivityRegister.this, "请填写验证码");
				et_Captcha_.requestFocus();
			} else if(!ck_Licence.isChecked()){
				UIUtil.showMsg(ActivityRegister.this, "请勾选同意协议的复选框");
			} else {
				isValid = true;
			}
		return isValid;
	}

	/**
	 * Repeats the first two checks of doValidate on their own, before a captcha is requested.
	 */
	private boolean doValidateMobile() {
		boolean isValid = false;
		String strMobile = et_Mobile_.getText().toString();
		if (TextUtils.isEmpty(strMobile)) {
			UIUtil.showMsg(ActivityRegister.this, "请填写手机号码");
			et_Mobile_.requestFocus();
		} else if (!UIUtil.isMobileNO(strMobile)) {
			UIUtil.showMsg(ActivityRegister.this, "请填写正确的手机号码");
			et_Mobile_.requestFocus();
		} else {
			isValid = true;
		}
		return isValid;
	}

	private   EditText et_Mobile_;
	private   EditText et_Password_1;
	private   EditText et_Password_Confirm_1;
	private   EditText et_Captcha_;
	private   Button btn_Get_Captcha_;
	private   CheckBox ck_Licence;
	private   Button linkLicence;
	private   Button btn_Submit_1;

	/**
	 * Underline views recolored by onFocusChange.
	 */
	View vCaptchaLine, vPhoneLine, vPsw2Line,vPswLine;
	private TextView tv_reg_cap;
	private TextView tv_reg_psw_c;
	private TextView tv_reg_psw;
	private TextView tv_reg_phone;
}
