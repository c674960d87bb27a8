/*
 * Ties each order state code to a constant and its label. getOrderStateInfo turns a code into its
 * constant, and the two getOrderMsg overloads chain string parsing, lookup and label retrieval.
 */
package com.midaren.entity.enums;

/**
 * 订单状态活动图枚举
 * 
 */
public enum OrderState {
	/**
	 * 0、未支付 <br>
	 * 1、已支付 <br>
	 * 2、使用中 <br>
	 * 3、已还车钥匙, 等待锁门 <br>
	 * 4、已取消 <br>
	 * 5、支付超时 <br>
	 * 6、还车超时 <br>
	 * 8、已完成 <br>
	 * 9、已结算 <br>
	 */
	UNPAY(0, "未支付"), RESERVE(1, "已支付"), USING(2, "使用中"), WAIT_COLSE_DOOR(3,
			"已还车钥匙, 等待锁门"), CANCEL(4, "已取消"), PAY_OVERTIME(5, "支付超时"), GIVE_OVERTIME(
			6, "还车超时"), COLOSE_DOOR(8, "已完成"), BALANCE(9, "已结算");

	private int stateCode;
	private String stateMsg;

	private OrderState(int stateCode, String stateMsg) {
		this.stateCode = stateCode;
		this.stateMsg = stateMsg;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public String getStateMsg() {
		return stateMsg;
	}

	public void setStateMsg(String stateMsg) {
		this.stateMsg = stateMsg;
	}

	/**
	 * There is no case for code 7, so the codes are not contiguous; 7, like any unmapped value,
	 * yields null.
	 */
	public static OrderState getOrderStateInfo(int stateCode) {
		OrderState state = null;
		switch (stateCode) {
		case 0:
			state = UNPAY;
			break;
		case 1:
			state = RESERVE;
			break;
		case 2:
			state = USING;
			break;
		case 3:
			state = WAIT_COLSE_DOOR;
			break;
		case 4:
			state = CANCEL;
			break;
		case 5:
			state = PAY_OVERTIME;
			break;
		case 6:
			state = GIVE_OVERTIME;
			break;
		case 8:
			state = COLOSE_DOOR;
			break;
		case 9:
			state = BALANCE;
			break;
		}
		return state;
	}

	public static String getOrderMsg(int stateCode) {
		// The lookup result is used directly, so an unmapped code such as 7 throws
		// NullPointerException instead of returning a label.
		return getOrderStateInfo(stateCode).getStateMsg();
	}

	public static String getOrderMsg(String stateCode) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric input, including
		// "2 " with a trailing space.
		int code = Integer.parseInt(stateCode);
		return getOrderMsg(code);
	}
}
