// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

/**
 * How the location layer draws the user's position.
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		/** the map does not move with the position */
		NORMAL
	}

	public final LocationMode locationMode;
	/** whether a heading line is drawn */
	public final boolean enableDirection;
	/** icon for the position; null draws a dot */
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
