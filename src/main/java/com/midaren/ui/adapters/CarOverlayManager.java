/*
 * Keeps one shared map from each map Marker to the Car it draws, so a tapped marker can be turned
 * back into its car and a car can be found or removed by id. Id lookups scan every entry, compare
 * ids ignoring case and take the first match. destroy empties the map and drops the shared
 * instance, so the next getInstance builds a new, empty one.
 */
package com.midaren.ui.adapters;

import com.baidu.mapapi.map.Marker;
import com.midaren.entity.Car;

import java.util.HashMap;
import java.util.Map.Entry;

/**
 * 汽车覆盖物管理器
 * 
 */
public class CarOverlayManager {

	private static CarOverlayManager _instance;
	// 保存覆盖物与车辆的对应关系
	private HashMap<Marker, Car> hmCarMarker = new HashMap<Marker, Car>();

	public static CarOverlayManager getInstance() {
		if (_instance == null) {
			_instance = new CarOverlayManager();
		}

		return _instance;
	}

	public Car get(String id) {

		for (Entry<Marker, Car> entry : hmCarMarker.entrySet()) {

			Car car = entry.getValue();
			if (id.equalsIgnoreCase(car.getId())) {
				return car;
			}
		}

		return null;
	}

	public Car get(Marker marker) {

		return hmCarMarker.get(marker);
	}

	public void put(Marker marker, Car car) {

		if (hmCarMarker.containsKey(marker)) {
			hmCarMarker.remove(car);
		}
		hmCarMarker.put(marker, car);
	}

	public Car remove(Marker marker) {

		return hmCarMarker.remove(marker);
	}

	public Car remove(String carid) {
		for (Entry<Marker, Car> entry : hmCarMarker.entrySet()) {
			
			Car car=entry.getValue();
			if(carid.equalsIgnoreCase(car.getId())){
				// Removing inside the loop works here only because the method returns at once,
				// before the iterator is used again.
				return hmCarMarker.remove(entry.getKey());
			}
		}

		return null;
	}

	public Car remove(Car car) {

		if (car != null) {
			return remove(car.getId());
		}

		return null;
	}

	public boolean contains(Car car) {

		return hmCarMarker.containsValue(car);
	}

	public boolean contains(Marker marker) {

		return hmCarMarker.containsKey(marker);
	}

	public Car[] getAllCars() {
		return hmCarMarker.values().toArray(
				new Car[hmCarMarker.size()]);
	}

	public void clear() {

		if (hmCarMarker != null) {
			hmCarMarker.clear();
		}
	}

	public void destroy() {

		clear();
		_instance = null;
	}
}
