// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A view shown above a map position (BaiduMap.showInfoWindow); a tap on it calls the listener.
 */
public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final View mView;
	final LatLng mPosition;
	final OnInfoWindowClickListener mListener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		mView = view;
		mPosition = position;
		mListener = listener;
	}
}
