// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Looks up addresses. The stand-in knows one address, the position that the location stand-in
 * reports: a reverse lookup of it answers, on the main thread, with its city; any other
 * coordinate is RESULT_NOT_FOUND.
 */
public class GeoCoder {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** @return false if the request has no location or no listener waits for the answer */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final OnGetGeoCoderResultListener listener = mListener;
		if (option.mLocation == null || listener == null) {
			return false;
		}
		BDLocation here = LocationClient.locate();
		ReverseGeoCodeResult.AddressComponent address = null;
		if (Math.abs(here.getLatitude() - option.mLocation.latitude) < 1e-6
				&& Math.abs(here.getLongitude() - option.mLocation.longitude) < 1e-6) {
			address = new ReverseGeoCodeResult.AddressComponent();
			address.city = here.getCity();
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: SearchResult.ERRORNO.NO_ERROR, option.mLocation, address);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	/** Releases the search; the stand-in holds nothing to release. */
	public void destroy() {
	}
}
