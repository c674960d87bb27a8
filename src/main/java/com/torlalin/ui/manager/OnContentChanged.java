/*
 * Callback receiving the screen just shown after a switch.
 */
package com.torlalin.ui.manager;

import com.torlalin.ui.ContentFragment;

public interface OnContentChanged {

	/**
	 * OnContentChanged
	 * 
	 * @param currentUI
	 *            ContentFragment的实例对象
	 */
	public void onContentChanged(ContentFragment currentUI);
}
