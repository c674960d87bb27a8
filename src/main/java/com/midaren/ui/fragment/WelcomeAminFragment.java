/*
 * Base class for the welcome-guide pages: it keeps the hosting welcome activity from onAttach and
 * fixes the order in which subclasses build their view.
 */
package com.midaren.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midaren.ui.ActivityWelcomeAmin;

/**
 *@desc:引导页面的Fragment
 **/
public abstract class WelcomeAminFragment extends Fragment
{
	protected ActivityWelcomeAmin mAminActivity;
	protected View mRootView;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		mAminActivity = (ActivityWelcomeAmin) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Order matters: intiView must assign mRootView before registerListener and initPage look
		// up views in it, and mRootView is then returned as the fragment's view.
		intiView(inflater, container, savedInstanceState);
		registerListener();
		initPage();
		return mRootView;
	}
	
	

	/**
	 *@desc:用于实现初始化界面的一些处理
	 **/
	protected void initPage() {
	}



	abstract protected void registerListener();

	abstract protected void intiView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
