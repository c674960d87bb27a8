/*
 * Supplies enter and exit animation ids by SDK level and direction.
 */
package com.torlalin.ui;

public interface IFragmentChangedAnimation {
	/**
	 * anim 的动画设置
	 */
	public int getEnterAnimation(int SDKVerson, boolean isBack);

	public int getExitAnimation(int SDKVerson, boolean isBack);

}
