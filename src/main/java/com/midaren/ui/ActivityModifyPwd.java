/*
 * Lets a logged-in user change the password. When the user is not logged in, it shows a
 * placeholder view and asks for login, and doAfterLogin later builds the real form. Each of the
 * three fields colours its underline view while it has focus. Submit validates the fields locally,
 * then posts the old and new password to the UserManager endpoint. handleSuccess then acts on the
 * errno in the reply.
 */
package com.midaren.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码的Activity
 * 
 */
public class ActivityModifyPwd extends BaseActivity {

	private EditText etPassword;// 旧密码
	private EditText etNewPassword;// 新密码
	private EditText etPasswordConfirm;// 已确认新密码
	private Button btnSubmit;
	/**
	 * Underline views beneath the fields, recoloured by the focus listeners: vline1 for the old
	 * password, vline2 for the new one, vline3 for the confirmation.
	 */
	View vline1;
	View vline2;
	View vline3;

	@Override
	protected void initParas() {
        setTitle("修改密码");
	}

	@Override
	protected void initWidgets() {
		if (mAppContext.isLogin()) {
			this.setContentView(R.layout.activity_modify_pwd);
			etPassword = (EditText) findViewById(R.id.etPassword_);
			etNewPassword = (EditText) findViewById(R.id.etNewPassword_);
			etPasswordConfirm = (EditText) findViewById(R.id.etPasswordConfirm_);
			btnSubmit = (Button) findViewById(R.id.btn_pwd_Submit);
			vline1 = findViewById(R.id.v_line1_);
			vline2 = findViewById(R.id.v_line2_);
			vline3 = findViewById(R.id.v_line3_);

		} else {
			this.setContentView(UIUtil.getTempView(this));
			UIUtil.requestLogin(this);
		}

	}

	@Override
	protected void regListener() {
		// the form widgets only exist once the user is logged in
		if (!mAppContext.isLogin()) {
			return;
		}
		btnSubmit.setOnClickListener(this);
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Highlight colour while the field is focused; it returns to grey when focus
					// leaves.
					vline1.setBackgroundColor(Color.parseColor("#3EB0E6"));
				} else {
					vline1.setBackgroundColor(Color.GRAY);
				}
			}
		});

		etNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					vline2.setBackgroundColor(Color.parseColor("#3EB0E6"));
				} else {
					vline2.setBackgroundColor(Color.GRAY);
				}

			}
		});

		etPasswordConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					vline3.setBackgroundColor(Color.parseColor("#3EB0E6"));
				} else {
					vline3.setBackgroundColor(Color.GRAY);
				}

			}
		});



	}

	@Override
	protected void initUI() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pwd_Submit:
            if (doValidate()) {
				doSubmit();
            }

			break;

		default:
			break;
		}

	}

	/**
	 * 验证表单数据
	 * 
	 * @return 是否验证通过
	 */
	private boolean doValidate() {

		boolean result = false;
		String strPassword = etPassword.getText().toString();
		String strNewPassword = etNewPassword.getText().toString();
		String strPasswordConfirm = etPasswordConfirm.getText().toString();

		// The checks run in order and stop at the first failure, which shows a message and focuses
		// the field to correct. Because the old-password check comes first, an empty old and new
		// pair reports the missing old password. The equality check runs before the new-password
		// emptiness check, but once the old value is non-empty it cannot match an empty new value.
		if (TextUtils.isEmpty(strPassword)) {

			UIUtil.showMsg(this, "请填写旧密码");
			etPassword.requestFocus();
		}  else if (strPassword.equals(strNewPassword)) {
			UIUtil.showMsg(this, "新密码不能与旧密码一致");
            etPassword.requestFocus();
        } else if (TextUtils.isEmpty(strNewPassword)) {
			UIUtil.showMsg(this, "请填写新密码");
			etNewPassword.requestFocus();
		} else if (TextUtils.isEmpty(strPasswordConfirm)) {
			UIUtil.showMsg(this, "请填写确认密码");
			etPasswordConfirm.requestFocus();
		} else if (!strNewPassword.equals(strPasswordConfirm)) {
			UIUtil.showMsg(this, "两个密码不一样");
			etPasswordConfirm.requestFocus();
		} else {

			result = true;

		}

		return result;

	}

	/**
	 * 提交修改密码表单
	 */
	private void doSubmit() {
		this.adapter.showdialog();
        String url = Consts.getBaseURL(ActivityModifyPwd.this)
                + "/client/index.php";

		RequestParams params = new RequestParams();
		params.add("class", "UserManager");
		params.add("item", "modifyPassword");
		// Both values are trimmed before sending. "new" is read from the confirmation field, which
		// validation has shown equals the new-password field.
		params.add("old", etPassword.getText().toString().trim());
		params.add("new", etPasswordConfirm.getText().toString().trim());
		client.post(url, params, defaultAppHttpResponseHandler);

	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject response, int flagRequest) {

		try {
            // getInt throws JSONException when errno is missing or not numeric, and the catch
            // below reports that as an error message.
            if (response.getInt("errno") == ResultObj.OK) {
                UIUtil.showMsg(this, "密码修改成功，返回上一页");
                // Clearing the persistent cookie store drops the stored cookies before the screen
                // closes, so later requests are sent without them.
                CookieStore cookieStore = new PersistentCookieStore(getApplicationContext());
                cookieStore.clear();
                finish();

            } else {
                UIUtil.showMsg(this, "发生错误，错误信息是" + response.getString("errstr"));
            }

        } catch (JSONException e) {
            UIUtil.showMsg(this, "发生错误，错误信息是" + e.getMessage());
            e.printStackTrace();
        }

		return true;
	}

	/**
	 * 执行登陆后要处理的业务，这里是界面初始化方法和监听器注册方法回调
	 */
	@Override
	public void doAfterLogin() {
		// Runs both setup steps again now that isLogin is true. This replaces the placeholder view
		// with the form and attaches its listeners, which regListener skipped before login.
		initWidgets();
		regListener();
	}

}
