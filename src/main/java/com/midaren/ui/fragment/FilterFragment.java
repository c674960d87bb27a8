/*
 * Lets the user pick a city and a pickup/return time window, then saves the choice and broadcasts
 * it so the car list can refresh. init fills both date fields with today, sets the start time to
 * now and the end time to one hour later, sets a default city, and loads city names and codes from
 * the local database into two parallel arrays. onClick sends each tapped view to a city, date or
 * time picker. The end pickers take their range from the current start value, so the start must be
 * set first. doFilter checks the window, writes it to shared preferences, and sends the broadcast
 * after a short delay while the fragment goes back.
 */
package com.midaren.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.EduoRegion;
import com.midaren.ui.BaseFragment;
import com.midaren.util.DateUtil;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;
import com.torlalin.db.Selector;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@InitView(resId=R.layout.fragment_filter)
public class FilterFragment extends BaseFragment {
	/**
	 * Type flags passed to doSelectDate and doSelectTime to choose whether the picker writes to
	 * the start fields or the end fields.
	 */
	private static final int START = 1;
	private static final int END = 2;
	
	@InitView(resId=com.baidu.navisdk.R.id.bnav_rg_virtual_image, isCanClick=true)
	TextView tvSelectCity;
	@InitView(resId=com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_road_name, isCanClick=true)
	TextView tvStartTime;
	@InitView(resId=com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_remain_dist, isCanClick=true)
	TextView tvEndDate;
	@InitView(resId=com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_image, isCanClick=true)
	TextView tvEndTime;
	@InitView(resId=com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_info_layout, isCanClick=true)
	TextView tvStartDate;
	@InitView(resId=com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_carpos_layout, isCanClick=true)
	CheckBox cbIsHide;
	@InitView(resId=com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_carpos_image, isCanClick=true)
	Button btDoFilter;
	
	/**
	 * Code of the chosen city. It is set by init and by the city dialog, saved to preferences in
	 * doFilter and sent in the broadcast.
	 */
	private String mCityCode;

	/**
	 * Parallel arrays filled in init. mCitys[i] is the label shown in the dialog, and
	 * mCityCodes[i] is the code stored when that row is picked.
	 */
	private String[] mCitys;
	private String[] mCityCodes;
	
	/* (non-Javadoc)
	 * @see com.midaren.ui.BaseFragment#init()
	 */
	@Override
	protected void init() {
		setTitle("车辆筛选");
		long now_time = System.currentTimeMillis();
		String month_day = DateUtil.getTimeStamp(now_time, "yyyy-MM-dd");
		tvStartDate.setText(month_day);
		tvEndDate.setText(month_day);
		String start_time = DateUtil.getTimeStamp(now_time, "HH:mm");
		tvStartTime.setText(start_time);
		// The end time defaults to one hour (3,600,000 ms) after now; at 14:20 it shows 15:20.
		String end_time = DateUtil.getTimeStamp(now_time + 60 * 60 * 1000, "HH:mm");
		tvEndTime.setText(end_time);
		
		tvSelectCity.setText("北京");
		mCityCode = "52";
		
		//各城市字符串数组
		List<EduoRegion> regions = mDbManager.findAll(Selector.from(EduoRegion.class));
		// Both arrays are sized from the query result, so an empty region table gives a dialog
		// with no rows while the default city stays set.
		mCitys = new String[regions.size()];
		mCityCodes = new String[regions.size()];
		int i = 0;
		for (EduoRegion region : regions) {
			mCityCodes[i] = region.getCity();
			mCitys[i++] = region.getRegion_name();
		}
	}

	/* (non-Javadoc)
	 * @see com.midaren.ui.BaseFragment#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.id.bnav_rg_virtual_image: //选择城市
			doSelectCity();
			break;
		case com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_info_layout: //选择开始日期
			doSelectDate(START);
			break;
		case com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_road_name: //选择开始时间
			doSelectTime(START);
			break;
		case com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_remain_dist: //选择结束日期
			doSelectDate(END);
			break;
		case com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_image: //选择结束时间
			doSelectTime(END);
			break;
		case com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_carpos_image: //筛选
			doFilter();
			break;
		}
	}
	
	private void doSelectCity() {
		new AlertDialog.Builder(mActivity)
		  .setItems(mCitys, new DialogInterface.OnClickListener() {
			
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  //设置新的城市
				  tvSelectCity.setText(mCitys[which]);
				  // which indexes both arrays, so they must keep the same length and order to pair
				  // a label with its code.
				  mCityCode = mCityCodes[which];
			  }
		  }).create().show();
	}
	
	private void doFilter() {
		String endDate = tvEndDate.getText().toString();
		String endTime = tvEndTime.getText().toString();
		String startDate = tvStartDate.getText().toString();
		String startTime = tvStartTime.getText().toString();
		// A blank field stops the filter with a toast. Picking a new start date or time clears the
		// end fields, so this case is reachable.
		if (TextUtils.isEmpty(endDate) || 
				TextUtils.isEmpty(endTime) ||
				TextUtils.isEmpty(startDate) ||
				TextUtils.isEmpty(startTime)) {
			EduoUtils.showToast(mActivity, "请选择时间");
			return;
		}
		
		//判断取还车时间是否正确
		String startTimeTotal = tvStartDate.getText().toString().trim() + " " + tvStartTime.getText().toString().trim();
		String endTimeTotal = tvEndDate.getText().toString().trim() + " " + tvEndTime.getText().toString().trim();
		
		Date start = DateUtil.parseDate(startTimeTotal, "yyyy-MM-dd HH:mm");
		Date end = DateUtil.parseDate(endTimeTotal, "yyyy-MM-dd HH:mm");
		// A positive difference means the start is after the end; equal times pass. A start of
		// 10:00 and an end of 09:50 give +600,000 ms and are rejected.
		long differtTime = start.getTime() - end.getTime();
		if (differtTime > 0) {
			EduoUtils.showToast(mActivity, "请选择正确的取还车时间");
		} else {
			// commit writes synchronously, so the saved values are in place before the delayed
			// broadcast is sent.
			mSharedPreferences.edit().putString("KEY_CITY_CODE", mCityCode)
									.putString("KEY_SELECT_CITY", tvSelectCity.getText().toString())
									.putBoolean("KEY_IS_FILTER", true)
									.putString("endTime", endTimeTotal)
									.putString("startTime", startTimeTotal)
									.commit();
			//传递选择结果
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent filterIntent = new Intent("com.midaren.car.filter");
					filterIntent.putExtra("selectCityCode", mCityCode);
					filterIntent.putExtra("endTime", tvEndDate.getText().toString().trim() + " " + tvEndTime.getText().toString().trim());
					filterIntent.putExtra("startTime", tvStartDate.getText().toString().trim() + " " + tvStartTime.getText().toString().trim());
					filterIntent.putExtra("isHideNoUse", cbIsHide.isChecked());
					mActivity.sendBroadcast(filterIntent);
				}
			}, 500);
			goBack();
		}
	}
	
	/**
	 * Milliseconds in one day (86,400,000), used for the three-day span of the picker ranges.
	 */
	int day = 24 * 60 * 60 * 1000;
	
	Calendar mCalendar = Calendar.getInstance();
	
	/**
	 * For START the earliest date is now; for END it is the parsed start plus ten minutes. The
	 * latest is three days after that.
	 */
	private void doSelectDate(final int type) {
		long min_time = System.currentTimeMillis();
		if (type != START) {
			String startDate = tvStartDate.getText().toString().trim();
			String startTime = tvStartTime.getText().toString().trim();
			
			if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(startTime)) {
				EduoUtils.showToast(mActivity, "请选择开始日期和时间");
				return;
			}
			String startTimeTotal = startDate + " " + startTime;
			Date parseDate = DateUtil.parseDate(startTimeTotal, "yyyy-MM-dd HH:mm");
			// A start of 09:00 on day D gives min_time D 09:10, max_time D+3 09:10, and final_time
			// D+3 09:00.
			min_time = parseDate.getTime() + 10 * 60 * 1000;
		}
		
		final long max_time = min_time + 3 * day;
		
		// Latest end instant allowed. If the picked end date combined with the current end time
		// reaches it, the end time is pulled back to final_time's clock time.
		final long final_time = max_time - 10 * 60 * 1000;
		
		EduoUtils.showDateDialog(mActivity, min_time, max_time, new EduoUtils.OnSelectTimeChanged() {
			
			@Override
			public void onSelectTimeChanged(String time) {
				if (type == START) {
					tvStartDate.setText(time);
				} else {
					tvEndDate.setText(time);
					//判断当前的时间与最大时间进行比较   如果超过的话
					
					String end_total = time + " " + 
							tvEndTime.getText().toString().trim();
					Date endDate = DateUtil.parseDate(end_total, "yyyy-MM-dd HH:mm");
					boolean is_greater = endDate.getTime() >= final_time;
					if (is_greater) {
						String end_time = DateUtil.getTimeStamp(final_time, "HH:mm");
						System.out.println(end_time);
						tvEndTime.setText(end_time);
					}
				}
			}
		});
		
		// These lines run right after the dialog is shown, before any pick, so the fields are
		// preset to the range's earliest value. Changing the start clears the end fields, so the
		// end must be chosen again.
		if (type == START) {
			tvStartDate.setText(DateUtil.getTimeStamp(min_time, "yyyy-MM-dd"));
			// The start time is preset to five minutes after now.
			String startTime = DateUtil.getTimeStamp(min_time + 5 * 60 * 1000, "HH:mm");
			tvStartTime.setText(startTime);
			tvEndDate.setText("");
			tvEndTime.setText("");
		} else {
			tvEndDate.setText(DateUtil.getTimeStamp(min_time, "yyyy-MM-dd"));
			// For END, min_time is start plus ten minutes, so subtracting ten minutes presets the
			// end time to the start time itself: a 09:00 start gives min 09:10 and an end of
			// 09:00.
			String end_time = DateUtil.getTimeStamp(min_time - 10 * 60 * 1000, "HH:mm");
			tvEndTime.setText(end_time);
		}
	}

	private void doSelectTime(final int type) {
		String startDate = tvStartDate.getText().toString().trim();
		String endDate = tvEndDate.getText().toString().trim();
		
		// An end time needs a start date and time as its reference, so the picker is refused
		// without them.
		if (type == END && (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(tvStartTime.getText().toString()))) {
			EduoUtils.showToast(mActivity, "请选择开始日期和时间");
			return;
		}
		EduoUtils.OnSelectTimeChanged onSelectTimeChanged = new EduoUtils.OnSelectTimeChanged() {
			@Override
			public void onSelectTimeChanged(String time) {
				if (type == START) {
					tvStartTime.setText(time);
				} else {
					tvEndTime.setText(time);
				}
			}
		};
		// Today's date string; the chosen date is compared against it and against the date three
		// days ahead to pick the time range.
		String now = DateUtil.getTimeStamp(System.currentTimeMillis(), "yyyy-MM-dd");
		long min_time = System.currentTimeMillis();
		long max_time;
		if (type == START) {
			String compare = DateUtil.getTimeStamp((min_time + 3 * day), "yyyy-MM-dd");
			// When the start date is today, the earliest time is ten minutes from now and the
			// latest is 23:59 today.
			if (now.equals(startDate)) { //如果选择的日期是当前日期
				min_time = System.currentTimeMillis() + 10 * 60 * 1000;
				max_time = DateUtil.parseDate(now + " 23:59", "yyyy-MM-dd HH:mm").getTime();
			} else if (compare.equals(startDate)) {
				// This branch is taken when the start date is exactly three days ahead; its range
				// begins at that day's midnight.
				min_time = DateUtil.parseDate(compare + " 00:00", "yyyy-MM-dd HH:mm").getTime();
				max_time = System.currentTimeMillis();
			} else {
				min_time = DateUtil.parseDate(now + " 00:00", "yyyy-MM-dd HH:mm").getTime();
				max_time = DateUtil.parseDate(now + " 23:59", "yyyy-MM-dd HH:mm").getTime();
			}
		} else {
			String start_time = tvStartDate.getText().toString().trim() + " " + 
								tvStartTime.getText().toString().trim();
			Date parseDate = DateUtil.parseDate(start_time, "yyyy-MM-dd HH:mm");
			long start_millis = parseDate.getTime();
			// Date of start plus ten minutes. This is usually the start date, but a start of 23:55
			// gives 00:05 on the next day.
			String max_day = DateUtil.getTimeStamp(start_millis + 10 * 60 * 1000, "yyyy-MM-dd");
			
			String compare = DateUtil.getTimeStamp(start_millis + 3 * day, "yyyy-MM-dd");
			if (endDate.equals(max_day)) { //如果结束日期与开始日期相同
				min_time = start_millis + 10 * 60 * 1000;
				max_time = DateUtil.parseDate(now + " 23:59", "yyyy-MM-dd HH:mm").getTime();
			} else if (compare.equals(endDate)) {
				min_time = DateUtil.parseDate(compare + " 00:00", "yyyy-MM-dd HH:mm").getTime();
				max_time = start_millis;
			} else {
				min_time = DateUtil.parseDate(now + " 00:00", "yyyy-MM-dd HH:mm").getTime();
				max_time = DateUtil.parseDate(now + " 23:59", "yyyy-MM-dd HH:mm").getTime();
			}
		}
		// As with dates, fields are preset right after the dialog is shown. A start pick clears
		// the end fields and presets the start time to min_time; an end pick presets the end time
		// to min_time.
		EduoUtils.showTimeDialog(mActivity, min_time, max_time, onSelectTimeChanged);
		if (type == START) {
			tvEndDate.setText("");
			tvEndTime.setText("");
			tvStartTime.setText(DateUtil.getTimeStamp(min_time, "HH:mm"));
		} else {
			tvEndTime.setText(DateUtil.getTimeStamp(min_time, "HH:mm"));
		}
	}

}
