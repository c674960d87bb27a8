/*
 * Holds app-wide state as public static fields that any class reads and writes directly, without
 * synchronization; each starts at null, false or the number shown until some code assigns it.
 */
package com.midaren.ui.provider;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;

public class PublicProvider {
	public  static JSONArray jsonCarList;
	public static JSONArray messages;
	public static JSONArray orders;
	public static JSONArray cars;
	public static JSONArray limit_day;
	public static JSONArray favCars;
	
	public static  boolean isFindCar = false;
	
	public static Fragment[] fragmentArray = null;  
	
	public static String selectCity = null;
	
	public static String selectCityCode = null;
	
	public static String[] cityCodes = null;
	
	public static ArrayList<String> selectCitys = null;
	
	/**
	 * CookieUtils.saveCookieForSerialize stores this value as the accessToken cookie.
	 */
	public static String accessToken = null;
	
	public static int weizhang = 0;
	
	public static int sex = 3;
	
	public static int user_group_id = 0;
}
