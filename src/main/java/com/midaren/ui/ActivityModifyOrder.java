/*
 * Lets the user push back the end time of an existing order passed in as the JSON string extra
 * "json". initParas parses it and keeps the original start and end times, which initUI shows in
 * red. The date picker and the time picker each fill one half of the new end time, and each pick
 * refreshes the duration label. On submit, the new end must be more than ten minutes past the old
 * end. A GET request is then sent with the old order id, and the reply either redirects to the
 * result screen with the returned content or shows the server's error text.
 */
package com.midaren.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityModifyOrder extends BaseActivity {
	
	
	/**
	 * Order handed in by the caller; doSubmit reads park_id and order_id from it.
	 */
	private JSONObject json;
	private TextView tvGetCarTime;
	private TextView tvGiveCarBackTime;
	private Button btnSelectEndDate;
	private Button btnSelectEndTime;
	private TextView tvDuration;
	private Button btnSubmit;
	
	private Calendar calendarToday;
	/**
	 * Both order times must match the yyyy-MM-dd HH:mm pattern that checkTime and doCalcDuration
	 * parse them with.
	 */
	private String orderStartTime = "";
	private String orderEndTime = "";
	/**
	 * Filled by the pickers as yyyy-MM-dd and HH:mm. Both stay empty until the user picks, so the
	 * combined string cannot be parsed before both are set.
	 */
	private String selectedEndDate = "";
	private String selectedEndTime = "";
	
	@Override
	protected void initParas() {
		try {
			String str = getIntent().getStringExtra("json");
			this.json = new JSONObject(str);
			
			this.orderStartTime = JsonUtil.tryToString(this.json, "order_start_time");
			this.orderEndTime = JsonUtil.tryToString(this.json, "order_end_time");
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		// The pickers open at the current date and time, not at the old end time.
		this.calendarToday = Calendar.getInstance();
		
	}

	@Override
	protected void initWidgets() {
		this.setContentView(R.layout.activity_modify_order);
		
		this.tvGetCarTime = (TextView)findViewById(R.id.tvGetCarTime_modify);
		this.tvGiveCarBackTime = (TextView)findViewById(R.id.tvGiveCarBackTime_modfy);
		this.btnSelectEndDate = (Button)findViewById(R.id.btnSelectEndDate_modify);
		this.btnSelectEndTime = (Button)findViewById(R.id.btnSelectEndTime_modify);
		this.tvDuration = (TextView)findViewById(R.id.tvDuration_);
		this.btnSubmit = (Button)findViewById(R.id.btn_modify_Submit);
	}

	@Override
	protected void regListener() {
		this.btnSelectEndDate.setOnClickListener(this);
		this.btnSelectEndTime.setOnClickListener(this);
		this.btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		this.setTitle("延长订单");
		this.tvGetCarTime.setText(this.orderStartTime);
		this.tvGetCarTime.setTextColor(Color.RED);
		this.tvGiveCarBackTime.setText(this.orderEndTime);
		this.tvGiveCarBackTime.setTextColor(Color.RED);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on every stop means the screen is not kept once another activity covers it or
		// the app goes to the background.
		this.finish();
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnSelectEndDate_modify:
				doSelectEndDate();
				break;
			case R.id.btnSelectEndTime_modify:
				doSelectEndTime();
				break;
			case R.id.btn_modify_Submit:
				// checkTime also returns false when either picker has not been used, so that case
				// shows the same message.
				if(checkTime()){
					doSubmit();
				} else {
					UIUtil.showMsg(mAppContext, "延长订单的结束时间必须在原结束时间10分钟之后");
				}
				
				break;
		
		}
	}
	
	private boolean checkTime(){
		boolean result = false;
		
		String selectEnd = this.selectedEndDate + " " + this.selectedEndTime;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long endTime;
		try {
			endTime = formatter.parse(selectEnd).getTime();
			long oldeEndTime = formatter.parse(orderEndTime).getTime();
			// The test is strictly greater: an end exactly 10 minutes (600000 ms) after the old
			// end is rejected, while 11 minutes passes.
			if(endTime - oldeEndTime > 10*60*1000)
				result = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		
		return result;
		
	}
	
	private void doSelectEndDate(){
		Dialog dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker dp,int year,int month,int dayOfMonth){
				// DatePicker months are zero-based, so month 2 becomes "03". Month and day are
				// zero-padded to two digits, for example day 5 gives "05", to match the date part
				// of the parse pattern.
				selectedEndDate = year+"-"
									  +(month+1 < 10 ? ("0"+(month+1)) : (month+1)) + "-" 
			                          +(dayOfMonth < 10 ? ("0"+dayOfMonth) : (dayOfMonth));
				btnSelectEndDate.setText(selectedEndDate);
				doCalcDuration();
			}
		},this.calendarToday.get(Calendar.YEAR),this.calendarToday.get(Calendar.MONTH),this.calendarToday.get(Calendar.DATE));
		dialog.show();
	}
	
	private void doSelectEndTime(){
		Dialog dialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener(){
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Hour and minute are zero-padded, so 9 and 5 give "09:05".
				if(hourOfDay < 10)
					selectedEndTime = "0" + hourOfDay +":";
				else
					selectedEndTime = hourOfDay +":";
				if(minute < 10){
					selectedEndTime += "0"+minute;
				} else {
					selectedEndTime += minute;
				}	
				btnSelectEndTime.setText(selectedEndTime);
				doCalcDuration();
			}
		},this.calendarToday.get(Calendar.HOUR_OF_DAY),this.calendarToday.get(Calendar.MINUTE),true);
		dialog.show();
	}
	
	/**
	 * Shows the span from the original start to the chosen end, not just the extension beyond the
	 * old end.
	 */
	private void doCalcDuration(){
		String selectEnd;
		try {
			selectEnd = this.selectedEndDate + " " + this.selectedEndTime;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long endTime = formatter.parse(selectEnd).getTime();
			long startTime = formatter.parse(orderStartTime).getTime();
			
			// Milliseconds become whole minutes, truncated by long division.
			long duration = (endTime-startTime)/1000/60;
			
			//1小时18分钟
			StringBuffer buffer = new StringBuffer();
			// Example: 78 minutes gives 78/60 = 1 hour and 78%60 = 18 minutes, shown as "1小时18分钟".
			// Values below 60 show minutes only.
			if(duration >= 60){
				buffer.append(duration/60).append("小时");
				long other = duration%60;
				buffer.append(other).append("分钟");
			} else {
				buffer.append(duration).append("分钟");
			}
			String str = buffer.toString();
			Log.i("yidianzc",str);
			this.tvDuration.setText(str);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
	
	private void doSubmit(){
		// The same adapter that shows this progress dialog is handed to AppHttpResponseHandler
		// below.
		this.adapter.showdialog();
	
		RequestParams params = new RequestParams();
		// The request uses the createOrder item with old_order_id added. car_id is taken from the
		// order's park_id field, and medal_id is sent empty.
		params.add("item", "createOrder");
		params.add("car_id", JsonUtil.tryToString(json,"park_id"));
		params.add("start_time", orderStartTime);
		// The end time is built the same way as in checkTime, so the value sent is the one that
		// passed the ten-minute test.
		params.add("end_time", this.selectedEndDate + " "+this.selectedEndTime);
		params.add("medal_id", "");
		params.add("old_order_id", JsonUtil.tryToString(json, "order_id"));
		client.get(this.urlMemberApi, params, new AppHttpResponseHandler(this.adapter,new HttpResponseCallBack(){

			@Override
			public boolean handleSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject, int flagRequest) {
				
				int errno = jsonObject.optInt("errno");
				String errstr = JsonUtil.tryToString(jsonObject, "errstr");

				// If the reply succeeds but has no content object, nothing further happens and the
				// user stays on this screen.
				if(errno==ResultObj.OK){
					JSONObject cont = jsonObject.optJSONObject("content");
					if(cont!=null){
						Bundle bundle = new Bundle();
						bundle.putString("json", cont.toString());
						bundle.putString("title", "订单修改成功");
						UIUtil.redirect(ActivityModifyOrder.this,
								ActivityCreateOrderResult.class,
								bundle);
					}
				}else{
					UIUtil.showMsg(ActivityModifyOrder.this, errstr);
				}
				return true;
			}

			@Override
			public boolean handleFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable, int flagRequest) {
				UIUtil.showMsg(ActivityModifyOrder.this, "订单创建失败，请稍候再试。错误信息为:"+ statusCode+" "+responseString+" "+throwable.getMessage());
				return true;
			}
			
		}));	
		
	}
}
