// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.os.Bundle;

/**
 * Something drawn on the map, made by BaiduMap.addOverlay from its OverlayOptions.
 */
public abstract class Overlay {

	private Bundle mExtraInfo;

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	abstract void draw(Canvas canvas, MapView view);
}
