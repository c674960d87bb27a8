/*
 * Creates a SwipeBackLayout for an activity in its constructor and exposes it, along with a view
 * lookup that searches only inside that layout.
 */
package com.torlalin.ui.view.swipeback.app;

import android.app.Activity;
import android.view.View;

import com.torlalin.ui.view.swipeback.SwipeBackLayout;

/**
 * 滑动返回辅助类, 持有 Activity 的 SwipeBackLayout
 */
public class SwipeBackActivityHelper {

	private SwipeBackLayout mSwipeBackLayout;

	public SwipeBackActivityHelper(Activity activity) {
		mSwipeBackLayout = new SwipeBackLayout(activity);
	}

	/**
	 * 在 SwipeBackLayout 中查找 View
	 */
	public View findViewById(int id) {
		// The constructor always assigns the layout and nothing reassigns it, so the null branch
		// is never taken as the class stands.
		if (mSwipeBackLayout != null) {
			return mSwipeBackLayout.findViewById(id);
		}
		return null;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}
}
