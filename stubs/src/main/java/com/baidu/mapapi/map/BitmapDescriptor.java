// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon for the map. The resource is read when the map first draws it, with the map view's
 * resources.
 */
public final class BitmapDescriptor {

	private final int mResId;
	private Bitmap mBitmap;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	/** The icon's bitmap, or null if the resource has no size (then the map draws a dot). */
	Bitmap getBitmap(Resources res) {
		if (mBitmap == null) {
			Drawable drawable = res.getDrawable(mResId);
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			if (width <= 0 || height <= 0) {
				return null;
			}
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(new Canvas(mBitmap));
		}
		return mBitmap;
	}

	/** Frees the bitmap; it is read again if the icon is drawn later. */
	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
