/*
 * Holds the money figures for one order: the frozen amount, the change fee, the user's coupon
 * list, four deposit amounts, and the time and mile charges. Every amount is an int, and toString
 * prints all of them for logging.
 */
package com.midaren.entity;

import org.json.JSONArray;

public class MoneyForOrder extends BaseEntity {

	private static final long serialVersionUID = -6359935382740851314L;
	private int frozen;//订单冻结金额
	private int modify_fee;//改签费用
	/**
	 * Coupons are kept as an unparsed JSONArray, and this class offers no typed view of their
	 * entries.
	 */
	private JSONArray my_medal;//我的优惠券
	private int time_deposit;//使用期间交得压金
	private int use_deposit;//使用压金
	/**
	 * The deposit fields are stored independently; nothing here checks that used and deducted
	 * deposits fit within total_deposit.
	 */
	private int total_deposit;//总共缴纳的压金
	private int violate_deposit;//扣除的压金
	/**
	 * time_Money and mile_Money use a capital M, unlike the other fields, and their getters and
	 * setters follow that spelling.
	 */
	private int time_Money;//time费用
	private int mile_Money;//mile费用
	
	@Override
	public String toString() {
		return "MoneyForOrder [frozen=" + frozen + ", modify_fee="
				+ modify_fee + ", my_medal=" + my_medal + ", time_deposit="
				+ time_deposit + ", use_deposit=" + use_deposit
				+ ", total_deposit=" + total_deposit + ", violate_deposit="
				+ violate_deposit + ", time_Money=" + time_Money + ", mile_Money=" +mile_Money+ "]";
	}
	
	public int getTime_Money() {
		return time_Money;
	}

	public void setTime_Money(int time_Money) {
		this.time_Money = time_Money;
	}

	public int getMile_Money() {
		return mile_Money;
	}

	public void setMile_Money(int mile_Money) {
		this.mile_Money = mile_Money;
	}

	public int getFrozen() {
		return frozen;
	}
	public void setFrozen(int frozen) {
		this.frozen = frozen;
	}
	public int getModify_fee() {
		return modify_fee;
	}
	public void setModify_fee(int modify_fee) {
		this.modify_fee = modify_fee;
	}
	public JSONArray getMy_medal() {
		return my_medal;
	}
	public void setMy_medal(JSONArray my_medal) {
		this.my_medal = my_medal;
	}
	public int getTime_deposit() {
		return time_deposit;
	}
	public void setTime_deposit(int time_deposit) {
		this.time_deposit = time_deposit;
	}
	public int getUse_deposit() {
		return use_deposit;
	}
	public void setUse_deposit(int use_deposit) {
		this.use_deposit = use_deposit;
	}
	public int getTotal_deposit() {
		return total_deposit;
	}
	public void setTotal_deposit(int total_deposit) {
		this.total_deposit = total_deposit;
	}
	public int getViolate_deposit() {
		return violate_deposit;
	}
	public void setViolate_deposit(int violate_deposit) {
		this.violate_deposit = violate_deposit;
	}
	
	
}
