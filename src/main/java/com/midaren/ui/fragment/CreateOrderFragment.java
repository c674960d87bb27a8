/*
 * Shows the summary of a car order about to be placed and submits it, optionally with a medal.
 * init reads the car, start and end times, use time and money breakdown from the fragment
 * arguments, fills the labels, and starts an asynchronous fetch of medals. A tap on the medal
 * label opens a picker over the fetched list and stores the choice in mSelectMedal. A tap on the
 * create button sends the order with that choice and, on success, opens CreateOrderResultFragment
 * with the result.
 */
package com.midaren.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Car;
import com.midaren.entity.CreateOrderReault;
import com.midaren.entity.Medal;
import com.midaren.entity.MoneyForOrder;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.ui.adapter.MedalAdapter;
import com.midaren.ui.view.CarView;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;
import com.torlalin.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

@InitView(resId = R.layout.fragment_create_order)
public class CreateOrderFragment extends BaseFragment {

	@InitView(resId = R.id.bnav_rg_iv_netrefresh_newbie_close)
	TextView tvEndTime;
	@InitView(resId = R.id.bnav_rg_ll_net_refresh_newbie)
	TextView tvStartTime;
	@InitView(resId = R.id.bnav_rg_btn_its_switch)
	TextView tvUseTime;
	@InitView(resId = R.id.bnav_rg_scale_title)
	TextView tvViolateDeposit;

	@InitView(isCanClick = true, resId = R.id.bnav_rg_map_scale_layout)
	TextView tvMedal;
	@InitView(resId = R.id.bnav_rg_scale_indicator)
	TextView tvUseDeposit;

	@InitView(isCanClick = true, resId = R.id.bnav_rg_location_layout)
	Button btCreateOrder;

	@InitView(resId = R.id.bnav_rg_btn_net_refresh)
	LinearLayout llGroup;

	Car mCar;
	private String mStartTime;
	private String mEndTime;
	/**
	 * Stays null until a medal is picked in the dialog; doCreateOrder then sends an empty medal
	 * id.
	 */
	private Medal mSelectMedal;

	/**
	 * Null until the medal request answers; afterwards a new list holding only medals whose status
	 * is "1", which may be empty.
	 */
	private List<Medal> mMedalList;

	@Override
	protected void init() {
		setTitle("创建订单");
		Bundle bundle = getArguments();
		// The arguments must carry the keys "car", "orderStartTime", "orderEndTime",
		// "montyForOrder" (spelled so) and "orderUseTime"; a missing car or money entry ends in a
		// NullPointerException below.
		mCar = (Car) bundle.getSerializable("car");
		String car_id = mCar.getCid();
		LogUtils.i(car_id);
		mStartTime = bundle.getString("orderStartTime");
		mEndTime = bundle.getString("orderEndTime");
		MoneyForOrder mMoneyForOrder = (MoneyForOrder) bundle
				.getSerializable("montyForOrder");
		String useTime = bundle.getString("orderUseTime");
		View mCarView = CarView.getCarView(mActivity, mCar);
		mCarView.setBackgroundColor(getResources()
				.getColor(R.color.background));
		// Index 0 puts the car view above the views already in the group.
		llGroup.addView(mCarView, 0);
		tvStartTime.setText(mStartTime);
		tvEndTime.setText(mEndTime);
		tvUseTime.setText(useTime);
		// The shown deposit is the sum of the time and use deposits, so a time deposit of 100 and
		// a use deposit of 50 are formatted as 150.
		tvUseDeposit.setText(EduoUtils.formatMoney(mMoneyForOrder
				.getTime_deposit() + mMoneyForOrder.getUse_deposit()));
		tvViolateDeposit.setText(EduoUtils.formatMoney(mMoneyForOrder
				.getViolate_deposit()));

		mUserEngine.getMedalList(new DefaultEngineCallBack<List<Medal>>(
				mActivity) {
			public void onRequestSucceed(List<Medal> t) {
				// The list is replaced before the empty check, so an empty reply still leaves an
				// empty list rather than null, and the dialog path then shows the no-medal toast.
				mMedalList = new ArrayList<Medal>();
				if (t == null || t.size() <= 0) {
					return;
				}
				for (Medal medal : t) {
					if (medal.getStatus().equals("1")) {
						mMedalList.add(medal);
					}
				}
			};
		});

	}

	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_3;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnav_rg_map_scale_layout:
			doSelectMedal();
			break;
		case R.id.bnav_rg_location_layout:
			doCreateOrder();
			break;

		default:
			break;
		}
	}

	private void doCreateOrder() {
		String medalId = "";
		if (mSelectMedal != null) {
			medalId = mSelectMedal.getId();
		}
		// An empty string goes in the argument where DelayOrderFragment passes the existing order
		// id, and the medal id is empty when nothing was picked.
		mOrderEngine.createOrder(mCar.getPark_id(), mStartTime, mEndTime, "",
				medalId, new DefaultEngineCallBack<CreateOrderReault>(mActivity) {
					public void onRequestSucceed(CreateOrderReault t) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("CreateOrderReault", t);
						changeContent(CreateOrderResultFragment.class, true,
								bundle);
					};
				});
	}

	private void doSelectMedal() {

		// Covers both a medal request still pending (null list) and a reply with no usable medals.
		if (mMedalList != null && mMedalList.size() > 0) {
			ListView listView = new ListView(mActivity);
			listView.setAdapter(new MedalAdapter(mActivity, mMedalList));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes mMedalList directly because the adapter is built on
					// that same list.
					mSelectMedal = mMedalList.get(position);
					tvMedal.setText(mSelectMedal.getName());
				}
			});

			new AlertDialog.Builder(mActivity).setView(listView).create()
					.show();

		} else {
			EduoUtils.showToast(mActivity, "您没有可以使用的奖章");
		}
	}

}
