/*
 * A FrameLayout holding one flag for whether the swipe-back gesture is allowed; the flag starts
 * true.
 */
package com.torlalin.ui.view.swipeback;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 右滑关闭 Activity 的布局
 */
public class SwipeBackLayout extends FrameLayout {

	/** 是否允许滑动手势 */
	private boolean mEnable = true;

	public SwipeBackLayout(Context context) {
		super(context);
	}

	/**
	 * 是否允许右滑关闭
	 */
	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}
}
