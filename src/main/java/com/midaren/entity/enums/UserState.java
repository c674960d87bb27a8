/*
 * Maps user state codes 0 to 3 to constants with labels. getStateInfo resolves a code to its
 * constant, and getMsg resolves it all the way to the label from either an int or a numeric
 * string.
 */
package com.midaren.entity.enums;

/**
 * 用户状态活动图枚举
 * 
 */
public enum UserState {
	/**
	 * 0、可用 <br>
	 * 1、违章 <br>
	 * 2、欠费 <br>
	 * 3、删除 <br>
	 */
	USE(0, "可用"), VIOLATE(1, "违章"), ARREARAGE(2, "欠费"), DELETE(3, "删除");

	private int stateCode;
	private String stateMsg;

	private UserState(int stateCode, String stateMsg) {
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
	 * Unmapped codes, including negative ones, return null.
	 */
	public static UserState getStateInfo(int stateCode) {
		UserState state = null;
		switch (stateCode) {
		case 0:
			state = USE;
			break;
		case 1:
			state = VIOLATE;
			break;
		case 2:
			state = ARREARAGE;
			break;
		case 3:
			state = DELETE;
			break;
		}
		return state;
	}

	public static String getMsg(int stateCode) {
		// Throws NullPointerException for a code outside 0 to 3, because the lookup result is used
		// without a check.
		return getStateInfo(stateCode).getStateMsg();
	}

	public static String getMsg(String stateCode) {
		int code = Integer.parseInt(stateCode);
		return getMsg(code);
	}
}
