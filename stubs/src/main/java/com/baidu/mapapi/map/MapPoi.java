// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

/**
 * A point of interest of the base map. The stand-in's map has no points of interest, so
 * OnMapClickListener.onMapPoiClick is never called.
 */
public final class MapPoi {

	private MapPoi() {
	}
}
