/*
 * Gathers the app-wide constants: preference file and key names, intent actions and extras,
 * request and message codes, server endpoint paths and number formats. getBaseURL builds the
 * server root from an address and port that can be overridden in the PREFERENCES_FILENAME
 * preferences, falling back to SERVER_ADDRESS and SERVER_PORT. getAppTempDir gives the app's
 * private folder for saved photos.
 */
package com.midaren.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.DecimalFormat;

public class Consts {
	public static String packageName = "com.midaren";
	
	public static final String CHARSET_NAME = "UTF-8";
	
	/**
	 * The same name is passed to getSharedPreferences in getBaseURL and in AuthInfoManager.save,
	 * so all of these keys share one preference file.
	 */
	public static final String PREFERENCES_FILENAME = "com.midaren";
	
	/**-------------------- 是否第一次进入标示 --------------------  */
	public static final String IS_FIRST_IN = "isFirstIn";

	/**-------------------- intent actions --------------------  */
	public static final String ACTION_SWITCH_CITY = "ACTION_SWITCH_CITY";
	public static final String ACTION_LOGIN_SUCCESSFUL = "ACTION_LOGIN_SUCCESSFUL";
	public static final String ACTION_FILLTER_DATA = "ACTION_FILLTER_DATA";
	
	/**-------------------- intent keys --------------------  */
	public static final String KEY_CITY = "KEY_CITY";
	public static final String KEY_RADIUS = "KEY_RADIUS";
	public static final String KEY_REGIONS = "KEY_REGIONS";  //所有的地区
	public static final String KEY_REGION_CODE = "KEY_REGION_CODE";  //当前选的地区
	public static final String KEY_PROVINCE = "KEY_PROVINCE";
	public static final String KEY_UNAME = "KEY_UNAME";
	public static final String KEY_LNG = "KEY_LNG";
	public static final String KEY_LAT = "KEY_LAT";
	public static final String KEY_IS_LOCATED = "KEY_IS_LOCATED";
	public static final String KEY_LAST_LOCATED_TIMESTAMP = "KEY_LAST_LOCATED_TIMESTAMP";

	/**-------------------- activity request codes --------------------  */
	public static final int REQUEST_LOGIN = 1;
	public static final int REQUEST_FILTER = 2;
	
	public static final String FLAG_LOGIN_SUCCESS="FLAG_LOGIN_SUCCESS";
	
	public static final String CLASS_TAG="class";
	
	/** MediaFile: Media type - image */
	public static final int MEDIA_TYPE_IMAGE = 1;
	
	public static final int MEDIA_TYPE_VIDEO = 2;
	
	/** Path to error log */
	public static final String ERROR_LOG_DIR = "log_YDZC";
	
	public static final String TAG = "yidianzc";

	public static final String SYS_PROVIDER = null;
	public static final String SP_ID = null;
	public static final String PATH_SAVE_PHOTOS = "YiDianzc";

	public static final String SERVER_ADDRESS = "www.carshare.example";
	public static final String SERVER_PORT = "80";
	
	/**
	 * The KEY_PREF_ names below are keys inside that preference file, not intent extras.
	 */
	public static final String KEY_PREF_AUTHIMG_UPLOAD_STATUS = "KEY_PREF_AUTHIMG_UPLOAD_STATUS";
	
	/**
	 * authtype 前缀 用以保存已上传的认证图片 obj:(名称 地址)
	 */
	public static final String KEY_PREF_AUTH_PARAM_KEY_PREFIX = "KEY_PREF_AUTH_PARAM_KEY_PREFIX";
	
	/**
	 * 个人所有认证图片的一个标记
	 */
	public static final String KEY_PREF_AUTH_STATUS = "KEY_PREF_AUTH_STATUS";
	/**
	 * getBaseURL reads these two keys; when they are absent it uses SERVER_ADDRESS and
	 * SERVER_PORT.
	 */
	public static final String KEY_PREF_SERVER_ADDRESS = "KEY_PREF_SERVER_ADDRESS";
	public static final String KEY_PREF_SERVER_PORT = "KEY_PREF_SERVER_PORT";

	/** 认证图片已上传到服务器 */
	public static final String ACTION_UPLOAD_AUTHIMG_FINISH = "ACTION_UPLOAD_AUTHIMG_FINISH";
	public static final String RMB = "￥";
	public static final String MONEY_HOUR_UNIT = "元/小时";
	public static final String MONEY_MILE_UNIT = "元/公里";
	
	public static final String RECEIVER_ACTION="com.yidianzc.locatedPosition" ;
	
	public static final String BD_COORTYPE = "bd09ll";
	
	/**
	 * The hex literals are just the values 0 to 4; MSG_UNKNOWN and MSG_TEMP_OK are kept well away
	 * from them at 98 and 99.
	 */
	public static final int MSG_OK = 0x000;
	public static final int MSG_FAILURE = 0x001;
	public static final int MSG_SERVER_ERROR = 0x002;
	public static final int MSG_NETWORK_ERROR = 0x003;
	public static final int MSG_JSON_EXCEPTION = 0x004;
	public static final int MSG_UNKNOWN = 98;
	public static final int MSG_TEMP_OK = 99;
	
	/** oauth2 访问token */
	public static final String KEY_ACCESS_TOKEN = "access_token";
	
	
	/*-------------------- server api --------------------  */
	public static final String PROTOCOL = "http://";
	// PHP 服务端目录
	public static final String CONTEXT_PATH = "";
	
	/**
	 * Each endpoint path is CONTEXT_PATH plus a script path, and is meant to be appended to
	 * getBaseURL's result.
	 */
	public static final String API_INDEX = CONTEXT_PATH + "/client/index.php";
	public static final String API_MEMBER = CONTEXT_PATH + "/client/http/member.php";
	public static final String API_PUBLIC = CONTEXT_PATH + "/client/http/public.php";
	
	public static final String API_IMG = CONTEXT_PATH + "/cp/";
	public static final String API_HELP = CONTEXT_PATH + "/help/";
	public static final String API_LICENCE = CONTEXT_PATH + "/licence/";
	
	public static String getBaseURL(Context context){
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(Consts.PREFERENCES_FILENAME, 
    			Context.MODE_PRIVATE);
    	// Both values are read as strings, so a port saved as an int under this key would make
    	// getString throw ClassCastException.
    	String address = mSharedPreferences.getString(KEY_PREF_SERVER_ADDRESS, SERVER_ADDRESS);
    	String port = mSharedPreferences.getString(KEY_PREF_SERVER_PORT, SERVER_PORT);
    	
		StringBuffer sb = new StringBuffer();
		sb.append(PROTOCOL).append(address);
		// The port is written only when it differs from SERVER_PORT: a stored port "8080" gives
		// PROTOCOL + address + ":8080", while a stored port equal to SERVER_PORT adds no port
		// part.
		if(!SERVER_PORT.equals(port)) {
			sb.append(":").append(port);
		}
		sb.append(CONTEXT_PATH);
		return sb.toString();
	}
	

	/**
	 * "#0.00" always prints two decimals and at least one integer digit: 3.456 gives "3.46" and
	 * 0.5 gives "0.50"; the separators come from the default locale.
	 */
	public static DecimalFormat doubleFormat = new DecimalFormat("#0.00");
	/**
	 * Adds grouping every three digits: 1234567.891 gives "1,234,567.89".
	 */
	public static DecimalFormat doubleFormatThousands = new DecimalFormat("###,##0.00");
	/**
	 * Prints no decimals, rounding half-even: 3.7 gives "4" and 2.5 gives "2".
	 */
	public static DecimalFormat intFormat = new DecimalFormat("0");
	
	public static String ACTION_REQUEST_CAR_ADAPTER_DATA="COM.MIDAREN.REQUEST_CAR_ADAPTER_DATA";
	/**
	 * 应用的附件保存目录
	 */
	public static String getAppTempDir(Context context){
		// Ends with a separator, so callers can append a file name directly; the folder sits under
		// the app's private files directory.
		return new StringBuilder()
		.append(context.getFilesDir().getAbsolutePath()).append(File.separator)
		.append(Consts.PATH_SAVE_PHOTOS).append(File.separator).toString();
	}
}
