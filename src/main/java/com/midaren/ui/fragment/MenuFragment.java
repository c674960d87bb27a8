/*
 * Sliding side menu with a user header, a login/logout button and a fixed list of entries that
 * open other screens. onStart refreshes the header from the login state through doAfterLogin or
 * doAfterLogout. The button either logs out or opens login with MainFragment as the post-login
 * target. Each list entry closes the menu, then switches content after a short delay through the
 * shared Handler.
 */
package com.midaren.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.MainActivity;
import com.midaren.entity.MenuEntity;
import com.midaren.entity.User;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.ui.adapter.MenuAdapter;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;

import java.util.LinkedList;
import java.util.List;

@InitView(resId = R.layout.fragment_menu)
public class MenuFragment extends BaseFragment {

	@InitView(isCanClick = true, resId = R.id.tv_menu_doSubmit)
	TextView tvDoSubmit;

	@InitView(resId = R.id.iv_menu_userImg)
	ImageView ivUserImg;

	@InitView(resId = R.id.tv_menu_userName)
	TextView tvUserName;

	@InitView(resId = R.id.lv_menu_menuList)
	ListView lvMenuList;

	/**
	 * Posts the delayed content switch after a menu item is tapped.
	 */
	Handler mHandler = new Handler();

	private List<MenuEntity> mMenuList;

	private MenuAdapter mMenuAdapter;

	private InputMethodManager mInputMethodManager;

	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_NONE;

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_menu_doSubmit:
			doSubmit();
			break;

		default:
			break;
		}
	}

	/**
	 * Both branches end by showing the content, so the menu closes either way.
	 */
	private void doSubmit() {
		if (mAppContext.isLogin()) { // 退出登录
			mUserEngine.doLogout();
			EduoUtils.showToast(mActivity, "退出登录成功");
		} else {
			Bundle b = new Bundle();
			// "changedUI" is the key LoginFragment's init reads, so a login started here ends on
			// MainFragment when there is no current order.
			b.putString("changedUI", MainFragment.class.getName());
			changeContent(LoginFragment.class, true, b);
		}
		((MainActivity) mActivity).getSlidingMenu().showContent();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mAppContext.isLogin()) {
			doAfterLogin();
		} else {
			doAfterLogout();
		}
	};

	@Override
	protected void init() {

		// The input method manager is looked up only once; the keyboard is hidden if it is
		// accepting text when the menu is set up.
		if (mInputMethodManager == null) {
			mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		if (mInputMethodManager.isAcceptingText()) {
			mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// Each entry holds a label, a target fragment class and an icon; list order gives the
		// positions the click handler reads back.
		mMenuList = new LinkedList<MenuEntity>();
		mMenuList.add(new MenuEntity("实名认证", AuthResultFragment.class, com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_satellite_red));
		mMenuList.add(new MenuEntity("邀请好友", ShareFriendFragment.class, com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_satellite_yellow));
		mMenuList.add(new MenuEntity("我的违章", ViolateListFragment.class, com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_search_space));
		mMenuList.add(new MenuEntity("易多现金账户", AccountFragment.class, com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal));
		mMenuList.add(new MenuEntity("优惠奖章", MedalFragment.class, com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_search_space_night));
		mMenuAdapter = new MenuAdapter(mActivity, mMenuList);
		lvMenuList.setAdapter(mMenuAdapter);
		lvMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				((MainActivity) mActivity).getSlidingMenu().toggle(); // 收起左侧菜单
				// The switch is posted 300 ms after the toggle rather than done at once; position
				// is final so the runnable can read it.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Class<? extends BaseFragment> contentUI = mMenuList.get(position).getContentUI();
						changeContent(contentUI);
					}
				}, 300);
			}
		});
	}

	@Override
	protected void doAfterLogout() {
		tvDoSubmit.setText("点击登录");
		tvUserName.setText("未登录");
		mImageLoader.loadImage(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_front, ivUserImg);
	}

	@Override
	protected void doAfterLogin() {
		User user = mAppContext.getLoginUser();
		tvDoSubmit.setText("点击注销");

		// Falls back from uname to true name to phone. For example, with both names empty, the
		// phone number is shown.
		String name = user.getUname();
		if (TextUtils.isEmpty(name)) {
			name = user.getTrue_name();
		}
		if (TextUtils.isEmpty(name)) {
			name = user.getPhone();
		}
		// The line break and tab put the name on a second, indented line under the greeting.
		tvUserName.setText("欢迎回来\r\n\t" + name);

		int res;
		String sex = user.getSex();
		// "1" and "0" choose their own images; any other value, including null, gets the default
		// image used when logged out.
		if ("1".equals(sex)) {
			res = com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_dest;
		} else if ("0".equals(sex)) {
			res = com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_left;
		} else {
			res = com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_front;
		}
		mImageLoader.loadImage(res, ivUserImg);
	}

	/**
	 * Adds nothing beyond the base onDestroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
