/*
 * Shows a caller-supplied view as a full-width strip at the top of an activity's content frame and
 * removes it after a delay. make only stores the activity, view and duration; show attaches the
 * view and schedules mRemove; cancel drops that schedule and runs the removal at once.
 */
package com.torlalin.ui.view.toast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 显示在 Activity 内容区顶部的提示, 到时自动移除
 */
public class Crouton {

	/**
	 * One handler on the main looper, shared by all instances, so every timed removal runs on the
	 * UI thread.
	 */
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private final Activity mActivity;
	private final View mView;
	private final int mDuration;

	private final Runnable mRemove = new Runnable() {
		@Override
		public void run() {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
	};

	private Crouton(Activity activity, View view, int duration) {
		mActivity = activity;
		mView = view;
		mDuration = duration;
	}

	/**
	 * @param activity
	 *            显示在该 Activity 上
	 * @param customView
	 *            提示内容
	 * @param duration
	 *            显示时长 (毫秒)
	 */
	public static Crouton make(Activity activity, View customView, int duration) {
		return new Crouton(activity, customView, duration);
	}

	public void show() {
		// A view that already has a parent is taken as showing, so a second show neither adds it
		// twice nor schedules a second removal.
		if (mView.getParent() != null) {
			return;
		}
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		HANDLER.postDelayed(mRemove, mDuration);
	}

	/**
	 * 立即移除
	 */
	public void cancel() {
		// The pending removal is dropped first so the timer can't fire later; running mRemove on a
		// view that is already detached does nothing.
		HANDLER.removeCallbacks(mRemove);
		mRemove.run();
	}
}
