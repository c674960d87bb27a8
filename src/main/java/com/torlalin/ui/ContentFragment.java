/*
 * Content screen whose title and bottom modes default to 0.
 */
package com.torlalin.ui;

public abstract class ContentFragment extends BaseFragment {
	/**
	 * 子类需要重写此方法，设置 titlebar 的显示模式
	 */
	public int getTitleMode() {
		return 0;
	}

	public int getBottomMode() {
		return 0;
	}

}
