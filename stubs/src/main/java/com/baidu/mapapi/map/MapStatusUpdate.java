// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * A change of the map status, made by MapStatusUpdateFactory. Parts left null keep their value.
 */
public final class MapStatusUpdate {

	private final LatLng mTarget;
	private final Float mZoom;
	private final LatLngBounds mBounds;

	MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
	}

	/** The status after this change, for a map view of the given size in pixels. */
	MapStatus apply(MapStatus status, int width, int height) {
		LatLng target = mTarget != null ? mTarget : status.target;
		float zoom = mZoom != null ? mZoom : status.zoom;
		if (mBounds != null) {
			LatLng ne = mBounds.northeast;
			LatLng sw = mBounds.southwest;
			target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
			double spanLat = ne.latitude - sw.latitude;
			double spanLng = ne.longitude - sw.longitude;
			if (width > 0 && height > 0 && (spanLat > 0 || spanLng > 0)) {
				// the largest zoom at which the box fits the view with a tenth free on each side
				double pixelsPerDegree = Math.min(spanLng > 0 ? 0.8 * width / spanLng : Double.MAX_VALUE,
						spanLat > 0 ? 0.8 * height / spanLat : Double.MAX_VALUE);
				zoom = (float) (Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
			}
		}
		return new MapStatus(target, zoom);
	}
}
