// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

public final class UiSettings {

	/** whether dragging moves the map */
	boolean mGesturesEnabled = true;

	UiSettings() {
	}

	public void setAllGesturesEnabled(boolean enabled) {
		mGesturesEnabled = enabled;
	}
}
