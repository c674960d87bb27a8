package com.midaren.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 停车场，包含其中的车辆
 */
public class Station {
	private double lat;
	private double lng;
	private double distance;//距当前位置的距离
	private boolean preset;//是否需提前预定
	private List<Car> cars = new ArrayList<Car>();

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

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setPreset(boolean preset) {
		this.preset = preset;
	}

	public List<Car> getCars() {
		return cars;
	}

	public void addCar(Car car) {
		cars.add(car);
	}
}
