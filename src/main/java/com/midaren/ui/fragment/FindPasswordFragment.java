/*
 * Lets a user reset a forgotten password by SMS code. Tapping the code button asks the user engine
 * to text a code to the entered phone. On success it disables that button and starts a one-second
 * countdown, which the Handler drives by re-posting itself. Tapping submit validates the four
 * inputs and sends phone, new password and code; on success it switches to the login screen. The
 * send callback and the handler share the `second` field as the countdown state.
 */
package com.midaren.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.BaseFragment;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_find_password)
public class FindPasswordFragment extends BaseFragment {

	@InitView(isCanClick = true, resId = R.id.bt_find_password_dosubmit)
	Button btDoSubmit;

	@InitView(isCanClick = true, resId = R.id.tv_find_password_getCaptcha)
	TextView tvGetCaptcha;

	@InitView(resId = R.id.et_find_password_captcha)
	EditText etCaptcha;

	@InitView(resId = R.id.et_find_password_confirmPassword)
	EditText etConfirmPassword;

	@InitView(resId = R.id.et_find_password_newPassword)
	EditText etNewPassword;

	@InitView(resId = R.id.et_find_password_phone)
	EditText etPhone;

	private String userName;
	private String password;
	private String passwordConfirm;
	private String captcha;

	/**
	 * Seconds left before another code may be requested; set to 180 when a code is sent and
	 * lowered by one on each handler tick.
	 */
	private int second;

	@Override
	protected void init() {
		setTitle("找回密码");
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_find_password_getCaptcha:
			doGetCaptcha();
			break;

		case R.id.bt_find_password_dosubmit:
			doSubmit();
			break;
		}
	}

	private void doSubmit() {
		if (checkInfo()) {
			mUserEngine.captchaFindpassword(userName, password, captcha, new DefaultEngineCallBack<Boolean>(mActivity) {

				@Override
				public void onRequestSucceed(Boolean t) {
					EduoUtils.showToast(mActivity, "重置密码成功, 请重新登录");
					changeContent(LoginFragment.class, false);
				}
			});
		}
	}

	/**
	 * Fills all four fields first so doSubmit can pass them on, then toasts only the first failing
	 * rule in order: phone, password, match, code. An empty confirmation already fails the match
	 * test because the password is non-empty by then.
	 */
	private boolean checkInfo() {
		userName = etPhone.getText().toString().trim();
		password = etNewPassword.getText().toString().trim();
		passwordConfirm = etConfirmPassword.getText().toString().trim();
		captcha = etCaptcha.getText().toString().trim();

		if (TextUtils.isEmpty(userName)) {
			EduoUtils.showToast(mActivity, "手机号不能为空");
		} else if (TextUtils.isEmpty(password)) {
			EduoUtils.showToast(mActivity, "密码不能为空");
		} else if (!password.equals(passwordConfirm)) {
			EduoUtils.showToast(mActivity, "两次输入密码不一致");
		} else if (TextUtils.isEmpty(captcha)) {
			EduoUtils.showToast(mActivity, "验证码不能为空");
		} else {
			return true;
		}
		return false;
	}

	private void doGetCaptcha() {
		// A local copy, so the fields filled by checkInfo are left untouched.
		String userName = etPhone.getText().toString().trim();

		if (TextUtils.isEmpty(userName)) {
			EduoUtils.showToast(mActivity, "请输入电话号码");
		} else {
			mUserEngine.getSmsCaptcha(userName, "getBackPassword", new DefaultEngineCallBack<Boolean>(mActivity) {

				@Override
				public void onRequestSucceed(Boolean t) {
					EduoUtils.dismisDialog();
					EduoUtils.showToast(mActivity, "验证码已发送, 请注意查收");
					// Removing the listener blocks repeat requests during the countdown; the
					// handler puts it back when the count reaches zero.
					tvGetCaptcha.setOnClickListener(null);
					second = 180;
					mHandler.sendEmptyMessage(1);
					tvGetCaptcha.setTextColor(getResources().getColor(R.color.blue));
					tvGetCaptcha.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
				}
			});
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While the fragment isn't visible the message is dropped and nothing is re-posted,
			// which ends the loop.
			if (isVisible()) {
				if (second > 0) {
					// The post-decrement shows the value before lowering it. Starting from 180,
					// the labels run 180 down to 1, and the next tick at 0 restores the button,
					// about 180 seconds later.
					tvGetCaptcha.setText("重新获取(" + second-- + ")");
					sendEmptyMessageDelayed(1, 1000);
				} else {
					tvGetCaptcha.setText("获取验证码");
					tvGetCaptcha.setTextColor(getResources().getColor(R.color.white));
					tvGetCaptcha.setOnClickListener(FindPasswordFragment.this);
					tvGetCaptcha.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1);
				}
			}
		};
	};

}
