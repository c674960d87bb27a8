/*
 * Gathers the app's shared string constants: the preferences file name, a storage directory,
 * preference keys for login, order times, car search, location and city choice, and broadcast
 * action names. Other classes read and write saved values through these keys, so changing a key's
 * text leaves data already saved under the old key unreachable.
 */
package com.midaren;

import android.os.Environment;

public interface Constant {
	/**
	 * Interface fields are implicitly static and final, so these two are always null.
	 */
	public static String SP_ID = null;
	public static String SYS_PROVIDER = null;

	/**
	 * BaseEngine declares its own field with this same value; keep the two equal or they will read
	 * different preference files.
	 */
	String PREFERENCES_FILENAME = "com.midaren";
	/**
	 * Built once, when the interface is initialized, from the external storage root; it ends with
	 * a slash, so file names can be appended directly.
	 */
	public static final String MIDAREN_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MidaRen/";

	public static final String CAR_IMAG_URL = "http://www.carshare.example/cp/";

	public static final String CAR = "car";

	/** 是否自动登录 */
	public static final String AUTO_LOGIN = "isLogin";
	public static final String REGIONS_UPDATE_TIME = "regionsUpdateTime";
	public static final String ORDER_START_TIME = "orderStartTime";
	public static final String ORDER_END_TIME = "orderEndTime";
	// 车辆查询 起始时间
	public static final String SELECT_START_TIME = "startTime";
	// 车辆查询 结束时间
	public static final String SELECT_END_TIME = "endTime";
	// 车辆查询 是否隐藏不可用车辆
	public static final String SELECT_ISHIDE = "isHideNoUse";
	// ===========定位KEY===============
	public static final String KEY_LNG = "KEY_LNG";
	public static final String KEY_LAT = "KEY_LAT";
	public static final String KEY_ADDRESS = "KEY_ADDRESS";
	public static final String KEY_IS_LOCATED = "KEY_IS_LOCATED";
	public static final String KEY_LAST_LOCATED_TIMESTAMP = "KEY_LAST_LOCATED_TIMESTAMP";
	public static final String KEY_CITY = "KEY_CITY";
	public static final String KEY_CITY_CODE = "KEY_CITY_CODE";
	public static final String KEY_DIRECTION = "KEY_DIRECTION";
	public static final String KEY_RADIUS = "KEY_RADIUS";
	/** ===========根据定位自动选择城市KEY=============== */
	public static final String KEY_SELECT_CITY = "KEY_SELECT_CITY";
	/** 用户选择的城市ID */
	public static final String SELECT_CITY_CODE = "selectCityCode";

	public static final String IS_UP_DATA = "isUpData";
	// 是否改变原从页面
	public static final String CHANGEDUI = "changedUI";
	public static final String IS_FIRST_IN = "isFirstIn";

	public static final String KEY_IS_FILTER = "KEY_IS_FILTER";

	// Action=======

	public static final String ACTION_LOACTION_CHANGED = "com.midaren.loaction";
	public static final String ACTION_CAR_FILTER_RECIVIER = "com.midaren.car.filter";
	public static final String ACTION_LOGIN = "com.midaren.car.login";
	public static final String ACTION_LOGOUT = "com.midaren.car.logout";
	public static final String ACTION_UPDATE_STATION = "com.midaren.update.regions";
	/** 同步activity回调数据 */
	public static final String ACTION_ACTIVITY_RESULT = "com.midaren.activity.result";

	/** 订单所需本金 */
	public static final String ORDER_MONEY = "montyForOrder";
	/** 预计用车时间* */
	public static final String ORDER_USE_TIME = "orderUseTime";

}
