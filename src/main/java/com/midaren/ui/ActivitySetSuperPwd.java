/*
 * Lets a logged-in user set or change a six-character payment password. initUI asks the server
 * whether one already exists and stores the answer in hasSuperPwd, which then drives three things:
 * the layout in updateView, which checks doValidate runs, and which request doSubmit sends. The
 * submit button goes through doValidate, then doSubmit, and a successful reply ends the activity
 * with RESULT_OK. When the user is not logged in, a placeholder view is shown and doAfterLogin
 * later reruns the four setup steps in order.
 */
package com.midaren.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.util.StringUtils;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ActivitySetSuperPwd extends BaseActivity {
	private EditText et_Password_, et_NewPassword_, et_Password_Confirm_;
	private Button btn_Submit_;
	private TextView labelLeft;
	private LinearLayout rlOldPassword;
	View vline1, vline2, vline3;
	/**
	 * Starts false and only becomes true from the server's hasSetSuperPassword reply; until that
	 * reply arrives the screen behaves as first-time setup.
	 */
	private boolean hasSuperPwd = false;
	private TextView labelLeft_new, labelLeft_confirm;
	int count = 0;

	@Override
	protected void initParas() {
		setTitle("设置支付密码");
	}

	@Override
	protected void initWidgets() {
		// The widget fields are only assigned in the logged-in branch; otherwise a temporary view
		// is shown while login is requested.
		if (!mAppContext.isLogin()) {
			setContentView(UIUtil.getTempView(this));
			UIUtil.requestLogin(this);
		} else {
			setContentView(R.layout.activity_set_super_pwd);

			rlOldPassword = (LinearLayout) findViewById(R.id.tr_OldPassword_);
			et_Password_ = (EditText) findViewById(R.id.et_Password_);
			et_NewPassword_ = (EditText) findViewById(R.id.et_NewPassword_);
			et_Password_Confirm_ = (EditText) findViewById(R.id.et_Password_Confirm_);
			btn_Submit_ = (Button) findViewById(R.id.btn_Submit_);
			vline1 = findViewById(R.id.vLine1);
			vline2 = findViewById(R.id.vLine2);
			vline3 = findViewById(R.id.vLine3);
			labelLeft = (TextView) findViewById(R.id.labelLeft);
			labelLeft_new = (TextView) findViewById(R.id.labelLeft_new);
			labelLeft_confirm = (TextView) findViewById(R.id.labelLeft_confirm);
		}

	}

	@Override
	protected void regListener() {
		// The submit button only gets its listener when logged in, so in the placeholder state no
		// submission path exists.
		if (mAppContext.isLogin())
			btn_Submit_.setOnClickListener(this);
		// Each of the three fields has a paired label and underline. Gaining focus turns the label
		// black and the underline to the highlight colour, and losing focus turns both gray.
		et_Password_.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					labelLeft.setTextColor(Color.BLACK);
					vline1.setBackgroundColor(Color.parseColor("#3EB0E6"));
				} else {
					labelLeft.setTextColor(Color.GRAY);

					vline1.setBackgroundColor(Color.GRAY);

				}
			}
		});
		et_NewPassword_.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					labelLeft_new.setTextColor(Color.BLACK);
					vline2.setBackgroundColor(Color.parseColor("#3EB0E6"));
				} else {
					labelLeft_new.setTextColor(Color.GRAY);

					vline2.setBackgroundColor(Color.GRAY);

				}
			}
		});
		et_Password_Confirm_.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					labelLeft_confirm.setTextColor(Color.BLACK);
					vline3.setBackgroundColor(Color.parseColor("#3EB0E6"));
				} else {
					labelLeft_confirm.setTextColor(Color.GRAY);
					vline3.setBackgroundColor(Color.GRAY);

				}
			}
		});

	}

	@Override
	protected void initUI() {
		// 只有登陆才能设置密码
		if (mAppContext.isLogin()) {
			// All three requests in this class post to member.php and differ only in the "item"
			// parameter: hasSetSuperPassword here, and setSuperPassword or modifySuperPassword in
			// doSubmit.
			adapter.showdialog();
			RequestParams requestParams = new RequestParams();
			requestParams.put("item", "hasSetSuperPassword");
			String path = Consts.getBaseURL(this) + "/client/http/member.php";
			client.post(
					path,
					requestParams,
					new AppHttpResponseHandler(adapter,
							new HttpResponseCallBack() {

								@Override
								public boolean handleSuccess(int statusCode,
										Header[] headers, JSONObject jsonObject,
										int flagRequest) {
									// getInt, getString and getBoolean throw when a key is missing
									// or has the wrong type. The exception is only printed, so
									// hasSuperPwd stays false and the layout is not updated.
									try {
										int errno = jsonObject
												.getInt("errno");
										String errstr = jsonObject
												.getString("errstr");
										if (errno == ResultObj.OK) {
											hasSuperPwd = jsonObject
													.getBoolean("content");
											updateView();
										} else {
											UIUtil.showMsg(
													ActivitySetSuperPwd.this,
													"发生错误，错误信息是："
															+ errstr);
										}
									} catch (Exception e) {

										e.printStackTrace();
									}
									return true;
								}

								@Override
								public boolean handleFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable, int flagRequest) {

									// A transport failure returns true and shows no message of its
									// own here.
									return true;
								}
							}));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Submit_:
			if (doValidate()) {
				doSubmit();
			}
			break;
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows a message, focuses the offending
	 * field and returns false. For example, with no existing password, a new password of "12345"
	 * fails the length check before the confirmation field is looked at. A value such as "123 45"
	 * passes the length check but is caught later by the space check. The old-password checks
	 * apply only when hasSuperPwd is true.
	 */
	private boolean doValidate() {
		boolean result = false;
		String strPwd = et_Password_.getText().toString();
		String strNewPwd = et_NewPassword_.getText().toString();
		String strPwdConfirm = et_Password_Confirm_.getText().toString();

		if (hasSuperPwd && TextUtils.isEmpty(strPwd)) {
			UIUtil.showMsg(this, "请输入密码");
			et_Password_.requestFocus();
		} else if (TextUtils.isEmpty(strNewPwd)) {
			UIUtil.showMsg(this, "请输入新密码");
			et_NewPassword_.requestFocus();
		} else if (strNewPwd.length() != 6) {
			UIUtil.showMsg(this, "超级密码必须为6为");
			et_NewPassword_.requestFocus();
		} else if (TextUtils.isEmpty(strPwdConfirm)) {
			UIUtil.showMsg(this, "请再输入一遍新密码");
			et_Password_Confirm_.requestFocus();
		} else if (hasSuperPwd && StringUtils.hasSpaceCharacter(strPwd)) {
			UIUtil.showMsg(this, "请删除密码中的空格");
			et_Password_.requestFocus();
		} else if (StringUtils.hasSpaceCharacter(strNewPwd)) {
			UIUtil.showMsg(this, "请删除新密码中的空格");
			et_NewPassword_.requestFocus();
		} else if (StringUtils.hasSpaceCharacter(strPwdConfirm)) {
			UIUtil.showMsg(this, "请删除第二遍新密码中的空格");
			et_Password_Confirm_.requestFocus();
		} else if (!strNewPwd.equals(strPwdConfirm)) {
			UIUtil.showMsg(this, "两次输入的新密码不一致");
			et_Password_Confirm_.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * The fields are read again here rather than passed in from doValidate. In both branches the
	 * new password is sent as "password".
	 */
	private void doSubmit() {
		final String strPwd = et_Password_.getText().toString();
		final String strNewPwd = et_NewPassword_.getText().toString();

		adapter.showdialog();
		RequestParams requestParams = new RequestParams();
		String path = Consts.getBaseURL(this) + "/client/http/member.php";
		requestParams.put("password", strNewPwd);
		// An existing password is changed by sending the old one as "oldpassword"; otherwise a
		// first-time set is requested with the new password alone.
		if (hasSuperPwd) {
			requestParams.put("item", "modifySuperPassword");
			requestParams.put("oldpassword", strPwd);
			client.post(
					path,
					requestParams,
					new AppHttpResponseHandler(adapter,
							new HttpResponseCallBack() {

								@Override
								public boolean handleSuccess(int statusCode,
										Header[] headers, JSONObject jsonObject,
										int flagRequest) {
									try {
										int errno = jsonObject
												.getInt("errno");
										String errstr = jsonObject
												.getString("errstr");
										if (errno == ResultObj.OK) {
											UIUtil.showMsg(
													ActivitySetSuperPwd.this,
													"修改支付密码成功，返回上一页");
											// The change path returns RESULT_OK without data,
											// while the first-time set path below attaches the new
											// password.
											setResult(RESULT_OK);
											finish();
										} else {
											if (hasSuperPwd)
												UIUtil.showMsg(
														ActivitySetSuperPwd.this,
														"修改超级密码失败, 原因: "
																+ errstr);
										}
									} catch (Exception e) {
										UIUtil.showMsg(
												ActivitySetSuperPwd.this,
												"发生错误，错误信息是："
														+ e.getMessage());
										e.printStackTrace();
									}
									return true;
								}

								@Override
								public boolean handleFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable, int flagRequest) {

									return true;
								}
							}));
		}// end of ifHasSuperPwd
		else {
			requestParams.put("item", "setSuperPassword");

			client.post(
					path,
					requestParams,
					new AppHttpResponseHandler(adapter,
							new HttpResponseCallBack() {

								@Override
								public boolean handleSuccess(int statusCode,
										Header[] headers, JSONObject jsonObject,
										int flagRequest) {
									try {
										// This branch dismisses the dialog itself before parsing.
										// Only errno equal to ResultObj.OK leads to any action;
										// other error codes show nothing.
										adapter.dismissDialog();
										int errno = jsonObject
												.getInt("errno");
										String errstr = jsonObject
												.getString("errstr");
										if (errno == ResultObj.OK) {
											UIUtil.showMsg(
													ActivitySetSuperPwd.this,
													"设置支付密码成功，返回上一页");
											// The caller receives the new password under the
											// "superpwd" extra together with RESULT_OK.
											Intent data = new Intent();
											data.putExtra("superpwd", strNewPwd);
											setResult(RESULT_OK, data);
											count++;
											finish();

										}
									} catch (Exception e) {
										UIUtil.showMsg(
												ActivitySetSuperPwd.this,
												"发生错误，错误信息是："
														+ e.getMessage());
										e.printStackTrace();
									}
									return true;
								}

								@Override
								public boolean handleFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable, int flagRequest) {

									return true;
								}
							}));
		}// end of else{}for ifhasSuperPwd
	}

	/**
	 * With an existing password, the old-password row is shown and the button uses the change text
	 * and yellow background. Otherwise the row and its underline vline1 are hidden and the button
	 * shows the set-now text.
	 */
	private void updateView() {

		if (hasSuperPwd) {
			rlOldPassword.setVisibility(View.VISIBLE);
			btn_Submit_.setText("立  刻  修  改");
			btn_Submit_
					.setBackgroundResource(R.drawable.shape_corner_rct_yellow);
		} else {
			btn_Submit_
					.setBackgroundResource(R.drawable.shape_corner_rct_tblue);

			btn_Submit_.setText("立  即  设  置");
			rlOldPassword.setVisibility(View.GONE);
			vline1.setVisibility(View.GONE);
		}
	}

	/**
	 * Repeats the setup sequence so the real layout replaces the placeholder and the
	 * password-status query is sent once the user has logged in.
	 */
	@Override
	public void doAfterLogin() {
		initParas();
		initWidgets();
		regListener();
		initUI();
	}
}
