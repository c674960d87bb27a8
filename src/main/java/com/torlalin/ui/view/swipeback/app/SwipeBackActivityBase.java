package com.torlalin.ui.view.swipeback.app;

import com.torlalin.ui.view.swipeback.SwipeBackLayout;

/**
 * 
 * <b>类描述：</br> </b> Activity右滑关闭的基类,接口定义
 * 
 */
public interface SwipeBackActivityBase {
	/**
	 * @return the SwipeBackLayout associated with this activity.
	 */
	public SwipeBackLayout getSwipeBackLayout();

	/**
	 * 是否允许右滑动
	 * 
	 * @param enable
	 */
	public void setSwipeBackEnable(boolean enable);

	/**
	 * Scroll out contentView and finish the activity
	 */
	public void scrollToFinishActivity();

}
