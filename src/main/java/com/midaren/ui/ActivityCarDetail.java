/*
 * Shows one car's details from a JSON string passed in the launching intent, and lets the user
 * pick a pick-up and return date and time before ordering. Setup reads the intent extras, binds
 * the widgets and registers click handlers. initUI then sets the range to run from now to one hour
 * later and turns the car JSON into labels, price text, status badges and three per-day
 * IntervalBars of booked times. The four selected* strings are the shared state: pickers and clear
 * buttons write them, doCalcDuration shows their span, and doSubmit checks it. If the check
 * passes, doSubmit asks the server for a deposit and, on success, passes the strings on to
 * ActivityCreateOrder.
 */
package com.midaren.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.DateUtil;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.midaren.ui.view.Interval;
import com.midaren.widget.IntervalBar;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCarDetail extends BaseActivity {
	private static final int FlagRequestCarInfo = 1;
	
	private ImageView ivCarImg;
	private TextView tvBrand, tvLimitDay, tvDistance, tvGearBox, tvHourPrice, tvMilePrice, tvAddress;
	private TextView tvToday, tvTomorrow, tvTheDayAfterTomorrow;
	
	private IntervalBar bar1, bar2, bar3;
	private Button btnSelectStartDate, btnSelectStartTime, btnSelectEndDate, btnSelectEndTime;
	private ImageButton btnClearTimeForGetCar, btnClearTimeForGiveCarBack;
	private TextView tvDuration;
	private Button btnSubmit_car;
	/**
	 * Fixed when initParas runs, so the day labels and every picker's starting value stay anchored
	 * to that moment, even if the screen stays open past midnight.
	 */
	private Calendar calendarToday, calendarTomorrow, calendarTheDayAfterTomorrow;
	/**
	 * Dates are held as yyyy-MM-dd and times as hour:minute without zero padding, so 9:05 is
	 * stored as "9:5". An empty string means the field was cleared, which makes doCalcDuration
	 * show its error text.
	 */
	private String selectedStartDate = "", selectedStartTime = "", selectedEndDate = "", selectedEndTime = "";
	/**
	 * Both come from intent extras. carId is only assigned here, while cid (the park_id extra) is
	 * what doCalcDeposit and submit send on.
	 */
	private String carId = "", cid = "";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private AppHttpResponseHandler responseHandler;
	/**
	 * Raw JSON text from the carinfo extra; it is kept unparsed so submit can forward it as is,
	 * while carinfo holds the parsed object.
	 */
	private String car_info;
	private JSONObject carinfo;
	/**
	 * Set in handleGetCarInfo, true only when both the hourly and the per-kilometre price format
	 * to "0".
	 */
	private boolean isRiZuChe;
	@Override
	protected void initParas() {

		// A missing park_id asks the activity to finish, but finish() only schedules the close;
		// the calendars below are still created in this call.
		Intent intent = getIntent();
		carId = intent.getStringExtra("car_id");
		cid = intent.getStringExtra("park_id");
		car_info = intent.getStringExtra("carinfo");
		if (TextUtils.isEmpty(cid)) {
			UIUtil.showMsg(this, "没有车辆停车位信息");
			finish();
		}
		calendarToday = Calendar.getInstance();
		// Tomorrow and the day after are today's clock time shifted by one and two calendar days,
		// so they line up with bar2 and bar3 and with the second and third day entries in the
		// server arrays.
		calendarTomorrow = Calendar.getInstance();
		calendarTomorrow.add(Calendar.DATE, 1);
		calendarTheDayAfterTomorrow = Calendar.getInstance();
		calendarTheDayAfterTomorrow.add(Calendar.DATE, 2);
	}

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_car_detail);
		//车辆详情
		ivCarImg = (ImageView) findViewById(R.id.ivCarImg);
		tvBrand = (TextView) findViewById(R.id.tv_Brand);
		tvLimitDay = (TextView) findViewById(R.id.tv_Limit_Day);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvGearBox = (TextView) findViewById(R.id.tv_Gear_Box);
		tvHourPrice = (TextView) findViewById(R.id.tv_Hour_Price);
		tvMilePrice = (TextView) findViewById(R.id.tv_Mile_Price);
		tvAddress = (TextView) findViewById(R.id.tv_Address);
		//时间区间
		IntervalBar  intervalBar = (IntervalBar) findViewById(R.id.intervalBar);
		// The single bar from the layout is hidden; the three per-day bars below are the ones
		// filled with bookings.
		intervalBar.setVisibility(View.GONE);
		tvToday = (TextView) findViewById(R.id.tvToday);
		tvTomorrow = (TextView) findViewById(R.id.tvTomorrow);
		tvTheDayAfterTomorrow = (TextView) findViewById(R.id.tvTheDayAfterTomorrow);
		bar1 = (IntervalBar) findViewById(R.id.bar1);
		bar2 = (IntervalBar) findViewById(R.id.bar2);
		bar3 = (IntervalBar) findViewById(R.id.bar3);
		//时长选择
		btnSelectStartDate = (Button) findViewById(R.id.btnSelectStartDate_);
		btnSelectStartTime = (Button) findViewById(R.id.btnSelectStartTime);
		btnClearTimeForGetCar = (ImageButton) findViewById(R.id.btnClearTimeForGetCar);
		btnSelectEndDate = (Button) findViewById(R.id.btnSelectEndDate);
		btnSelectEndTime = (Button) findViewById(R.id.btnSelectEndTime);
		btnClearTimeForGiveCarBack = (ImageButton) findViewById(R.id.btnClearTimeForGiveCarBack);
		
		tvDuration = (TextView) findViewById(R.id.tv_Duration);
		btnSubmit_car = (Button) findViewById(R.id.btnSubmit_car);
	}
	
	@Override
	protected void regListener() {
		// Every button routes to this activity's onClick, which picks the action by view id.
		btnSelectStartDate.setOnClickListener(this);
		btnSelectStartTime.setOnClickListener(this);
		btnClearTimeForGetCar.setOnClickListener(this);
		btnSelectEndDate.setOnClickListener(this);
		btnSelectEndTime.setOnClickListener(this);
		btnClearTimeForGiveCarBack.setOnClickListener(this);
		btnSubmit_car.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		setTitle("车辆详情");
		// Today's midnight timestamp is formatted back to yyyy-MM-dd to get the default start
		// date; the start time is the current hour and minute.
		long timestamp = DateUtil.getTimeStampFromYearMonthDay(calendarToday.get(Calendar.YEAR), calendarToday.get(Calendar.MONTH), calendarToday.get(Calendar.DATE));
		selectedStartDate = DateUtil.getTimeStamp(timestamp, "yyyy-MM-dd");
		btnSelectStartDate.setText(selectedStartDate);
		selectedStartTime = calendarToday.get(Calendar.HOUR_OF_DAY) + ":" + calendarToday.get(Calendar.MINUTE);
		btnSelectStartTime.setText(selectedStartTime);
		
		//设置为取车后1小时
		int endhour = calendarToday.get(Calendar.HOUR_OF_DAY);
		// The end defaults to one hour after the start. At 23:xx the hour wraps through % 24 to 0,
		// and the end date is built from the next day. For example, a start at 23:05 gives an end
		// time of "0:5" on the following date.
		if(endhour == 23){
			timestamp = DateUtil.getTimeStampFromYearMonthDay(calendarToday.get(Calendar.YEAR), calendarToday.get(Calendar.MONTH), calendarToday.get(Calendar.DATE)+1);
		}
		endhour++;
		selectedEndTime = endhour % 24 + ":" + calendarToday.get(Calendar.MINUTE);
		selectedEndDate = DateUtil.getTimeStamp(timestamp, "yyyy-MM-dd");

		btnSelectEndDate.setText(selectedEndDate);
		btnSelectEndTime.setText(selectedEndTime);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the week-name array from
		// 0.
		tvToday.setText("今天(" + DateUtil.getTimeStamp(calendarToday.getTimeInMillis(), "yyyy-MM-dd") + DateUtil.WEEK_OF_DAY_NAMES[calendarToday.get(Calendar.DAY_OF_WEEK)-1] + ")");
		tvTomorrow.setText("明天(" + DateUtil.getTimeStamp(calendarTomorrow.getTimeInMillis(), "yyyy-MM-dd") + DateUtil.WEEK_OF_DAY_NAMES[calendarTomorrow.get(Calendar.DAY_OF_WEEK)-1] + ")");
		tvTheDayAfterTomorrow.setText("后天(" + DateUtil.getTimeStamp(calendarTheDayAfterTomorrow.getTimeInMillis(), "yyyy-MM-dd") + DateUtil.WEEK_OF_DAY_NAMES[calendarTheDayAfterTomorrow.get(Calendar.DAY_OF_WEEK)-1] + ")");
		
		// 获取车辆信息
		handleGetCarInfo();
		
		doCalcDuration();
	}
	
	
	/**
	 * Requests restriction days for a city code, with the response going to the shared default
	 * handler from the base class rather than a dedicated callback.
	 */
	private void doGetLimitDay(String cityCode) {
		String path = Consts.getBaseURL(this)+"/client/http/public.php";
		RequestParams params = new RequestParams();
		params.add("item", "getLimitDay");
		params.add("city_id", cityCode);
		client.get(path, params, defaultAppHttpResponseHandler);
	}
	
	/**
	 * Turns a list of [start, end] pairs into "start~end " segments, each followed by a space. For
	 * example, [["7:00","9:00"],["17:00","19:00"]] gives "7:00~9:00 17:00~19:00 ". An empty list
	 * gives "不限行".
	 */
	private String formatLimitTimeString(JSONArray limitTime) {
		StringBuffer sb = new StringBuffer();
		if (limitTime.length() > 0) {
			for (int i = 0; i < limitTime.length(); i++) {
				JSONArray limitPeriod = limitTime.optJSONArray(i);
				String startTime = limitPeriod.optString(0);
				String endTime = limitPeriod.optString(1);
				sb.append(startTime).append("~").append(endTime).append(" ");
			}
		} else {
			sb.append("不限行");
		}
		return sb.toString();
	}
	
	
	private void doGetCarInfo() {
	}
	
	
	
	@Override
	public boolean handleSuccess(int statusCode, Header[] headers, JSONObject jsonObject, int flagRequest) {
		return true;
	}
	

	
	/**
	 * Expects content to hold one entry per day, starting with today. Each entry's tail numbers
	 * and time ranges are appended on a new line to that day's label. Entries after the third are
	 * ignored.
	 */
	private void handleGetLimitDay(JSONObject jsonObject) {
		Log.v("yidianzc", "限行时间结果：" + jsonObject.toString());
		JSONArray content = jsonObject.optJSONArray("content");
		if (content != null && content.length()>0) {
			for (int i = 0; i < content.length(); i++) {
				JSONObject joLimit = content.optJSONObject(i);
				JSONArray limitNumbers = joLimit.optJSONArray("number");
				JSONArray limitTime = joLimit.optJSONArray("time");
				StringBuffer sb = new StringBuffer();
				sb.append("\n限行尾号:").append(limitNumbers.toString()).append(" 限行时间:").append(formatLimitTimeString(limitTime));
				switch (i) {
				case 0:
					tvToday.append(sb.toString());
					break;
				case 1:
					tvTomorrow.append(sb.toString());
					break;
				case 2:
					tvTheDayAfterTomorrow.append(sb.toString());
					break;
				default:
					break;
				}
			}
		}
	}

	private void handleGetCarInfo()  {
		JSONObject carInfo = null;

		try {
			// A parse failure leaves carInfo null, which leads to the message and finish below.
			carInfo = new JSONObject(car_info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (carInfo == null) {
			UIUtil.showMsg(this, "数据异常，获取不到车辆信息");
			finish();
		} else {
			carinfo = carInfo;
			// The same drawable covers loading, empty URI and failure. Images are cached in memory
			// and on disk and drawn with a corner radius of 20.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
			.showImageForEmptyUri(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
			.showImageOnFail(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(20))
			.build();
			imageLoader = ImageLoader.getInstance();
			// 处理车辆信息
				Log.i("yidianzc", " car info : "+carInfo.toString());
				String brand = JsonUtil.tryToString(carInfo, "brand");
				String city = JsonUtil.tryToString(carInfo, "city");
				String gearbox = JsonUtil.tryToString(carInfo, "gearbox");
				String carImg = JsonUtil.tryToString(carInfo, "car_img");
				String carId = JsonUtil.tryToString(carInfo, "car_id");
				JSONObject price = carInfo.optJSONObject("price");				
				String milePrice = JsonUtil.tryToString(price, "mile_price");
				String timePriceMax = JsonUtil.tryToString(price, "max_hour_price");
				String timePriceMin = JsonUtil.tryToString(price, "hour_price");
				// Compares the formatted strings, so the flag depends on UIUtil.formatMoney
				// turning a zero price into exactly "0".
				isRiZuChe = UIUtil.formatMoney(timePriceMin).equals("0") && UIUtil.formatMoney(milePrice).equals("0");
				
				String model = JsonUtil.tryToString(carInfo, "model");
				String carName = JsonUtil.tryToString(carInfo, "name");
				String number = JsonUtil.tryToString(carInfo, "number");				
				JSONArray orderTimeArray = carInfo.optJSONArray("orderTime");
				
				String limitDay = "今日不限行";
				// 根据车牌尾号判断今日是否限行
				JSONArray limit_day = PublicProvider.limit_day;
				if (limit_day != null && limit_day.length()>0 ) {
					JSONObject joLimit = limit_day.optJSONObject(0);
					JSONArray limitNumbers = joLimit.optJSONArray("number");
					for (int i1 = 0; i1 < limitNumbers.length(); i1++) {
						String limitNumber = limitNumbers.optString(i1);
						if (number.endsWith(limitNumber)) {
							limitDay = "今日限行";
							break;
						}
					}
				}
				
				String stationName = JsonUtil.tryToString(carInfo, "station");
				String sid = JsonUtil.tryToString(carInfo, "sid");
				int status = carInfo.optInt("status");
				
				String location = JsonUtil.tryToString(carInfo, "location");
				// Distance is worked out by UIUtil from the app context and the car's position
				// object, then formatted for display.
				double distance = UIUtil.getDistance(mAppContext, carInfo.optJSONObject("position"));
				tvDistance.setText(UIUtil.formatDistance(distance));
				
				// The image path is the base URL plus "/cp/" plus the car_img value. The listener
				// fades the image in only the first time that URI loads in the process.
				imageLoader.displayImage(Consts.getBaseURL(this)+"/cp/"+carImg, ivCarImg, options, new AnimateFirstDisplayListener());
				
				tvBrand.setText(brand + "  " + carName);
				tvLimitDay.setText(limitDay);
				tvGearBox.setText(gearbox);
				tvMilePrice.setText(Html.fromHtml("<font color=\"red\">" + UIUtil.formatMoney(milePrice) + "</font>元/公里"));
				StringBuffer sb = new StringBuffer();
				// Equal minimum and maximum hourly prices show one red amount; otherwise they show
				// as a red "min~max" range.
				if (timePriceMin.equals(timePriceMax)) {
					sb.append("<font color=\"red\">" + UIUtil.formatMoney(timePriceMin) + "</font>");
				} else {
					sb.append("<font color=\"red\">" + UIUtil.formatMoney(timePriceMin) + "</font>").append("~").append("<font color=\"red\">" + UIUtil.formatMoney(timePriceMax) + "</font>");
				}
				sb.append("元/小时");
				tvHourPrice.setText(Html.fromHtml(sb.toString()));
				
				
				if (TextUtils.isEmpty(location)) {
					tvAddress.setText(stationName);
				} else {
					tvAddress.setText(stationName + " " + location);
				}
				
				
				
				View tv_tiQianYuYue = findViewById(R.id.tv_tiQianYuYue);
				View tv_jinYong = findViewById(R.id.tv_jinYong);
				int is_preset = carInfo.optInt("is_preset");
				
				// The advance-booking tag follows is_preset, but the status check below runs
				// afterwards and hides it again for status 0. Keep that order so a disabled car
				// never shows the tag.
				if (is_preset == 1) {
					tv_tiQianYuYue.setVisibility(View.VISIBLE);
				} else {
					tv_tiQianYuYue.setVisibility(View.GONE);
				}
				// Each bar gets the same car status before its intervals are added.
				bar1.setStatus(status);
				bar3.setStatus(status);
				bar2.setStatus(status);
				if (status == 0) {
					tv_jinYong.setVisibility(View.VISIBLE);
					tv_tiQianYuYue.setVisibility(View.GONE);
				} else {
					tv_jinYong.setVisibility(View.GONE);
				}
				// orderTime is one array per day, today first. Each booking's start_time and
				// end_time go through DateUtil into an Interval on bar1, bar2 or bar3 by day
				// index, and days after the third are dropped.
				if (orderTimeArray != null && orderTimeArray.length() > 0) {
					for (int j = 0; j < orderTimeArray.length(); j++) {
						JSONArray dayOrderArray = orderTimeArray.optJSONArray(j);
						for (int k = 0; k < dayOrderArray.length(); k++) {
							JSONObject dayOrder = dayOrderArray.optJSONObject(k);
							String startTime = JsonUtil.tryToString(dayOrder, "start_time");
							String endTime = JsonUtil.tryToString(dayOrder, "end_time");
							Interval interval = new Interval(DateUtil.convertMinutesFromHourAndMinute(startTime), DateUtil.convertMinutesFromHourAndMinute(endTime));
							Log.i("yidianzc", "j : "+dayOrder.toString());
							switch (j) {
							case 0:
								bar1.addInterval(interval);
								break;
							case 1:
								bar2.addInterval(interval);
								break;
							case 2:
								bar3.addInterval(interval);
								break;
							default:
								break;
							}
						}
					}
				}
		}
		
		
		
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; ids that are not listed fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.btnSelectStartDate_:
			doSelectStartDate();
			break;
		case R.id.btnSelectStartTime:
			doSelectStartTime();
			break;
		case R.id.btnSelectEndDate:
			doSelectEndDate();
			break;
		case R.id.btnSelectEndTime:
			doSelectEndTime();
			break;
		case R.id.btnClearTimeForGetCar:
			doClearTimeForGetCar();
			break;
		case R.id.btnClearTimeForGiveCarBack:
			doClearTimeForGiveCarBack();
			break;
		case R.id.btnSubmit_car:
			doSubmit();
			break;
		default:
			break;
		}
	}
	
	private void doSelectStartDate() {
		// The picker always opens on the fixed today date rather than the currently selected one.
		// Choosing a date stores it as yyyy-MM-dd and recalculates the duration.
		Dialog dialog =new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				long timestamp = DateUtil.getTimeStampFromYearMonthDay(year, monthOfYear, dayOfMonth);
				selectedStartDate = DateUtil.getTimeStamp(timestamp, "yyyy-MM-dd");
				btnSelectStartDate.setText(selectedStartDate);
				doCalcDuration();
			}
		}, calendarToday.get(Calendar.YEAR), calendarToday.get(Calendar.MONTH), calendarToday.get(Calendar.DATE));
		dialog.show();
	}

	private void doSelectStartTime() {
		// Opens in 24-hour mode at the time fixed in initParas. The chosen time is stored unpadded
		// as hour:minute, so 8:03 becomes "8:3".
		Dialog dialog =new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {	
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)  {
				selectedStartTime = hourOfDay + ":" + minute;
				btnSelectStartTime.setText(selectedStartTime);
				doCalcDuration();
			}
		}, calendarToday.get(Calendar.HOUR_OF_DAY), calendarToday.get(Calendar.MINUTE), true);
		dialog.show();
	}

	/**
	 * Empties both start fields and their buttons without recalculating, so the duration label
	 * updates only on the next picker change.
	 */
	private void doClearTimeForGetCar() {
		selectedStartDate = "";
		selectedStartTime = "";
		btnSelectStartDate.setText(selectedStartDate);
		btnSelectStartTime.setText(selectedStartTime);
	}
	
	private void doSelectEndDate() {
		Dialog dialog =new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				long timestamp = DateUtil.getTimeStampFromYearMonthDay(year, monthOfYear, dayOfMonth);
				selectedEndDate = DateUtil.getTimeStamp(timestamp, "yyyy-MM-dd");
				btnSelectEndDate.setText(selectedEndDate);
				doCalcDuration();
			}
		}, calendarToday.get(Calendar.YEAR), calendarToday.get(Calendar.MONTH), calendarToday.get(Calendar.DATE));
		dialog.show();
		
	}

	private void doSelectEndTime() {
		Dialog dialog =new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
				selectedEndTime = hourOfDay + ":" + minute;
				btnSelectEndTime.setText(selectedEndTime);
				doCalcDuration();
			}
		}, calendarToday.get(Calendar.HOUR_OF_DAY), calendarToday.get(Calendar.MINUTE), true);
		dialog.show();
	}
	
	/**
	 * Same as clearing the start, but for the return date and time.
	 */
	private void doClearTimeForGiveCarBack() {
		selectedEndDate = "";
		selectedEndTime = "";
		btnSelectEndDate.setText(selectedEndDate);
		btnSelectEndTime.setText(selectedEndTime);
	}

	private void doSubmit() {
		// Both values are parsed with the same "yyyy-MM-dd HH:mm" pattern that doCalcDuration
		// uses.
		Date start = DateUtil.parseDate(selectedStartDate + " " + selectedStartTime, "yyyy-MM-dd HH:mm");
		Date end = DateUtil.parseDate(selectedEndDate + " " + selectedEndTime, "yyyy-MM-dd HH:mm");
		// Truncating division gives day, hour and min the sign of duration. Example: 95,400,000 ms gives
		// day 1, hour 26 - 24 = 2 and min 1590 - 1440 - 120 = 30. Any end before the start gives a
		// negative duration, an end at the start 0; neither is an order.
		long duration = end.getTime() - start.getTime();
		long day = duration / (24 * 60 * 60 * 1000);
		long hour = (duration / (60 * 60 * 1000) - day * 24);
		long min = ((duration / (60 * 1000) - day * 24 * 60 - hour * 60));
		if(duration <= 0) {
			UIUtil.showMsg(mAppContext, "订单的开始时间不能小于结束时间");
		}else if(System.currentTimeMillis()-start.getTime() > 60*1000){
			UIUtil.showMsg(mAppContext, "订单的开始时间不能小于当前时间");
		}else{
			// The dialog is shown before the deposit request; moving on to the order screen
			// happens only in the request's success callback.
			adapter.showdialog();
			doCalcDeposit();
		}
	}
	
	/**
	 * Every value is put in the Bundle as a CharSequence. The duration is the display text from
	 * tvDuration, not a number, so it reflects the last doCalcDuration result.
	 */
	private void submit() {
		Bundle bundle = new Bundle();
		bundle.putCharSequence("selectedStartDate", selectedStartDate);
		bundle.putCharSequence("selectedStartTime", selectedStartTime);
		bundle.putCharSequence("selectedEndDate", selectedEndDate);
		bundle.putCharSequence("selectedEndTime", selectedEndTime);
		bundle.putCharSequence("car", car_info);
		bundle.putCharSequence("cid", cid);
		bundle.putCharSequence("location", JsonUtil.tryToString(carinfo, "location"));
		bundle.putCharSequence("duration", tvDuration.getText());
		UIUtil.redirect(this, ActivityCreateOrder.class, bundle);
	}

/*
 * 计算押金
 */
	private void doCalcDeposit() {
		
		// Sends a GET to member.php with item=calculateDeposit. The car_id parameter carries cid,
		// and old_order_id is sent empty, so no earlier order is linked.
		String path = Consts.getBaseURL(this)+"/client/http/member.php";
		RequestParams params = new RequestParams();
		//item=calculateDeposit&old_order_id=中断时的订单号&car_id=车辆ID&start_time=开始时间，格式：yyyy-mm-dd HH:MM&end_time=结束时间，格式：yyyy-mm-dd HH:MM
		params.add("item", "calculateDeposit");
		params.add("car_id", cid);
		params.add("start_time", selectedStartDate + " " +selectedStartTime);
		params.add("end_time", selectedEndDate + " " +selectedEndTime);
		params.add("old_order_id", "");
		client.get(path, params,new AppHttpResponseHandler(adapter, new HttpResponseCallBack() {
			
			@Override
			public boolean handleSuccess(int statusCode, Header[] headers,
					JSONObject response, int flagRequest) {
				// Only errno equal to ResultObj.OK leads on to submit; any other code shows the
				// server's errstr and keeps the user on this screen.
				int errno = response.optInt("errno");
				String errstr = JsonUtil.tryToString(response, "errstr");
				if(errno == ResultObj.OK){
					submit();
				}else{
					UIUtil.showMsg(ActivityCarDetail.this, errstr);
				}
				
				return false;
			}
			
			@Override
			public boolean handleFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable, int flagRequest) {
				return true;
			}
		}));
	}
	
	
	private void doCalcDuration() {
		// All four fields must be non-empty; otherwise the label shows "日期选择有问题" instead of a
		// span.
		if (!TextUtils.isEmpty(selectedStartDate) && !TextUtils.isEmpty(selectedStartTime) && !TextUtils.isEmpty(selectedEndDate) && !TextUtils.isEmpty(selectedEndTime)) {
			Date start = DateUtil.parseDate(selectedStartDate + " " +selectedStartTime, "yyyy-MM-dd HH:mm");
			Date end=DateUtil.parseDate(selectedEndDate + " " +selectedEndTime, "yyyy-MM-dd HH:mm");
			long duration = end.getTime() - start.getTime();
			// Same truncating split as in doSubmit, but zero parts are left out. For example, 90
			// minutes gives day 0, hour 1 and min 30, shown as "1小时30分". A duration of -90 minutes
			// gives hour -1 and min -30, shown as "-1小时-30分". A zero duration leaves the coloured
			// span empty.
			long day = duration / (24 * 60 * 60 * 1000);
			long hour = (duration / (60 * 60 * 1000) - day * 24);
			long min = ((duration / (60 * 1000) - day * 24 * 60 - hour * 60));
			StringBuffer sb = new StringBuffer();
			sb.append("时长<font color='#3EB0E6'> ");
			if (day!=0) {
				sb.append(day).append("天");
			}
			if (hour!=0) {
				sb.append(hour).append("小时");
			}
			if (min!=0) {
				sb.append(min).append("分");
			}
			sb.append("</font>");
			tvDuration.setText(Html.fromHtml(sb.toString()));
		} else {
			tvDuration.setText("日期选择有问题");
		}
	}

	
	
	/**
	 * Static, so it holds no reference to the activity, but it can still fade in an image the
	 * first time it loads.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared across every listener and activity instance for the life of the process; it is
		 * synchronized because image loading callbacks may arrive from different threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI already in the list is shown without animation, so returning to a car
				// whose image has already loaded skips the 500 ms fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	

}
