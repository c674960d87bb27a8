package com.midaren.entity;

import com.midaren.ui.view.Interval;

import java.util.List;

/**
 * 车辆信息。基本字段按同名键由引擎从服务器的车辆json填充，其余字段由引擎另行设置。
 */
public class Car extends BaseEntity implements Comparable<Car> {
	private String id;
	private String cid;
	private String park_id;
	private String name;//车名
	private String brand;//品牌
	private String gearbox;//档位
	private String number;//车牌号
	private String car_img;//车辆图片
	private String status;//为"0"时车不可用
	private String is_preset;//是否需提前预定 "0"/"1"
	private String station;//所在停车场名称
	private String location;//提车地址
	private double lat;
	private double lng;
	private double distance;//距当前位置的距离
	private String hour_price;
	private String mile_price;
	private String limitDay;//限行说明
	private List<List<Interval>> dayOfOrderTime;//每天已被预定的时间段

	public String getId() {
		return id;
	}

	public String getCid() {
		return cid;
	}

	public String getPark_id() {
		return park_id;
	}

	public void setPark_id(String park_id) {
		this.park_id = park_id;
	}

	public String getName() {
		return name;
	}

	public String getBrand() {
		return brand;
	}

	public String getGearbox() {
		return gearbox;
	}

	public String getNumber() {
		return number;
	}

	public String getCar_img() {
		return car_img;
	}

	public String getStatus() {
		return status;
	}

	public String getIs_preset() {
		return is_preset;
	}

	public void setIs_preset(String is_preset) {
		this.is_preset = is_preset;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getHour_price() {
		return hour_price;
	}

	public void setHour_price(String hour_price) {
		this.hour_price = hour_price;
	}

	public String getMile_price() {
		return mile_price;
	}

	public void setMile_price(String mile_price) {
		this.mile_price = mile_price;
	}

	public String getLimitDay() {
		return limitDay;
	}

	public void setLimitDay(String limitDay) {
		this.limitDay = limitDay;
	}

	public List<List<Interval>> getDayOfOrderTime() {
		return dayOfOrderTime;
	}

	public void setDayOfOrderTime(List<List<Interval>> dayOfOrderTime) {
		this.dayOfOrderTime = dayOfOrderTime;
	}

	// 按距离由近到远排序
	@Override
	public int compareTo(Car another) {
		return Double.compare(distance, another.distance);
	}

	@Override
	public String toString() {
		return "Car [id=" + id + ", cid=" + cid + ", park_id=" + park_id + ", name=" + name + ", brand=" + brand
				+ ", number=" + number + ", status=" + status + ", station=" + station + ", distance=" + distance
				+ ", limitDay=" + limitDay + "]";
	}
}
