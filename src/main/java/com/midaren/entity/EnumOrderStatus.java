/*
 * Maps the order-status codes to constants that each carry a title, and picks a title colour for a
 * code. valueOfByCode finds a constant by code, and getDisplayTitle and getTitleColor work from
 * the raw int.
 */
package com.midaren.entity;

import android.graphics.Color;

/**
 * 订单内部状态
 */
public enum EnumOrderStatus {

	STATE0(0,"未支付"), STATE1(1,"已预定"),STATE2(2,"使用中"), STATE3(3,"已归还钥匙,等待锁门"), STATE4(4,"已取消"),STATE5(5,"支付超时"),
	/**
	 * There is no code 7, so valueOfByCode(7) returns null.
	 */
	STATE6(6,"还车超时"),STATE8(8,"已锁门"),STATE9(9,"已结算");
	
	/**
	 * 枚举类型编号
	 */
	private int enumCode;

	/**
	 * 枚举类型标题
	 */
	private String enumTitle;

	EnumOrderStatus(int enumCode, String enumTitle) {
		this.enumCode = enumCode;
		this.enumTitle = enumTitle;
	}

	public int getEnumCode() {
		return this.enumCode;
	}

	public String getEnumTitle() {
		return this.enumTitle;
	}

	public static EnumOrderStatus valueOfByCode(int enumCode) {
		for (EnumOrderStatus dataType : EnumOrderStatus.values()) {
			if (dataType.getEnumCode() == enumCode) {
				return dataType;
			}
		}
		return null;
	}
	
	public String toString() {
		return this.enumTitle;
	}
	
	public static String getDisplayTitle(int code) {
		// The code must be one of the listed ones: valueOfByCode returns null otherwise, and
		// getEnumTitle is called on that result directly.
		return valueOfByCode(code).getEnumTitle();
	}
	
	public static int getTitleColor(int code) {
		
		// Codes 1 and 2 get the #3EB0E6 colour, 4 and 9 get gray, and every other code, unknown
		// ones included, falls through to #e63e3e.
		if (code == STATE1.getEnumCode()
				|| code == STATE2.getEnumCode()) {
			return Color.parseColor("#3EB0E6");
		} else if (code == STATE4.getEnumCode()
				|| code == STATE9.getEnumCode()) {
			return Color.GRAY;
		} else {
			return Color.parseColor("#e63e3e");
		}
	}
}
