/*
 * Maps violation handling state codes 0 to 4 to constants with labels. A string code is parsed,
 * resolved through getStateInfo, then read through getStateMsg, the same chain the other state
 * enums use.
 */
package com.midaren.entity.enums;

/**
 * 违章状态枚举
 * 
 */
public enum ViolateState {
	/**
	 * 0、新录入 <br>
	 * 1、正在代办 <br>
	 * 2、已自行处理 <br>
	 * 3、已代办处理 <br>
	 * 4、已结算 <br>
	 */
	NEW(0, "新录入"), DOING(1, "正在代办"), DID_SELF(2, "已自行处理"), DID(3, "已代办处理"), BALANCE(
			4, "已结算");

	private int stateCode;
	private String stateMsg;

	private ViolateState(int stateCode, String stateMsg) {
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
	 * Returns null for any code outside 0 to 4.
	 */
	public static ViolateState getStateInfo(int stateCode) {
		ViolateState state = null;
		switch (stateCode) {
		case 0:
			state = NEW;
			break;
		case 1:
			state = DOING;
			break;
		case 2:
			state = DID_SELF;
			break;
		case 3:
			state = DID;
			break;
		case 4:
			state = BALANCE;
			break;
		}
		return state;
	}

	public static String getMsg(int stateCode) {
		return getStateInfo(stateCode).getStateMsg();
	}

	public static String getMsg(String stateCode) {
		// A non-numeric string fails here with NumberFormatException before any lookup happens,
		// while an out-of-range number fails one step later with NullPointerException.
		int code = Integer.parseInt(stateCode);
		return getMsg(code);
	}
}
