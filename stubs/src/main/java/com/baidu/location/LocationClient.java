// Stand-in for the Baidu Location SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Gives position fixes to its listeners on the main thread: one after start() or
 * requestLocation(), then one every scan span if that is at least 1000 ms, until stop().
 * The position comes from the system property "carshare.location" = "lat,lng,city,address".
 */
public class LocationClient {

	private static final String LOCATION_PROPERTY = "carshare.location";
	/**
	 * With the property unset, every fix reports this one fixed point, unlike the SDK, which
	 * locates the device.
	 */
	private static final String DEFAULT_LOCATION = "39.9087,116.3975,北京市,北京市东城区";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mLocate = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(this);
			if (!mStarted) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
			if (mStarted && mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
		}
	};

	/** The context is unused: the position comes from a system property. */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mLocate);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mLocate);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Asks for a fix now; works only while started. */
	public void requestLocation() {
		if (mStarted) {
			mHandler.removeCallbacks(mLocate);
			mHandler.post(mLocate);
		}
	}

	/** The position this stand-in reports (the GeoCoder stand-in looks its city up here too). */
	public static BDLocation locate() {
		String[] parts = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",", 4);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		// Radius and direction are always 0 and the time is the current clock, whereas the SDK
		// reports the fix's own accuracy and heading.
		return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), 0, 0, time,
				parts.length > 2 ? parts[2] : null, parts.length > 3 ? parts[3] : null);
	}
}
