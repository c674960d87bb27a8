/*
 * Lets the user pick a city, start and end dates, start and end times and a hide flag, then hands
 * the choice back to the caller. initParas must run before initUI, because it fills the city
 * arrays and the calendar that initUI reads. In onClick each picker button highlights itself and
 * its underline, then opens a dialog whose callback writes one selected* field. doSubmit packs
 * those fields into an Intent used both as the activity result and as a broadcast, and also saves
 * the city to shared preferences.
 */
package com.midaren.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityFilter extends BaseActivity {
	private Calendar calendar;
	private Button btnSelectCity, btnSelectStartDate, btnSelectStartTime, btnSelectEndDate, btnSelectEndTime;
	private View btnSubmit;
	private CheckBox rbIsHider;

	/**
	 * Names and codes are parallel arrays: the code for citys[i] is cityCodes[i], which
	 * doSelectCity and doSubmit both rely on.
	 */
	private String[] citys;
	String[] cityCodes;
	/**
	 * Kept as text ready to send: dates as yyyy-MM-dd and times as the strings shown on the
	 * buttons.
	 */
	private String selectedCity = "", selectedStartDate = "", selectedStartTime = "", selectedEndDate = "", selectedEndTime = "";

	private TextView tv_city;
	private TextView tv_sdate;
	private TextView tv_stime;
	private TextView tv_edate;
	private TextView tv_etime;

	/**
	 * Underlines 1 to 5 sit under the city, start date, start time, end date and end time rows;
	 * onClick paints the active one blue and the rest gray.
	 */
	private View vDownLine1;
	private View vDownLine2;
	private View vDownLine3;
	private View vDownLine4;
	private View vDownLine5;

	@Override
	protected void initParas() {
		// toArray makes a snapshot of the shared list, so later changes to
		// PublicProvider.selectCitys do not reach this array.
		citys = PublicProvider.selectCitys.toArray(new String[PublicProvider.selectCitys.size()]);
		cityCodes = PublicProvider.cityCodes;
		// Taken once; all date and time pickers open at this moment rather than at the currently
		// selected values.
		calendar = Calendar.getInstance();
	}

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_filter);
		btnSelectCity = (Button) findViewById(R.id.btnSelectCity);
		btnSelectStartDate = (Button) findViewById(R.id.btnSelectStartDate);
		btnSelectStartTime = (Button) findViewById(R.id.btnSelectStartTime);
		btnSelectEndDate = (Button) findViewById(R.id.btnSelectEndDate);
		btnSelectEndTime = (Button) findViewById(R.id.btnSelectEndTime);
		btnSubmit = findViewById(R.id.btn_filter_Submit);
		rbIsHider = (CheckBox) findViewById(R.id.rb_isHide);
		vDownLine1 = findViewById(R.id.v_down_line1_);
		vDownLine2 = findViewById(R.id.v_down_line2_);
		vDownLine3 = findViewById(R.id.v_down_line3_);
		vDownLine4 = findViewById(R.id.v_down_line4_);
		vDownLine5 = findViewById(R.id.v_down_line5_);

		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_sdate = (TextView) findViewById(R.id.tv_sdate);
		tv_stime = (TextView) findViewById(R.id.tv_stime);
		tv_edate = (TextView) findViewById(R.id.tv_edate);
		tv_etime = (TextView) findViewById(R.id.tv_etime);

	}

	@Override
	protected void regListener() {
		btnSelectCity.setOnClickListener(this);
		btnSelectStartDate.setOnClickListener(this);
		btnSelectStartTime.setOnClickListener(this);
		btnSelectEndDate.setOnClickListener(this);
		btnSelectEndTime.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		rbIsHider.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		// Needs at least one city, otherwise citys[0] throws. Only the name is published to
		// PublicProvider here; the code is set when a city is picked or on submit.
		selectedCity = citys[0];
		btnSelectCity.setText(selectedCity);
		PublicProvider.selectCity = selectedCity;
		// Calendar.MONTH is zero-based, matching the month the DatePicker callbacks pass to the
		// same DateUtil call, so both paths format dates alike.
		long timestamp = DateUtil.getTimeStampFromYearMonthDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		selectedStartDate = DateUtil.getTimeStamp(timestamp, "yyyy-MM-dd");
		selectedEndDate = DateUtil.getTimeStamp(timestamp, "yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		selectedStartTime = df.format(new Date());
		// 3600 * 1000 ms is one hour, so opening the screen at 14:20 shows 14:20 to 15:20 by
		// default.
		selectedEndTime = df.format(new Date(System.currentTimeMillis() + 3600 * 1000));
		btnSelectStartDate.setText(selectedStartDate);
		btnSelectEndDate.setText(selectedEndDate);
		btnSelectEndTime.setText(selectedEndTime);
		btnSelectStartTime.setText(selectedStartTime);
	}

	@Override
	public void onClick(View v) {
		// Every click first resets all five picker buttons to gray #bbbbbb, so only the tapped one
		// ends up blue; row labels that were turned black stay black.
		int defaultColor = Color.parseColor("#bbbbbb");
		btnSelectCity.setTextColor(defaultColor);
		btnSelectStartDate.setTextColor(defaultColor);
		btnSelectEndDate.setTextColor(defaultColor);
		btnSelectStartTime.setTextColor(defaultColor);
		btnSelectEndTime.setTextColor(defaultColor);
		switch (v.getId()) {
		case R.id.btnSelectStartTime:
			vDownLine1.setBackgroundColor(Color.GRAY);
			btnSelectStartTime.setTextColor(Color.parseColor("#3EB0E6"));
			vDownLine2.setBackgroundColor(Color.GRAY);
			vDownLine3.setBackgroundColor(Color.parseColor("#3EB0E6"));
			tv_stime.setTextColor(Color.BLACK);
			vDownLine4.setBackgroundColor(Color.GRAY);
			vDownLine5.setBackgroundColor(Color.GRAY);

			doSelectStartTime();
			break;
		case R.id.btnSelectEndDate:
			vDownLine1.setBackgroundColor(Color.GRAY);
			btnSelectEndDate.setTextColor(Color.parseColor("#3EB0E6"));
			vDownLine2.setBackgroundColor(Color.GRAY);
			vDownLine3.setBackgroundColor(Color.GRAY);
			vDownLine4.setBackgroundColor(Color.parseColor("#3EB0E6"));
			tv_edate.setTextColor(Color.BLACK);
			vDownLine5.setBackgroundColor(Color.GRAY);

			doSelectEndDate();
			break;
		case R.id.btnSelectEndTime:
			btnSelectEndTime.setTextColor(Color.parseColor("#3EB0E6"));
			vDownLine1.setBackgroundColor(Color.GRAY);
			vDownLine2.setBackgroundColor(Color.GRAY);
			vDownLine3.setBackgroundColor(Color.GRAY);
			vDownLine4.setBackgroundColor(Color.GRAY);
			vDownLine5.setBackgroundColor(Color.parseColor("#3EB0E6"));
			tv_etime.setTextColor(Color.BLACK);
			doSelectEndTime();
			break;

		case R.id.btnSelectCity:
			btnSelectCity.setTextColor(Color.parseColor("#3EB0E6"));
			vDownLine1.setBackgroundColor(Color.parseColor("#3EB0E6"));
			tv_city.setTextColor(Color.BLACK);
			vDownLine2.setBackgroundColor(Color.GRAY);
			vDownLine3.setBackgroundColor(Color.GRAY);
			vDownLine4.setBackgroundColor(Color.GRAY);
			vDownLine5.setBackgroundColor(Color.GRAY);
			doSelectCity();
			break;
		case R.id.btnSelectStartDate:
			btnSelectStartDate.setTextColor(Color.parseColor("#3EB0E6"));
			vDownLine1.setBackgroundColor(Color.GRAY);
			vDownLine2.setBackgroundColor(Color.parseColor("#3EB0E6"));
			tv_sdate.setTextColor(Color.BLACK);
			vDownLine3.setBackgroundColor(Color.GRAY);
			vDownLine4.setBackgroundColor(Color.GRAY);
			vDownLine5.setBackgroundColor(Color.GRAY);

			doSelectStartDate();
			break;
		case R.id.rb_isHide:
			// The label colour follows the checked state: black when checked, gray when not.
			if (rbIsHider.isChecked()) {
				rbIsHider.setTextColor(Color.BLACK);
			} else {
				rbIsHider.setTextColor(Color.GRAY);
			}
			break;
		case R.id.btn_filter_Submit:
			doSubmit();
			break;
		}
	}

	private void doSelectCity() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(citys, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into citys, so the same index picks the matching code.
				selectedCity = citys[which];
				PublicProvider.selectCity = selectedCity;
				btnSelectCity.setText(selectedCity);

				PublicProvider.selectCityCode = cityCodes[which];
			}
		});
		builder.create().show();
	}

	private void doSelectStartDate() {
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				// Rebuilds the date through DateUtil so the button text and the submitted value
				// share the yyyy-MM-dd format.
				long timestamp = DateUtil.getTimeStampFromYearMonthDay(year, month, dayOfMonth);
				selectedStartDate = DateUtil.getTimeStamp(timestamp, "yyyy-MM-dd");
				btnSelectStartDate.setText(selectedStartDate);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		dialog.show();
	}

	private void doSelectStartTime() {
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Stored as a plain hour:minute concatenation in 24-hour form, e.g. 9 and 30 give
				// "9:30".
				selectedStartTime = hourOfDay + ":" + minute;
				btnSelectStartTime.setText(selectedStartTime);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

		dialog.show();
	}

	private void doSelectEndDate() {
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				long timestamp = DateUtil.getTimeStampFromYearMonthDay(year, month, dayOfMonth);
				selectedEndDate = DateUtil.getTimeStamp(timestamp, "yyyy-MM-dd");
				btnSelectEndDate.setText(selectedEndDate);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		dialog.show();
	}

	private void doSelectEndTime() {
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Same format as the start time.
				selectedEndTime = hourOfDay + ":" + minute;
				btnSelectEndTime.setText(selectedEndTime);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

		dialog.show();
	}

	private void doSubmit() {
		Intent data = new Intent();
		// selectedCity always comes from citys, a copy of selectCitys, so indexOf finds it unless
		// the shared list changed in the meantime; -1 would make cityCodes[index] throw.
		int index = PublicProvider.selectCitys.indexOf(selectedCity);
		PublicProvider.selectCityCode = cityCodes[index];

		// The extra named selectedCity carries the city code, not the display name.
		data.putExtra("selectedCity", cityCodes[index]);
		data.putExtra("selectedStartDate", selectedStartDate);
		data.putExtra("selectedStartTime", selectedStartTime);
		data.putExtra("selectedEndDate", selectedEndDate);
		data.putExtra("selectedEndTime", selectedEndTime);
		data.putExtra("isHide", rbIsHider.isChecked());
		// The same Intent serves as the result for the caller and, once the action is set, as an
		// app-wide broadcast, so listeners without a result callback also get the filter.
		setResult(RESULT_OK, data);
		data.setAction("ACTION_FILLTER_DATA");
		mAppContext.sendBroadcast(data);

		// commit writes synchronously, so the city code and name are stored before the screen
		// closes.
		mSharedPreferences.edit().putString("selectCityCode", cityCodes[index]).putString("selectCity", selectedCity).commit();

		finish();
	}
}
