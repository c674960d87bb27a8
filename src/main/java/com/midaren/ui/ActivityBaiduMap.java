/*
 * Shows the cars of a shared JSON list on a Baidu map in one of two modes chosen by
 * PublicProvider.isFindCar. In find-car mode every car gets a marker that carries its JSON;
 * tapping a marker fills one reused info view and shows it as an info window, and tapping that
 * window opens the car detail screen. Location fixes in this mode are reverse-geocoded and
 * compared with the selected city. In the other mode the map only centres on the first car, and
 * every location fix plans a walking route to it. initWidgets must run before regListener and
 * initUI because both use the map it obtains, and the marker handler needs the views that
 * initParas builds.
 */
package com.midaren.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.R;
import com.midaren.config.Consts;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.DateUtil;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.midaren.ui.view.Interval;
import com.midaren.widget.IntervalBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBaiduMap extends BaseActivity {

	/**
	 * One marker icon shared by every car marker; onDestroy recycles it.
	 */
	private BitmapDescriptor bdmarker = BitmapDescriptorFactory.fromResource(R.drawable.nsdk_drawable_rg_route_desc_bg_above);
	Handler mHandler = new Handler();
	int carLat = 0, carLon = 0;
	private JSONArray jsarray;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private UiSettings mUiSettings;
	/**
	 * Last known zoom. initUI seeds it, the status listener updates it, and a marker click may
	 * raise it before animating.
	 */
	private float zoomLevel ;
	/**
	 * Car JSON from the most recent marker click, read later when the info window is tapped.
	 */
	private JSONObject clickedCar;
	private InfoWindow mInfoWindow;
	private InfoWindow.OnInfoWindowClickListener infoWindowClickListener;
	private Bitmap ico,smallico;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private LocationClient mLocClient;
	private ViewHolder viewHolder;
	/**
	 * Position of the first car in degrees. A value of 0 means it is not set yet. It is the
	 * walking-route destination and the point searchCity centres on.
	 */
	double mLat2;
	double mLng2;
	/** One route search and one geocoder serve every fix; onDestroy destroys them. */
	private RoutePlanSearch routePlanSearch;
	private GeoCoder mSearch;
	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.setVisibility(View.VISIBLE);
			mMapView.onResume();
		}
		if (bdmarker == null) {
			bdmarker = BitmapDescriptorFactory.fromResource(R.drawable.nsdk_drawable_rg_route_desc_bg_above);
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void initParas() {
		setTitle("地图找车");
		// Cars come from the shared provider list, not from intent extras.
		jsarray = PublicProvider.jsonCarList;
		
		// The info-window listener, image options and view holder are built only in find-car mode;
		// markers are added only in that mode too, so the marker handler never sees a null
		// viewHolder.
		if(PublicProvider.isFindCar){
			infoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					Log.v("yidianzc","预订按钮被点击");
					if(clickedCar != null){
						int status = clickedCar.optInt("status");
						Log.v("yidianzc", clickedCar.toString());
						// Status 0 means the car is unavailable: a message is shown and no detail
						// screen opens.
						if(status == 0){
							UIUtil.showMsg(ActivityBaiduMap.this, "该车不可用");
						}
						else{
							Bundle b = new Bundle();
							b.putString("car_id", JsonUtil.tryToString(clickedCar,"car_id"));
							// Find-car mode takes park_id from "cid" and passes the whole car
							// JSON; otherwise park_id comes from "id".
							if(PublicProvider.isFindCar){
								b.putString("park_id", JsonUtil.tryToString(clickedCar,"cid"));
								b.putString("carinfo", clickedCar.toString());
							}
							else{
								b.putString("park_id", JsonUtil.tryToString(clickedCar,"id"));
							}
							UIUtil.redirect(ActivityBaiduMap.this, ActivityCarDetail.class, b);
							mBaiduMap.hideInfoWindow();
						}
					}
				}
			};
			
			// Every load state uses the same placeholder, images are cached in memory and on disk,
			// and corners are rounded with radius 20.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal) 
					.showImageForEmptyUri(R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal) 
					.showImageOnFail(R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal) 
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(20)) 
					.build();
		
			imageLoader = ImageLoader.getInstance();
			
			// One row layout is inflated once and reused as the info window content for every
			// marker, so each click overwrites the previous car's text.
			View convertView = LayoutInflater.from(this).inflate(
					com.zennorel.ZennoRel.R.layout.listitem_carinfo, null);
			viewHolder = new ViewHolder();

			ImageView ivCarImg = (ImageView) convertView.findViewById(com.zennorel.ZennoRel.R.id.ivCarImg);
			TextView tvDistance = (TextView) convertView.findViewById(com.zennorel.ZennoRel.R.id.tvDistance);
			TextView tvBrand = (TextView) convertView.findViewById(com.zennorel.ZennoRel.R.id.tv_Brand);
			TextView tvGearBox = (TextView) convertView.findViewById(com.zennorel.ZennoRel.R.id.tv_Gear_Box);
			TextView tvLimitDay = (TextView) convertView.findViewById(com.zennorel.ZennoRel.R.id.tv_Limit_Day);
			TextView tvHourPrice = (TextView) convertView.findViewById(com.zennorel.ZennoRel.R.id.tv_Hour_Price);
			TextView tvMilePrice = (TextView) convertView.findViewById(com.zennorel.ZennoRel.R.id.tv_Mile_Price);
			TextView tvAddress = (TextView) convertView.findViewById(com.zennorel.ZennoRel.R.id.tv_Address);
			IntervalBar intervalBar = (IntervalBar) convertView.findViewById(com.zennorel.ZennoRel.R.id.intervalBar);
			LinearLayout linLegend = (LinearLayout)convertView.findViewById(com.zennorel.ZennoRel.R.id.linLegend);
			// The legend is normally hidden in list rows and is forced visible inside the map
			// popup.
			linLegend.setVisibility(View.VISIBLE);
			View tv_tiQianYuYue =  convertView.findViewById(com.zennorel.ZennoRel.R.id.tv_tiQianYuYue);
			View tv_jinYong =  convertView.findViewById(com.zennorel.ZennoRel.R.id.tv_jinYong);
			
			viewHolder.convertView = convertView;
			viewHolder.ivCarImg = ivCarImg;
			viewHolder.tvDistance = tvDistance;
			viewHolder.tvBrand = tvBrand;
			viewHolder.tvGearBox  = tvGearBox;
			viewHolder.tvLimitDay = tvLimitDay;
			viewHolder.tvHourPrice = tvHourPrice;
			viewHolder.tvMilePrice = tvMilePrice;
			viewHolder.tvAddress = tvAddress;
			viewHolder.intervalBar = intervalBar;
			viewHolder.tv_jinYong = tv_jinYong;
			viewHolder.tv_tiQianYuYue = tv_tiQianYuYue;
			
		}
	}
	
	@Override
	protected void initWidgets() {
		setContentView(com.zennorel.ZennoRel.R.layout.activity_bdmap);
		 // 初始化地图
        mMapView = (MapView) findViewById(R.id.bnav_rg_enlargeroadmap_info_layout);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        
        mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setAllGesturesEnabled(true);
		 // Zoom is clamped to 10.5–19, and the map starts at the lowest level, 10.5.
		 mBaiduMap.setMaxAndMinZoomLevel(19, 10.5f);
		 MapStatusUpdate ms = MapStatusUpdateFactory.zoomTo(10.5f);
		 mBaiduMap.setMapStatus(ms);
         // The route mode warns that positioning is under way and suggests re-locating if the
         // position drifts.
         if(!PublicProvider.isFindCar)
        	 UIUtil.showMsg(mAppContext, "正在定位您手机的位置, 为您规划最适合的路线... \n为保证路线正确, 建议您在位置发生偏转的时候按下界面右上方的重定位按钮");
	}
	
	@Override
	protected void regListener() {
		 mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
	            /**
	             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
	             * @param status 地图状态改变开始时的地图状态
	             */
	            public void onMapStatusChangeStart(MapStatus status){
	            }
	            /**
	             * 地图状态变化中
	             * @param status 当前地图状态
	             */
	            public void onMapStatusChange(MapStatus status){
	            	
	            }
	            /**
	             * 地图状态改变结束
	             * @param status 地图状态改变结束后的地图状态
	             */
	            public void onMapStatusChangeFinish(MapStatus status){
	            	// Only a real zoom change hides the window; panning keeps the same zoom and
	            	// leaves the info window open.
	            	if(zoomLevel != status.zoom){
	            		zoomLevel = status.zoom;
		            	mBaiduMap.hideInfoWindow();
	            		if(ico != null){
	            			ico.recycle();
	            		}
	            		if(smallico != null){
	            			smallico.recycle();
	            		}
	            	}
	            	
	            }
	        });
		 
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			private JSONArray limit_day;
			@Override
            public boolean onMarkerClick(Marker marker) {
				// The "car" string was stored by doDrawOverLay. If parsing fails, car stays null
				// and the click is still consumed without a window.
				Bundle b = marker.getExtraInfo();
				String strCar = b.getString("car");
				JSONObject car = null;
				try {
					car = new JSONObject(strCar);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// 这里设置infoWindow
				if(car != null){
					clickedCar = car;
					Log.i("yidianzc", car.toString());
					// At or below the minimum zoom the view jumps to 14; otherwise it keeps the
					// user's zoom. For example 10.5 becomes 14, while 16 stays 16. Setting
					// zoomLevel before animating means that, if the map lands exactly on that
					// zoom, the finish callback sees no change and keeps the window shown below.
					if(zoomLevel <=  10.5f){
						zoomLevel = 14;
					}
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), zoomLevel);
	            	mBaiduMap.animateMapStatus(u);
					Log.v("yidianzc", car.toString());
					String icon = JsonUtil.tryToString(car, "car_img");
					// The image URL is the server base plus "/cp/" plus the car's car_img value.
					String imageUri = Consts.getBaseURL(ActivityBaiduMap.this) + "/cp/" + icon;
					String brand = JsonUtil.tryToString(car, "brand");
					String carName = JsonUtil.tryToString(car, "name");
					String gearBox = JsonUtil.tryToString(car, "gearbox");
					String number = JsonUtil.tryToString(car, "number");
					String limitDay = "今日不限行";
					
					// Shared restriction rules take precedence; the car's own "limit_day_new" is
					// used only when the shared list is null or empty.
					limit_day = PublicProvider.limit_day;
					if(limit_day == null || limit_day.length() == 0){
						limit_day = car.optJSONArray("limit_day_new");
					}
					// Only the first rule's "number" list is checked, by suffix. For example,
					// plate "A12345" against ["5","0"] ends with "5", so the label becomes
					// restricted today.
					if(limit_day != null && limit_day.length() > 0){
						JSONObject joLimit = limit_day.optJSONObject(0);
						JSONArray limitNumbers = joLimit.optJSONArray("number");
						String limitNumber = null;
						for(int i1 = 0; i1 < limitNumbers.length(); i1++){
							limitNumber = limitNumbers.optString(i1);
							if(number.endsWith(limitNumber)){
								limitDay = "今日限行";
								break;
							}
						}
					}
					
					int status = car.optInt("status");
					int is_preset = car.optInt("is_preset");
					viewHolder.intervalBar.clear();
					// The advance-booking tag follows is_preset, but status 0 below hides it
					// anyway.
					if(is_preset == 1){
						viewHolder.tv_tiQianYuYue.setVisibility(View.VISIBLE);
					}
					else{
						viewHolder.tv_tiQianYuYue.setVisibility(View.GONE);
					}
					viewHolder.intervalBar.setStatus(status);
					if(status == 0){
						viewHolder.tv_tiQianYuYue.setVisibility(View.GONE);
					}
					else{
						viewHolder.tv_jinYong.setVisibility(View.GONE);
					}
					viewHolder.intervalBar.clear();
					// Only the first inner array (today's bookings) is drawn. Each start/end pair
					// is converted through DateUtil into an Interval on the bar.
					JSONArray orderTimeArray = car.optJSONArray("orderTime");
					if(orderTimeArray != null && orderTimeArray.length() > 0){
						JSONArray todayOrderTimeArray = orderTimeArray.optJSONArray(0);
						for(int k=0; k < todayOrderTimeArray.length(); k++){
							JSONObject dayOrder = todayOrderTimeArray.optJSONObject(k);
							String startTime = JsonUtil.tryToString(dayOrder, "start_time");
							String endTime = JsonUtil.tryToString(dayOrder, "end_time");
							Interval interval = new Interval(DateUtil.convertMinutesFromHourAndMinute(startTime),
									DateUtil.convertMinutesFromHourAndMinute(endTime));
							viewHolder.intervalBar.addInterval(interval);
						}
					}
					
					String hourPrice,maxHourPrice, milePrice;
					JSONObject price = car.optJSONObject("price");
					// The two modes use different key names for the same three prices.
					if(PublicProvider.isFindCar) {
						hourPrice = JsonUtil.tryToString(price, "hour_price");
						maxHourPrice = JsonUtil.tryToString(price, "max_hour_price");
						milePrice = JsonUtil.tryToString(price, "mile_price");
					}
					else{
						hourPrice = JsonUtil.tryToString(price, "timePriceMin");
						maxHourPrice = JsonUtil.tryToString(price, "timePriceMax");
						milePrice = JsonUtil.tryToString(price, "milePrice");
					}
					
					StringBuffer sb = new StringBuffer();
					// Equal minimum and maximum show one red price; otherwise a range is shown,
					// for example "12" and "20" give red 12 ~ red 20 followed by the per-hour
					// unit.
					if(maxHourPrice.equals(hourPrice)){
						sb.append("<font color=\"red\">" + UIUtil.formatMoney(hourPrice) + "</font>");
					}
					else{
						sb.append("<font color=\"red\">" + UIUtil.formatMoney(hourPrice) + "</font>");
						sb.append("~");
						sb.append("<font color=\"red\">" + UIUtil.formatMoney(maxHourPrice) + "</font>");
					}
					sb.append("元/小时");
					
					String address = JsonUtil.tryToString(car, "stationName");
					double dist = UIUtil.getDistance(ActivityBaiduMap.this, car.optJSONObject("position"));
					
					viewHolder.tvBrand.setText(brand+" "+carName);
					viewHolder.tvGearBox.setText(gearBox);
					viewHolder.tvAddress.setText(address);
					viewHolder.tvDistance.setText(UIUtil.formatDistance(dist));
					viewHolder.tvHourPrice.setText(Html.fromHtml(sb.toString()));
					viewHolder.tvMilePrice.setText(Html.fromHtml("<font color=\"red\">" + UIUtil.formatMoney(milePrice) + "</font>元/公里"));
					
					viewHolder.tvLimitDay.setText(limitDay);
					
					//底部悬浮图标
					imageLoader.displayImage(imageUri, viewHolder.ivCarImg, options, animateFirstListener);
					// The window is anchored at the car's JSON position, converted the same way
					// doDrawOverLay placed the marker.
					JSONObject jsonPosition = car.optJSONObject("position");
					double lat = UIUtil.convertLatLngE6ToLatLng(jsonPosition.optInt("lat"));
					double lng = UIUtil.convertLatLngE6ToLatLng(jsonPosition.optInt("lng"));
					LatLng p2 =  new LatLng(lat, lng);
					viewHolder.convertView.setBackgroundColor(Color.WHITE);
					mInfoWindow = new InfoWindow(viewHolder.convertView, p2, infoWindowClickListener);
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				
				// Returning true consumes the click for both parsed and unparsed cars.
				return true;
            }

		});
		 
	        
		//设置地图监听点击事件  
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {  
		    /** 
		     * 地图单击事件回调函数 
		     * @param point 点击的地理坐标 
		     */  
		    public void onMapClick(LatLng point){
		    	// Any plain map tap dismisses the car popup.
		    	mBaiduMap.hideInfoWindow();
		    }

			public boolean onMapPoiClick(MapPoi poi) {
				mBaiduMap.hideInfoWindow();
				// Returning false lets the map handle the POI tap as well after the popup is
				// hidden.
				return false;
			}

		}); 
		
		//设置地图加载完成回调函数  
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback(){  
		    public void onMapLoaded() {
		    	Log.v("yidianzc","BaiduMap is loaded");
		    }  
		});  

		
	}
	
	/**
	 * Walking route from the current fix to the first car (mLat2/mLng2). It runs on every location
	 * fix while updates continue, so each fix starts a new search on the same search instance.
	 */
	protected void doRoutePlan(BDLocation location) {
		// The find-car mode never plans routes; its fixes go to searchCity instead.
		if(!PublicProvider.isFindCar){
			PlanNode endNode = PlanNode.withLocation(new LatLng(mLat2, mLng2));
			PlanNode startNode = PlanNode.withLocation(new LatLng(location.getLatitude(), location.getLongitude()));
			// 实例化一个检索类
			if (routePlanSearch == null) {
				routePlanSearch = RoutePlanSearch.newInstance();
			}
			// 设置一个路线规划结果查询监听者
			OnGetRoutePlanResultListener resultListener = new OnGetRoutePlanResultListener() {
				private WalkingRouteOverlay overlay;

				@Override
				public void onGetDrivingRouteResult(DrivingRouteResult result) {
					
				}

				@Override
				public void onGetTransitRouteResult(TransitRouteResult result) {

				}

				/**
				 * 步行路线结果回调
				 * 
				 * @param result 结果
				 */
				@Override
				public void onGetWalkingRouteResult(WalkingRouteResult result) {
					if (result == null
							|| result.error != SearchResult.ERRORNO.NO_ERROR) {
						Toast.makeText(mAppContext, "抱歉，未找到结果",
								Toast.LENGTH_SHORT).show();
					} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
						return;
					} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						// Only the first returned route line is drawn.
						WalkingRouteLine line = result.getRouteLines().get(0);
						overlay = new MyWalkingRouteOverlay(mBaiduMap);
						// The route overlay takes over marker clicks, which is harmless here
						// because this mode adds no car markers.
						mBaiduMap.setOnMarkerClickListener(overlay);
						// Clearing first removes the previous fix's route, so each fix leaves
						// exactly one route on the map.
						mBaiduMap.clear();
						overlay.setData(line);
						overlay.addToMap();
						overlay.zoomToSpan();
					}
				}
			};
			routePlanSearch.setOnGetRoutePlanResultListener(resultListener);
			boolean ret = routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(startNode).to(endNode));
			// walkingSearch returns false when the request could not be sent; the result callback
			// covers later failures.
			if(!ret){
				Toast.makeText(this, "规划路线失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	


	private void searchCity(final float rad,final double lat, final double lon){
		Log.i("yidianzc", "seach is run lat = "+lat + " lon = " + lon);
		Log.i("yidianzc", "PublicProvider.selectCity is return " + PublicProvider.selectCity );
		// Without a selected city there is nothing to compare, so the fix is just shown as the
		// user's location.
		if(PublicProvider.selectCity == null){
			updateMyLocation(rad, lat, lon);
		}
		else{
			if (mSearch == null) {
				mSearch = GeoCoder.newInstance();
			}
			// Only the reverse-geocode callback acts; the forward-geocode callback has no effect.
			OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
				public void onGetGeoCodeResult(GeoCodeResult result) {
					if (result != null
							&& result.error != SearchResult.ERRORNO.NO_ERROR) {
					}
				}

				@Override
				public void onGetReverseGeoCodeResult(
						ReverseGeoCodeResult result) {
					// A failed lookup falls back to showing the user's own position, with a
					// message.
					if (result == null
							|| result.error != SearchResult.ERRORNO.NO_ERROR) {
						UIUtil.showMsg(mAppContext, "没有获取到你所则的城市信息, 开始定位您的位置");
						updateMyLocation(rad, lat, lon);
						Log.i("yidianzc","result return "+result);
					}
					else{
						ReverseGeoCodeResult.AddressComponent ac = result.getAddressDetail();
						Log.i("yidianzc","result.getAddressDetail() return " + ac.city);
						if(ac != null ){
							// The geocoded city carries a "市" suffix, so the selected name gets
							// one appended. For example, selectCity "X" matches "X市" and shows the
							// user. A mismatch stops further fixes and centres on the first car
							// instead.
							if(!ac.city.equals(PublicProvider.selectCity+"市")){
								Log.i("yidianzc", "lat = "+mLat2+" lng = "+mLng2);
								// After this stop, no fixes arrive until doLocate restarts the
								// client.
								mLocClient.stop();//只是定位一次， 所以要把更新定位关闭掉
								mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mLat2, mLng2)));
							}
							else{
								updateMyLocation(rad, lat, lon);
							}
						}
						else{
							updateMyLocation(rad, lat, lon);
						}
					}
				}
			};
			mSearch.setOnGetGeoCodeResultListener(listener);
			
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
			.location(new LatLng(lat, lon)));
		}
	}
	@Override
	protected void initUI() {
		mBaiduMap.setMyLocationEnabled(true);//定位打开
		
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				 // Checking mMapView drops fixes that arrive after onDestroy has nulled the view.
				 if (location != null && mMapView != null){
					 if(PublicProvider.isFindCar){
						 searchCity(location.getRadius(), location.getLatitude(),location.getLongitude());
					 } else{
						  doRoutePlan(location);
					 }
					 // Every non-null fix is recorded, whichever mode handled it.
					 UIUtil.recordPosition(ActivityBaiduMap.this, location.getLatitude(),location.getLongitude(), location.getRadius(), location.getTime(), location.getCity());
				 }
			}
		});
		LocationClientOption option = new LocationClientOption();
		
		option.setOpenGps(true);// 打开gps
	    // The bd09ll coordinate type matches the coordinates the Baidu map expects, so fixes need
	    // no conversion.
	    option.setCoorType("bd09ll");     //设置坐标类型
		option.setProdName("yidianzc");
	    // A 500 ms scan span makes the client deliver fixes repeatedly rather than once.
	    option.setScanSpan(500);    
	    mLocClient.setLocOption(option);
	    mLocClient.start();
	    mLocClient.requestLocation();
	    mUiSettings.setAllGesturesEnabled(true);
	    // This picks up the 10.5 zoom set in initWidgets, so the first marker click jumps to 14.
	    zoomLevel = mBaiduMap.getMapStatus().zoom;
	    // Markers are drawn, or the first car is centred, right after location starts, without
	    // waiting for a fix.
	    doDrawOverLay(jsarray);
	    
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The location client is stopped first so no fix can start a new search on objects
		// destroyed below.
		if (mLocClient != null)
			mLocClient.stop();
		if (routePlanSearch != null) {
			routePlanSearch.destroy();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		if(mBaiduMap != null){
			mBaiduMap.clear();
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (mMapView != null) {
			mMapView.onDestroy();
			// Nulling the view also makes any late location callback return early.
			mMapView = null;
		}
		if(bdmarker != null){
			bdmarker.recycle();
		}
		if(ico != null){
			ico.recycle();
		}
		if(smallico != null){
			smallico.recycle();
		}
		super.onDestroy();
	}
	
	private void doDrawOverLay(JSONArray jsarray) {
		// A null or empty list draws nothing and leaves mLat2/mLng2 at 0.
		if(jsarray != null && jsarray.length() > 0){
			for(int position = 0; position < jsarray.length(); position++){
				// Each car has its own try, so one car with a missing position is skipped without
				// stopping the loop.
				try {
					JSONObject car = jsarray.optJSONObject(position);
					if(car != null){
						String carName = JsonUtil.tryToString(car, "name");
						JSONObject jsonPosition = car.optJSONObject("position");
						int lat2 = jsonPosition.optInt("lat");
						int lng2 = jsonPosition.optInt("lng");
						// 首辆车的位置作为地图中心
						if(mLat2 == 0 || mLng2 == 0){
							mLat2 = UIUtil.convertLatLngE6ToLatLng(lat2);
							mLng2 = UIUtil.convertLatLngE6ToLatLng(lng2);
							mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mLat2, mLng2)));
							if(!PublicProvider.isFindCar){
								return;
							}
						}
						JSONObject price = car.optJSONObject("price");
						String hour_price = JsonUtil.tryToString(price, "hour_price");
						UIUtil.formatMoney(hour_price);
						
						LatLng p2 =  new LatLng(UIUtil.convertLatLngE6ToLatLng(lat2), UIUtil.convertLatLngE6ToLatLng(lng2));
						
						//marker覆盖物
						OverlayOptions ooA = new MarkerOptions().position(p2).icon(bdmarker).title(carName);
						// Only find-car mode adds markers, each carrying its full car JSON in a
						// bundle under "car" for the click handler.
						if(PublicProvider.isFindCar){
							Marker m = (Marker)mBaiduMap.addOverlay(ooA);
							Bundle b = new Bundle();
							b.putString("car", car.toString());
							m.setExtraInfo(b);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Puts the location dot at the fix with direction fixed at 0 and pans the map there.
	 */
	private void updateMyLocation(float accuracy, double lat, double lng){
		 MyLocationData locData = new MyLocationData.Builder()  
         .accuracy(accuracy)  
         // 此处设置开发者获取到的方向信息，顺时针0-360  
         .direction(0).latitude(lat)  
         .longitude(lng).build();  
		
		mBaiduMap.setMyLocationData(locData);
        LatLng ll = new LatLng(lat, lng);  
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);  
        mBaiduMap.animateMapStatus(u);  
	}
	
	/**
	 * Cached views of the single popup layout, filled on each marker click.
	 */
	private static class ViewHolder{
		public View convertView;
		public ImageView ivCarImg;
		public TextView tvBrand;
		public TextView tvGearBox;
		public TextView tvDistance;
		public TextView tvLimitDay;
		public TextView tvHourPrice;
		public TextView tvMilePrice;
		public TextView tvAddress;
		public IntervalBar intervalBar; // 关于可租车情况的描述
		View tv_jinYong;
		View tv_tiQianYuYue;
	}
	
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so every instance shares one record of shown URIs; a URI fades
		 * in over 500 ms only the first time it loads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	private class MyParam{
		public String strPrice;
		public LatLng latLng;
		public String imgUrl;
	}
	
	 /**
	  * Draws no start icon and uses the car marker drawable for the route's end point.
	  */
	 private class MyWalkingRouteOverlay extends WalkingRouteOverlay{
			public MyWalkingRouteOverlay(BaiduMap baiduMap) {
				super(baiduMap);
			}
			@Override
			public BitmapDescriptor getStartMarker() {
				return null;
			}
			@Override
			public BitmapDescriptor getTerminalMarker() {
				return BitmapDescriptorFactory.fromResource(R.drawable.nsdk_drawable_rg_route_desc_bg_above);
			}
	 }
	 
	public void doGoBack(View v) {
		finish();
	}

	/**
	 * Restarts a stopped client (searchCity may have stopped it) and asks for a fresh fix.
	 */
	public void doLocate(View v) {
		if (mLocClient != null) {
			if (!mLocClient.isStarted()) {
				mLocClient.start();
			}
			// requestLocation runs whether or not the client was just restarted, so a running
			// client also delivers a fresh fix.
			mLocClient.requestLocation();
		}
	}
	
}
