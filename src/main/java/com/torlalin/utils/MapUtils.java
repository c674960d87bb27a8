/*
 * Static coordinate helpers: conversion between degrees and integer microdegrees, a pair of
 * formulas that shift a latitude and longitude between the two offset coordinate systems the
 * comments name, and a great-circle distance in meters. All angles come in as degrees, and rad
 * turns them into radians for the trigonometry.
 */
package com.torlalin.utils;

/**
 * <b>类描述：</br>
 * </b> 地图工具
 */
public class MapUtils {
    // 地球半径，单位米
    private static double EARTH_RADIUS = 6.37099681E06;
    /**
     * Sample point used only by main.
     */
    private static double lat = 31.22997,
            lon = 121.640756;
    public static double x_pi = Math.PI * 3000.0 / 180.0;

    /**
     * 格式转换 double格式的经纬度转换为int格式
     * 
     * @param latOrLng
     *            经度或纬度
     */
    public static int convertLatLngToLatLngE6(double latOrLng) {
        // The cast truncates toward zero; 121.5 gives 121500000, and an int holds up to about 2147
        // degrees either way.
        return (int) (1E6 * latOrLng);
    }
    /**
     * 格式转换 int格式的经纬度转换为double格式
     * 
     * @param latOrLngE6
     *            经度或纬度
     */
    public static double convertLatLngE6ToLatLng(int latOrLngE6) {
        return latOrLngE6 / 1E6;
    }

	public static void main(String[] args) {
        // test bd_decrypt
        System.out.println("摩卡坐标经纬度:" + lat + "," + lon);
        System.out.println("火星坐标经纬度:" + bd_decrypt(lat, lon));
    }

    /*
     * 对百度坐标解密
     */
    public static String bd_decrypt(double bd_lat, double bd_lon) {
        // Subtracts the fixed offset first, then undoes the radius and angle perturbation that
        // bd_encrypt adds; the result is a "lat,lon" string, not numbers.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(x_pi * y);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x_pi * x);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return gg_lat + "," + gg_lon;
    }
    /**
     *
     * 对百度坐标加密
     */
    public static String bd_encrypt(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(x_pi * y);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x_pi * x);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return bd_lat + "," + bd_lon;
    }


    /**
     * 计算两组经纬度坐标 之间的距离（通过经纬度获取距离）
     * 
     * @param lat1
     *            第一组纬度坐标
     * @param lng1
     *            第一组经度坐标
     * @param lat2
     *            第二组纬度坐标
     * @param lng2
     *            第二组经度坐标
     * @return 返回的距离，单位m
     */
	public static double DistanceOfTwoPoints(double lat1, double lng1,
			double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine: s is the central angle in radians, which multiplied by the radius gives
		// meters.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals: 1234.567891 becomes 12345679 / 10000.0 = 1234.5679.
		s = Math.round(s * 10000) / 10000.0;
		// 美式单位码
		double ss = s * 1.0936132983377;
		System.out.println("两点间的距离是：" + s + "米," + (int) ss + "码");

		return s;
	}

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
}
