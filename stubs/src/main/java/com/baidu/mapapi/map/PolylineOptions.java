// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through points (used by the route overlay).
 */
public final class PolylineOptions extends OverlayOptions {

	private List<LatLng> mPoints;
	private int mColor = 0xFF000000;
	private int mWidth = 5;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	/** Width in pixels. */
	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (mPoints == null || mPoints.size() < 2) {
			throw new IllegalArgumentException("when you add polyline, you must at least supply 2 points");
		}
		return new Polyline(mPoints, mColor, mWidth);
	}
}
