/*
 * Base for the welcome pages: keeps the hosting activity and builds each page's view through three
 * hooks called in a fixed order.
 */
package com.midaren.ui.welcom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class WelcomeAminFragment extends Fragment {
	protected View mRootView;
	protected ActivityWelcomeAmin mAminActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException unless the host is ActivityWelcomeAmin, so these pages work
		// only inside it.
		mAminActivity = (ActivityWelcomeAmin) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// intiView must set mRootView first, because registerListener and initPage look views up
		// in it and it is the view returned.
		intiView(inflater, container, savedInstanceState);
		registerListener();
		initPage();
		return mRootView;
	}

	protected void initPage() {
	}

	/**
	 * 注册监听器
	 * */
	protected abstract void registerListener();

	/**
	 * 初始化view
	 * */
	protected abstract void intiView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

}
