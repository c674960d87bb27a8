/*
 * Plain holder for one service order as sent by the server: ids, status, scheduled and actual
 * times, duration, mileage, extra time and modification flags. Every field is a String, so times,
 * durations and distances arrive as text, and callers must parse them before doing arithmetic or
 * comparisons.
 */
package com.midaren.entity;

public class Order extends BaseEntity {
	private String order_id;//订单ID:
	private String order_no;//订单号:
	private String order_stat;//订单状态:
	/**
	 * order_start_time and order_end_time hold the booked window, while real_end_time holds when
	 * the service actually ended; these can differ, and the out_order fields hold the extra time.
	 */
	private String order_start_time;
	private String order_end_time;
	private String medal_id;//用户优惠券id
	private String car_id;//用户车辆id
	private String real_end_time;//服务结束时间
	private String order_time;//服务时长:
	private String order_mile;//服务里程:
	private String out_order_time;//额外时长:
	private String out_order_total_time;//合计时长:
	/**
	 * ismodify and modify_stat are stored as raw strings, and no accepted values are checked or
	 * defined in this class.
	 */
	private String ismodify;//是否已修改
	private String modify_stat;
	
	/**
	 * Like every setter here, setModify_stat stores its argument unchanged, including null or an
	 * empty string.
	 */
	public String getModify_stat() {
		return modify_stat;
	}

	public void setModify_stat(String modify_stat) {
		this.modify_stat = modify_stat;
	}

	public String getIsmodify() {
		return ismodify;
	}

	public void setIsmodify(String ismodify) {
		this.ismodify = ismodify;
	}

	public String getMedal_id() {
		return medal_id;
	}

	/**
	 * toString leaves out ismodify and modify_stat, so a logged Order does not show its
	 * modification state.
	 */
	@Override
	public String toString() {
		return "Order [order_id=" + order_id + ", order_no=" + order_no
				+ ", order_stat=" + order_stat + ", order_start_time="
				+ order_start_time + ", order_end_time=" + order_end_time
				+ ", medal_id=" + medal_id + ", car_id=" + car_id
				+ ", real_end_time=" + real_end_time + ", order_time="
				+ order_time + ", order_mile=" + order_mile
				+ ", out_order_time=" + out_order_time
				+ ", out_order_total_time=" + out_order_total_time + "]";
	}

	public void setMedal_id(String medal_id) {
		this.medal_id = medal_id;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	
	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getOrder_stat() {
		return order_stat;
	}

	public void setOrder_stat(String order_stat) {
		this.order_stat = order_stat;
	}

	public String getOrder_start_time() {
		return order_start_time;
	}

	public void setOrder_start_time(String order_start_time) {
		this.order_start_time = order_start_time;
	}

	public String getOrder_end_time() {
		return order_end_time;
	}

	public void setOrder_end_time(String order_end_time) {
		this.order_end_time = order_end_time;
	}

	public String getReal_end_time() {
		return real_end_time;
	}

	public void setReal_end_time(String real_end_time) {
		this.real_end_time = real_end_time;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getOrder_mile() {
		return order_mile;
	}

	public void setOrder_mile(String order_mile) {
		this.order_mile = order_mile;
	}

	public String getOut_order_time() {
		return out_order_time;
	}

	public void setOut_order_time(String out_order_time) {
		this.out_order_time = out_order_time;
	}

	public String getOut_order_total_time() {
		return out_order_total_time;
	}

	public void setOut_order_total_time(String out_order_total_time) {
		this.out_order_total_time = out_order_total_time;
	}

}
