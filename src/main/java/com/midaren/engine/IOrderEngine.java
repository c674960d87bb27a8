/*
 * Declares the order life cycle from deposit quote and booking through door control, settlement,
 * payment, evaluation, cancellation and history. Network steps report through IEngineCallBack,
 * while the door and ring checks answer synchronously as booleans.
 */
package com.midaren.engine;

import com.midaren.entity.BaseEntity;
import com.midaren.entity.CreateOrderReault;
import com.midaren.entity.MoneyForOrder;
import com.midaren.entity.Order;
import com.midaren.entity.OrderInfo;

import java.util.List;

public interface IOrderEngine extends IBaseEngine {

	void calculateDeposit(String carId, String begin_time, String end_time, IEngineCallBack<MoneyForOrder> callBack);

	/**
	 * This overload also takes an existing order id, which createOrder accepts too, so a quote and
	 * a booking can both refer to the same earlier order.
	 */
	void calculateDeposit(String carId, String begin_time, String end_time, String old_order_id,
			IEngineCallBack<MoneyForOrder> callBack);

	/** 预订车辆 */
	void createOrder(String car_id, String begin_time, String end_time, String old_order_id, String medal_id,
			IEngineCallBack<CreateOrderReault> callBack);

	void getCurrentOrderAndCarInfo(IEngineCallBack<OrderInfo> callBack);

	boolean checkCanOpenDoor(String orderStartTime);

	/**
	 * Unlike checkCanOpenDoor, this check also takes the current latitude and longitude.
	 */
	boolean checkCanRingCar(String orderStartTime, double lat, double lon);

	/** 唤醒车辆 */
	void twRingCar(IEngineCallBack<BaseEntity> callBack);

	/** 开锁 */
	void twOpenDoor(IEngineCallBack<BaseEntity> callBack);

	void closeDoor(IEngineCallBack<BaseEntity> callBack);

	/** 获取结算单 */
	void getCloseDoorOrder(String order_id, IEngineCallBack<Order> callBack);

	/**
	 * Payment by password returns a string result, as does the bank payment below.
	 */
	void payforEduo(String order_id, String payPassWd, IEngineCallBack<String> callBack);

	void payForBank(String order_id, IEngineCallBack<String> callBack);

	/** 提交评价 */
	void submitEvaluate(String order_no, String content, String level, IEngineCallBack<BaseEntity> callBack);

	/** 退订 */
	void cancelOrder(String orderId, IEngineCallBack<Boolean> callBack);

	/** 获取退单手续费 */
	void getCancelOrderCommission(String order_id, IEngineCallBack<String> callBack);

	/** 获取订单历史 */
	void getHistoryOrders(int pagenIndex, int pageSize, IEngineCallBack<List<OrderInfo>> callBack);

}
