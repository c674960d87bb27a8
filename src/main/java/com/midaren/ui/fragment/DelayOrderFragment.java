/*
 * Extends an existing order by choosing a new end date and time. init takes the order from the
 * "OrderInfo" argument and stores the current end as start and the latest allowed end, 72 hours
 * after the order start, as end. It then proposes a new end one hour past the current end. The
 * date and time pickers are bounded by start and end, and each pick recomputes the shown use time.
 * doDelay sends the order through createOrder with its order id and, by the returned deposit,
 * either returns to the order detail or offers payment in CreateOrderResultFragment.
 */
package com.midaren.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.CreateOrderReault;
import com.midaren.entity.Order;
import com.midaren.entity.OrderInfo;
import com.midaren.ui.BaseFragment;
import com.midaren.util.DateUtil;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;
import com.torlalin.utils.LogUtils;

@InitView(resId = R.layout.fragment_delay_order)
public class DelayOrderFragment extends BaseFragment {

	@InitView(resId = R.id.bnav_rg_assistguide_layout)
	TextView tvOldStartTime;
	@InitView(resId = R.id.bnav_rg_assist_top0_progressbar)
	TextView tvOldEndTime;

	@InitView(isCanClick = true, resId = R.id.bnav_rg_assist_top1_progressbar)
	TextView tvEndDate;
	@InitView(resId = R.id.bnav_rg_main_auxiliary_switch)
	TextView tvUseTime;
	@InitView(isCanClick = true, resId = R.id.bnav_rg_assist_top2_progressbar)
	TextView tvEndTime;

	@InitView(isCanClick = true, resId = R.id.bnav_rg_main_auxiliary_guide)
	Button btDoDelay;

	private String order_start_time;
	private String order_end_time;

	private OrderInfo mOrderInfo;

	/**
	 * In milliseconds: start is the current end of the order, the earliest point a new end may
	 * take, and end is the latest allowed new end. doCalculateUserTime shadows both names with
	 * locals of another meaning.
	 */
	private long end, start;

	@Override
	protected void init() {
		setTitle("延长订单");
		mOrderInfo = (OrderInfo) getArguments().getSerializable("OrderInfo");

		Order order = mOrderInfo.getOrder();
		order_start_time = order.getOrder_start_time();
		order_end_time = order.getOrder_end_time();

		tvOldStartTime.setText(order_start_time);
		tvOldEndTime.setText(order_end_time);
		start = DateUtil.parseDate(order_end_time, "yyyy-MM-dd HH:mm")
				.getTime();
		// 最晚可延长到订单开始后 72 小时
		end = DateUtil.parseDate(order_start_time, "yyyy-MM-dd HH:mm")
				.getTime() + 60 * 60 * 1000 * 72;
		// The proposed new end is one hour after the current end, so 18:30 becomes 19:30 on the
		// same day, and 23:15 becomes 00:15 on the next day.
		String timeStamp = DateUtil.getTimeStamp(start + 60 * 60 * 1000,
				"yyyy-MM-dd");
		tvEndDate.setText(timeStamp);
		timeStamp = DateUtil.getTimeStamp(start + 60 * 60 * 1000, "HH:mm");
		tvEndTime.setText(timeStamp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnav_rg_assist_top1_progressbar:
			doSelectEndDate();
			break;
		case R.id.bnav_rg_assist_top2_progressbar:
			doSelectEndTime();
			break;
		case R.id.bnav_rg_main_auxiliary_guide:
			doDelay();
			break;

		default:
			break;
		}
	}

	private void doSelectEndTime() {
		String endDate = tvEndDate.getText().toString();
		// Midnight of the selected day in milliseconds, used as the lower bound when that day is
		// the last allowed one.
		long date = DateUtil.parseDate(endDate, "yyyy-MM-dd").getTime();
		String maxEnd = DateUtil.getTimeStamp(end, "yyyy-MM-dd");

		EduoUtils.OnSelectTimeChanged onSelectTimeChanged = new EduoUtils.OnSelectTimeChanged() {

			@Override
			public void onSelectTimeChanged(String time) {
				tvEndTime.setText(time);
				doCalculateUserTime();
			}
		};
		// The bounds depend on the chosen day. On the last allowed day the upper value is end, the
		// limit. On the current end's day the lower value is start. Any other day spans 00:00 to
		// 23:59.
		if (endDate.trim().equals(maxEnd.trim())) {
			EduoUtils.showTimeDialog(mActivity, date, end,
					onSelectTimeChanged);
		} else if (order_end_time.startsWith(endDate)) {

			// The startsWith test works because the stored end time begins with the same
			// yyyy-MM-dd text the date label holds.
			EduoUtils.showTimeDialog(mActivity, start, DateUtil.parseDate(
					endDate + " 23:59", "yyyy-MM-dd HH:mm").getTime(),
					onSelectTimeChanged);
		} else {

			EduoUtils.showTimeDialog(mActivity, DateUtil.parseDate(
					endDate + " 00:00", "yyyy-MM-dd HH:mm").getTime(),
					DateUtil.parseDate(endDate + " 23:59", "yyyy-MM-dd HH:mm")
							.getTime(), onSelectTimeChanged);
		}

	}

	/**
	 * Use time runs from the original order start, not from the current end, to the date and time
	 * now on the labels. A start at 10:00 and a new end at 14:30 on the same day span four and a
	 * half hours; caculateTime returns the text, which is rendered as HTML.
	 */
	private void doCalculateUserTime() {
		// 将开始和结束时间转成时间戳
		long start = DateUtil.parseDate(order_start_time, "yyyy-MM-dd HH:mm")
				.getTime();
		long end = DateUtil.parseDate(
				tvEndDate.getText().toString().trim() + " "
						+ tvEndTime.getText().toString().trim(),
				"yyyy-MM-dd HH:mm").getTime();
		String timeText = EduoUtils.caculateTime(start, end);

		tvUseTime.setText(Html.fromHtml(timeText));
	}

	private void doSelectEndDate() {

		// The earliest date offered is one second past the current end.
		EduoUtils.showDateDialogForDelay(mActivity, start + 1000, end,
				new EduoUtils.OnSelectTimeChanged() {

					@Override
					public void onSelectTimeChanged(String time) {
						tvEndDate.setText(time);

						// The existing time label is joined to the newly chosen date and then
						// clamped: a result at or past end takes end's time, and one before start
						// takes start's time. Keeping 20:00 on the last day when the limit is
						// 18:00 changes the time label to 18:00.
						long endTime = DateUtil.parseDate(
								time + " "
										+ tvEndTime.getText().toString().trim(),
								"yyyy-MM-dd HH:mm").getTime();
						if (endTime >= end) {
							String maxText = DateUtil.getTimeStamp(end, "HH:mm");
							tvEndTime.setText(maxText);
						}
						if (endTime < start) {
							tvEndTime.setText(DateUtil.getTimeStamp(start,
									"HH:mm"));
						}

						doCalculateUserTime();
					}
				});

	}

	private void doDelay() {
		// 仅仅延长,结束时间
		String end_time = tvEndDate.getText().toString().trim() + " "
				+ tvEndTime.getText().toString().trim();

		// park_id 为空时使用 cid
		String park_id = mOrderInfo.getCar().getPark_id();
		// Only null falls back to cid; an empty park id is sent as it is.
		if (park_id == null) {
			park_id = mOrderInfo.getCar().getCid();
		}
		String order_id = mOrderInfo.getOrder().getOrder_id();
		LogUtils.i(park_id + "  " + order_id);
		// The original start time is sent unchanged with the new end, the order id names the order
		// being changed, and the medal id is left empty.
		mOrderEngine.createOrder(park_id, order_start_time, end_time, order_id,
				"", new DefaultEngineCallBack<CreateOrderReault>(mActivity) {
					public void onRequestSucceed(final CreateOrderReault t) {

						int deposit = t.getDeposit();
						// With a zero deposit there is nothing more to pay. The stacked
						// OrderDetailFragment and this fragment are taken off the task manager
						// before a new detail page is opened.
						if (deposit == 0) {
							EduoUtils.showToast(mActivity, "订单修改成功, 您不需要额外支付");
							getTaskManager().clear(OrderDetailFragment.class);
							getTaskManager().remove(DelayOrderFragment.this);
							changeContent(OrderDetailFragment.class);
						} else {
							EduoUtils.showToast(mActivity, "订单修改成功");
							// Otherwise a dialog either hands the same result to
							// CreateOrderResultFragment for payment or opens the order detail.
							AlertDialog alertDialog = new AlertDialog.Builder(
									mActivity)
									.setTitle("修改订单成功")
									.setMessage(
											"您需要支付: "
													+ EduoUtils.formatMoney(t
															.getDeposit()))
									.setNegativeButton("去支付",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													Bundle bundle = new Bundle();
													bundle.putSerializable(
															"CreateOrderReault",
															t);
													changeContent(
															CreateOrderResultFragment.class,
															false, bundle);
												};
											})
									.setPositiveButton("查看订单",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													changeContent(OrderDetailFragment.class);
													// On this path the detail page is opened before this
													// fragment is removed, and older detail pages are
													// not cleared.
													getTaskManager().remove(
															DelayOrderFragment.this);
												}
											}).create();
							alertDialog.show();

						}
					};
				});

	}
}
