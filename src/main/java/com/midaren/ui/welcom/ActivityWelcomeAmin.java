/*
 * Runs a welcome sequence of three fragment pages in one layout container. onCreate shows the
 * first page, each page then calls nextPage to swap in the next, and the last page closes the
 * activity.
 */
package com.midaren.ui.welcom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.navisdk.R;

public class ActivityWelcomeAmin extends FragmentActivity {
	private FragmentManager mFragmentManager;
	private ImageView iv;
	private ViewGroup view;
	public int aminContentId = com.baidu.navisdk.R.id.nsdk_rg_via_tx;
	private Fragment[] aminPages = { new FragmentWelcomePage1(),
			new FragmentWelcomePage3(), new FragmentWelcomePage6() };
	private View mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zennorel.ZennoRel.R.layout.activity_welcome_amin);
		mFragmentManager = getSupportFragmentManager();

		// 翻到第一页
		nextPage();
	}

	private int index = 0;

	// 屏蔽返回键
	@Override
	public void onBackPressed() {
	}

	/**
	 * Replaces the container's content with aminPages[index], then advances index, so successive
	 * calls show pages 1, 3 and 6 in order.
	 */
	public void nextPage() {
		mFragmentManager.beginTransaction()
				.replace(aminContentId, aminPages[index]).commit();
		index++;
	}

}
