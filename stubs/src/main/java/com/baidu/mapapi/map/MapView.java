// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

/**
 * Shows its BaiduMap as a flat placeholder: a plain background, the overlays placed by a linear
 * projection around the centre, the user's position and the info window. A tap hits the info
 * window, else a marker, else the map; a drag moves the map when gestures are enabled.
 */
public class MapView extends View {

	private static final int BACKGROUND = 0xFFF2EFE9;
	private static final int LOCATION = 0xFF1E90FF;
	private static final double METRES_PER_DEGREE = 111320;

	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTouchSlop;
	private boolean mLoaded;
	private float mDownX, mDownY;
	private LatLng mDownTarget;
	private boolean mDragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** Nothing runs in the background, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing runs in the background, so there is nothing to pause. */
	public void onPause() {
	}

	public void onDestroy() {
		mMap.clear();
	}

	/** The view position of a point: the map centre is the view centre, north is up. */
	PointF toScreen(LatLng point) {
		MapStatus status = mMap.getMapStatus();
		double scale = status.pixelsPerDegree();
		return new PointF((float) (getWidth() / 2f + (point.longitude - status.target.longitude) * scale),
				(float) (getHeight() / 2f - (point.latitude - status.target.latitude) * scale));
	}

	private LatLng fromScreen(float x, float y) {
		MapStatus status = mMap.getMapStatus();
		double scale = status.pixelsPerDegree();
		return new LatLng(status.target.latitude - (y - getHeight() / 2f) / scale,
				status.target.longitude + (x - getWidth() / 2f) / scale);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!mLoaded && w > 0 && h > 0) {
			mLoaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					mMap.onLoaded();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : mMap.mOverlays) {
			overlay.draw(canvas, this);
		}
		if (mMap.mMyLocationEnabled && mMap.mMyLocationData != null) {
			drawMyLocation(canvas, mMap.mMyLocationData, mMap.mMyLocationConfiguration);
		}
		InfoWindow window = mMap.mInfoWindow;
		if (window != null) {
			Rect bounds = layoutInfoWindow(window);
			canvas.save();
			canvas.translate(bounds.left, bounds.top);
			window.mView.draw(canvas);
			canvas.restore();
		}
	}

	/** Sizes the info window's view and returns where it shows: bottom centre on its position. */
	private Rect layoutInfoWindow(InfoWindow window) {
		View view = window.mView;
		view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		PointF p = toScreen(window.mPosition);
		int left = Math.round(p.x - view.getWidth() / 2f);
		int top = Math.round(p.y) - view.getHeight();
		return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
	}

	private void drawMyLocation(Canvas canvas, MyLocationData data, MyLocationConfiguration config) {
		PointF p = toScreen(new LatLng(data.latitude, data.longitude));
		float density = getResources().getDisplayMetrics().density;
		float accuracy = (float) (data.accuracy / METRES_PER_DEGREE * mMap.getMapStatus().pixelsPerDegree());
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(LOCATION);
		mPaint.setAlpha(0x30);
		canvas.drawCircle(p.x, p.y, accuracy, mPaint);
		mPaint.setAlpha(0xFF);
		Bitmap icon = config != null && config.customMarker != null ? config.customMarker.getBitmap(getResources()) : null;
		if (icon != null) {
			canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
		} else {
			canvas.drawCircle(p.x, p.y, 6 * density, mPaint);
		}
		if (config != null && config.enableDirection) {
			double angle = Math.toRadians(data.direction);
			float length = 18 * density;
			mPaint.setStrokeWidth(2 * density);
			canvas.drawLine(p.x, p.y, p.x + (float) (Math.sin(angle) * length), p.y - (float) (Math.cos(angle) * length), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDownTarget = mMap.getMapStatus().target;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			// Only a one-finger drag is handled; pinch and double-tap zoom, which the SDK's map
			// view supports, do nothing in this stub.
			if (!mDragging && mMap.getUiSettings().mGesturesEnabled && Math.hypot(dx, dy) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				mMap.dragStatus(dragTarget(dx, dy), true, false);
			} else if (mDragging) {
				mMap.dragStatus(dragTarget(dx, dy), false, false);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mMap.dragStatus(dragTarget(event.getX() - mDownX, event.getY() - mDownY), false, true);
			} else {
				tap(event.getX(), event.getY());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mMap.dragStatus(mMap.getMapStatus().target, false, true);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** The centre after dragging the map by (dx, dy) pixels from where the touch began. */
	private LatLng dragTarget(float dx, float dy) {
		double scale = mMap.getMapStatus().pixelsPerDegree();
		return new LatLng(mDownTarget.latitude + dy / scale, mDownTarget.longitude - dx / scale);
	}

	private void tap(float x, float y) {
		InfoWindow window = mMap.mInfoWindow;
		if (window != null && layoutInfoWindow(window).contains((int) x, (int) y)) {
			if (window.mListener != null) {
				window.mListener.onInfoWindowClick();
			}
			return;
		}
		// the topmost (last drawn) marker first
		for (int i = mMap.mOverlays.size() - 1; i >= 0; i--) {
			Overlay overlay = mMap.mOverlays.get(i);
			if (overlay instanceof Marker && ((Marker) overlay).getBounds(this).contains(x, y)) {
				if (mMap.mMarkerClickListener != null) {
					mMap.mMarkerClickListener.onMarkerClick((Marker) overlay);
				}
				return;
			}
		}
		if (mMap.mMapClickListener != null) {
			mMap.mMapClickListener.onMapClick(fromScreen(x, y));
		}
	}
}
