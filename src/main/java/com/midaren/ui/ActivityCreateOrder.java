/*
 * Builds the order-confirmation screen for one car and one booking window, then submits the order.
 * initParas reads the pickup and return date/time strings, the car id and the car JSON from the
 * intent, and starts a check that the member has passed identity verification. initUI fills the
 * car, price, limit and duration views from those fields, then asks the server for the member's
 * medals and a deposit quote. Each answer arrives in its own callback and fills shared state:
 * medalTitleList and ids from the medal list, and jsonDeposit from the quote. The medal button and
 * the deposit text only respond to taps once that state exists. doSubmit sends createOrder with
 * the chosen medal id, if any, and on success hands the server's order content to the result
 * screen.
 */
package com.midaren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.adapters.MedalsAdapter;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.util.DateUtil;
import com.midaren.util.DialogUtils;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 创建订单
public class ActivityCreateOrder extends BaseActivity {

	/**
	 * Built from the whole medal array in handleSuccess; it renders the list rows of the dialog
	 * opened by doSelectMedal.
	 */
	private MedalsAdapter medalsAdapter;

	/**
	 * The date fields hold "yyyy-MM-dd" text and the time fields "HH:mm" text. They are joined
	 * with a space for parsing in doCalcDuration and for the start_time/end_time request
	 * parameters.
	 */
	private String selectedStartDate;
	private String selectedStartTime;
	private String selectedEndDate;
	private String selectedEndTime;
	/**
	 * Sent as car_id to both calculateDeposit and createOrder; the car_id value inside jsonCar is
	 * only read for display.
	 */
	private String cid; // car id

	private JSONObject jsonCar; // 汽车信息
	private JSONArray medalArray; // 奖章信息
	/**
	 * The content object of a successful calculateDeposit reply; it stays null until then and is
	 * forwarded whole to the deposit detail screen.
	 */
	protected JSONObject jsonDeposit;

	private ImageView ivCarImg; // 车的图片
	private TextView tvBrand; // 车的品牌名称
	private TextView tvLimitDay; // 尾数限行
	private TextView tvGearBox; // 变速箱
	private TextView tvDistance; // 距离
	private TextView tvAddress; // 地址
	private TextView tvHourPrice; // 时间价格
	private TextView tvMilePrice; // 公里价格

	private TextView tvGetCarTime; // 取车的时间
	private TextView tvGiveCarBackTime; // 还车的时间
	private TextView tvDuration; // 用车时长
	private TextView tv_xz;// 显示奖章在第五行

	private Button btnSelectMedal; // 按钮，确认已选定的奖章
	private TextView tvDeposit; // 保证金信息
	private Button btnSubmit; // 提交订单按钮

	/**
	 * Titles of medals whose status is 1; it stays null until a non-empty medal list arrives.
	 */
	private ArrayList<String> medalTitleList;
	/**
	 * Index into medalTitleList and ids; -1 while nothing is chosen.
	 */
	private int selectedMedalIndex = -1; // 奖章的下标
	/**
	 * Gates the ids lookup in doSubmit, so the index is only read after a dialog row was picked.
	 */
	private boolean isUseMedal; // 是否使用奖章
	// 可用奖章的ID，下标与奖章标题列表一致
	List<String> ids = new ArrayList<String>();// 奖章id的数组列表

	@Override
	protected void initParas() {
		Intent intentFrom = this.getIntent();
		selectedStartDate = intentFrom.getStringExtra("selectedStartDate");
		selectedStartTime = intentFrom.getStringExtra("selectedStartTime");
		selectedEndDate = intentFrom.getStringExtra("selectedEndDate");
		selectedEndTime = intentFrom.getStringExtra("selectedEndTime");
		String strCar = intentFrom.getStringExtra("car");
		cid = intentFrom.getStringExtra("cid");// 车的id
		// If the car extra is missing or not valid JSON, jsonCar stays null, and initUI reads it
		// without a check.
		try {
			jsonCar = new JSONObject(strCar);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The verification request starts while the screen is still being set up; a member who is
		// not verified is redirected once the reply arrives.
		checkAuthType();
	}

	// 离开界面后关闭，避免返回后继续下单
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	private void checkAuthType() {
		// Asks member.php for isPassApprove. A missing reply, or any errno other than OK, leaves
		// the screen open.
		String url = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "isPassApprove");
		client.get(url, params, new AppHttpResponseHandler(adapter,
				new HttpResponseCallBack() {

					@Override
					public boolean handleSuccess(int statusCode,
							Header[] headers, JSONObject jsonObject,
							int flagRequest) {
						if (null == jsonObject || jsonObject.optInt("errno") != ResultObj.OK) {
							return false;
						}
						
						int ispass = jsonObject.optJSONObject("content").optInt("ispass"); // 是否通过认证，1为已认证
						// Any ispass value other than 1 sends the user to the verification result
						// screen and closes this one.
						if(1 != ispass) {
							UIUtil.redirect(ActivityCreateOrder.this, ActivityAuthResult.class);
							UIUtil.showMsg(mAppContext, "您未通过实名认证, 无法订车");
							finish();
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

	private void doCalcDuration() {
		// All four strings are needed to form the two "yyyy-MM-dd HH:mm" values, so a missing
		// extra shows an error text instead.
		if (TextUtils.isEmpty(selectedStartDate)
				|| TextUtils.isEmpty(selectedStartTime)
				|| TextUtils.isEmpty(selectedEndDate)
				|| TextUtils.isEmpty(selectedEndTime)) {
			tvDuration.setText("时间计算有问题，请返回重试");
			return;
		}
		Date dStart = DateUtil.parseDate(selectedStartDate + " "
				+ selectedStartTime, "yyyy-MM-dd HH:mm");
		Date dEnd = DateUtil.parseDate(selectedEndDate + " " + selectedEndTime,
				"yyyy-MM-dd HH:mm");
		// The millisecond gap is split into whole days, the remaining hours and the remaining
		// minutes, and seconds are dropped. For example, 09:30 to 11:15 on the next day is 25h45m,
		// which gives day=1, hour=1, min=45 and the text "1天1小时45分".
		long duration = dEnd.getTime() - dStart.getTime();
		long day = duration / (24 * 60 * 60 * 1000);
		long hour = (duration / (60 * 60 * 1000) - day * 24);
		long min = ((duration / (60 * 1000)) - day * 24 * 60 - hour * 60);

		StringBuffer sbResult = new StringBuffer();
		// Zero parts are left out, so exactly two hours shows "2小时", and equal start and end times
		// give an empty text.
		if (day != 0) {
			sbResult.append(day).append("天");
		}
		if (hour != 0) {
			sbResult.append(hour).append("小时");
		}
		if (min != 0) {
			sbResult.append(min).append("分");
		}
		tvDuration.setText(sbResult.toString());
	}

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_create_order);

		ivCarImg = (ImageView) findViewById(R.id.ivCarImg);
		tvBrand = (TextView) findViewById(R.id.tv_Brand);
		tvLimitDay = (TextView) findViewById(R.id.tv_Limit_Day);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvGearBox = (TextView) findViewById(R.id.tv_Gear_Box);
		tvHourPrice = (TextView) findViewById(R.id.tv_Hour_Price);
		tvMilePrice = (TextView) findViewById(R.id.tv_Mile_Price);
		tvAddress = (TextView) findViewById(R.id.tv_Address);
		View view = findViewById(R.id.intervalBar);
		// The interval bar in this shared layout is hidden on this screen.
		view.setVisibility(View.GONE);
		tvGetCarTime = (TextView) findViewById(R.id.tv_Get_Car_Time);// 取车时间
		tvGiveCarBackTime = (TextView) findViewById(R.id.tv_Give_Car_Back_Time);// 还车时间
		tvDuration = (TextView) findViewById(R.id.tv_Duration_);// 用车时长

		btnSelectMedal = (Button) findViewById(R.id.btnSelectMedal);// 选择奖章按钮
		tvDeposit = (TextView) findViewById(R.id.tv_Deposit);// 保证金信息

		btnSubmit = (Button) findViewById(R.id.btn_create_oreder_Submit);
		tv_xz = (TextView) findViewById(R.id.tv_xz);// 显示奖章在第五行
	}

	@Override
	protected void regListener() {
		// Only the submit button listens from the start; the medal button and the deposit text get
		// listeners in their response handlers, so taps before the data arrives do nothing.
		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		// Reset here so every fresh layout starts with no medal in use.
		isUseMedal = false; // 默认不选择奖章，即不使用奖章。
		setTitle("创建订单");// Title

		JSONObject cont = jsonCar; // JSON对象,存了车的各种信息
		String brand = JsonUtil.tryToString(cont, "brand"); // 车的品牌
		String city = JsonUtil.tryToString(cont, "city"); // 车的城市
		String gearbox = JsonUtil.tryToString(cont, "gearbox"); // 变速箱类型
		String carImg = JsonUtil.tryToString(cont, "car_img"); // 车的图片url
		String carId = JsonUtil.tryToString(cont, "car_id"); // 车的编码

		// Holds the three price fields; the per-kilometre and per-hour texts are both built from
		// it.
		JSONObject price = cont.optJSONObject("price"); // 车的用车价格JSON

		String milePrice = JsonUtil.tryToString(price, "mile_price"); // 公里单价
		String timePriceMax = JsonUtil.tryToString(price, "max_hour_price"); // 时长最高单价
		String timePriceMin = JsonUtil.tryToString(price, "hour_price"); // 时长最低单价
		String model = JsonUtil.tryToString(cont, "model"); // 车的型号
		String carName = JsonUtil.tryToString(cont, "name"); // 车的名称
		String number = JsonUtil.tryToString(cont, "number"); // 车牌号

		JSONArray orderTimeArr = cont.optJSONArray("order_time"); // 订单时间

		String limit_day_string = "今日不限行"; // 尾数限行
		JSONArray limit_day = cont.optJSONArray("limit_day_new");
		// Only the first entry of limit_day_new is checked. The plate is restricted today if it
		// ends with any listed number, for example a plate ending in "7" against ["2","7"].
		if (null != limit_day && limit_day.length() > 0) {
			JSONObject joLimit = limit_day.optJSONObject(0);
			JSONArray limitNumbers = joLimit.optJSONArray("number");
			for (int i = 0; i < limitNumbers.length(); i++) {
				String limitNumber = limitNumbers.optString(i);
				if (number.endsWith(limitNumber)) {
					limit_day_string = "今日限行";
					break;
				}
			}
		}
		String station = JsonUtil.tryToString(cont, "station"); // 门店的名称
		String sid = JsonUtil.tryToString(cont, "sid"); // 门店ID
		String status = JsonUtil.tryToString(cont, "status"); // 车的状态
		String location = JsonUtil.tryToString(cont, "location");//门店的地址

		JSONObject position = cont.optJSONObject("position"); // 位置
		double distance = UIUtil.getDistance(mAppContext, position);// 距离
		tvDistance.setText(UIUtil.formatDistance(distance)); // 格式化后的距离

		UIUtil.getCarImage(this, ivCarImg, carImg); // 显示汽车图片
		tvBrand.setText(brand + "  " + carName); // 显示车的品牌和名称
		tvLimitDay.setText(limit_day_string); // 尾数限行
		tvGearBox.setText(gearbox); // 变速箱
		tvMilePrice.setText(Html.fromHtml("<font color=\"red\">"
				+ UIUtil.formatMoney(milePrice) + "</font>元/公里")); // 用车的公里单价
		
		StringBuffer sb = new StringBuffer();		
		// The strings are compared as text. Equal hour_price and max_hour_price values show one
		// red price; different values show "min~max" per hour.
		if(timePriceMin.equals(timePriceMax)){
			//最高价格和最低价格相等，只显示一个价格
			sb.append("<font color=\"red\">"
					+ UIUtil.formatMoney(timePriceMin) + "</font>");
		}else{
			sb.append("<font color=\"red\">"
					+ UIUtil.formatMoney(timePriceMin) + "</font>")
				.append("~")
				.append("<font color=\"red\">"
					+ UIUtil.formatMoney(timePriceMax) + "</font>");
		}
		sb.append("元/小时");
		
		tvHourPrice.setText(Html.fromHtml(sb.toString())); // 用车的时间单价
		// Without a location the address line shows only the station name.
		if(TextUtils.isEmpty(location)) {
			tvAddress.setText(station); // 用车的门店地址
		} else {
			tvAddress.setText(station + " " + location); // 用车的门店地址
		}
		
		tvGetCarTime.setText(selectedStartDate + "  " + selectedStartTime); // 取车时间
		tvGiveCarBackTime.setText(selectedEndDate + "  " + selectedEndTime); // 还车时间
		doCalcDuration(); // 用车时长

		// The server requests start only after every local field is drawn, so their handlers can
		// overwrite the texts set above.
		requestServerToInit();
	}

	private void requestServerToInit() {
		adapter.showdialog();
		// Both calls only send their requests and return; the medal list and the deposit quote
		// come back later in separate callbacks.
		doGetMedal();
		doCalcDeposit();
		adapter.dismissDialog();
	}

	// 计算保证金等
	private void doCalcDeposit() {

		// This progress dialog is closed in both the success and the failure callback below.
		DialogUtils.showProgressDialog(this);

		String url = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "calculateDeposit");
		params.add("car_id", cid);
		// The same window and car as the order itself, so the quote matches what createOrder will
		// be asked for.
		params.add("start_time", selectedStartDate + " " + selectedStartTime);
		params.add("end_time", selectedEndDate + " " + selectedEndTime);
		params.add("old_order_id", "");

		client.get(url, params, new AppHttpResponseHandler(adapter,
				new HttpResponseCallBack() {

					@Override
					public boolean handleSuccess(int statusCode,
							Header[] headers, JSONObject jsonObject,
							int flagRequest) {
						DialogUtils.dismisDialog();

						int errno = jsonObject.optInt("errno");
						String errstr = JsonUtil.tryToString(jsonObject,
								"errstr");
						// On OK, the total deposit is shown and the text becomes tappable for
						// details. Any other errno shows the server's errstr and closes the
						// screen, so no order can be placed without a quote.
						if (ResultObj.OK == errno) {
							jsonDeposit = jsonObject.optJSONObject("content");
							if (null != jsonDeposit) {
								String total_deposit = JsonUtil.tryToString(
										jsonDeposit, "total_deposit");
								tvDeposit.setText("订车费用 ￥"
										+ UIUtil.formatMoney(total_deposit)
										+ " 元");// 保证金信息
								tvDeposit.setOnClickListener(ActivityCreateOrder.this);
							}
						} else {
							UIUtil.showMsg(ActivityCreateOrder.this, errstr);
							finish();
						}

						return false;
					}

					@Override
					public boolean handleFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable, int flagRequest) {
						DialogUtils.dismisDialog();
						return true;
					}
				}));
	}

	@Override
	public void onClick(View v) {
		// Each case belongs to a view that only gets this listener once its data is loaded.
		switch (v.getId()) {
		case R.id.btnSelectMedal: // 查看我的大奖
			doSelectMedal();
			break;

		case R.id.btn_create_oreder_Submit: // 完成订单
			doSubmit();
			break;

		case R.id.tv_Deposit: // 保证金明细
			doGetDepositDetail();
			break;

		default:
			break;
		}
	}

	// 显示保证金明细
	private void doGetDepositDetail() {
		Bundle bundle = new Bundle();
		// The deposit object travels as a JSON string under "json"; ActivityDepositDetail parses
		// it back.
		bundle.putString("json", jsonDeposit.toString());
		UIUtil.redirect(this, ActivityDepositDetail.class, bundle);
	}

	private void doSelectMedal() {
		// 可用奖章的标题
        final CharSequence[] items = medalTitleList.toArray(new String[medalTitleList.size()]);

		// 以下是对话框的设置
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择奖章")
				.setAdapter(medalsAdapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.v("yidianzc","which:"+which);
						Toast.makeText(ActivityCreateOrder.this,
								"选择了" + String.valueOf(items[which]),
								Toast.LENGTH_SHORT).show();
						// doSubmit later reads ids at this index to get the medal id.
						selectedMedalIndex = which;
						btnSelectMedal.setText(items[which]);

						// 第五行
						tv_xz.setText(Html.fromHtml("您选择了: <font color='#3EB0E6'>"
								+ String.valueOf(items[which]) + "</font>"));

						isUseMedal = true; // 选择过奖章，即是使用奖章
					}
				})
				.setNeutralButton("不选任何奖章",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Choosing no medal resets the index and the flag, so doSubmit
								// sends an empty medal_id.
								selectedMedalIndex = -1;
								btnSelectMedal.setText("您没有选任何奖章");
								tv_xz.setText("您没有选任何奖章");// 第五行
								isUseMedal = false; // 不使用奖章
							}
						}).setCancelable(true);

		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * No inline callback is given here; this class's handleSuccess override reads the medal list
	 * from the reply's content.
	 */
	private void doGetMedal() {
		RequestParams params = new RequestParams();
		params.add("item", "getMedalList");
		client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {
		Log.i("yidianzc", jsonObject.toString());
		medalArray = jsonObject.optJSONArray("content");
		// With no medals, the button only shows a notice and gets no listener, so medalTitleList
		// stays null and the dialog cannot open.
		if (medalArray == null || medalArray.length() <= 0) {
			btnSelectMedal.setText("您目前没有奖章");
			return false;
		}
		medalsAdapter = new MedalsAdapter(medalArray, this, true);
		medalTitleList = new ArrayList<String>();
		for (int i = 0; i < medalArray.length(); i++) {
			JSONObject medal = medalArray.optJSONObject(i);

			int status = medal.optInt("status");
			// Only medals with status 1 are offered; the title and the id are added together so
			// their indexes stay aligned.
			if (status == 1) {
				medalTitleList.add(JsonUtil.tryToString(medal, "name"));
				//保存可用的奖章的id
				ids.add(JsonUtil.tryToString(medal,"id"));
			}

		}
		btnSelectMedal.setOnClickListener(this);
		return false;
	}

	private void doSubmit() {
		adapter.showdialog();
		// The empty string stands for "no medal", matching the request comment below.
		String medalID = "";
		if(isUseMedal){
			medalID = ids.get(selectedMedalIndex);
		}
		Log.i("yidianzc","奖章："+medalID);

		RequestParams params = new RequestParams();
		params.add("item", "createOrder");
		params.add("car_id", cid); // 车的id，
		params.add("start_time", selectedStartDate + " " + selectedStartTime); // 起始时间
		params.add("end_time", selectedEndDate + " " + selectedEndTime); // 结束时间
		params.add("medal_id", medalID); // 所使用奖章的id，如果没有选奖章，则为空字符串
		params.add("old_order_id", ""); // 旧订单的id
		// On OK with content, that content goes to the result screen as "json" and this screen
		// closes. On an error, errstr is shown and the screen stays open, so the user can submit
		// again.
		client.get(urlMemberApi, params, new AppHttpResponseHandler(adapter,
				new HttpResponseCallBack() {

					@Override
					public boolean handleSuccess(int statusCode,Header[] headers,JSONObject jsonObject,int flagRequest) {

						int errno = jsonObject.optInt("errno");
						String errstr = JsonUtil.tryToString(jsonObject,"errstr");

						if (ResultObj.OK == errno) {
							JSONObject cont = jsonObject.optJSONObject("content");
							if (null != cont) {
								Bundle bundle = new Bundle();
								bundle.putString("json", cont.toString());
								UIUtil.redirect(ActivityCreateOrder.this,
										ActivityCreateOrderResult.class, bundle);
								finish();
							}
						} else {
							UIUtil.showMsg(ActivityCreateOrder.this, errstr);
						}

						return true;
					}

					@Override
					public boolean handleFailure(int statusCode, Header[] headers, String responseString,Throwable throwable,int flagRequest) {
						// The message combines the HTTP status, the response body and the
						// exception text.
						UIUtil.showMsg(ActivityCreateOrder.this, "订单创建失败，请稍候再试。错误信息为:" + statusCode + " " + responseString + " " + throwable.getMessage());
						return true;
					}
				}));
	}
}
