// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/**
 * A walking route. The stand-in has no road network: the route is the straight way from start to
 * end, its length the great-circle distance.
 */
public class WalkingRouteLine {

	private static final double EARTH_RADIUS = 6371000;

	private final LatLng mStarting;
	private final LatLng mTerminal;
	private final int mDistance;

	WalkingRouteLine(LatLng starting, LatLng terminal) {
		mStarting = starting;
		mTerminal = terminal;
		double lat1 = Math.toRadians(starting.latitude);
		double lat2 = Math.toRadians(terminal.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(terminal.longitude - starting.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		mDistance = (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(a)));
	}

	public LatLng getStarting() {
		return mStarting;
	}

	public LatLng getTerminal() {
		return mTerminal;
	}

	/** Length in metres. */
	public int getDistance() {
		return mDistance;
	}
}
