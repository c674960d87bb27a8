// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws a walking route on a map: the line, and a start and an end marker when
 * getStartMarker()/getTerminalMarker() give icons. As the map's marker click listener it takes
 * clicks on its own markers.
 */
public class WalkingRouteOverlay implements BaiduMap.OnMarkerClickListener {

	private static final int LINE_COLOR = 0xAA1E90FF;
	private static final int LINE_WIDTH = 10;

	private final BaiduMap mBaiduMap;
	private WalkingRouteLine mRouteLine;
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(WalkingRouteLine line) {
		mRouteLine = line;
	}

	/** Icon at the start; null for none. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** Icon at the end; null for none. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public void addToMap() {
		if (mRouteLine == null) {
			return;
		}
		LatLng start = mRouteLine.getStarting();
		LatLng end = mRouteLine.getTerminal();
		// The line here joins only the start and the end, while the SDK's WalkingRouteOverlay
		// draws it through the way points of each step of the route.
		mOverlayList.add(mBaiduMap.addOverlay(new PolylineOptions().points(Arrays.asList(start, end))
				.color(LINE_COLOR).width(LINE_WIDTH)));
		BitmapDescriptor startIcon = getStartMarker();
		if (startIcon != null) {
			mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(start).icon(startIcon)));
		}
		BitmapDescriptor endIcon = getTerminalMarker();
		if (endIcon != null) {
			mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(end).icon(endIcon)));
		}
	}

	/** Moves and zooms the map so the whole route shows. */
	public void zoomToSpan() {
		if (mRouteLine == null) {
			return;
		}
		LatLngBounds bounds = new LatLngBounds.Builder().include(mRouteLine.getStarting())
				.include(mRouteLine.getTerminal()).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return mOverlayList.contains(marker);
	}
}
