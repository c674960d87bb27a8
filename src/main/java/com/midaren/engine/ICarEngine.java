/*
 * Declares car queries: region and station lists are returned directly, while car search, one
 * car's details with its order times and frequently used cars arrive through IEngineCallBack.
 */
package com.midaren.engine;

import com.midaren.entity.Car;
import com.midaren.entity.EduoRegion;
import com.midaren.entity.Station;

import java.util.List;

public interface ICarEngine extends IBaseEngine {

	List<EduoRegion> getRegions();

	List<Station> getStations();

	/** 查询车辆 */
	void searchStations(String cityCode, String use_begin_time, String use_end_time, boolean isHideNoUse,
			IEngineCallBack<List<Car>> callBack);

	void eduoRegions();

	void getCarInfoAndOrderTime(String car_id, IEngineCallBack<Car> callBack);

	// 获取常用车辆
	void getUsuallyUseCar(IEngineCallBack<List<Car>> callBack);
}
