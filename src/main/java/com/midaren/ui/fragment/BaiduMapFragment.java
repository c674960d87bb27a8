/*
 * Shows stations from GlobalParams.stations as markers on a Baidu map and opens a list of a
 * station's cars when its marker is tapped. init sets zoom limits and picks the start position. If
 * the stored selected city equals the stored current city, the map centers on the stored device
 * location; otherwise it centers on the first station and turns the location layer off. Each
 * marker carries its list index in a Bundle, and onMarkerClick uses that index to look the station
 * up in the same shared list. Choosing an available car opens CarDetailsFragment with the car
 * under the "car" key.
 */
package com.midaren.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zennorel.ZennoRel.R;
import com.midaren.GlobalParams;
import com.midaren.entity.Car;
import com.midaren.entity.Station;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.ui.adapter.CarAdapter;
import com.midaren.utils.EduoUtils;
import com.midaren.utils.MapUtils;
import com.torlalin.annotation.InitView;

import java.util.List;

@SuppressWarnings("deprecation")
@InitView(resId = R.layout.fragment_baidu_map)
public class BaiduMapFragment extends BaseFragment implements BaiduMap.OnMarkerClickListener {

	/**
	 * onClick below never checks the view id, so any click it receives recenters the map on the
	 * stored location.
	 */
	@InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_rem_time_icon)
	ImageView ivLocation;
	@InitView(resId = com.baidu.navisdk.R.id.bnav_rg_remain_time)
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Reassigned for every station in drawOverlay, so only the last descriptor created is held
	 * here and recycled in onDestroy.
	 */
	private BitmapDescriptor mMarkerBitmap;

	private boolean isThisCity;

	/**
	 * Zoom of the last finished map status change; it stays 0 until the first change finishes.
	 */
	private float zoomLevel;

	@Override
	protected void init() {
		// 初始化地图
		mBaiduMap = mMapView.getMap();
		// 普通地图类型
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setOnMarkerClickListener(this);
		// Zoom is clamped to 10.5–19 and the map starts at the most zoomed-out level.
		mBaiduMap.setMaxAndMinZoomLevel(19f, 10.5f);
		MapStatusUpdate ms = MapStatusUpdateFactory.zoomTo(10.5f);
		mBaiduMap.setMapStatus(ms);

		// 开启地图的定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 是否是当前地理位置
		String mCity = mSharedPreferences.getString("KEY_CITY", "");
		String mSelectCity = mSharedPreferences.getString("KEY_SELECT_CITY", "");
		isThisCity = mSelectCity.equals(mCity);
		if (isThisCity) {
			myLoaction();
		} else {
			// With no stations, the map keeps its default center and the location layer stays on.
			if (GlobalParams.stations != null && GlobalParams.stations.size() > 0) {
				Station station = GlobalParams.stations.get(0);
				animate(station.getLat(), station.getLng());
				// 关闭地图的定位图层
				mBaiduMap.setMyLocationEnabled(false);
			}
		}

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus ms) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus ms) {
				// The info window is hidden only when the zoom changed, so a pan at the same zoom
				// leaves it open.
				if (zoomLevel != ms.zoom) {
					zoomLevel = ms.zoom;
					mBaiduMap.hideInfoWindow();
				}
			}

			@Override
			public void onMapStatusChange(MapStatus ms) {

			}
		});

		drawOverlay(GlobalParams.stations);
	}

	@Override
	public void onClick(View v) {
		myLoaction();
	}

	private void myLoaction() {
		// Coordinates are stored as ints and converted by MapUtils; a missing key reads as 0.
		double lat = MapUtils.convertLatLngE6ToLatLng(mSharedPreferences.getInt("KEY_LAT", 0));
		double lng = MapUtils.convertLatLngE6ToLatLng(mSharedPreferences.getInt("KEY_LNG", 0));

		MyLocationData locData = new MyLocationData.Builder().accuracy(mSharedPreferences.getFloat("KEY_RADIUS", 0f))
				.direction(mSharedPreferences.getFloat("KEY_DIRECTION", 0f)).latitude(lat).longitude(lng).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
		// NORMAL mode with direction enabled and a null custom marker.
		MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
		mBaiduMap.setMyLocationConfigeration(config);

		animate(lat, lng);
	}

	private void animate(double lat, double lng) {
		// 百度坐标
		LatLng ll = new LatLng(lat, lng);
		// newLatLng only moves the center, so the current zoom is kept.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	private void drawOverlay(List<Station> stations) {
		if (stations != null) {

			for (int i = 0; i < stations.size(); i++) {
				Station station = stations.get(i);
				// 加载Marker到地图
				mMarkerBitmap = BitmapDescriptorFactory.fromResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_3);
				LatLng point = new LatLng(station.getLat(), station.getLng());
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions().position(point).icon(mMarkerBitmap);
				// 在地图上添加Marker，并显示
				Overlay overlay = mBaiduMap.addOverlay(option);
				Bundle bundle = new Bundle();
				// The index is the marker's position in this list; onMarkerClick reads it back
				// from GlobalParams.stations, so the two lists must match.
				bundle.putInt("index", i);
				overlay.setExtraInfo(bundle);
			}
		}
	}

	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_NONE;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// At or below the minimum zoom the stored value becomes 14. When the next status change
		// finishes at a different zoom, the listener resets the stored value and hides the info
		// window.
		if (zoomLevel <= 10.5f) {
			zoomLevel = 14f;
		}
		
		animate(marker.getPosition().latitude, marker.getPosition().longitude);

		// Markers added in drawOverlay all carry this "index" entry.
		int index = marker.getExtraInfo().getInt("index");
		Station station = GlobalParams.stations.get(index);
		final List<Car> cars = station.getCars();
		ListView mListView = new ListView(mActivity);
		mListView.setAdapter(new CarAdapter(mActivity, cars));
		final AlertDialog mDialog = new AlertDialog.Builder(mActivity) //
				.setView(mListView).create();
		mDialog.show();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDialog.dismiss();
				Car car = cars.get(position);
				// Status "0" shows a toast saying the car is under maintenance; any other status
				// opens the details screen.
				if ("0".equals(car.getStatus())) {
					EduoUtils.showToast(mActivity, "该车正在检修, 暂时不可用");
				} else {
					Bundle args = new Bundle();
					args.putSerializable("car", car);
					changeContent(CarDetailsFragment.class, true, args);
				}
			}
		});
		// Returning true marks the marker click as handled.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// MapView lifecycle calls are forwarded so the map pauses, resumes and releases with the
		// fragment.
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		if (mMarkerBitmap != null) {
			mMarkerBitmap.recycle();
		}
	}

}
