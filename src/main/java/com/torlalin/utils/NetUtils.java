/*
 * Reports whether a Wi-Fi or mobile network is connected, asking ConnectivityManager about each
 * network type separately.
 */
package com.torlalin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

public class NetUtils {

	public static boolean checkNetWork(Context context) {
		boolean isWifiConn = isWifiConnection(context);
		boolean isApnConn = isApnConnection(context);

		// Either network being connected is enough; both false gives false.
		boolean isConnected = isWifiConn || isApnConn;
		if (isApnConn) {
			String ip = Proxy.getDefaultHost();
			// 是否有代理，结果不影响返回值
			TextUtils.isEmpty(ip);
		}
		return isConnected;
	}

	public static boolean isApnConnection(Context context) {

		NetworkInfo mobileNetworkInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null NetworkInfo, which getNetworkInfo returns for a type the device does not support,
		// counts as not connected.
		return mobileNetworkInfo != null ? mobileNetworkInfo.isConnected() : false;
	}

	public static boolean isWifiConnection(Context context) {
		NetworkInfo wifiNetworkInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo != null ? wifiNetworkInfo.isConnected() : false;
	}

}
