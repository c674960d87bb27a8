/*
 * Sends order and car-control requests to the member endpoint and maps each JSON reply into Order,
 * Car, OrderInfo, MoneyForOrder, CreateOrderReault, BaseEntity or a plain string for the caller's
 * callback. Each request method replaces the shared mRequestCallBack before sending. Most of them
 * also clear and refill the shared params map, while three commands instead send a GET with the
 * item in the URL. Cars inside orders get coordinates converted from scaled integers, a distance,
 * formatted prices and restriction days from GlobalParams.limitDay, which
 * CarEngineImpl.getLimitData fills. checkCanOpenDoor and checkCanRingCar decide locally, without a
 * request.
 */
package com.midaren.engine.impl;

import com.midaren.GlobalParams;
import com.midaren.engine.BaseEngine;
import com.midaren.engine.IEngineCallBack;
import com.midaren.engine.IOrderEngine;
import com.midaren.entity.BaseEntity;
import com.midaren.entity.Car;
import com.midaren.entity.CreateOrderReault;
import com.midaren.entity.MoneyForOrder;
import com.midaren.entity.Order;
import com.midaren.entity.OrderInfo;
import com.midaren.entity.enums.OrderState;
import com.midaren.utils.EduoRequestCallback;
import com.midaren.utils.EduoUtils;
import com.midaren.utils.MapUtils;
import com.torlalin.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderEngineImpl extends BaseEngine implements IOrderEngine {
	/**
	 * Parses order start times written as year-month-day hour:minute; a string in any other form
	 * makes checkCanOpenDoor return false.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@Override
	public void getCurrentOrderAndCarInfo(IEngineCallBack<OrderInfo> callBack) {
		// isOk is forced to true so every reply reaches handleSucceed. There the base check
		// decides, and a reply that fails it is reported as a null result rather than as a
		// failure.
		mRequestCallBack = new EduoRequestCallback(callBack) {
			
			// 没有当前订单时服务器的errno不是2000, 此时回调null
			@Override
			public boolean isOk(JSONObject json) {
				return true;
			}

			@Override
			public void handleSucceed(JSONObject json, Header[] headers,
					int requestCode) {
				if (!super.isOk(json)) {
					callSucceed(null);
					return;
				}
				//解析车辆数据
				OrderInfo info = new OrderInfo();
				JSONObject content = getContent(json, JSONObject.class);
				Car car = setObjValues(Car.class, content);
				Order order = setObjValues(Order.class, content);
				info.setCar(car);
				info.setOrder(order);
				
				// lng and lat come as integer strings scaled by one million; a missing key gives
				// an empty string, which Integer.parseInt rejects with NumberFormatException.
				double lng = MapUtils.convertLatLngE6ToLatLng(Integer.parseInt(content.optString("lng")));
				double lat = MapUtils.convertLatLngE6ToLatLng(Integer.parseInt(content.optString("lat")));
				car.setLat(lat);
				car.setLng(lng);
				car.setPark_id(content.optString("park_id"));
				// Prices then come from this class's setPrice, which reads flat keys, and the
				// restriction days from the list CarEngineImpl published during a station search.
				car.setDistance(MapUtils.getDistance(mAppContext, lat, lng));
				//设置车辆价格
				setPrice(car,content);
				//设置车辆限行时间
				EduoUtils.setCarLimit(GlobalParams.limitDay, car);
				
				LogUtils.i("getCurrentOrderAndCarInfo is return : "+info.toString());
				callSucceed(info);
			}
		};
		params.clear();
		params.put("item", "getCurrentOrderAndCarInfo");
		mClient.sendPost("https://www.carshare.example/client/http/member.php", params, 0, mRequestCallBack);
	}

	/**
	 * 设置车辆费用
	 * */
	protected void setPrice(Car car, JSONObject carJson) {
		// Unlike CarEngineImpl.setPrice, the prices are flat keys of the order JSON, but the same
		// range rule applies: equal min and max strings give a single formatted price.
		String hourPrice = carJson.optString("timePriceMin");
		String maxHourPrice = carJson.optString("timePriceMax");
		String milePrice = carJson.optString("price_km");
		String hourMoney = EduoUtils.formatMoney(hourPrice);
		if(maxHourPrice.equals(hourPrice)){
			//最高价格和最低价格一样
			car.setHour_price(hourMoney);
		}else{
			car.setHour_price(hourMoney+ " - " + EduoUtils.formatMoney(maxHourPrice));
		}
		car.setMile_price(EduoUtils.formatMoney(milePrice));
	}	
	@Override
	public boolean checkCanOpenDoor(String orderStartTime) {
		boolean flag = false;
		long now = System.currentTimeMillis();
		
		try {
			long orderTime = dateFormat.parse(orderStartTime).getTime();
			// Opening is allowed when the start is less than five minutes away, and for any start
			// already past, since the difference is then negative. A start 4 minutes ahead gives
			// 240000 < 300000, true; 6 minutes ahead gives 360000, false.
			if(orderTime - now < 5*60*1000){
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}
	@Override
	public boolean checkCanRingCar(String orderStartTime, double lat, double lon) {
		
		// Ringing is allowed when the distance MapUtils.getDistance returns for the given point is
		// at most 150, in that method's unit; the log prints the result followed by the
		// coordinates.
		double distance = MapUtils.getDistance(mAppContext, lat, lon);
		LogUtils.i("di: "+(distance<=150)+ lat +" "+lon);
		return distance<=150;
		
	}
	
	@Override
	public void twOpenDoor(final IEngineCallBack<BaseEntity> callBack) {
		// This command and the two after it send a GET with the item in the query string and no
		// params; the whole reply, not its content, is mapped into BaseEntity.
		mRequestCallBack = new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				callSucceed(setObjValues(BaseEntity.class, json));
			}
		};	
		
		String path = "https://www.carshare.example/client/http/member.php?item=twOpenDoor";
		mClient.sendGet(path , 0, mRequestCallBack);		
	
	}
	
	@Override
	public void twRingCar(final IEngineCallBack<BaseEntity> callBack) {
		
		mRequestCallBack = new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				callSucceed(setObjValues(BaseEntity.class, json));
			}
		};		
		String path = "https://www.carshare.example/client/http/member.php?item=twRingCar";
		mClient.sendGet(path, 0, mRequestCallBack);		
	
	}
	
	@Override
	public void closeDoor(final IEngineCallBack<BaseEntity> callBack) {
		mRequestCallBack = new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				callSucceed(setObjValues(BaseEntity.class, json));
			}
		};		
		String path = "https://www.carshare.example/client/http/member.php?item=closeDoor";
		mClient.sendGet(path, 0, mRequestCallBack);		
		
	}
	
	public OrderEngineImpl(){}
	@Override
	public void calculateDeposit(String carId,String start_time,final String end_time,final String old_order_id, 
    		final IEngineCallBack<MoneyForOrder> callBack) {
		// Only the content object is mapped into MoneyForOrder, while the log prints the full
		// reply.
		mRequestCallBack= new EduoRequestCallback(callBack) {
			
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				JSONObject content = getContent(json, JSONObject.class);
				MoneyForOrder moneyForOrder = setObjValues(MoneyForOrder.class, content);
				
				LogUtils.i("calculateDeposit is return : "+json.toString());
				callSucceed(moneyForOrder);
			}
		};		
		
		params.clear();
		params.put("item", "calculateDeposit");
		params.put("car_id", carId);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		// old_order_id is sent as given; the four-argument overload below passes an empty string.
		params.put("old_order_id", old_order_id);
		mClient.sendPost("https://www.carshare.example/client/http/member.php", params , 0, mRequestCallBack);
	}
    
    @Override
    public void calculateDeposit(String carId,String start_time,String end_time,
    		IEngineCallBack<MoneyForOrder> callBack){
    	// Delegates with an empty old_order_id, so the request still carries that key.
    	calculateDeposit(carId, start_time, end_time, "",callBack);
    }
    
    @Override
    public void createOrder(String car_id,String start_time,String end_time,String old_order_id,String medal_id,
			final IEngineCallBack<CreateOrderReault> callBack){
		mRequestCallBack = new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers,int requestCode) {
				JSONObject content = getContent(json, JSONObject.class);
				CreateOrderReault reault = setObjValues(CreateOrderReault.class, content);
				
				LogUtils.i("createOrder is return : "+reault.toString());
				callSucceed(reault);
			}
		};		
		
		params.clear();
		params.put("item", "createOrder");
		params.put("car_id", car_id);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		// A null old_order_id is sent as an empty string, while medal_id is passed through as
		// given.
		params.put("old_order_id", old_order_id==null?"":old_order_id);
		params.put("medal_id", medal_id);
		mClient.sendPost("https://www.carshare.example/client/http/member.php", params , 0, mRequestCallBack);

	}

	@Override
	public void getHistoryOrders(int start_page, int num,
			final IEngineCallBack<List<OrderInfo>> callBack) {
		mRequestCallBack = new EduoRequestCallback(callBack) {
			
			@Override
			public void handleSucceed(JSONObject json, Header[] headers,int requestCode) {
				//解析车辆数据
				LogUtils.i(json.toString());
				JSONObject content = getContent(json, JSONObject.class);
				
				// The page of orders is read from content.orders; each element holds both order
				// and car fields, so it is mapped twice, once into Order and once into Car.
				JSONArray orders = content.optJSONArray("orders");
				
				List<OrderInfo> orderInfos = new LinkedList<OrderInfo>();
				//遍历订单数据
				for (int i = 0; i < orders.length(); i++) {
					OrderInfo info = new OrderInfo();
					
					JSONObject orderJson = orders.optJSONObject(i);
					Order order = setObjValues(Order.class, orderJson);

					String order_stat = order.getOrder_stat();
					(OrderState.PAY_OVERTIME.getStateCode()+"").equals(order_stat);
					
					//车信息
					Car car = setObjValues(Car.class, orderJson);
					
					// Same rule as for the current order: lng and lat must be integer strings
					// scaled by one million, or Integer.parseInt throws.
					double lng = MapUtils.convertLatLngE6ToLatLng(Integer.parseInt(orderJson.optString("lng")));
					double lat = MapUtils.convertLatLngE6ToLatLng(Integer.parseInt(orderJson.optString("lat")));
					double distance = MapUtils.getDistance(mAppContext, lat, lng);
					car.setDistance(distance);
					car.setLat(lat);
					car.setLng(lng);
					//设置车辆费用
					String milePrice = orderJson.optString("price_km");
					car.setMile_price(EduoUtils.formatMoney(milePrice));
					// Here the hour price is a single formatted value, not a range, since only
					// hour_price is read.
					String hourPrice = orderJson.optString("hour_price");
					car.setHour_price(EduoUtils.formatMoney(hourPrice));
					String cid = orderJson.optString("park_id");
					car.setPark_id(cid);
					//设置车限行
					if (GlobalParams.limitDay != null ) {
						// Restriction days are applied only once GlobalParams.limitDay has been
						// filled by a station search; otherwise the car keeps what setObjValues
						// gave it.
						EduoUtils.setCarLimit(GlobalParams.limitDay, car);
					}
					info.setCar(car);
					info.setOrder(order);
					orderInfos.add(info);
				}
				
				LogUtils.i("getHistoryOrders is return "+orderInfos.toString());
				callSucceed(orderInfos);
			}
		};		
		
		params.clear();
		params.put("item", "getHistoryOrders");
		// Paging values are sent as decimal strings, e.g. page 2 becomes "2".
		params.put("start_page", start_page+"");
		params.put("num", num+"");
		mClient.sendPost("https://www.carshare.example/client/http/member.php", params , 0, mRequestCallBack);
	}
	@Override
	public void getCloseDoorOrder(String order_id,
			final IEngineCallBack<Order> callBack) {
		mRequestCallBack = new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers,int requestCode) {
				JSONObject jsonContent = getContent(json, JSONObject.class);
				// The content object is mapped into Order as a whole.
				Order order = setObjValues(Order.class, jsonContent);
				
				LogUtils.i("getCloseDoorOrder is return "+order.toString());
				callSucceed(order);
				
			}
		};		
		
		params.clear();
		params.put("item", "getCloseDoorOrder");
		params.put("order_id", order_id);
		mClient.sendPost("https://www.carshare.example/client/http/member.php", params , 0, mRequestCallBack);

	}
	
	@Override
	public void getCancelOrderCommission(String order_id,
			final IEngineCallBack<String> callBack) {
		mRequestCallBack = new EduoRequestCallback(callBack) {

			@Override
			public void handleSucceed(JSONObject json, Header[] headers,
					int requestCode) {
				// The content is taken as a plain string and passed on unchanged.
				String  content = getContent(json, String.class);
				LogUtils.i("getCancelOrderCommission is return "+content);
				callSucceed(content);
				
			}
		};
		params.clear();
		params.put("item", "getCancelOrderCommission");
		params.put("order_id", order_id);
		mClient.sendPost("https://www.carshare.example/client/http/member.php", params , 0, mRequestCallBack);
	}
	@Override
	public void payforEduo(String order_id, String super_password,
			final IEngineCallBack<String> callBack) {
		mRequestCallBack = new EduoRequestCallback(callBack) {

			@Override
			public void handleSucceed(JSONObject json, Header[] headers,
					int requestCode) {
				JSONObject content = getContent(json, JSONObject.class);
				// Only order_no is handed back; if the key is absent, optString gives an empty
				// string.
				callSucceed(content.optString("order_no"));
			}
		};
		
		params.clear();
		params.put("item", "payforOrder");
		params.put("order_id", order_id);
		// The t key is sent with the fixed value "e" on every call.
		params.put("t", "e");
		params.put("super_password", super_password);
		
		mClient.sendPost("https://www.carshare.example/client/http/member.php",params, 0, mRequestCallBack);
	}
	@Override
	public void submitEvaluate(String orderno, String content, String level,
			final IEngineCallBack<BaseEntity> callBack) {
		mRequestCallBack = new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers,int requestCode) {
				callSucceed(setObjValues(BaseEntity.class, json));
			}
		};
		
		params.clear();
		params.put("item", "submitEvaluate");
		// orderno is sent under the key order_no; the whole reply, not its content, is mapped into
		// BaseEntity.
		params.put("order_no", orderno);
		params.put("content", content);
		params.put("level", level);
		
		mClient.sendPost("https://www.carshare.example/client/http/member.php",params, 0, mRequestCallBack);
	}
	@Override
	public void payForBank(String order_id,
			final IEngineCallBack<String> callBack) {
		mRequestCallBack = new EduoRequestCallback(callBack) {

			@Override
			public void handleSucceed(JSONObject json, Header[] headers,int requestCode) {
				// The item sent is unPay, and the content comes back as a plain string.
				callSucceed(getContent(json, String.class));
			}
		};
		
		params.clear();
		params.put("item", "unPay");
		params.put("order_id", order_id);
		
		mClient.sendPost("https://www.carshare.example/client/http/member.php", params, 0, mRequestCallBack);
	}
	@Override
	public void cancelOrder(String orderId, final IEngineCallBack<Boolean> callBack) {
		mRequestCallBack = new EduoRequestCallback(callBack) {
			@Override
			public void handleSucceed(JSONObject json, Header[] headers, int requestCode) {
				LogUtils.i(json.toString());
				// Any reply that reaches handleSucceed is reported as true; its body is only
				// logged.
				callSucceed(true);
			}
		};	
		
		params.clear();
		params.put("item", "cancelWithoutSup");
		params.put("order_id", orderId);
		// Unlike the other requests built from params, this one goes through sendGet.
		mClient.sendGet("https://www.carshare.example/client/http/member.php", params , 0, mRequestCallBack);

	}
}
