// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map shown by a MapView: its status (centre, zoom), overlays, location layer, info window and
 * listeners. Status changes take effect at once (animateMapStatus does not animate).
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapStatusChangeListener {
		/** @param status the status before the change */
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		/** @return true if the click was handled */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private float mMaxZoom = 19;
	private float mMinZoom = 3;
	/** like the SDK, the map starts over Beijing at zoom 12 */
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
	final List<Overlay> mOverlays = new ArrayList<Overlay>();
	boolean mMyLocationEnabled;
	MyLocationData mMyLocationData;
	MyLocationConfiguration mMyLocationConfiguration;
	InfoWindow mInfoWindow;
	OnMarkerClickListener mMarkerClickListener;
	OnMapClickListener mMapClickListener;
	private OnMapStatusChangeListener mStatusChangeListener;
	private OnMapLoadedCallback mLoadedCallback;

	BaiduMap(MapView view) {
		mView = view;
	}

	/** The placeholder map has one look, MAP_TYPE_NORMAL's, so there is nothing to switch. */
	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		mMaxZoom = max;
		mMinZoom = min;
		changeStatus(mStatus.target, mStatus.zoom);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus status = update.apply(mStatus, mView.getWidth(), mView.getHeight());
		changeStatus(status.target, status.zoom);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/** Sets the status (zoom kept within the limits) and tells the status change listener. */
	void changeStatus(LatLng target, float zoom) {
		MapStatus old = mStatus;
		mStatus = new MapStatus(target, Math.max(mMinZoom, Math.min(mMaxZoom, zoom)));
		if (mStatusChangeListener != null) {
			mStatusChangeListener.onMapStatusChangeStart(old);
			mStatusChangeListener.onMapStatusChange(mStatus);
			mStatusChangeListener.onMapStatusChangeFinish(mStatus);
		}
		mView.invalidate();
	}

	/** A drag of the map moves the centre; the listener hears start, changes and finish apart. */
	void dragStatus(LatLng target, boolean first, boolean last) {
		MapStatus old = mStatus;
		mStatus = new MapStatus(target, mStatus.zoom);
		if (mStatusChangeListener != null) {
			if (first) {
				mStatusChangeListener.onMapStatusChangeStart(old);
			}
			mStatusChangeListener.onMapStatusChange(mStatus);
			if (last) {
				mStatusChangeListener.onMapStatusChangeFinish(mStatus);
			}
		}
		mView.invalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		mOverlays.add(overlay);
		mView.invalidate();
		return overlay;
	}

	/** Removes all overlays and the info window. */
	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
		mView.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mView.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		mView.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mMyLocationConfiguration = configuration;
		mView.invalidate();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		mView.invalidate();
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
		mView.invalidate();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	/** The callback runs once the map view first has a size. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mLoadedCallback = callback;
	}

	void onLoaded() {
		if (mLoadedCallback != null) {
			mLoadedCallback.onMapLoaded();
		}
	}
}
