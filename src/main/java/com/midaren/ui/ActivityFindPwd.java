/*
 * Resets a forgotten password by phone: the user requests an SMS captcha, then submits phone,
 * captcha and new password. Both requests go through AppHttpResponseHandler with a flag, and
 * handleSuccess uses that flag to tell a captcha reply from a reset reply. A successful captcha
 * reply starts a 59-second countdown on the captcha button, driven by mHandler, which reposts
 * itself each second.
 */
package com.midaren.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.navisdk.R;
import com.midaren.config.Consts;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class ActivityFindPwd extends BaseActivity {

	/**
	 * Request flags passed to AppHttpResponseHandler and handed back as flagRequest in
	 * handleSuccess.
	 */
	private static final int			FLAG_REQUEST_RESETPWD		= 0;
	private static final int			FLAG_REQUEST_CAPTCHA		= 1;
	private boolean						isCaptchaReceived			= false;

	private Button						btnSubmit;
	private Button						btnGetCaptcha;
	private EditText					etMobile, etCaptcha, etNewPassword, etPasswordConfirm;

	@Override
	protected void initParas() {
		super.initParas();
	}

	@Override
	protected void initWidgets() {
		setContentView(com.zennorel.ZennoRel.R.layout.activity_find_pwd);
		etMobile = (EditText) findViewById(com.zennorel.ZennoRel.R.id.etMobile);
		etCaptcha = (EditText) findViewById(com.zennorel.ZennoRel.R.id.etCaptcha);
		btnGetCaptcha = (Button) findViewById(com.zennorel.ZennoRel.R.id.btn_Get_Captcha);
		etNewPassword = (EditText) findViewById(com.zennorel.ZennoRel.R.id.etNewPassword);
		etPasswordConfirm = (EditText) findViewById(com.zennorel.ZennoRel.R.id.etPasswordConfirm);
		btnSubmit = (Button) findViewById(com.zennorel.ZennoRel.R.id.btn_find_psw_Submit);
	}

	@Override
	protected void regListener() {
		btnGetCaptcha.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		setTitle("找回密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.zennorel.ZennoRel.R.id.btn_Get_Captcha:
			if (doValidateMobile()) {
				doGetCaptcha();
			}

			break;
		case com.zennorel.ZennoRel.R.id.btn_find_psw_Submit:
			if (doValidate()) {
				doSubmit();
			}

			break;
		}
	}

	/**
	 * Runs the same phone checks as the start of doValidate, so a captcha is only requested for a
	 * non-empty number that UIUtil.isMobileNO accepts.
	 */
	private boolean doValidateMobile() {
		boolean isSuccess = false;
		String strMobile = etMobile.getText().toString();
		if (TextUtils.isEmpty(strMobile)) {
			UIUtil.showMsg(this, "请填写手机号码");
			etMobile.requestFocus();
		} else if (!UIUtil.isMobileNO(strMobile)) {
			UIUtil.showMsg(this, "请填写正确的手机号码");
			etMobile.requestFocus();
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	private void doGetCaptcha() {

		adapter.showdialog();

		String strMobile = etMobile.getText().toString();
		// The captcha request goes to the public endpoint by GET, while the reset in doSubmit
		// posts to the index endpoint with a class parameter.
		String pathurl = Consts.getBaseURL(this) + "/client/http/public.php";
		RequestParams params = new RequestParams();
		params.add("item", "getSmsCaptcha");
		params.put("phone", strMobile);
		params.put("usage", "getBackPassword");

		client.get(pathurl, params, new AppHttpResponseHandler(adapter, this, FLAG_REQUEST_CAPTCHA));
	}

	/**
	 * Checks stop at the first failure, show one message and focus the field at fault. Length is
	 * measured after trim, so "  abc12 " counts as 5 and is rejected, but the untrimmed strings
	 * are the ones compared and sent.
	 */
	private boolean doValidate() {
		boolean isSuccess = false;
		String strMobile = etMobile.getText().toString();
		String strPassword = etNewPassword.getText().toString();
		String strPasswordConfirm = etPasswordConfirm.getText().toString();
		String strCaptcha = etCaptcha.getText().toString();
		if (TextUtils.isEmpty(strMobile)) {
			UIUtil.showMsg(this, "请填写手机号码");
			etMobile.requestFocus();
		} else if (!UIUtil.isMobileNO(strMobile)) {
			UIUtil.showMsg(this, "请填写正确的手机号码");
			etMobile.requestFocus();
		} else if (TextUtils.isEmpty(strPassword)) {
			UIUtil.showMsg(this, "请填写新密码");
			etNewPassword.requestFocus();
		} else if (TextUtils.isEmpty(strPasswordConfirm)) {
			UIUtil.showMsg(this, "请填写确认密码");
			etPasswordConfirm.requestFocus();
		} else if (strPassword.trim().length() < 6) {
			UIUtil.showMsg(this, "密码长度不能小于6位");
			etNewPassword.requestFocus();
		} else if (strPasswordConfirm.trim().length() < 6) {
			UIUtil.showMsg(this, "密码长度不能小于6位");
			etPasswordConfirm.requestFocus();
		} else if (!strPassword.equals(strPasswordConfirm)) {
			UIUtil.showMsg(this, "两个密码不一样");
			etPasswordConfirm.requestFocus();
		} else if (TextUtils.isEmpty(strCaptcha)) {
			UIUtil.showMsg(this, "请填写验证码");
			etCaptcha.requestFocus();
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	private void doSubmit() {

		adapter.showdialog();

		String strMobile = etMobile.getText().toString();
		String strPassword = etNewPassword.getText().toString();
		String strCaptcha = etCaptcha.getText().toString();

		String pathurl = Consts.getBaseURL(this) + "/client/index.php";

		RequestParams params = new RequestParams();
		params.add("class", "UserManager");
		params.add("item", "captchaFindpassword");
		params.put("phone", strMobile);
		params.put("password", strPassword);
		params.put("captcha", strCaptcha);

		client.post(pathurl, params, new AppHttpResponseHandler(adapter, this, FLAG_REQUEST_RESETPWD));
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers, JSONObject jsonObject, int flagRequest) {

		int errno = jsonObject.optInt("errno");
		String errstr = jsonObject.optString("errstr");
		// errno 5000 is handled the same as ResultObj.OK for both requests; any other errno shows
		// errstr and closes the screen.
		if (errno == ResultObj.OK || errno == 5000) {
			if (FLAG_REQUEST_CAPTCHA == flagRequest) {
				UIUtil.showMsg(this, "您的验证码已发送，请注意接收");
				// removeMessages drops a countdown still pending from an earlier request, so two
				// chains never decrement time together; the first tick comes one second later.
				time = 59;
				mHandler.removeMessages(SHOWTIME);
				mHandler.sendEmptyMessageDelayed(SHOWTIME, 1000);
				// These drawables come from the com.baidu.navisdk R imported above, unlike the
				// layout and ids, which use the app's own R.
				btnGetCaptcha.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_net_refresh_night);
				btnGetCaptcha.setTextColor(Color.GRAY);
			} else if (FLAG_REQUEST_RESETPWD == flagRequest) {
				UIUtil.showMsg(this, "找回密码成功，请登录。");
				UIUtil.redirect(this, ActivityLogin.class, true);
				finish();
			}
		} else {
			// optString yields an empty string when errstr is missing, so the message may be
			// blank.
			UIUtil.showMsg(this, errstr);
			finish();
		}
		return true;
	}

	private final int SHOWTIME = 111;
	/**
	 * Seconds left on the countdown; reset to 59 each time a captcha is sent.
	 */
	int time = 59;

	// counts the captcha button down once per second
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Starting from 59, the first tick shows 58; after 59 ticks time reaches 0, the chain
			// stops, and the button text, colour and background are restored.
			if (msg.what == SHOWTIME) {
				time--;
				if (time != 0) {
					btnGetCaptcha.setText("重新获取(" + time + ")");

					mHandler.sendEmptyMessageDelayed(SHOWTIME, 1000);
				} else {
					btnGetCaptcha.setText("获取验证码");
					btnGetCaptcha.setTextColor(Color.WHITE);
					btnGetCaptcha.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_night);
				}
			}
		}
	};
}
