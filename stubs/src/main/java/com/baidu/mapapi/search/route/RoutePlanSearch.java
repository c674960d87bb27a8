// Stand-in for the Baidu Map SDK (it needs its native libraries and Baidu's servers): only the members this app calls.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;

/**
 * Plans routes; the answer comes to the listener on the main thread.
 */
public class RoutePlanSearch {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	/**
	 * Answers with one route line from the start to the end node.
	 *
	 * @return false if a node is missing or no listener waits for the answer
	 */
	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final OnGetRoutePlanResultListener listener = mListener;
		if (option.mFrom == null || option.mTo == null || listener == null) {
			return false;
		}
		// Every walking search succeeds here, always NO_ERROR with exactly one straight line, and
		// no request goes out, whereas the SDK answers with what its route server finds.
		final WalkingRouteResult result = new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR,
				Collections.singletonList(new WalkingRouteLine(option.mFrom.mLocation, option.mTo.mLocation)));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(result);
			}
		});
		return true;
	}

	/** Releases the search; the stand-in holds nothing to release. */
	public void destroy() {
	}
}
