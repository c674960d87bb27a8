/*
 * Home screen that hosts five tab fragments in a JazzyViewPager, kept in step with a bottom
 * RadioGroup. Checking a radio button moves the pager. Selecting a page sets the title mode and
 * title, allows the sliding menu only on page 0, and checks the matching button. mFragments, mIds
 * and mTitles are parallel arrays indexed by page position. init also clears the first-launch flag
 * and offers Wi-Fi settings when there is no network.
 */
package com.midaren.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zennorel.ZennoRel.R;
import com.midaren.MainActivity;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.ui.view.JazzyViewPager;
import com.torlalin.annotation.InitView;
import com.torlalin.utils.NetUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

@InitView(resId = R.layout.fragment_main)
public class MainFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	@InitView(resId = R.id.rg_main_bottom)
	RadioGroup rgBottom;

	@InitView(resId = R.id.jvp_main_fragmentGroup)
	JazzyViewPager jvpFragmentGroup;

	private FragmengAdapter mFragmengAdapter;

	/**
	 * Created once per MainFragment and handed to the adapter as pages; the order must match mIds
	 * and mTitles.
	 */
	private BaseFragment[] mFragments = { new FindCarFragment(),
			new OrderListFragment(), new MessageListFragment(), new WebFragment(), new MoreFragment() };
	private int[] mIds = { R.id.rb_main_findcar, R.id.rb_main_order, R.id.rb_main_messages, R.id.rb_main_help, R.id.rb_main_more };

	protected SlidingMenu mSlidingMenu;
	/**
	 * Entry 0 is unused because page 0 shows the selected city from preferences instead.
	 */
	String[] mTitles = { "", "订单", "消息", "帮助", "更多" };
	/**
	 * Static, so it counts init calls across every MainFragment instance in the process.
	 */
	static int count = 0;

	@Override
	protected void init() {
		mSharedPreferences.edit().putBoolean("isFirstIn", false).commit();
		// Post-increment means the first two inits (count 0 and 1) skip this. From the third on,
		// the task manager is cleared and this fragment is put first.
		if (count++ > 1) {
			getTaskManager().clear();
			getTaskManager().addFirst(this);
		}

		jvpFragmentGroup.setAdapter(new FragmengAdapter(getChildFragmentManager()));
		jvpFragmentGroup.setOnPageChangeListener(this);
		jvpFragmentGroup.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);

		rgBottom.setOnCheckedChangeListener(this);
		mSlidingMenu = ((MainActivity) mActivity).getSlidingMenu();

		if (!NetUtils.checkNetWork(mAppContext)) {
			new AlertDialog.Builder(mActivity).setTitle("网络未连接").setNegativeButton("知道了", null).setPositiveButton("去设置", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
			}).create().show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restores the title of whichever page is showing, the same way onPageSelected does.
		int i = jvpFragmentGroup.getCurrentItem();
		if (i != 0) {
			setTitle(mTitles[i]);
		} else {
			setTitle(mSharedPreferences.getString("KEY_SELECT_CITY", "北京"));
		}
	}

	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_1;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button id to its page index; an id not in mIds leaves the page
		// unchanged.
		for (int i = 0; i < mIds.length; i++) {
			if (mIds[i] == checkedId) {
				jvpFragmentGroup.setCurrentItem(i);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mTitleManager.initSelectCity();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 uses TITLE_MODE_1 and every other page TITLE_MODE_2, rebuilt on this fragment's
		// root view.
		mTitleManager.initTitle(mActivity, position == 0 ? TitleManager.TITLE_MODE_1 : TitleManager.TITLE_MODE_2, (ViewGroup) mRootView);
		if (position != 0) {
			setTitle(mTitles[position]);
		} else {
			setTitle(mSharedPreferences.getString("KEY_SELECT_CITY", "北京"));
		}
		mSlidingMenu.setSlidingEnabled(position == 0);
		// check fires onCheckedChanged, which maps the id back to this same position.
		rgBottom.check(mIds[position]);
	}

	private class FragmengAdapter extends FragmentPagerAdapter {

		public FragmengAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			// Registers each page object with the pager by position so it can apply the transition
			// effect to that page.
			jvpFragmentGroup.setObjectForPosition(obj, position);
			return obj;
		}

		/**
		 * Left empty, so the base implementation never runs and pages that have been created are
		 * kept rather than detached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

}
