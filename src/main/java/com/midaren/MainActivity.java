/*
 * Hosts the app's screens: it installs a left sliding menu holding the menu fragment, starts the
 * background data service and shows the splash fragment as the first content. While the menu is
 * open, a content change or a back press closes it first. Activity results are rebroadcast so
 * receivers elsewhere can pick them up.
 */
package com.midaren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.midaren.service.DataService;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.fragment.MenuFragment;
import com.midaren.ui.fragment.SplashFragment;
import com.torlalin.R;
import com.torlalin.ui.ContentFragment;
import com.torlalin.ui.manager.UIActivity;

public class MainActivity extends UIActivity {

	public View mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mSlidingMenu = setSlidingMenuForQQ(R.layout.left_sildingmenu);
		final BaseFragment mMenuFragment = new MenuFragment();
		final FragmentManager mFragmentManager = getSupportFragmentManager();
		// Replace rather than add keeps a single menu fragment in the left container, and the tag
		// lets it be found again by name.
		mFragmentManager.beginTransaction().replace(R.id.left_menu, mMenuFragment, "MENU").commit();
		// refreshes the regions the title bar and the filter read
		startService(new Intent(this, DataService.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no intent is not broadcast; the extras are written onto the returned
		// intent itself before it is sent.
		if (data != null) {
			data.setAction(Constant.ACTION_ACTIVITY_RESULT);
			data.putExtra("requestCode", requestCode);
			data.putExtra("resultCode", resultCode);
			sendBroadcast(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getContentId() {
		return com.baidu.navisdk.R.id.nsdk_rg_space_search_close_via_btn;
	}

	@Override
	protected ContentFragment getInitContentFragment() {
		return new SplashFragment();
	}

	/*
	 * 当add/remove或show/hide UI时,将会回调此方法
	 */
	@Override
	public void onContentChanged(ContentFragment currentUI) {
		if (mSlidingMenu.isMenuShowing()) {
			toggle();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu, so only a second press reaches the default handling.
		if (mSlidingMenu.isMenuShowing()) {
			toggle();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void exit() {
		super.exit();
	}

	@Override
	public int getEnterAnimation(int sdkVersion, boolean isBack) {
		return isBack ? com.baidu.navisdk.R.anim.nsdk_anim_rg_desc_win_enter
				: com.baidu.navisdk.R.anim.nsdk_anim_rg_down_in;
	}

	@Override
	public int getExitAnimation(int sdkVersion, boolean isBack) {
		return com.baidu.navisdk.R.anim.nsdk_anim_rg_desc_win_exit;
	}

}
