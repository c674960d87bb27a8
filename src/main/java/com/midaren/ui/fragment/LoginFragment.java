/*
 * Collects user name and password, logs in through the user engine, then asks the order engine for
 * a current order. If an order exists, it opens the order detail screen with that order. Otherwise
 * it opens the fragment named by the "changedUI" argument or goes back. The post-login target is
 * fixed in init and only read after a successful login.
 */
package com.midaren.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.OrderInfo;
import com.midaren.entity.User;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;
import com.torlalin.ui.manager.ContentManager;

@InitView(resId = R.layout.fragment_login)
public class LoginFragment extends BaseFragment {

	@InitView(resId = R.id.et_login_password)
	EditText etPassword;

	@InitView(resId = R.id.et_login_userName)
	EditText etUserName;

	@InitView(isCanClick = true, resId = R.id.bt_login_doLogin)
	Button btDoLogin;

	@InitView(isCanClick = true, resId = R.id.tv_login_goFindPassword)
	TextView tvFindPassword;

	private String mUserName;

	private String mPassword;

	/**
	 * Class name of the screen to open after login when there is no current order; null or empty
	 * means go back instead.
	 */
	private String mAfterLoginChangedUI;

	@Override
	protected void init() {
		setTitle("登录");
		// Below HONEYCOMB_MR1 the target is always MainFragment. Otherwise it comes from the
		// arguments, and any exception (for example no arguments bundle) leaves it null, so
		// doChangeUI goes back.
		try {
			if (ContentManager.getAndroidSDKVersion() < Build.VERSION_CODES.HONEYCOMB_MR1) {
				mAfterLoginChangedUI = MainFragment.class.getName();
			} else {
				mAfterLoginChangedUI = getArguments().getString("changedUI");
			}
		} catch (Exception e) {
		}
	};

	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_4;
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_goFindPassword: // 找回密码
			changeContent(FindPasswordFragment.class, false);
			break;
		case R.id.bt_login_doLogin: // 提交登录
			doLogin();
			break;
		}
	}

	private void doLogin() {
		if (!check()) {
			EduoUtils.showToast(mActivity, "用户名或密码不能为空");
			return;
		}
		// 关闭输入法
		InputMethodManager mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard only when an input is currently accepting text, so a closed
		// keyboard is not opened.
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// 进行登录
		mUserEngine.doLogin(mUserName, mPassword, new DefaultEngineCallBack<User>(mActivity) {

			@Override
			public void onRequestSucceed(User t) {
				// Takes the login screen out of the task manager once the login call succeeds,
				// before the order lookup decides where to go.
				getTaskManager().remove(LoginFragment.this);
				searchOrder();
			}

		});
	}

	private void searchOrder() {
		mOrderEngine.getCurrentOrderAndCarInfo(new DefaultEngineCallBack<OrderInfo>(mActivity) {

			@Override
			public void onRequestSucceed(OrderInfo t) {
				EduoUtils.dismisDialog();
				EduoUtils.showToast(mActivity, "登录成功");
				if (t != null) { // 如果有订单, 直接跳转到订单页面
					Bundle b = new Bundle();
					b.putSerializable("OrderInfo", t);
					changeContent(OrderDetailFragment.class, true, b);
				} else { // 无订单
					doChangeUI();
				}
			}

			// A failed order lookup still counts as a successful login and falls through to the
			// no-order path.
			@Override
			public void onFailure(int responseCode, String errMsg) {
				EduoUtils.dismisDialog();
				EduoUtils.showToast(mActivity, "登录成功");
				doChangeUI();
			}
		});
	}

	private void doChangeUI() {
		if (TextUtils.isEmpty(mAfterLoginChangedUI)) { // 按返回键回到上个Fragment
			goBack();
		} else {
			changeContent(mAfterLoginChangedUI, true);
		}
	}

	/**
	 * 检查空字符
	 */
	private boolean check() {
		mUserName = etUserName.getText().toString().trim();
		mPassword = etPassword.getText().toString().trim();

		// Both fields are trimmed first, so input of only spaces is rejected as empty.
		if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPassword)) {
			return false;
		}

		return true;
	}

}
