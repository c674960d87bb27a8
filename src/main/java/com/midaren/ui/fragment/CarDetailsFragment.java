/*
 * Shows one car's card with availability bars for today, tomorrow and the day after, and lets the
 * user pick a start and end date and time. The four date and time TextViews are the only store of
 * the chosen period. The pickers, the duration calculation and the order step all read them back.
 * Choosing a start date or start time clears the end fields, so the end has to be picked after the
 * start. doGoNext checks the fields, login, the asynchronously fetched auth state and the
 * advance-booking rule. It then requests a deposit and passes the car, period, duration and
 * deposit to CreateOrderFragment.
 */
package com.midaren.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Auth;
import com.midaren.entity.Car;
import com.midaren.entity.MoneyForOrder;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.ui.view.CarView;
import com.midaren.ui.view.Interval;
import com.midaren.ui.view.IntervalBar;
import com.midaren.util.DateUtil;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;
import com.torlalin.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("unused")
@InitView(resId = R.layout.fragment_car_details)
public class CarDetailsFragment extends BaseFragment {

	/**
	 * Tells the date and time pickers whether they edit the start or the end fields.
	 */
	private static final int START = 1;
	private static final int END = 2;

	@InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_zoom_line_left)
	TextView tvStartDate;
	@InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_btn_full_view)
	TextView tvStartTime;
	@InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_zoom_line_right)
	TextView tvEndDate;
	@InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_btn_more)
	TextView tvEndTime;
	@InitView(resId = com.baidu.navisdk.R.id.bnav_rg_btn_zoom_out)
	TextView tvUseTime;
	@InitView(resId = com.baidu.navisdk.R.id.bnav_rg_zoom_and_fullview_panel)
	IntervalBar ibTomorrowOrder;
	@InitView(resId = com.baidu.navisdk.R.id.bnav_rg_btn_quit)
	IntervalBar ibToDayOrder;
	@InitView(resId = com.baidu.navisdk.R.id.bnav_rg_btn_zoom_in)
	IntervalBar ibDayAfterTomorrowOrder;
	@InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_btn_speed_set)
	Button btNext;
	/**
	 * Container that receives the car card at index 0 in initOrderTime.
	 */
	@InitView(resId = com.baidu.navisdk.R.id.bnav_rg_remain_total_time)
	LinearLayout llGroup;

	private Car mCar;

	/**
	 * Taken from the inflated car view's tag; the deposit callback reads its limit text.
	 */
	private CarView.CarHolder mCarHolder;

	Calendar mCalendar = Calendar.getInstance();
	List<String> mDate = new ArrayList<>();

	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_3;
	}

	@Override
	protected void init() {
		setTitle("车辆详情");
		// The car must arrive as a Serializable under "car", as BaiduMapFragment passes it.
		mCar = (Car) getArguments().getSerializable("car");
		initOrderTime(mCar);
		boolean isFilter = mSharedPreferences.getBoolean("KEY_IS_FILTER", false);
		if (isFilter) {
			// The filter flag is one-shot: it is cleared and committed before the stored times are
			// applied.
			mSharedPreferences.edit().putBoolean("KEY_IS_FILTER", false).commit();
			String endTime = mSharedPreferences.getString("endTime", "");
			String startTime = mSharedPreferences.getString("startTime", "");
			// Each stored value is expected as a date and a time separated by one space,
			// "yyyy-MM-dd HH:mm"; element 0 fills the date view and element 1 the time view.
			String[] ss = endTime.split(" ");
			tvEndDate.setText(ss[0]);
			tvEndTime.setText(ss[1]);
			ss = startTime.split(" ");
			tvStartDate.setText(ss[0]);
			tvStartTime.setText(ss[1]);
		}

		// Runs asynchronously; isLoading stays true until it succeeds, and doGoNext does not block
		// on auth while it does.
		if (mAppContext.isLogin()) {
			mUserEngine.getAuthState(new DefaultEngineCallBack<Auth>(mActivity) {

				@Override
				public void onRequestSucceed(Auth auth) {
					isLoading = false;
					isPass = auth.isPass();
					LogUtils.i("isPasss" + isPass);
				}
			});
		}
		
		// Fills the duration only if all four fields are already set, for example after the filter
		// branch.
		doCalculateUserTime();
	}

	private void initTime() {
		long millis = System.currentTimeMillis();
		String date = DateUtil.getTimeStamp(millis, "yyyy-MM-dd");
		tvStartDate.setText(date.trim());
		tvEndDate.setText(date.trim());

		String startTime = DateUtil.getTimeStamp(millis, "HH:mm");
		tvStartTime.setText(startTime);
		// Only the time is shifted, by 3,600,000 ms (one hour); both date views get today's date.
		String endTime = DateUtil.getTimeStamp(millis + 3600000, "HH:mm");
		tvEndTime.setText(endTime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.baidu.navisdk.R.id.bnav_rg_zoom_line_left:// 开始日期
			doSelectDate(START);
			break;
		case com.baidu.navisdk.R.id.bnav_rg_btn_full_view:// 开始时间
			doSelectTime(START);
			break;
		case com.baidu.navisdk.R.id.bnav_rg_zoom_line_right:// 结束日期
			doSelectDate(END);
			break;
		case com.baidu.navisdk.R.id.bnav_rg_btn_more:// 结束时间
			doSelectTime(END);
			break;
		case com.baidu.navisdk.R.id.bnav_rg_btn_speed_set:
			doGoNext();
			break;
		}
	}

	/**
	 * isLoading starts true and turns false only when the auth request succeeds; isPass holds its
	 * result.
	 */
	boolean isLoading = true;
	private boolean isPass;

	private void doGoNext() {
		if (TextUtils.isEmpty(tvEndDate.getText().toString()) || TextUtils.isEmpty(tvEndTime.getText().toString()) || TextUtils.isEmpty(tvStartDate.getText().toString())
				|| TextUtils.isEmpty(tvStartTime.getText().toString())) {
			EduoUtils.showToast(mActivity, "请选择时间");
		} else {
			if (!mAppContext.isLogin()) {
				changeContent(LoginFragment.class);// 提示登录
			} else {
				// Sends the user to the auth result screen only once the auth answer has arrived
				// and says not passed.
				if (!isLoading && !isPass) {
					changeContent(AuthResultFragment.class);
				} else {
					long time = DateUtil.parseDate(tvStartDate.getText().toString().trim() + " " + tvStartTime.getText().toString().trim(), "yyyy-MM-dd HH:mm").getTime();
					// Preset cars ("1") need a start at least 14,400,000 ms (four hours) away. For
					// example, a start three hours ahead gives 10,800,000 < 14,400,000, so the
					// toast is shown.
					if (mCar.getIs_preset().equals("1") && time - System.currentTimeMillis() < 4 * 60 * 60 * 1000) {
						EduoUtils.showToast(mActivity, "该车为预约车辆, 请提前四小时预约");
					} else {
						// Both times are sent as "yyyy-MM-dd HH:mm" strings, joined the same way
						// as when they are parsed.
						mOrderEngine.calculateDeposit(mCar.getPark_id(), tvStartDate.getText().toString().trim() + " " + tvStartTime.getText().toString().trim(), tvEndDate.getText().toString().trim() + " "
								+ tvEndTime.getText().toString().trim(), new DefaultEngineCallBack<MoneyForOrder>(mActivity) {

							@Override
							public void onRequestSucceed(MoneyForOrder money) {
								String limit = mCarHolder.tvLimit.getText().toString();
								if (!limit.contains("三日") && !limit.contains("城市")) {
								}
								toCreateOrder(money);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Puts the car, both period strings, the duration text and the deposit into the bundle for
	 * CreateOrderFragment under these keys.
	 */
	private void toCreateOrder(MoneyForOrder money) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("car", mCar);
		bundle.putString("orderStartTime", tvStartDate.getText().toString().trim() + " " + tvStartTime.getText().toString().trim()); // 开始时间
		bundle.putString("orderEndTime", tvEndDate.getText().toString().trim() + " " + tvEndTime.getText().toString().trim()); // 结束时间
		bundle.putString("orderUseTime", tvUseTime.getText().toString().trim()); // 预计用车时间
		bundle.putSerializable("montyForOrder", money);
		changeContent(CreateOrderFragment.class, true, bundle);
	}

	/**
	 * 86,400,000 ms; day * 3 = 259,200,000 still fits in an int before it is added to a long.
	 */
	int day = 60 * 60 * 24 * 1000;

	/**
	 * Works out a [start, end] window for the time dialog, shows it, then sets the edited field to
	 * the window start at once; the dialog callback overwrites it with the chosen time.
	 */
	private void doSelectTime(final int type) {
		String startDate = tvStartDate.getText().toString().trim();
		String endDate = tvEndDate.getText().toString().trim();

		// An end time needs both start fields to be set first.
		if (type == END && (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(tvStartTime.getText().toString()))) {
			EduoUtils.showToast(mActivity, "请选择开始日期和时间");
		} else {
			EduoUtils.OnSelectTimeChanged onSelectTimeChanged = new EduoUtils.OnSelectTimeChanged() {

				@Override
				public void onSelectTimeChanged(String time) {
					if (type == START) {
						tvStartTime.setText(time);
					} else {
						tvEndTime.setText(time);
					}
					doCalculateUserTime();
				}
			};

			long start;
			long end;

			String toDay = DateUtil.getTimeStamp(System.currentTimeMillis(), "yyyy-MM-dd");

			// For a start on today's date the window runs from now plus ten minutes to 23:59
			// today, so at 09:00 it is 09:10–23:59. For the date three days ahead it runs from
			// that day's 00:00 to the current instant. Any other date uses today's 00:00–23:59.
			if (type == START) {
				String lastDay = DateUtil.getTimeStamp(System.currentTimeMillis() + day * 3, "yyyy-MM-dd");
				if (toDay.equals(startDate)) {
					start = System.currentTimeMillis() + 1000 * 60 * 10;
					end = DateUtil.parseDate(toDay + " 23:59", "yyyy-MM-dd HH:mm").getTime();
				} else if (lastDay.equals(startDate)) {
					start = DateUtil.parseDate(lastDay + " 00:00", "yyyy-MM-dd HH:mm").getTime();
					end = System.currentTimeMillis();
				} else {
					start = DateUtil.parseDate(toDay + " 00:00", "yyyy-MM-dd HH:mm").getTime();
					end = DateUtil.parseDate(toDay + " 23:59", "yyyy-MM-dd HH:mm").getTime();
				}
			} else {
				// The base is the chosen start instant. startDate is recomputed as the date ten
				// minutes later, so a start at 23:55 is compared as the next day.
				long startTime = DateUtil.parseDate(startDate + " " + tvStartTime.getText().toString().trim(), "yyyy-MM-dd HH:mm").getTime();
				startDate = DateUtil.getTimeStamp(startTime + 1000 * 60 * 10, "yyyy-MM-dd");
				String lastDay = DateUtil.getTimeStamp(startTime + day * 3, "yyyy-MM-dd");

				// When the end date matches, the window starts ten minutes after the start and
				// ends at 23:59 of today's date.
				if (endDate.equals(startDate)) {
					start = startTime + 1000 * 60 * 10;
					end = DateUtil.parseDate(toDay + " 23:59", "yyyy-MM-dd HH:mm").getTime();
				} else if (lastDay.equals(endDate)) {
					start = DateUtil.parseDate(lastDay + " 00:00", "yyyy-MM-dd HH:mm").getTime();
					end = startTime;
				} else {
					start = DateUtil.parseDate(toDay + " 00:00", "yyyy-MM-dd HH:mm").getTime();
					end = DateUtil.parseDate(toDay + " 23:59", "yyyy-MM-dd HH:mm").getTime();
				}
			}

			EduoUtils.showTimeDialog(mActivity, start, end, onSelectTimeChanged);

			// A new start time clears the end date and time, so the end has to be picked again.
			if (type == START) {
				tvStartTime.setText(DateUtil.getTimeStamp(start, "HH:mm"));
				tvEndDate.setText("");
				tvEndTime.setText("");
			} else {
				tvEndTime.setText(DateUtil.getTimeStamp(start, "HH:mm"));
			}

			doCalculateUserTime();
		}
	}

	/**
	 * Runs only when all four fields are set. EduoUtils.caculateTime returns HTML, which is
	 * rendered through Html.fromHtml.
	 */
	private void doCalculateUserTime() {
		// 计算使用时间
		String startDate = tvStartDate.getText().toString().trim();
		String startTime = tvStartTime.getText().toString().trim();
		String endDate = tvEndDate.getText().toString().trim();
		String endTime = tvEndTime.getText().toString().trim();

		if (!(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endTime) || TextUtils.isEmpty(endDate))) {
			long start = DateUtil.parseDate(startDate + " " + startTime, "yyyy-MM-dd HH:mm").getTime();
			long end = DateUtil.parseDate(endDate + " " + endTime, "yyyy-MM-dd HH:mm").getTime();
			String timeText = EduoUtils.caculateTime(start, end);
			tvUseTime.setText(Html.fromHtml(timeText));
		}
	}

	/**
	 * A start date may be picked from now up to three days ahead; an end date from the chosen
	 * start up to three days after it. The edited fields are preset to the window start right
	 * after the dialog opens.
	 */
	private void doSelectDate(final int type) {
		long start;
		long end;

		if (type == START) {
			start = System.currentTimeMillis();
			String endDate = tvEndDate.getText().toString().trim();
			String endTime = tvEndTime.getText().toString().trim();
			if (TextUtils.isEmpty(endDate) || TextUtils.isEmpty(endTime)) {

			}
			end = start + day * 3;
		} else {

			String startDate = tvStartDate.getText().toString().trim();
			String startTime = tvStartTime.getText().toString().trim();

			if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(startTime)) {
				EduoUtils.showToast(mActivity, "请选择开始日期和时间");
				return;
			} else {
				start = DateUtil.parseDate(startDate + " " + startTime, "yyyy-MM-dd HH:mm").getTime();
				end = start + day * 3;
			}
		}

		// A final copy of the upper bound, so the callback can clamp the end time to it.
		final long max = end;
		EduoUtils.showDateDialog(mActivity, start, end, new EduoUtils.OnSelectTimeChanged() {

			@Override
			public void onSelectTimeChanged(String time) {
				if (type == START) {
					// 开始日期
					tvStartDate.setText(time);
				} else {
					// 结束日期
					tvEndDate.setText(time);

					// For example, a start on day 1 at 10:00 gives a max of day 4 at 10:00.
					// Picking day 4 with end time 15:00 gives end ≥ max, so the end time is reset
					// to 10:00.
					long end = DateUtil.parseDate(time + " " + tvEndTime.getText().toString().trim(), "yyyy-MM-dd HH:mm").getTime();

					// 结束时间不超过可选的最晚时间
					if (end >= max) {
						String maxText = DateUtil.getTimeStamp(max, "HH:mm");
						tvEndTime.setText(maxText);
					}
				}
				doCalculateUserTime();
			}
		});

		// A new start date resets the start time to the window start and clears both end fields.
		if (type == START) {
			tvStartDate.setText(DateUtil.getTimeStamp(start, "yyyy-MM-dd"));
			tvStartTime.setText(DateUtil.getTimeStamp(start, "HH:mm"));
			tvEndDate.setText("");
			tvEndTime.setText("");
		} else {
			// The end preset equals the start instant, so the duration is computed from start ==
			// end until the user picks something else.
			tvEndDate.setText(DateUtil.getTimeStamp(start, "yyyy-MM-dd"));
			tvEndTime.setText(DateUtil.getTimeStamp(start, "HH:mm"));
		}
		doCalculateUserTime();
	}

	/**
	 * Puts the car card at the top, hides its own order-time bar, flags the restricted day's bar,
	 * and fills each day's bar with its booked intervals.
	 */
	private void initOrderTime(Car mCar) {
		View view = CarView.getCarView(mActivity, mCar);
		llGroup.addView(view, 0);
		mCarHolder = (CarView.CarHolder) view.getTag();
		mCarHolder.ibOrderTime.setVisibility(View.GONE);

		String limitDay = mCar.getLimitDay();
		// The limit text is matched by its prefix for today, tomorrow or the day after; any other
		// text flags no bar.
		if (limitDay.startsWith("今日")) {
			ibToDayOrder.setXianXing(true);
		} else if (limitDay.startsWith("明日")) {
			ibTomorrowOrder.setXianXing(true);
		} else if (limitDay.startsWith("后日")) {
			ibDayAfterTomorrowOrder.setXianXing(true);
		}
		// List positions 0, 1 and 2 map to today, tomorrow and the day after; null or empty day
		// lists are skipped.
		List<List<Interval>> dayOfOrderTime = mCar.getDayOfOrderTime();
		for (int i = 0; i < dayOfOrderTime.size(); i++) {
			List<Interval> list = dayOfOrderTime.get(i);
			if (list != null && list.size() > 0) {
				IntervalBar bar = null;
				switch (i) {
				case 0:
					// 今日预约时间
					bar = ibToDayOrder;
					break;
				case 1:
					// 明日预约时间
					bar = ibTomorrowOrder;
					break;
				case 2:
					// 后日预约时间
					bar = ibDayAfterTomorrowOrder;
					break;
				}
				for (Interval interval : list) {
					bar.addInterval(interval);
				}
			}
		}
	}
}
