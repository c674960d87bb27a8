/*
 * Singleton that adds a bottom-bar NavigationFragment to a container and, on each content change,
 * passes the new screen's bottom mode to it. init must run before any change reaches
 * onContentChanged, because updateBottomUI dereferences mBottomUI.
 */
package com.torlalin.ui.manager;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.torlalin.ui.ContentFragment;
import com.torlalin.ui.NavigationFragment;

public class BottomManager implements OnContentChanged {
	
	
	private static BottomManager instance = new BottomManager();
	

	private BottomManager() {}

	/**
	 * Static, so the bar from the latest init is the only one updated, whichever activity called
	 * it.
	 */
	private static NavigationFragment mBottomUI;

	public static BottomManager getInstance() {
		return instance;
	}

	public BottomManager init(FragmentActivity context, int bottomId,
			NavigationFragment bottomUI) {
		FragmentManager mFragmentManager = context.getSupportFragmentManager();
		mBottomUI = bottomUI;
		// commit schedules the add asynchronously, so the bar may not be attached yet when the
		// first mode arrives.
		mFragmentManager.beginTransaction().add(bottomId, mBottomUI).commit();
		return instance;
	}

	/**
	 * 根据 ContentFragment 的模式，改变底部栏显示的UI
	 * 
	 * @param currentUI
	 *            ContentFragment
	 */
	private void updateBottomUI(ContentFragment currentUI) {
		// A null screen is ignored, leaving the bar as it was.
		if (currentUI != null) {
			int mode = currentUI.getBottomMode();
			mBottomUI.onContentChanged(mode);
		}
	}

	@Override
	public void onContentChanged(ContentFragment currentUI) {
		updateBottomUI(currentUI);
	}
}
