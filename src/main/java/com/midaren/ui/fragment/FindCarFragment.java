/*
 * Shows a pull-to-refresh list of cars and opens a car's details on tap. The cars come either from
 * a search by city and time window or, for a logged-in user, from that user's usual cars. init
 * registers a receiver for the filter broadcast, sets up the list and starts a first refresh. Each
 * pull-down calls doRefresh with the stored filter fields, and the receiver overwrites those
 * fields and starts another pull. The radio group switches isNearBy between the two sources;
 * choosing usual cars while logged out resets the choice and opens the login screen.
 */
package com.midaren.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennorel.ZennoRel.R;
import com.midaren.MainActivity;
import com.midaren.entity.Car;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.ui.adapter.CarAdapter;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;
import com.torlalin.ui.view.pullrefreshview.PullToRefreshBase;
import com.torlalin.ui.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 寻车
 */
@InitView(resId=R.layout.fragment_find_car)
public class FindCarFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>{
	
	@InitView(resId=com.baidu.navisdk.R.id.tts_message)
	RadioGroup rgCarType;
	
	@InitView(resId=com.baidu.navisdk.R.id.tts_downloading_progress_bar)
	RadioButton rbNearBy;
	
	@InitView(resId=com.baidu.navisdk.R.id.tts_downloading_size_tv)
	PullToRefreshListView prlvCarList;
	
	@InitView(resId=R.id.bt_findcar_dorefrence, isCanClick=true)
	Button btDoRefrence;

	/**
	 * Filter values start empty and are replaced by the filter broadcast; the city code is also
	 * read from preferences.
	 */
	private String mSelectCityCode = "";
	private String mStartTime = "";
	private String mEndTime = "";
	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place so the adapter
	 * keeps the same reference, then notifyDataSetChanged redraws the rows.
	 */
	private List<Car> mCarList = new ArrayList<Car>();
	private CarAdapter mCarAdapter;
	/**
	 * Kept in a field so doRefresh can detach it while a request runs and attach it again
	 * afterwards; while it is detached, row taps do nothing.
	 */
	private AdapterView.OnItemClickListener mOonItemClickListener;

	/* (non-Javadoc)
	 * @see com.midaren.ui.BaseFragment#init()
	 */
	@Override
	protected void init() {
		((MainActivity)mActivity).getSlidingMenu().setSlidingEnabled(true);
		// 启动定位: 车辆按到当前位置的距离排序
		mAppContext.getLocClient();
		mActivity.registerReceiver(mOnFillterCar, new IntentFilter("com.midaren.car.filter"));
		initListView();
		prlvCarList.setVisibility(View.VISIBLE);
		rgCarType.setVisibility(View.VISIBLE);
		rgCarType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing nearby refreshes only when the mode was usual cars. isNearBy is set
				// afterwards, so the check still sees the old value.
				if (checkedId == com.baidu.navisdk.R.id.tts_downloading_progress_bar) { //查找附近车辆
					if (!isNearBy) {
						prlvCarList.doPullRefreshing(true, 0);
					}
					isNearBy = true;
				} else {
					if (mAppContext.isLogin()) { //查找常用车辆
						isNearBy = false;
						prlvCarList.doPullRefreshing(true, 0);
					} else { //如果没有登录, 进入登录界面
						// Checking rbNearBy fires this listener again with the nearby id. isNearBy
						// is already true then, so no refresh starts before the login screen
						// opens.
						rbNearBy.setChecked(true);
						changeContent(LoginFragment.class, false);
					}
				}
			}
		});
	}

	private void initListView() {
		prlvCarList.setOnRefreshListener(this);
		mCarAdapter = new CarAdapter(mAppContext, mCarList);
		prlvCarList.setAdapter(mCarAdapter);
		// The first refresh is delayed by the fragment-change duration resource. The city code
		// falls back to "52" when none was saved.
		prlvCarList.doPullRefreshing(true, getResources().getInteger(R.integer.fragment_change_duration));
		mSelectCityCode = mSharedPreferences.getString("KEY_CITY_CODE", "52");
		
		//创建监听
		mOonItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Car car = mCarList.get(position);
				// A car with status "0" is refused only for logged-in users whose group id does
				// not end in "2". Logged-out users and group ids ending in "2" go on to the
				// details screen.
				if (car.getStatus().equals("0") && mAppContext.isLogin()
						&& !mAppContext.getLoginUser().getUser_group_id().endsWith("2")) {
					EduoUtils.showToast(mActivity, "该车正在维修, 暂时不可用");
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("car", car);
				changeContent(CarDetailsFragment.class, true, bundle);
			}
		};
		prlvCarList.setOnItemClickListener(mOonItemClickListener);
	}

	/* (non-Javadoc)
	 * @see com.midaren.ui.BaseFragment#getTitleMode()
	 */
	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_NONE;
	}
	
	/**
	 * 刷新车辆数据
	 * @param city_code 城市编码
	 * @param start_time 开始时间
	 * @param end_time 结束时间
	 * @param isHideNoUse 是否只显示可用的车
	 */
	private void doRefresh(String city_code, String start_time, String end_time, boolean isHideNoUse) {
		prlvCarList.setOnItemClickListener(null);
		if (TextUtils.isEmpty(city_code)) {
			city_code = "";
		}
		if (TextUtils.isEmpty(start_time)) {
			start_time = "";
		}
		if (TextUtils.isEmpty(end_time)) {
			end_time = "";
		}
		// Usual cars are fetched only when logged in and not in nearby mode; otherwise the station
		// search uses the city code, the times and isHideNoUse. Null or empty arguments have
		// already become "".
		if (mAppContext.isLogin() && !isNearBy) {
			mCarEngine.getUsuallyUseCar(new DefaultEngineCallBack<List<Car>>(mActivity, false) {
				@Override
				public void onRequestSucceed(List<Car> t) {
					prlvCarList.onPullDownRefreshComplete();
					prlvCarList.setOnItemClickListener(mOonItemClickListener);
					// An empty result leaves the old list contents in place but hides the list and
					// shows the retry button.
					if (t != null && t.size() > 0) {
						mCarList.clear();
						hasUsuallyUseCar = true;
						mCarList.addAll(t);
						prlvCarList.setVisibility(View.VISIBLE);
						btDoRefrence.setVisibility(View.GONE);
					} else {
						hasUsuallyUseCar = false;
						EduoUtils.showToast(mActivity, "您没有常用车");
						btDoRefrence.setVisibility(View.VISIBLE);
						prlvCarList.setVisibility(View.GONE);
					}
					mCarAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int responseCode, String errMsg) {
					super.onFailure(responseCode, errMsg);
					prlvCarList.onPullDownRefreshComplete();
					prlvCarList.setOnItemClickListener(mOonItemClickListener);
				}
			});
		} else {
			mCarEngine.searchStations(city_code, start_time, end_time, isHideNoUse, 
				new DefaultEngineCallBack<List<Car>>(mActivity, false) {

				@Override
				public void onRequestSucceed(List<Car> t) {
					prlvCarList.setOnItemClickListener(mOonItemClickListener);
					if (t != null && t.size() > 0) {
						mCarList.clear();
						mCarList.addAll(t);
						prlvCarList.setVisibility(View.VISIBLE);
						btDoRefrence.setVisibility(View.GONE);
					} else {
						mCarList.clear();
						prlvCarList.setVisibility(View.GONE);
						btDoRefrence.setVisibility(View.VISIBLE);
					}
					mCarAdapter.notifyDataSetChanged();
					prlvCarList.onPullDownRefreshComplete();
				}
				
				@Override
				public void onFailure(int responseCode, String errMsg) {
					// Response codes above 500 skip the base callback's failure handling. In every
					// failure the list is hidden and the retry button shown.
					if (responseCode <= 500) {
						super.onFailure(responseCode, errMsg);
					}
					prlvCarList.setVisibility(View.GONE);
					btDoRefrence.setVisibility(View.VISIBLE);
					prlvCarList.onPullDownRefreshComplete();
				}
			});
		}
	}

	private boolean hasUsuallyUseCar;
	
	private boolean isNearBy = true;
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A blank city code, for example after a broadcast without that extra, is filled from
		// preferences with an empty default.
		if (TextUtils.isEmpty(mSelectCityCode)) {
			mSelectCityCode = mSharedPreferences.getString("KEY_CITY_CODE", "");
		}
		doRefresh(mSelectCityCode, mStartTime, mEndTime, isHideNoUse);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onClick(View v) {
		// Only the retry button is registered for clicks in this fragment, so any click starts a
		// refresh, hides the button and shows a progress dialog.
		prlvCarList.doPullRefreshing(true, 0);
		btDoRefrence.setVisibility(View.GONE);
		EduoUtils.showProgressDialog(mActivity);
	}
	
	//接收筛选结果
	private boolean isHideNoUse;
	BroadcastReceiver mOnFillterCar = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras come back as null, which doRefresh turns into "".
			mSelectCityCode = intent.getStringExtra("selectCityCode");
			mStartTime = intent.getStringExtra("startTime");
			mEndTime = intent.getStringExtra("endTime");
			isHideNoUse = intent.getBooleanExtra("isHideNoUse", false);
			// Forces nearby mode so the search uses the filter values. If nearby is already
			// checked no listener fires, and the explicit pull below does the refresh.
			rbNearBy.setChecked(true);
			prlvCarList.doPullRefreshing(true, 0);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init, so the receiver lives only as long as this
		// fragment.
		mActivity.unregisterReceiver(mOnFillterCar);
	}
}
