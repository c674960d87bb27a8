// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

/**
 * A point on the map: its icon's bottom centre sits on the position (a dot is centred on it). A
 * tap inside the drawn icon goes to the map's marker click listener.
 */
public final class Marker extends Overlay {

	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private final String mTitle;

	Marker(LatLng position, BitmapDescriptor icon, String title) {
		mPosition = position;
		mIcon = icon;
		mTitle = title;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	private Bitmap getBitmap(MapView view) {
		return mIcon != null ? mIcon.getBitmap(view.getResources()) : null;
	}

	/** Where the marker is drawn in the view: its icon, or a dot. */
	RectF getBounds(MapView view) {
		PointF p = view.toScreen(mPosition);
		Bitmap bitmap = getBitmap(view);
		if (bitmap != null) {
			return new RectF(p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), p.x + bitmap.getWidth() / 2f, p.y);
		}
		float r = 8 * view.getResources().getDisplayMetrics().density;
		return new RectF(p.x - r, p.y - r, p.x + r, p.y + r);
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		RectF bounds = getBounds(view);
		Bitmap bitmap = getBitmap(view);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
		} else {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			canvas.drawOval(bounds, paint);
		}
		if (mTitle != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(12 * view.getResources().getDisplayMetrics().scaledDensity);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(mTitle, bounds.centerX(), bounds.bottom + paint.getTextSize(), paint);
		}
	}
}
