/*
 * Marked deprecated; a sliding-menu activity whose click handler does nothing.
 */
package com.midaren.ui;

import android.view.View;

import com.midaren.widget.slidingmenu.BaseSlidingFragmentActivity;

@Deprecated
public class ActivityMain extends BaseSlidingFragmentActivity implements
		View.OnClickListener {

	@Override
	public void onClick(View v) {

	}
}
