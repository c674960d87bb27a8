/*
 * Base activity that hosts one content container driven by ContentManager, plus optional title and
 * bottom bars, a sliding menu and swipe-back support. onCreate checks the container id and sets up
 * each bar whose id is positive, registering its manager as an observer; onStart then runs
 * ContentManager.init once with the first screen. Back presses close an open menu, otherwise ask
 * ContentManager to go back, and only when that fails fall to a two-press exit. Subclasses supply
 * the container id and first screen and may override the bar, animation and style hooks.
 */
package com.torlalin.ui.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torlalin.R;
import com.torlalin.ui.ContentFragment;
import com.torlalin.ui.IFragmentChangedAnimation;
import com.torlalin.ui.NavigationFragment;
import com.torlalin.ui.view.swipeback.SwipeBackLayout;
import com.torlalin.ui.view.swipeback.app.SwipeBackActivityBase;
import com.torlalin.ui.view.swipeback.app.SwipeBackActivityHelper;
import com.torlalin.utils.ui.SlidingMenuUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Activity基类
 * 
 */
public abstract class UIActivity extends SherlockFragmentActivity implements
		IFragmentChangedAnimation, OnContentChanged, SwipeBackActivityBase {
	/** 默认方式 */
	public static final int STYLE_DEFAULT = 2;
	protected int mContentId;
	/** 侧滑菜单 */
	protected SlidingMenu mSlidingMenu;
	/** 操作 Fragment 的内容管理类 */
	protected ContentManager mContentManager;
	protected FragmentManager mFragmentManager;
	private boolean isFirst = true;
	/** Android SDK 版本号 */
	protected int mSDKVersion;
	/** 滑动返回辅助类 */
	private SwipeBackActivityHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate because it has to be in place before any views
		// are created; it applies up to HONEYCOMB.
		mSDKVersion = ContentManager.getAndroidSDKVersion();
		if (mSDKVersion <= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		}
		super.onCreate(savedInstanceState);
		mHelper = new SwipeBackActivityHelper(this);
		isFirst = true;
		mFragmentManager = getSupportFragmentManager();
		mContentManager = ContentManager.getInstance();
		// A subclass must return a non-zero container id, otherwise this throws.
		mContentId = getContentId();
		if (mContentId == 0) {
			throw new RuntimeException("getContentId() 需要返回fragment的容器id");
		}
		int titleId = getTitleId();// 获取标题的容器id
		// The title bar is set up only for a positive id, so getTitleUI must be overridden
		// together with getTitleId.
		if (titleId > 0) {
			TitleManager titleManager = TitleManager.getInstance();
			titleManager.init(this, titleId, getTitleUI());
			mContentManager.addObserver(titleManager);
		}
		int bottomId = getBottomId();// 获取底下的容器id
		// Same rule for the bottom bar: getBottomUI goes with getBottomId.
		if (bottomId > 0) {
			BottomManager bottomManager = BottomManager.getInstance();
			bottomManager.init(this, bottomId, getBottomUI());
			mContentManager.addObserver(bottomManager);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * @see ContentManager#STYLE_INTERACTION
	 * @see #STYLE_DEFAULT
	 */
	public int getFragmentChangedStyle() {
		// Passed to ContentManager.init as its style.
		return STYLE_DEFAULT;
	}

	/**
	 * 滑动返回
	 */
	@Override
	public View findViewById(int id) {
		// Views not found in the layout are looked up through the swipe-back helper.
		View v = super.findViewById(id);
		if (v == null && mHelper != null)
			return mHelper.findViewById(id);
		return v;
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mHelper.getSwipeBackLayout();
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		getSwipeBackLayout().setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
	}

	/**
	 * ContentManager.init looks up the container view, so running it here, not in onCreate, lets a
	 * subclass set its layout in onCreate first.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// isFirst keeps init to the first onStart of this instance, so coming back from the
		// background does not reset the content.
		if (isFirst) {
			isFirst = false;
			mContentManager.init(this, mContentId, getInitContentFragment(),
					getFragmentChangedStyle());
			// The action bar is hidden only on SDK levels up to HONEYCOMB, and only when
			// isHideTitleBar allows it.
			if (mSDKVersion <= Build.VERSION_CODES.HONEYCOMB) {
				if (isHideTitleBar()) {
					getSupportActionBar().hide();
				}
			}
		}
	}

	/**
	 * 是否隐藏 TitleBar
	 */
	protected boolean isHideTitleBar() {
		// Defaults to hiding the action bar on those older versions.
		return true;
	}

	/**
	 * SlideMenu 显示或者隐藏，如果本界面有充当 底部的ContentFragment，并且准备实现侧滑菜单，需要重写此方法来监听ContentFragment回调事件，手动切换slideMenu
	 */
	protected void toggle() {
		if (mSlidingMenu != null) {
			mSlidingMenu.toggle();
		}
	}

	/**
	 * 当Content切换时需要调用的方法
	 */
	@Override
	public void onContentChanged(ContentFragment currentUI) {

	}

	protected abstract int getContentId();

	protected abstract ContentFragment getInitContentFragment();

	/**
	 * 给定Menu-layout 设置固定宽度 SlideMenu, 具体设置可以在layout配置，使用内容的宽度
	 * 
	 * @param menuLayoutId
	 * @param mode
	 * @return
	 */
	protected SlidingMenu setSlidingMenuStyle(int menuLayoutId, int mode) {
		mSlidingMenu = SlidingMenuUtils.initSlidingMenu(this,
				View.inflate(this, menuLayoutId, null), mode);
		return mSlidingMenu;
	}

	/**
	 * 设置 SlideingMenu 样式，Menu占Content宽度或者Content占Menu宽度
	 * @param mActivity
	 * @param menuLayoutId
	 * @param menumode
	 *            <br>
	 *            SlidingMenu.LEFT<br>
	 *            SlidingMenu.RIGHT<br>
	 *            SlidingMenu.LEFT_RIGHT<br>
	 * @param contentmode
	 * @return
	 */
	protected SlidingMenu setSlidingMenuStyle(Activity mActivity,
			int menuLayoutId, int menumode, int contentmode) {
		mSlidingMenu = SlidingMenuUtils.initSlidingMenuWithContent(this,
				View.inflate(this, menuLayoutId, null), menumode, contentmode);
		return mSlidingMenu;
	}

	/**
	 * 设置QQ 风格，content占Menu一定宽度固定
	 * 
	 * @param menuLayoutId
	 * @return
	 */
	protected SlidingMenu setSlidingMenuForQQ(int menuLayoutId) {
		mSlidingMenu = SlidingMenuUtils.initSlidingMenuForQQ(this,
				View.inflate(this, menuLayoutId, null));
		return mSlidingMenu;
	}

	/**
	 * 获取slideMenu
	 * 
	 * @return
	 */
	public SlidingMenu getSlidingMenu() {
		// Created on first request and attached with SLIDING_CONTENT; the setSlidingMenu methods
		// replace it instead.
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		}
		return mSlidingMenu;
	}

	/**
	 * 切换中央UI
	 * 
	 * @param clazz
	 *            CententFragment
	 * @param isCanBack
	 *            是否存入 TaskManager，可返回
	 */
	public void changeContent(Class<? extends ContentFragment> clazz,
			boolean isCanBack) {
		mContentManager.changeUI(clazz, isCanBack);
	}

	/**
	 * 切换中央UI
	 * 
	 * @param clazz
	 *            CententFragment
	 */
	public void changeContent(Class<? extends ContentFragment> clazz) {
		mContentManager.changeUI(clazz, true);
	}

	/**
	 * 切换中央UI
	 * 
	 * @param clazz
	 *            CententFragment
	 * @param isCanBack
	 *            是否存入 TaskManager，可返回
	 * @param bundle
	 *            ContentFragment 参数
	 */
	public void changeContent(Class<? extends ContentFragment> clazz,
			boolean isCanBack, Bundle bundle) {
		mContentManager.changeUI(clazz, isCanBack, bundle);
	}

	/**
	 * 获取标题栏 UI
	 * 
	 * @return NavigationFragment
	 */
	protected NavigationFragment getTitleUI() {
		return null;
	}

	/**
	 * 获取底部容器 id
	 * 
	 * @return int
	 */
	protected int getBottomId() {
		return 0;
	}

	/**
	 * 获取底部 UI
	 * 
	 * @return NavigationFragment
	 */
	protected NavigationFragment getBottomUI() {
		return null;
	}

	/**
	 * 获取标题栏容器 id
	 * 
	 * @return int
	 */
	protected int getTitleId() {
		return 0;
	}

	@Override
	public int getEnterAnimation(int SDKVerson, boolean isBack) {
		// Returning 0 means ContentManager applies no animation, since it needs both ids non-zero.
		return 0;
	}

	@Override
	public int getExitAnimation(int SDKVerson, boolean isBack) {
		return 0;
	}

	@Override
	public void onBackPressed() {
		// An open menu is closed first, and the back press goes no further.
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle();
		} else {
			// Falls to exit only when ContentManager found no screen to go back to.
			if (!goBack()) {
				exit();
			}
		}
	}

	/**
	 * 
	 * @return 可返回 true , 否则 false
	 */
	protected final boolean goBack() {
		return mContentManager.goBack();
	}

	protected void exit() {
		// Shifts the last press time left and records now, so mHits holds the two most recent
		// presses; presses at 10000 and 11000 ms give 10000 >= 9500 and kill the process, while
		// presses 2000 ms apart show the toast.
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		if (mHits[0] >= SystemClock.uptimeMillis() - 1500) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			Toast.makeText(this, "再次点击, 退出应用", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uptime of the last two exit presses, starting at 0, so on the very first press the check
	 * only passes while uptime is at most 1500 ms.
	 */
	long[] mHits = new long[2];
}
