/*
 * Title or bottom bar told the current screen's mode.
 */
package com.torlalin.ui;

public abstract class NavigationFragment extends BaseFragment{

	public abstract void onContentChanged(int mode);
}
