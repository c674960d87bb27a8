// Stand-in for the Baidu Location SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.location;

/**
 * One position fix, made by LocationClient.
 */
public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final float mDirection;
	private final String mTime;
	private final String mCity;
	private final String mAddrStr;

	BDLocation(double latitude, double longitude, float radius, float direction, String time, String city,
			String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mDirection = direction;
		mTime = time;
		mCity = city;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return mRadius;
	}

	/** Heading in degrees clockwise from north. */
	public float getDirection() {
		return mDirection;
	}

	/** When the fix was made, "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return mTime;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
