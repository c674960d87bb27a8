/*
 * Shows the signed-in user's current car order and lets them act on the car: open, lock, ring,
 * extend or cancel. initUI asks the member API for the current order and car, and
 * handleGetAvailableCar then sets the layout, wires the buttons and keeps the order content in
 * json. Every request goes through the shared defaultAppHttpResponseHandler after setFlagRequest,
 * and handleSuccess sends each OK response, by that flag, to one handle method. Opening and
 * ringing take two round trips: a recheck of the user's available car, then the car command only
 * if the checks pass. Cancelling also takes two: a fee query, then the cancel itself once the user
 * confirms.
 */
package com.midaren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.entity.EnumOrderStatus;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.DateUtil;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyAvailableCar extends BaseActivity {
	/**
	 * Passed to UIUtil.checkDistance before a ring is sent; the open-door path does no distance
	 * check.
	 */
	private static final double DISTANCE_RANGE = 150;
	private String url = "";
	private static final int FLAG_GET_AVAILABLE_CAR = 0;
	private static final int FLAG_OPEN_DOOR = 1;
	private static final int FLAG_CLOSE_DOOR = 2;
	private static final int FLAG_RING = 3;
	private static final int FLAG_EXTEND_ORDER = 4;
	private static final int FLAG_RECHECK_AVAILABLE_CAR_FOR_OPEN_CAR = 5;
	private static final int FLAG_RECHECK_AVAILABLE_CAR_FOR_RING = 6;
	private static final int FLAG_REQUEST_CANCEL_ORDER_COMMISSION = 788;
	protected static final int FLAG_REQUEST_SET_SUPER_PWD = 125;
	private int FLAG_REQUEST_CANCEL_ORDER = 58598;
	/**
	 * Parsed from json by doClickBtnCancelOrder and then read for order_id by the fee query and by
	 * doCancelOrder, so the cancel button handler must run first.
	 */
	private JSONObject job;
	/**
	 * Holds the "content" object of the last successful load as a string; it stays null until
	 * handleGetAvailableCar sees a content object.
	 */
	private String json;
	String[] order_state_ = { "未支付", "已预定(已支付)", "使用中",
			"已归还钥匙,等待锁门", "已取消", "支付超时",
			"还车超时", "已锁门", "已结算" };

	@Override
	protected void initParas() {
		setTitle("我预订的车");
		url = Consts.getBaseURL(this) + "/client/http/member.php";
		mAppContext.getLocClient().requestLocation();
	}
	@Override
	protected void initWidgets() {
		// When not logged in, a placeholder view is shown, login is requested and this activity
		// finishes; initUI checks login again, so it sends nothing in that case.
		if (!mAppContext.isLogin()) {
			setContentView(UIUtil.getTempView(this));
			UIUtil.requestLogin(this);
			finish();
		}
	}

	@Override
	protected void regListener() {

	}

	@Override
	protected void initUI() {
		if (mAppContext.isLogin()) {
			// The layout with the action buttons is only set once this response arrives, in
			// handleGetAvailableCar, so no action button can be clicked before that.
			adapter.showdialog();
			RequestParams params = new RequestParams();
			params.add("item", "getCurrentOrderAndCarInfo");
			defaultAppHttpResponseHandler.setFlagRequest(FLAG_GET_AVAILABLE_CAR);
			client.get(url, params, defaultAppHttpResponseHandler);
		}

	}

	@Override
	public void doAfterLogin() {
		// Rebuilds the screen after login by running the same two steps as the first setup.
		initWidgets();
		initUI();
	}

	private ImageButton btnOpenTheDoor, btnLockTheDoor, btnRing;
	private Button btnExtendOrder, btnCancelOrder;
	private Button btnHelp, btnCustomerService;

	@Override
	public void onClick(View v) {
		// Routes clicks from the buttons wired in handleGetAvailableCar; any other id is ignored.
		switch (v.getId()) {
		case R.id.btnCancelOrder:
			doClickBtnCancelOrder();
			break;

		case R.id.btnExtendOrder:
			doExtendOrder();
			break;

		case R.id.btnOpenTheDoor:
			doOpenTheDoor();
			break;

		case R.id.btnLockTheDoor:
			doLockTheDoor();
			break;

		case R.id.btnRing:
			doRing();
			break;
		case R.id.btnHelp:
			UIUtil.redirect(ActivityMyAvailableCar.this, ActivityHelp.class);
			break;
		case R.id.btnCustomerService:
			UIUtil.callCustomerService(this);
			break;
		}
	}



	/**
	 * 点击取消订单按钮
	 */
	private void doClickBtnCancelOrder() {
		// optInt yields 0 for a missing key, and order_stat stays -1 if json does not parse;
		// either value goes on to the fee query unless it matches one of the blocked codes below.
		int order_stat = -1;
		try {
			job = new JSONObject(json);
			order_stat = job.optInt("order_stat");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 以下状态不能取消订单，其余状态先查询取消费用
		if (order_stat == EnumOrderStatus.STATE2.getEnumCode()) {
			UIUtil.showMsg(mAppContext,
					EnumOrderStatus.STATE2.getEnumTitle() + " 不能取消订单");
		} else if (order_stat == EnumOrderStatus.STATE3.getEnumCode()) {
			UIUtil.showMsg(mAppContext,
					EnumOrderStatus.STATE3.getEnumTitle() + " 不能取消订单");
		} else if (order_stat == EnumOrderStatus.STATE6.getEnumCode()) {
			UIUtil.showMsg(mAppContext,
					EnumOrderStatus.STATE6.getEnumTitle() + " 不能取消订单");
		} else if (order_stat == EnumOrderStatus.STATE8.getEnumCode()) {
			UIUtil.showMsg(mAppContext,
					EnumOrderStatus.STATE8.getEnumTitle() + " 不能取消订单");
		} else if (order_stat == EnumOrderStatus.STATE5.getEnumCode()) {
			UIUtil.showMsg(mAppContext,
					EnumOrderStatus.STATE5.getEnumTitle() + " 不能取消订单");
		} else {
			// Any other state starts the two-step cancel: the fee query here, then doCancelOrder
			// once the user confirms in the fee dialog.
			requestCancelOrderCommission();
		}
	}

	/**
	 * 取取消订单的费用
	 */
	private void requestCancelOrderCommission() {
		RequestParams params = new RequestParams();
		params.add("item", "getCancelOrderCommission");
		// order_id comes from job, which doClickBtnCancelOrder has just parsed from json.
		params.add("order_id", JsonUtil.tryToString(job,"order_id"));
		defaultAppHttpResponseHandler
				.setFlagRequest(FLAG_REQUEST_CANCEL_ORDER_COMMISSION);
		// Sent to urlMemberApi from the base activity, not to this class's url field.
		client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
	}

	/**
	 * 开门
	 */
	private void doOpenTheDoor() {
		// Only rechecks the order here; the open command itself is sent from
		// handleRecheckAvailableCarForOpenDoor if the checks pass.
		adapter.showdialog();
		RequestParams params = new RequestParams();
		params.add("item", "getUserAvailableCar");
		defaultAppHttpResponseHandler
				.setFlagRequest(FLAG_RECHECK_AVAILABLE_CAR_FOR_OPEN_CAR);
		client.get(url, params, defaultAppHttpResponseHandler);
	}

	/**
	 * 关门
	 */
	private void doLockTheDoor() {
		RequestParams params = new RequestParams();
		// Unlike open and ring, locking is sent at once, with no recheck of order, time or
		// distance.
		params.add("item", "closeDoor");
		defaultAppHttpResponseHandler.setFlagRequest(FLAG_CLOSE_DOOR);
		client.get(url, params, defaultAppHttpResponseHandler);
	}

	/**
	 * 鸣笛
	 */
	private void doRing() {
		RequestParams params = new RequestParams();
		// Uses the same recheck item as opening; only the flag tells them apart, so this response
		// reaches handleRecheckAvailableCarForRing.
		params.add("item", "getUserAvailableCar");
		defaultAppHttpResponseHandler
				.setFlagRequest(FLAG_RECHECK_AVAILABLE_CAR_FOR_RING);
		client.get(url, params, defaultAppHttpResponseHandler);
	}

	/**
	 * 点击延长订单的动作
	 */
	private void doExtendOrder() {
		Bundle mBundle = new Bundle();
		// Passes the stored order content to ActivityModifyOrder under the key "json"; it is null
		// if no order content has loaded.
		mBundle.putString("json", json);
		UIUtil.redirect(ActivityMyAvailableCar.this,
				ActivityModifyOrder.class, mBundle);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {
		// errno is read with optInt, so a response without it counts as 0 before it is compared
		// with ResultObj.OK.
		int errno = jsonObject.optInt("errno");
		String errstr = jsonObject.optString("errstr");
		switch (errno) {

		case ResultObj.OK:
			// The flag set just before the request tells which request this response answers; each
			// OK result goes to exactly one handle method.
			if (flagRequest == FLAG_GET_AVAILABLE_CAR) {
				handleGetAvailableCar(jsonObject);
			} else if (FLAG_OPEN_DOOR == flagRequest) {
				handleOpenDoor(jsonObject);
			} else if (FLAG_CLOSE_DOOR == flagRequest) {
				handleCloseDoor(jsonObject);
			} else if (FLAG_RING == flagRequest) {
				handleRing(jsonObject);
			} else if (FLAG_EXTEND_ORDER == flagRequest) {
				handleExtendOrder(jsonObject);
			} else if (FLAG_RECHECK_AVAILABLE_CAR_FOR_OPEN_CAR == flagRequest) {
				handleRecheckAvailableCarForOpenDoor(jsonObject);
			} else if (FLAG_RECHECK_AVAILABLE_CAR_FOR_RING == flagRequest) {
				handleRecheckAvailableCarForRing(jsonObject);
			} else if (FLAG_REQUEST_CANCEL_ORDER_COMMISSION == flagRequest) {
				handleGetCancelOrderCommission(jsonObject);
			} else if (flagRequest == FLAG_REQUEST_CANCEL_ORDER) {
				handleGetCancelOrder(jsonObject);
			}
			break;
		default:
			// Only a failed load replaces the screen; a failed action shows its message.
			if (flagRequest == FLAG_GET_AVAILABLE_CAR) {
				setContentView(UIUtil.getTempInfoView(this, errstr));
			} else {
				UIUtil.showMsg(this, errstr);
			}
		}
		// Always reports the response as handled, whatever the errno.
		return true;
	}
	private void handleGetCancelOrderCommission(JSONObject jsonObject) {
		int errno = jsonObject.optInt("errno");
		String errstr = JsonUtil.tryToString(jsonObject, "errstr");
		if (errno == ResultObj.OK) {
			// The fee arrives as the "content" string and is formatted with UIUtil.formatMoney for
			// the dialog title.
			String commissionMoney = JsonUtil.tryToString(jsonObject, "content");

			LayoutInflater inflater = LayoutInflater.from(this);
			View mDialogView = inflater.inflate(R.layout.dialog_input_superpwd,
					null);


			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle("取消费用为: " + UIUtil.formatMoney(commissionMoney) + "元");
			mBuilder.setView(mDialogView);
			// Confirming calls doCancelOrder, which sends cancelWithoutSup for the order_id held
			// in job.
			mBuilder.setPositiveButton("立即取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					doCancelOrder();
				}
			});
			mBuilder.setNegativeButton("算了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Looks up a field named mShowing on the superclass of the dialog's
						// runtime class; if the lookup or set throws, the exception is printed and
						// dismiss() is not called here.
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						// 将mShowing变量设为true，使dismiss()能关闭对话框
						field.set(dialog, true);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			mBuilder.setNeutralButton("设置支付密码", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(ActivityMyAvailableCar.this, ActivitySetSuperPwd.class);
					// Opens ActivitySetSuperPwd for a result, with FLAG_REQUEST_SET_SUPER_PWD as
					// the request code.
					startActivityForResult(intent, FLAG_REQUEST_SET_SUPER_PWD);
				}
			});

			AlertDialog mAlertDialog = mBuilder.create();
			mAlertDialog.show();
		} else {
			UIUtil.showMsg(this, errstr);
		}
	}

	private void handleGetCancelOrder(JSONObject jsonObject) {
		int errno = jsonObject.optInt("errno");
		String errstr = JsonUtil.tryToString(jsonObject, "errstr");
		if (errno == ResultObj.OK) {
			UIUtil.showMsg(this, "取消订单成功");
			// On success the user is sent to ActivityMainTest and this activity finishes, since
			// the order it shows is gone.
			UIUtil.redirect(this, ActivityMainTest.class, true);
			finish();
		} else {
			UIUtil.showMsg(this, errstr);
		}
	}
	private void doCancelOrder() {
		RequestParams params = new RequestParams();
		params.add("item", "cancelWithoutSup");
		params.add("order_id", JsonUtil.tryToString(job,"order_id"));
		defaultAppHttpResponseHandler
				.setFlagRequest(FLAG_REQUEST_CANCEL_ORDER);
		client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
	}
	private void handleRecheckAvailableCarForRing(JSONObject jsonObject) {
		// The && chain stops at the first check that fails, so the ring goes out only when the
		// order, time and distance checks all pass.
		if (UIUtil.checkOrder(this, jsonObject)
				&& UIUtil.checkTime(this, jsonObject)
				&& UIUtil.checkDistance(this, jsonObject, DISTANCE_RANGE)) {
			adapter.showdialog();
			RequestParams params = new RequestParams();
			params.add("item", "twRingCar");
			defaultAppHttpResponseHandler.setFlagRequest(FLAG_RING);
			client.get(url, params, defaultAppHttpResponseHandler);
			// This notice shows as soon as the request is sent; handleRing shows a second one when
			// the server answers OK.
			UIUtil.showMsg(this, "鸣笛请求已发送，请留意相关车辆");
		}
	}
	private void handleRecheckAvailableCarForOpenDoor(JSONObject jsonObject) {
		// Opening checks only order and time, not distance.
		if (UIUtil.checkOrder(this, jsonObject)
				&& UIUtil.checkTime(this, jsonObject)) {
			RequestParams params = new RequestParams();
			params.add("item", "twOpenDoor");
			defaultAppHttpResponseHandler.setFlagRequest(FLAG_OPEN_DOOR);
			client.get(url, params, defaultAppHttpResponseHandler);
			UIUtil.showMsg(this, "开门请求已发送，请耐心等待");
		}
	}
	private void handleExtendOrder(JSONObject jsonObject) {

	}

	private void handleRing(JSONObject jsonObject) {
		UIUtil.showMsg(this, "鸣笛请求已处理，请注意车辆变化");
	}

	private void handleCloseDoor(JSONObject jsonObject) {
		UIUtil.showMsg(this, "关门请求已处理，请注意车辆变化");
	}

	private void handleOpenDoor(JSONObject jsonObject) {
		UIUtil.showMsg(this, "开门请求已处理，请注意车辆变化");
	}

	private TextView tvOrderNumber, tvOrderState, tvCarID, tvStartTime, tvDeposit;

	private void handleGetAvailableCar(JSONObject jsonObject) {
		// The screen layout is first set here, after a successful load, so every view and listener
		// below is bound again on each reload.
		setContentView(R.layout.activity_my_avilable_car);
		tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
		tvOrderState = (TextView) findViewById(R.id.tvOrderState);
		tvCarID = (TextView) findViewById(R.id.tvCarID);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvDeposit = (TextView) findViewById(R.id.tvDeposit);
		btnOpenTheDoor = (ImageButton) findViewById(R.id.btnOpenTheDoor);
		btnLockTheDoor = (ImageButton) findViewById(R.id.btnLockTheDoor);
		btnRing = (ImageButton) findViewById(R.id.btnRing);
		btnExtendOrder = (Button) findViewById(R.id.btnExtendOrder);
		btnCancelOrder = (Button) findViewById(R.id.btnCancelOrder);
		btnHelp = (Button) findViewById(R.id.btnHelp);
		btnCustomerService = (Button) findViewById(R.id.btnCustomerService);

		btnCustomerService.append(getString(R.string.customer_service_number));
		btnOpenTheDoor.setOnClickListener(this);
		btnLockTheDoor.setOnClickListener(this);
		btnRing.setOnClickListener(this);
		btnExtendOrder.setOnClickListener(this);
		btnCancelOrder.setOnClickListener(this);
		btnHelp.setOnClickListener(this);
		btnCustomerService.setOnClickListener(this);
		// setText replaces the text appended above with this fixed number.
		btnCustomerService.setText("400-000-0000");


		// With no content object the layout shows empty fields and json keeps its earlier value.
		JSONObject cont = jsonObject.optJSONObject("content");
		if (cont != null) {
			json = cont.toString();

			String car_id = cont.optString("car_id");
			String order_id = cont.optString("order_id");
			String order_no = cont.optString("order_no");
			int order_stat = cont.optInt("order_stat");
			String uppayOrderInfo = cont.optString("uppayOrderInfo");
			String orderStartTime = cont.optString("order_start_time");
			Log.v("carapp", " 格式化：" + orderStartTime);

			long orderEndTime = cont.optLong("order_end_time");
			long hourPrice = cont.optLong("hour_price");

			long defaultTimeStamp = System.currentTimeMillis();
			String defaultFormatedTimeStamp = DateUtil.getTimeStamp(defaultTimeStamp);
			Log.v("carapp", "默认的时间戳：" + defaultTimeStamp
					+ " 格式化：" + defaultFormatedTimeStamp);

			tvOrderNumber.setText(order_no);
			// The label comes from EnumOrderStatus.getDisplayTitle, and + "" turns it into a
			// String.
			tvOrderState.setText(EnumOrderStatus.getDisplayTitle(order_stat)
					+ "");
			tvCarID.setText(car_id);
			tvStartTime.setText(orderStartTime);

			Log.v("carapp", jsonObject.toString());

			String url = Consts.getBaseURL(this) + "/client/http/member.php";
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home button goes to ActivityMainTest instead of the default handling;
		// other items go to the superclass.
		case android.R.id.home:
			UIUtil.redirect(this, ActivityMainTest.class, true);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
