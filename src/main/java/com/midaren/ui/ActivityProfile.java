/*
 * Shows and edits the signed-in user's account details. initWidgets sends a user who is not logged
 * in to login and finishes, and otherwise inflates the layout. initUI opens a progress dialog and
 * posts getUserInfo; handleSuccess closes that dialog and, on success, hands the reply to
 * netSucceed to fill state, phone, sex, email and birthday. netSucceed also stores sex and
 * user_group_id in static PublicProvider fields, and updateUserInfo later sends that stored sex
 * with the edited email and the picked birthday. doAfterLogin repeats widget setup, listener
 * registration and the request in that order.
 */
package com.midaren.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.config.ResultObj;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.DialogUtils;
import com.midaren.util.UIUtil;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class ActivityProfile extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Created once with the activity, so it is both the date the picker opens on and the "now"
	 * that checkTime compares against; it does not advance while the screen stays open.
	 */
	Calendar calendar = Calendar.getInstance();
	private boolean isUploaded;
	private RadioButton rbSexMan, rbSexWoman;
	/** <pre>
	邮箱地址
	</pre> */
	private EditText tvUserEmail;
	/** <pre>
	电话号码
	</pre> */
	private TextView tvUserPhone;
	/** <pre>
	生日
	</pre> */
	private TextView tvUserBirthday;
	/** <pre>
	用户状态
	</pre> */
	private TextView tvUserState;

	/**
	 * Indexed directly by the server's account_stat: 0 shows 可用, 3 shows 禁用.
	 */
	private String[] userState = { "可用", "违章", "欠费", "禁用", "删除" };
	
	private TextView tv_onsex_;

	@Override
	protected void initParas() {
		setTitle("账户信息");
	}

	@Override
	protected void initWidgets() {
		if(!mAppContext.isLogin()){
			UIUtil.requestLogin(this);
			finish();
		}
		
		setContentView(R.layout.activity_profile);


		tvUserEmail = (EditText) findViewById(R.id.et_user_email_);
		tvUserPhone = (TextView) findViewById(R.id.et_user_phone_);
		tvUserBirthday = (TextView) findViewById(R.id.et_user_birthday_);
		tvUserState = (TextView) findViewById(R.id.et_user_state_);
		tv_onsex_=(TextView)findViewById(R.id.tv_onsex_);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
		tvUserBirthday.requestFocus();
	}
	}

	@Override
	protected void regListener() {
		
		// The activity is the listener for both views, and onClick tells them apart by id.
		tvUserBirthday.setOnClickListener(this);
		findViewById(R.id.btn_update_).setOnClickListener(this);

	}

	@Override
	protected void initUI() {
		DialogUtils.showProgressDialog(this);
		
		doRequestNet();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Every id other than the birthday view falls to default, which is how the update button
		// reaches updateUserInfo.
		switch (v.getId()) {
		case R.id.et_user_birthday_:
			selectDate();
			break;
		default:
			updateUserInfo();
			break;
		}
	}

	/**
	 * 提交更新信息
	 */
	private void updateUserInfo() {
		String url = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "updateUserInfo");
		params.add("birthday", tvUserBirthday.getText().toString());
		// The sex sent next is not read from any view but from the value netSucceed last stored.
		params.add("email", tvUserEmail.getText().toString());
		// Sex：1|0
		params.add("sex", PublicProvider.sex + "");
		client.post(url, params, new AppHttpResponseHandler(adapter,
				new HttpResponseCallBack() {
					@Override
					public boolean handleSuccess(int statusCode,
							Header[] headers, JSONObject jsonObject,
							int flagRequest) {
						// Success here is the string "2000" read with optString, not an optInt
						// compare against ResultObj.OK as in handleSuccess.
						if (jsonObject.optString("errno", "").equals("2000")) {
							UIUtil.showMsg(mAppContext, "提交信息成功");
						} else {
							UIUtil.showMsg(mAppContext, "发生错误: " + jsonObject.optString("errstr", ""));
						}
						return false;
					}

					@Override
					public boolean handleFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable, int flagRequest) {
						return false;
					}
				}));
	}

	/**
	 * 选择日期
	 */
	private void selectDate() {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year,
					int month, int dayOfMonth) {
				if (checkTime(year, month, dayOfMonth)) {
					UIUtil.showMsg(mAppContext, "生日不能大于当前时间");
				} else {
					// DatePicker months are zero-based, hence the +1: month 0 is written as 1 and
					// month 11 as 12. Single digits get no zero padding.
					tvUserBirthday.setText(year + "-" + (month + 1)	+ "-" + dayOfMonth);
				}
			}
		};
		Dialog dialog = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	protected boolean checkTime(int year,int month, int dayOfMonth) {
		// True when the picked date lies after the stored calendar date, checked by year, then
		// month, then day; both months are zero-based, so they compare directly. The same day
		// returns false, so today is an accepted birthday, while one day later in the same month
		// returns true.
		return  (year > calendar.get(Calendar.YEAR)) || 
				(year == calendar.get(Calendar.YEAR) && month > calendar.get(Calendar.MONTH)) || 
				(year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH) && dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH));
	}

	/** <pre>
	请求网络
	</pre> */
	private void doRequestNet() {
		String url = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "getUserInfo");
		client.post(url, params, defaultAppHttpResponseHandler);
	}

	@Override
	/**
	 * 网络请求成功时执行...
	 */
	public boolean handleSuccess(int statusCode, Header[] headers,JSONObject jsonObject, int flagRequest) {
		// Closed here and in handleFailure, the two ends of the request started in initUI.
		DialogUtils.dismisDialog();
		int errno = jsonObject.optInt("errno");
		String errstr = jsonObject.optString("errstr");
		switch (errno) {
		case ResultObj.OK:
			netSucceed(jsonObject);
			break;
		case ResultObj.NOT_LOGIN: // 未登录
			UIUtil.requestLogin(this);
			break;
		default:
			UIUtil.showMsg(this, errstr);
			break;
		}
		return true;
	}

	@Override
	/**
	 * 网络请求失败, 进行处理
	 */
	public boolean handleFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable, int flagRequest) {
		DialogUtils.dismisDialog();
		return super.handleFailure(statusCode, headers, responseString, throwable, flagRequest);
	}

	/**
	 * 网络请求成功时执行
	 * @param jsonObject
	 */
	private void netSucceed(JSONObject jsonObject) {
		// A missing or non-object content shows a failure message and leaves every field as it
		// was.
		JSONObject cont = jsonObject.optJSONObject("content");
		if (cont == null) {
			UIUtil.showMsg(mAppContext, "联网获取信息失败");
			return;
		}
		
		// A missing account_stat defaults to 0 and shows 可用.
		int userStateCode = cont.optInt("account_stat", 0);
		tvUserState.setText(userState[userStateCode]);
		
		String phone = cont.optString("phone", "");
		tvUserPhone.setText(phone);
		
		int sex=cont.optInt("sex");
		PublicProvider.sex=sex;
		// Only 1 shows 男; 0, a missing value or any other number shows 女.
		if(sex==1){
			tv_onsex_.setText("男");
		}else{
			tv_onsex_.setText("女");
		}
		// Kept only in the static PublicProvider field; nothing on this screen displays it.
		PublicProvider.user_group_id = cont.optInt("user_group_id");
		// A missing or empty value leaves the field empty with "未设置" as its hint, so an update
		// does not send the placeholder.
		String email = cont.optString("email", "");
		if (TextUtils.isEmpty(email)) {
			tvUserEmail.setHint("未设置");
		}
		tvUserEmail.setText(email);
		
		// Same pattern as email: an empty value leaves the text empty and shows 未设置 as a hint.
		String birthday = cont.optString("birthday", "");
		if (TextUtils.isEmpty(birthday)) {
			tvUserBirthday.setHint("未设置");
		}
		tvUserBirthday.setText(birthday);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item has an empty title and only an icon; tapping it opens ActivityCashAccount.
		MenuItem item = menu.add("").setIcon(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_front_s);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				UIUtil.redirect(ActivityProfile.this, ActivityCashAccount.class);
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void doAfterLogin() {
		// Runs the setup steps again in order once login completes, which refills the views and
		// requests the profile again.
		initWidgets();
		regListener();
		initUI();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}
}
