/*
 * Fetches stations, cars, restriction days and regions from the server and turns the JSON into
 * Car, Station and EduoRegion objects for callbacks and the local database. A station search is a
 * chain of two requests. The restriction list is fetched first and stored in mLimitDay, and only
 * then is the station request sent, because makeOtherField applies mLimitDay to each parsed car.
 * parseCarForJson walks each station and its cars, fills derived fields through makeOtherField,
 * setCarOrderTime and setPrice, and rebuilds mStations as it goes. Restriction days and stations
 * are also published to GlobalParams, where OrderEngineImpl reads the restriction list.
 */
package com.midaren.engine.impl;

import com.midaren.GlobalParams;
import com.midaren.engine.BaseEngine;
import com.midaren.engine.ICarEngine;
import com.midaren.engine.IEngineCallBack;
import com.midaren.entity.Car;
import com.midaren.entity.EduoRegion;
import com.midaren.entity.Station;
import com.midaren.ui.view.Interval;
import com.midaren.util.DateUtil;
import com.midaren.utils.EduoRequestCallback;
import com.midaren.utils.EduoUtils;
import com.midaren.utils.MapUtils;
import com.torlalin.db.Selector;
import com.torlalin.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarEngineImpl extends BaseEngine implements ICarEngine {
     /**
      * Cars from the latest parseCarForJson call that found content; each such call replaces the
      * list rather than merging into it.
      */
     protected List<Car> mCars;
     /**
      * Rebuilt in response order by each parseCarForJson call that finds content, whether from
      * searchStations or getUsuallyUseCar; it is null before the first such call.
      */
     protected List<Station> mStations;
     /**
      * One String[] per restriction entry, in response order, holding that entry's number array;
      * getLimitData fills it before any car of the same search is parsed.
      */
     protected List<String[]> mLimitDay;
	 
     
	public CarEngineImpl() {

	}
	
	
	@Override
	public List<Station> getStations() {
		return mStations;
	}

	@Override
	public void eduoRegions() {
		// No engine callback is attached, so the result only goes to the database for getRegions.
		// On success every stored region is deleted inside a transaction and each content entry is
		// saved in the same transaction, so the stored table is replaced by the server list.
		mRequestCallBack = new EduoRequestCallback(null) {
			
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				JSONArray content = getContent(json,JSONArray.class);
				mDbManager.delete(Selector.from(EduoRegion.class).beginTransaction());
				for (int i = 0; i < content.length(); i++) {
					final JSONObject object = content.optJSONObject(i);
					mDbManager.saveInTransaction(setObjValues(EduoRegion.class, object));
				}
				mDbManager.endTransaction();
			}
		};
		//获取区域列表
		params.clear();
		// params is shared by every request of the engine, so it is cleared just above and holds
		// only this item key.
		params.put("item", "eduoRegions");
		mClient.sendPost("https://www.carshare.example/client/http/public.php", params, 0, mRequestCallBack);
	}

	@Override
	public void searchStations(final String cityCode,final String start_time,final String end_time,
			final boolean isHideNoUse,
			final IEngineCallBack<List<Car>> callback) {
		// Both requests of the search go through this one handler, and requestCode tells them
		// apart: 1 for the restriction list, 2 for the stations.
		mRequestCallBack = new EduoRequestCallback(callback) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers,int requestCode) {
				if(requestCode == 1){
					// The limit data must be parsed before the station request is sent, because
					// each car parsed in the else branch reads mLimitDay; the second request is
					// only sent once the first has succeeded.
					getLimitData(json);
					params.clear();
					params.put("item", "searchStations");
					params.put("city", cityCode);
					params.put("start_time", start_time);
					params.put("end_time", end_time);
					// Passing this reuses the same handler, so the station reply comes back with
					// requestCode 2 and takes the else branch.
					mClient.sendPost("https://www.carshare.example/client/http/public.php", params, 2, this);
				}else{
					//解析数据
					LogUtils.i(json.toString());
					// With isHideNoUse true, cars whose status is 0 are dropped; a reply without
					// content yields null, which is passed on unsorted.
					List<Car> carList = parseCarForJson(json,isHideNoUse);
					if(carList != null){
						Collections.sort(carList);
					}
					
					//存储停车场到全局
					GlobalParams.stations = mStations;
					
					LogUtils.i("searchStations is return : "+carList);
					callSucceed(carList);
				}
			}

		};
		//获取限行
		params.clear();
		params.put("item", "getLimitDay");
		params.put("city_id", cityCode);
		// Request code 1 starts the chain; the station search itself is sent from the handler.
		mClient.sendPost("https://www.carshare.example/client/http/public.php", params, 1, mRequestCallBack);
	}
	/**
	 * 给车辆实体类进行非基本字段数据补充完善
	 * */
	protected void makeOtherField(Car car, JSONObject carJson) {
		//设置车辆限行
		EduoUtils.setCarLimit(mLimitDay, car);
		//设置车辆预定时间
		setCarOrderTime(car,carJson);
		//设置用车价格
		setPrice(car, carJson);
	}

	/**
	 * 设置车辆费用
	 * */
	protected void setPrice(Car car, JSONObject carJson) {
		// The prices sit in a nested price object, which the JSON must contain, or the next line
		// throws NullPointerException. For example, hour_price "10" with max_hour_price "15" gives
		// the two formatted values joined by " - ", while equal strings give one formatted value.
		JSONObject price = carJson.optJSONObject("price");
		String hourPrice = price.optString("hour_price");
		String maxHourPrice = price.optString("max_hour_price");
		String milePrice = price.optString("mile_price");
		String hourMoney = EduoUtils.formatMoney(hourPrice);
		if(maxHourPrice.equals(hourPrice)){
			//最高价格和最低价格一样
			car.setHour_price(hourMoney);
		}else{
			car.setHour_price(hourMoney+ " - " + EduoUtils.formatMoney(maxHourPrice));
		}
		car.setMile_price(EduoUtils.formatMoney(milePrice));
	}
	
	/**
	 * 设置车辆预定时间
	 * */
	protected void setCarOrderTime(Car car, JSONObject carJson) {
		
		// orderTime is an array of days, and each day is an array of objects with start_time and
		// end_time; each time is converted by DateUtil into a minute value for an Interval.
		JSONArray orderTimeArray = carJson.optJSONArray("orderTime");
		//所有天数中的时间段
		List<List<Interval>> days = new LinkedList<List<Interval>>();
		if (orderTimeArray != null && orderTimeArray.length()>0) {
			for (int i = 0; i < orderTimeArray.length(); i++) {
				JSONArray dayOrderTimeArray = orderTimeArray.optJSONArray(i);
				
				//某天中的时间段
				List<Interval> dayofInterval = new LinkedList<Interval>();
				if (dayOrderTimeArray != null && dayOrderTimeArray.length() > 0) {
					
					for (int k = 0; k < dayOrderTimeArray.length(); k++) {
						JSONObject dayOrder = dayOrderTimeArray.optJSONObject(k);
						String startTime = dayOrder.optString("start_time");
						String endTime = dayOrder.optString("end_time");
						
						Interval interval = new Interval(
								   DateUtil.convertMinutesFromHourAndMinute(startTime),
								   DateUtil.convertMinutesFromHourAndMinute(endTime)
								   );
						dayofInterval.add(interval);
					}
				}
				// A missing or empty day still adds an empty list, so list positions keep matching
				// the days of the response.
				days.add(dayofInterval);
			}
		}

		// A missing or empty orderTime leaves the car with an empty day list rather than null.
		car.setDayOfOrderTime(days);
	}
	/**
	 * 将车辆限行数据解析并存储到全局
	 * */
	protected void getLimitData(JSONObject json) {
		// A new list is built on each call, so restriction data from an earlier search is
		// replaced. Each content entry must have a number array, and entry i is stored at index i,
		// which is the same as appending.
		mLimitDay = new ArrayList<String[]>();
		JSONArray content = getContent(json,JSONArray.class);
		// After the loop the list is also published to GlobalParams, where OrderEngineImpl reads
		// it for order cars.
		for (int i = 0; i < content.length(); i++) {
			JSONObject limitDay = content.optJSONObject(i);
			JSONArray limitStr = limitDay.optJSONArray("number");
			String[] limitNumbers = new String[limitStr.length()];
			for (int j = 0; j < limitStr.length(); j++) {
				limitNumbers[j] = limitStr.optString(j);
			}
			
			mLimitDay.add(i, limitNumbers);
		}
		//添加到全局
		GlobalParams.limitDay  = mLimitDay;
		
	}

	@Override
	public void getCarInfoAndOrderTime(String car_id,
			final IEngineCallBack<Car> callback) {
		params.clear();
		params.put("item", "getCarInfoAndOrderTime");
		params.put("car_id", car_id);
		
		mClient.sendPost("https://www.carshare.example/client/http/public.php",params, 0, new EduoRequestCallback(callback) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers,
					int requestCode) {
				JSONObject content = getContent(json, JSONObject.class);
			}
		});
	}
	
	@Override
	public void getUsuallyUseCar(final IEngineCallBack<List<Car>> callback) {
		params.clear();
		params.put("item", "getUsuallyUseCar");
		
		mClient.sendPost("https://www.carshare.example/client/http/member.php",params, 0, new EduoRequestCallback(callback) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers,
					int requestCode) {
				//解析json
				List<Car> carList = parseCarForJson(json,false);
				// Hiding is off, so cars with status 0 are kept; the parse also replaces mStations
				// and mCars. A null list is still passed to callSucceed.
				if(carList != null){
					Collections.sort(carList);
					LogUtils.i("getUsuallyUseCar is return : "+carList.toString());
				}
				callSucceed(carList);
			}
		});
	}
	
	
	/*
	 * 解析返回的停车场车辆数据，无content时返回null
	 * isHindeNotUse 是否隐藏不可用车
	 * */
	protected List<Car> parseCarForJson(JSONObject json,boolean isHindeNotUse){
		// The list is created up front but returned only when content exists; otherwise null is
		// returned and mStations and mCars keep their earlier values.
		List<Car> carList = new LinkedList<Car>();
		JSONArray content = json.optJSONArray("content");
		if(content != null){
			//车辆所在的停车场
			Station mStation = null;
			mStations = new LinkedList<Station>();
			for (int i = 0; i < content.length(); i++) {
				JSONObject station = content.optJSONObject(i);
				//车所在停车场的id
				String sid = station.optString("sid");
				String stationName = station.optString("name");
				
				JSONObject position = station.optJSONObject("position");
				//单位：1e-6 度，停车场的经纬度，扩大了一百万倍
				int lng = position.optInt("lng");
				// Coordinates arrive as integers scaled by one million, so a lat of 39915000
				// becomes 39.915 degrees before MapUtils computes the distance from the app
				// context.
				int lat = position.optInt("lat");
				double dLat = MapUtils.convertLatLngE6ToLatLng(lat);
				double dLng = MapUtils.convertLatLngE6ToLatLng(lng);
				double distance = MapUtils.getDistance(mAppContext, dLat, dLng); 
				
				String stationLocation = station.optString("location");
				//为0表示否，1为是
				int is_preset = station.optInt("is_preset");
				
				JSONArray cars = station.optJSONArray("cars");
				// A new Station is added for every content entry, even if all its cars are
				// filtered out, so the station count matches the content length.
				mStation = new Station();
				mStation.setLat(dLat);
				mStation.setLng(dLng);
				mStation.setDistance(distance);
				mStation.setPreset(is_preset == 1);
				for (int j = 0; j < cars.length(); j++) {
					//单个车辆信息
					JSONObject carJson = cars.optJSONObject(j);
					
					//为0车不可用
					int status = carJson.optInt("status");
					// The filter runs before setObjValues, so hidden cars are never built or added
					// to a station.
					if (isHindeNotUse) {
						//去除不可用车
						if (status == 0) {
							continue;
						}
					}
					// Station values are set on each car after the generic mapping, so where a car
					// field has the same name, the station value wins.
					Car car = setObjValues(Car.class, carJson);
					//车所在停车场名称
					car.setStation(stationName);
					car.setLocation(stationLocation);
					car.setLat(dLat);
					car.setLng(dLng);
					// The car keeps is_preset as text, so 1 becomes "1", while the station keeps
					// it as a boolean.
					car.setIs_preset(is_preset+"");
					car.setDistance(distance);
					
					//非基础字段
					makeOtherField(car,carJson);
					
					//添加到list
					carList.add(car);
					
					//添加到所属停车场
					mStation.addCar(car);
				}
				mStations.add(mStation);
			}
			
			mCars = carList;
			return carList;
		}
		return null;
	}


	@Override
	public List<EduoRegion> getRegions() {
		// Reads only the local database, so it returns whatever eduoRegions last stored.
		return mDbManager.findAll(Selector.from(EduoRegion.class));
	}
}
