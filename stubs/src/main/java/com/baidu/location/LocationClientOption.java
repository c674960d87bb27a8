// Stand-in for the Baidu Location SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.location;

/**
 * Settings of a LocationClient. Only the scan span changes what the stand-in does.
 */
public class LocationClientOption {

	int mScanSpan;

	/** No effect: the position comes from a setting, not from GPS. */
	public void setOpenGps(boolean openGps) {
	}

	/** No effect: the set position is given as it is, in the map's coordinates. */
	public void setCoorType(String coorType) {
	}

	/** No effect: there is no location service to tell the product name to. */
	public void setProdName(String prodName) {
	}

	/** Milliseconds between fixes; below 1000 the client locates once per start/request. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
