/*
 * One traffic-violation record linked to an order: the plate number, order number, time, place,
 * type, penalty points, fine and agency fee, and whether it has been processed. Costs and points
 * are Strings too, so they must be parsed before any sum or comparison.
 */
package com.midaren.entity;

/**
 * No toString override exists here, so printing a Violate uses BaseEntity's version, which shows
 * only errno, errstr and content.
 */
public class Violate extends BaseEntity {
	private static final long serialVersionUID = -8908060708198481084L;
	private String agency_cost;//代办费用
	private String number;//车牌号:
	private String order_no;//订单号:
	/**
	 * process_stat is stored as the server sends it; this class neither maps nor checks its
	 * values.
	 */
	private String process_stat;//处理与否:
	private String violate_cost;//违章费用:
	private String violate_location;//违章地点:
	private String violate_point;//违章扣分:
	private String violate_time;//违章时间:
	private String violate_type;//违章类型: 

	public String getAgency_cost() {
		return agency_cost;
	}

	public void setAgency_cost(String agency_cost) {
		this.agency_cost = agency_cost;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getProcess_stat() {
		return process_stat;
	}

	public void setProcess_stat(String process_stat) {
		this.process_stat = process_stat;
	}

	public String getViolate_cost() {
		return violate_cost;
	}

	public void setViolate_cost(String violate_cost) {
		this.violate_cost = violate_cost;
	}

	public String getViolate_location() {
		return violate_location;
	}

	public void setViolate_location(String violate_location) {
		this.violate_location = violate_location;
	}

	public String getViolate_point() {
		return violate_point;
	}

	public void setViolate_point(String violate_point) {
		this.violate_point = violate_point;
	}

	public String getViolate_time() {
		return violate_time;
	}

	public void setViolate_time(String violate_time) {
		this.violate_time = violate_time;
	}

	public String getViolate_type() {
		return violate_type;
	}

	public void setViolate_type(String violate_type) {
		this.violate_type = violate_type;
	}

}
