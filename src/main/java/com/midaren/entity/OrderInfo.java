package com.midaren.entity;

import java.io.Serializable;

/**
 * 订单及其车辆
 */
public class OrderInfo implements Serializable {
	private Car car;
	private Order order;

	public Car getCar() {
		return car;
	}

	public void setCar(Car car) {
		this.car = car;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	@Override
	public String toString() {
		return "OrderInfo [car=" + car + ", order=" + order + "]";
	}
}
