/*
 * Singleton that adds a title-bar NavigationFragment to a container and, on each content change,
 * passes the new screen's title mode to it. init must run before any change reaches
 * onContentChanged, since updateTitleUI dereferences mTitleUI.
 */
package com.torlalin.ui.manager;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.torlalin.ui.ContentFragment;
import com.torlalin.ui.NavigationFragment;

public class TitleManager implements OnContentChanged {

	/**
	 * Static, so only the bar from the latest init is updated or returned by getmTitleUI.
	 */
	private static NavigationFragment mTitleUI;

	private static TitleManager instance = new TitleManager();

	private TitleManager() {
	}

	public static TitleManager getInstance() {
		return instance;
	}

	public TitleManager init(FragmentActivity context, int titleId,
			NavigationFragment titleUI) {
		FragmentManager mFragmentManager = context.getSupportFragmentManager();
		mTitleUI = titleUI;
		// commit schedules the add asynchronously, so the bar may not be attached when the first
		// mode is sent.
		mFragmentManager.beginTransaction().add(titleId, mTitleUI).commit();
		return instance;
	}

	public NavigationFragment getmTitleUI() {
		return mTitleUI;
	}

	/**
	 * 根据 ContentFragment 的模式，改变 TitleBar 显示的UI
	 * 
	 * @param currentUI
	 *            ContentFragment
	 */
	private void updateTitleUI(ContentFragment currentUI) {
		// A null screen leaves the bar unchanged.
		if (currentUI != null) {
			int mode = currentUI.getTitleMode();
			mTitleUI.onContentChanged(mode);
		}
	}

	@Override
	public void onContentChanged(ContentFragment currentUI) {
		updateTitleUI(currentUI);
	}
}
