// Stand-in for the Baidu Map SDK (not served by any registry): only the members this app calls.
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
