/*
 * Shows a list of rental cars for one of two tabs: nearby cars for the selected city and time, or
 * the user's usual cars. A tab check, a pull-to-refresh, a filter broadcast or a city-switch
 * broadcast all lead to requestCars or requestFavCars. Each either reuses the static
 * PublicProvider cache or sends a GET whose flag tells handleSuccess which parser to run. The
 * flags isFrensh and isFillter force a network request, and the code clears them once the request
 * is sent. Parsed results replace both the list adapter and the PublicProvider cache.
 */
package com.midaren.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.entity.Region;
import com.midaren.ui.adapters.CarsNearbyAdapter;
import com.midaren.ui.adapters.MyFavCarsAdapter;
import com.midaren.ui.base.BaseFragment;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.JsonUtil;
import com.midaren.util.NetUtil;
import com.midaren.util.UIUtil;
import com.midaren.widget.MyCusListView;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找车页
 * 
 */
public class FragmentPageFindCars extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Registered in onAttach and unregistered in onDestroy, so each instance must see both calls
	 * in pairs.
	 */
	private BroadcastReceiver fillterDataReceiver;
	private BroadcastReceiver reqestCarAdapterReceiver;
	private RadioButton btn_TabMyFavCar_;
	private RadioButton btn_TabCarsNearby_;
	private CarsNearbyAdapter mCarsNearbyAdapter;
	private MyFavCarsAdapter mFavCarsAdapter;
	private static final int DEFAULT_LAT = 39904214;
	private static final int DEFAULT_LNG = 116407413;
	private String selectCity;
	private MyReceiver citySwitchReceiver;
	private ArrayList<String> citylist;
	private Calendar calendar;
	/**
	 * Set by a filter or city-switch broadcast so the next requestCars skips the cache;
	 * requestCars clears it when it sends the request.
	 */
	private boolean isFillter;
	/**
	 * Taken from the last filter broadcast and kept until the next one; when true, handleCars
	 * drops cars whose status is 0.
	 */
	private boolean isHide;
	/**
	 * Set by pull-to-refresh to bypass both caches; cleared when a request is sent and again in
	 * handleSuccess.
	 */
	private boolean isFrensh;

	/**
	 * Bundle keys for the two pause flags, written in onSaveInstanceState and read back in
	 * onActivityCreated.
	 */
	private static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	private static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	private boolean pauseOnScroll = false;
	private boolean pauseOnFling = true;
	private MyCusListView liv_view;
	/**
	 * Starts as the stored selectCityCode (empty if none) and is overwritten by getCity and by
	 * city-switch broadcasts.
	 */
	private String cityCode = "";

	int countD = 0;
	private String[] cityCodes;
	int count = 0;
	/**
	 * Request tags handed to the shared response handler, so handleSuccess can tell a usual-cars
	 * reply from a nearby-cars reply.
	 */
	private static int FLAG_REQUEST_FAV_CARS = 0;
	private static int FLAG_REQUEST_CARS_BY_CITY_AND_TIME = 1;

	/**
	 * Last nearby list built or taken from the cache; getCarsAdapterData returns this same array.
	 */
	private JSONArray mCars = new JSONArray();

	public FragmentPageFindCars() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mCarsNearbyAdapter != null) {
			// Only the nearby adapter is told to release its images when the view goes away.
			mCarsNearbyAdapter.clearDisplayedImages();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 初始化城市过滤字段的广播接收器
		IntentFilter filter = new IntentFilter(
				"ACTION_FILLTER_DATA");
		fillterDataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				doFillterCallBack(intent);
			}
		};
		// Registered on mContext, so the receiver lives until onDestroy unregisters it, even while
		// the view is gone.
		mContext.registerReceiver(fillterDataReceiver, filter);

		// 切换城市的广播接收器
		citySwitchReceiver = new MyReceiver();
		IntentFilter filter1 = new IntentFilter(
				"ACTION_SWITCH_CITY");
		mContext.registerReceiver(citySwitchReceiver, filter1);
		// 注册请求车辆列表数据的广播接收器
		reqestCarAdapterReceiver = new ReqestCarAdapterReceiver();
		IntentFilter filter2 = new IntentFilter(
				Consts.ACTION_REQUEST_CAR_ADAPTER_DATA);
		// Registered here, before initWidgets runs, so any receiver touching widgets must allow
		// for them being null.
		mContext.registerReceiver(reqestCarAdapterReceiver, filter2);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Null on first creation, in which case the field defaults (false, true) stay; the
		// getBoolean defaults give the same values.
		if (savedInstanceState != null) {
			pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL,
					false);
			pauseOnFling = savedInstanceState
					.getBoolean(STATE_PAUSE_ON_FLING, true);
		}
	}

	@Override
	protected void initParas() {
		calendar = Calendar.getInstance();
		cityCode = mSharedPreferences
				.getString("selectCityCode", "");
	}

	@Override
	protected void initWidgets(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.frag_page_find_cars, null);
		btn_TabMyFavCar_ = (RadioButton) mRootView
				.findViewById(R.id.btn_TabMyFavCar_);
		btn_TabCarsNearby_ = (RadioButton) mRootView
				.findViewById(R.id.btn_TabCarsNearby_);

		liv_view = (MyCusListView) mRootView.findViewById(R.id.liv_view);
	}

	protected void regListener() {
		btn_TabCarsNearby_.setOnCheckedChangeListener(this);
		btn_TabMyFavCar_.setOnCheckedChangeListener(this);
		liv_view.setOnRefreshListener(new MyCusListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				// Marks this as a refresh so whichever request runs next ignores its cache.
				isFrensh = true;
				if (btn_TabCarsNearby_.isChecked()) {
					requestCars(getCity(), getStartTime(), getEndTime());
				} else {
					requestFavCars();
				}
				// Ends the refresh indicator after 10 seconds even if no reply arrives;
				// handleSuccess ends it sooner when a reply comes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						liv_view.onRefreshFinished();
					}
				}, 10000);
			}
		});
		/**
		 * 在listview上添加触摸处理
		 */
		liv_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					boolean isTouch = false;
					// Without an adapter (no list loaded yet) the list is at its top.
					if (btn_TabCarsNearby_.isChecked()) {
						// The gesture counts as at-top when the active tab has no adapter yet or
						// its itemPosition is 3 or less; e.g. itemPosition 2 gives true, 10 gives
						// false.
						if (mCarsNearbyAdapter == null || mCarsNearbyAdapter.itemPosition <= 3) {
							isTouch = true;
						}
					} else {
						if (mFavCarsAdapter == null || mFavCarsAdapter.itemPosition <= 3) {
							isTouch = true;
						}
					}
					liv_view.doTouch(event, isTouch);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true consumes every touch event, so the list's own handling relies on
				// doTouch.
				return true;
			}
		});
	}

	protected void initUI() {
		// 检查网络是否连接
		if (NetUtil.checkNetWork(mContext)) {
			// Checking the nearby tab fires onCheckedChanged, which loads the cars; CompoundButton
			// skips the listener if the button was already checked.
			btn_TabCarsNearby_.setChecked(true);
			count = 0;
		} else {
			new AlertDialog.Builder(mContext)
					.setTitle("网络未连接")
					.setNegativeButton("已连接,重试",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Retry runs the whole check again, so the dialog reappears
									// for as long as there is no network.
									initUI();
								}
							})
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									((ActivityMainTest) mContext).finish();
								}
							}).setCancelable(false).create().show();
		}
	}

	@Override
	public void onDestroy() {
		// 注销广播接收器
		mContext.unregisterReceiver(citySwitchReceiver);
		mContext.unregisterReceiver(fillterDataReceiver);
		mContext.unregisterReceiver(reqestCarAdapterReceiver);
		super.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
			outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// An unchecked event only greys that button's text; only a checked event loads data and
		// sets both colours.
		switch (buttonView.getId()) {
		case R.id.btn_TabCarsNearby_:
			if (isChecked) {
				requestCars(getCity(), getStartTime(), getEndTime());
				btn_TabCarsNearby_.setTextColor(Color.BLACK);
				btn_TabMyFavCar_.setTextColor(Color.parseColor("#bbbbbb"));
			} else {
				btn_TabCarsNearby_.setTextColor(Color.parseColor("#bbbbbb"));
			}
			break;
		case R.id.btn_TabMyFavCar_:
			if (isChecked) {
				requestFavCars();
				btn_TabMyFavCar_.setTextColor(Color.BLACK);
				btn_TabCarsNearby_.setTextColor(Color.parseColor("#bbbbbb"));
			} else {
				btn_TabMyFavCar_.setTextColor(Color.parseColor("#bbbbbb"));
			}
			break;
		default:
			break;
		}
	}

	private void requestFavCars() {
		// Fetches when there is no cached usual-cars list or when a refresh asked for one;
		// otherwise the cached list is shown directly.
		if (PublicProvider.favCars == null
				|| PublicProvider.favCars.length() == 0 || isFrensh) {
			isFrensh = false;
			String cityName = mSharedPreferences.getString(
					"KEY_CITY",
					Region.BEI_JING.getName());
			String cityNo = Region.BEI_JING.getCityCode();
			for (Region e : Region.values()) {
				if (e.getName().contains(cityName)) {
					cityNo = e.getCityCode();
					break;
				}
			}
			adapter.showdialog();
			String url = Consts.getBaseURL(mContext)
					+ "/client/http/member.php";
			RequestParams params = new RequestParams();
			params.add("item", "getUsuallyUseCar");

			// The flag has to be set before the GET so the reply is parsed by handleFav.
			defaultAppHttpResponseHandler.setFlagRequest(FLAG_REQUEST_FAV_CARS);

			client.get(url, params, defaultAppHttpResponseHandler);
		} else {
			mFavCarsAdapter = new MyFavCarsAdapter(
					PublicProvider.favCars, mContext);
			liv_view.setAdapter(mFavCarsAdapter);
		}
	}

	/**
	 * Description: 请求方法, 在启动或点击附近的车的时候调用, 获得该城市附近的车的列表
	 */
	private void requestCars(String cityCode, String startTime, String endTime) {
		/**
		 * 有缓存的车辆信息且不是刷新或筛选时, 直接使用缓存.
		 */
		if (PublicProvider.cars != null && PublicProvider.cars.length() != 0
				&& !isFrensh && !isFillter) {

			mCars = PublicProvider.cars;
			mCarsNearbyAdapter = new CarsNearbyAdapter(mCars, mContext);
			liv_view.setAdapter(mCarsNearbyAdapter);
		} else {
			// Both flags are cleared as the request is sent, so a later plain tab switch can use
			// the cache this reply fills.
			isFillter = false;
			isFrensh = false;
			adapter.showdialog();
			String url = Consts.getBaseURL(mContext)
					+ "/client/http/public.php";

			RequestParams params = new RequestParams();
			params.add("item", "searchStations");

			// Unless a filter supplied them, start and end time go out as empty strings from
			// getStartTime and getEndTime.
			params.add("city", cityCode);
			params.add("start_time", startTime);
			params.add("end_time", endTime);

			defaultAppHttpResponseHandler
					.setFlagRequest(FLAG_REQUEST_CARS_BY_CITY_AND_TIME);
			client.get(url, params, defaultAppHttpResponseHandler);

		}

	}

	private String getCity() {

		// Prefers PublicProvider.selectCityCode when set, otherwise keeps the current cityCode;
		// e.g. a null selectCityCode and stored code "x" give "x".
		cityCode = (PublicProvider.selectCityCode == null) ? cityCode
				: PublicProvider.selectCityCode;
		return cityCode;
	}

	private String getStartTime() {
		return "";
	}

	public String getEndTime() {
		return "";
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject response, int flagRequest) {
		// Dialog, refresh indicator and refresh flag are reset whatever errno the reply carries.
		isFrensh = false;
		adapter.dismissDialog();
		liv_view.onRefreshFinished();
		int errno = response.optInt("errno");
		String strErrstr = response.optString("errstr");
		if (errno == ResultObj.OK) {
			if (flagRequest == FLAG_REQUEST_CARS_BY_CITY_AND_TIME) {
				handleCars(response);
			} else {
				if (flagRequest == FLAG_REQUEST_FAV_CARS) {
					handleFav(response);
				}
			}
		} else { // 如果错误码不是2000，显示错误信息
			// Switching back to the nearby tab fires onCheckedChanged and so a nearby request,
			// unless that tab was already checked.
			btn_TabCarsNearby_.setChecked(true);
			UIUtil.showMsg(mContext, "发生错误，错误信息是：" + strErrstr);
			Log.v("yidianzc", "发生错误，错误信息是：" + strErrstr);
		}
		return true;
	}

	private void handleFav(JSONObject response) {
		// Clears the list first, so an empty reply leaves no stale rows.
		liv_view.setAdapter(null);
		JSONArray jsonContent = response.optJSONArray("content");
		if (jsonContent != null && jsonContent.length() > 0) {
			JSONArray jsarray = new JSONArray();
			// Flattens stations into one car list, copying the station's position and is_preset
			// onto each car; e.g. stations with 3 and 1 cars give 4 entries.
			for (int i = 0; i < jsonContent.length(); i++) {
				JSONObject station = jsonContent.optJSONObject(i);

				JSONArray cars = station.optJSONArray("cars");
				System.out.println(station.toString());
				for (int j = 0; j < cars.length(); j++) {
					JSONObject car = cars.optJSONObject(j);
					try {
						car.put("position", station.optJSONObject("position"));
						car.put("is_preset", station.optJSONObject("is_preset"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsarray.put(car);
				}
			}
			// Caches the flattened list so the next tab switch skips the network.
			PublicProvider.favCars = jsarray;
			mFavCarsAdapter = new MyFavCarsAdapter(jsarray, mContext);
			liv_view.setAdapter(mFavCarsAdapter);
		} else {
			liv_view.setAdapter(null);
			UIUtil.showMsg(mContext, "系统中没有您常用的车");
		}
	}

	/**
	 * Returns the live array, so later changes to mCars are seen through any stored reference.
	 */
	public JSONArray getCarsAdapterData() {
		return mCars;
	}

	private void handleCars(JSONObject response) {
		JSONArray stations = response.optJSONArray("content");
		Log.v("yidianzc", String.valueOf(stations));
		if (stations != null && stations.length() > 0) {

			// 保存所有转化了距离的Station
			ArrayList<TmpPositionStation> list = new ArrayList<TmpPositionStation>();
			for (int i = 0; i < stations.length(); i++) {
				JSONObject station = stations.optJSONObject(i);
				JSONObject position = station.optJSONObject("position");
				// 获得距离
				double distance = UIUtil.getDistance(mContext, position);

				TmpPositionStation tps = new TmpPositionStation(distance,
						station);
				list.add(tps);

			}
			// 根据距离进行排序
			Collections.sort(list);

			// After the ascending sort, mCars is rebuilt from scratch, so cars come out nearest
			// station first, in each station's own order.
			mCars = new JSONArray();
			for (TmpPositionStation tps : list) {
				// 按顺序取出每一个station
				JSONObject station = tps.getStation();
				// 将每个站的车辆取出
				JSONArray cars = station.optJSONArray("cars");
				for (int j = 0; j < cars.length(); j++) {
					JSONObject car = cars.optJSONObject(j);
					try {
						JSONObject position = station.optJSONObject("position");
						car.put("position", position);
						car.put("stationName",
								JsonUtil.tryToString(station, "name"));
						car.put("is_preset", station.optInt("is_preset"));

						// With isHide set, a status of 0 hits continue and the car is never added;
						// otherwise every car is kept.
						if (isHide) {
							if (car.optInt("status") == 0) {
								continue;
							}
							mCars.put(car);
						} else {
							mCars.put(car);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// The cache holds the filtered result, so a later cached load shows the same cars
			// until a refresh or filter.
			PublicProvider.cars = mCars;
			mCarsNearbyAdapter = new CarsNearbyAdapter(mCars, mContext);
			liv_view.setAdapter(mCarsNearbyAdapter);
			liv_view.setVisibility(View.VISIBLE);
		} else {
			// 没有站点数据时隐藏列表并提示
			liv_view.setVisibility(View.GONE);
			// Reached when content is missing or empty; the list is hidden until a later
			// successful reply makes it visible.
			UIUtil.showMsg(mAppContext, "网络连接异常, 请检查网络");
		}
	}

	public void doFillterCallBack(Intent data) {
		// Filter broadcasts are dropped while the usual-cars tab is checked, and isHide stays
		// unchanged.
		if (btn_TabCarsNearby_.isChecked()) {
			String selectedCity = data.getStringExtra("selectedCity");
			String selectedStartDate = data
					.getStringExtra("selectedStartDate");
			String selectedStartTime = data
					.getStringExtra("selectedStartTime");
			String selectedEndDate = data.getStringExtra("selectedEndDate");
			String selectedEndTime = data.getStringExtra("selectedEndTime");
			isHide = data.getBooleanExtra("isHide", false);
			String startTime = data.getStringExtra("selectedStartDate") + " "
					+ data.getStringExtra("selectedStartTime");
			String endTime = data.getStringExtra("selectedEndDate") + " "
					+ data.getStringExtra("selectedEndTime");

			// Forces requestCars past the cache so the filter's city and times are actually sent.
			isFillter = true;
			requestCars(selectedCity, selectedStartDate + " "
					+ selectedStartTime, selectedEndDate + " "
					+ selectedEndTime);
			UIUtil.showMsg(mContext, "进行筛选 : 时间 " + startTime + " 到 "
					+ endTime);
		}
	}

	/**
	 * Description: 切换城市的广播接收器, 收到城市编码后重新请求车辆
	 * 
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 当切换城市后, 这里接收得到城市编码
			cityCode = intent.getStringExtra("KEY_REGION_CODE");
			Log.v("yidianzc", "received cityCode:" + cityCode);
			// On the favourites tab the nearby list is asked for the new city when that tab
			// comes back.
			isFillter = true;
			// Stored statically so getCity returns this code on later refreshes and tab switches.
			PublicProvider.selectCityCode = cityCode;
			// The null check covers a broadcast arriving before initWidgets has created the
			// buttons.
			if (btn_TabCarsNearby_ != null && btn_TabCarsNearby_.isChecked()) {
				requestCars(cityCode, getStartTime(), getEndTime());
			}
		}
	}

	private class ReqestCarAdapterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Publishes the current nearby list on request by handing over the same array
			// getCarsAdapterData returns.
			PublicProvider.jsonCarList = getCarsAdapterData();
		}
	}

	public void doAfterLogin() {

	}

	/**
	 * Description:SORT类, 将站点和距离一起包装保存, 以便按距离排序
	 * 
	 */
	private static class TmpPositionStation implements Comparable {
		/**
		 * Distance from UIUtil.getDistance for this station; it is the only field compareTo looks
		 * at.
		 */
		double dispance;
		JSONObject station;

		public TmpPositionStation(double distance, JSONObject station) {
			super();
			this.dispance = distance;
			this.station = station;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			long temp;
			temp = Double.doubleToLongBits(dispance);
			result = prime * result + (int) (temp ^ (temp >>> 32));
			result = prime * result + ((station == null) ? 0 : station.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			TmpPositionStation other = (TmpPositionStation) obj;
			if (Double.doubleToLongBits(dispance) != Double
					.doubleToLongBits(other.dispance)) {
				return false;
			}
			if (station == null) {
				if (other.station != null) {
					return false;
				}
			} else if (!station.equals(other.station)) {
				return false;
			}
			return true;
		}

		public double getDispance() {
			return dispance;
		}

		public void setDispance(double dispance) {
			this.dispance = dispance;
		}

		public JSONObject getStation() {
			return station;
		}

		public void setStation(JSONObject station) {
			this.station = station;
		}

		// 根据距离做排序
		@Override
		public int compareTo(Object o) {
			TmpPositionStation obj = (TmpPositionStation) o;
			// Orders by ascending distance; e.g. this at 1.5 against another at 3.0 returns -1, so
			// this station sorts first.
			return obj.getDispance() < dispance ? 1 : obj.getDispance() == dispance ? 0
					: -1;
		}
	}
}
