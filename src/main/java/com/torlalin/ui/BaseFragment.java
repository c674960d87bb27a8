/*
 * Base for every screen fragment: onCreateView is final, so it always records the inflater and
 * container, has ViewUtils build the root view, makes that view swallow touches and then calls the
 * doInit hook. onAttach keeps the host activity and its ApplicationInfo. The navigation helpers
 * forward to the shared ContentManager, which is only fetched in onCreateView, so they must not be
 * called before the view exists.
 */
package com.torlalin.ui;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torlalin.ui.manager.ContentManager;
import com.torlalin.ui.manager.TaskManager;
import com.torlalin.utils.ui.ViewUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,
		TaskManager.Operatable, View.OnTouchListener {

	protected Activity mActivity;
	public LayoutInflater inflater;
	public ViewGroup container;
	protected View mRootView;
	protected ContentManager mContentManager;
	protected ApplicationInfo mApplicationInfo;

	/**
	 * The inflater and container are stored before initView runs, which lets initView inflate
	 * through them.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		mContentManager = ContentManager.getInstance();
		// The next line dereferences mRootView, so initView (or an earlier setmRootView call) must
		// leave it non-null, or a NullPointerException follows.
		ViewUtils.initView(this);
		mRootView.setOnTouchListener(this);
		doInit();
		return mRootView;
	}

	/**
	 * Returning true consumes every touch on the root view, so touches are not passed on to
	 * whatever lies beneath it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Subclass hook, run once the root view exists and touch handling is set.
	 */
	protected void doInit() {
	};

	@Override
	public void onClick(View v) {
	}

	/**
	 * Android calls onAttach before onCreateView, so mActivity and mApplicationInfo are ready by
	 * the time doInit runs.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mApplicationInfo = activity.getApplication().getApplicationInfo();
	}

	public View getRootView() {
		return mRootView;
	}

	public void setmRootView(View mRootView) {
		this.mRootView = mRootView;
	}

	protected TaskManager getTaskManager() {
		return mContentManager.getTaskManager();
	}

	protected void goBack() {
		mContentManager.goBack();
	}

	protected void changeContent(Class<? extends ContentFragment> clazz,
			boolean isCanBack) {
		mContentManager.changeUI(clazz, isCanBack);
	}

	/**
	 * Defaults to pushing the new screen onto the back stack.
	 */
	protected void changeContent(Class<? extends ContentFragment> clazz) {
		mContentManager.changeUI(clazz, true);
	}

	protected void changeContent(Class<? extends ContentFragment> clazz,
			boolean isCanBack, Bundle bundle) {
		mContentManager.changeUI(clazz, isCanBack, bundle);
	}
}
