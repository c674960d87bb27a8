// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.model;

/**
 * The smallest latitude/longitude box holding some points (used by the route overlay's zoomToSpan).
 */
public class LatLngBounds {

	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public static class Builder {
		private double mNorth = -90, mSouth = 90, mEast = -180, mWest = 180;

		public Builder include(LatLng point) {
			mNorth = Math.max(mNorth, point.latitude);
			mSouth = Math.min(mSouth, point.latitude);
			mEast = Math.max(mEast, point.longitude);
			mWest = Math.min(mWest, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(mNorth, mEast), new LatLng(mSouth, mWest));
		}
	}
}
