package com.midaren.entity;

/**
 * 下单结果，按同名键由createOrder的content填充，金额单位为分
 */
public class CreateOrderReault extends BaseEntity {
	private String orderId;
	private String orderNo;
	private int deposit;//还需支付的押金，0表示无需支付
	private int amount;//账户余额

	public String getOrderId() {
		return orderId;
	}

	public int getDeposit() {
		return deposit;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return "CreateOrderReault [orderId=" + orderId + ", orderNo=" + orderNo + ", deposit=" + deposit
				+ ", amount=" + amount + "]";
	}
}
