/*
 * Adds to the inherited coordinate helpers a distance in metres from the position stored in shared
 * preferences to a given point.
 */
package com.midaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.midaren.Constant;

/**
 * 地图工具：{@link com.torlalin.utils.MapUtils} 的坐标转换，加上到当前位置的距离
 */
public class MapUtils extends com.torlalin.utils.MapUtils {

    /**
     * 从定位保存的当前位置(偏好设置中的KEY_LAT、KEY_LNG，单位1e-6度)到给定坐标的距离，单位米
     */
    public static double getDistance(Context context, double lat, double lng) {
        SharedPreferences sp = context.getSharedPreferences(Constant.PREFERENCES_FILENAME,
                Context.MODE_PRIVATE);
        // Missing keys default to 0, so before any position is stored the distance is measured
        // from latitude 0, longitude 0.
        double myLat = convertLatLngE6ToLatLng(sp.getInt(Constant.KEY_LAT, 0));
        double myLng = convertLatLngE6ToLatLng(sp.getInt(Constant.KEY_LNG, 0));
        return DistanceOfTwoPoints(myLat, myLng, lat, lng);
    }
}
