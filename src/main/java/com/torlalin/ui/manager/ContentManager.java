/*
 * Singleton that swaps the screen shown in one container of a fragment activity and keeps its back
 * history. init binds it to an activity: the container id, the support fragment manager, an
 * optional animation provider and the TaskManager stack, then shows the first screen, so every
 * other call needs init to have run. A public changeUI creates the requested class and hands it to
 * the private changeUI, which replaces the fragment, may push it onto the stack and notifies the
 * observers registered on this Observable, such as the title and bottom managers. goBack reuses
 * that private path with isBack set.
 */
package com.torlalin.ui.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.torlalin.ui.ContentFragment;
import com.torlalin.ui.IFragmentChangedAnimation;
import com.torlalin.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ContentManager extends Observable {
	/** 默认方式 */
	public static final int STYLE_DEFAULT = 2;
	public static final int STYLE_INTERACTION = 4;

	private static ContentManager instance = new ContentManager();

	private ContentManager() {
	};

	/** 当前显示的 Fragment */
	private ContentFragment mCurrentUI;
	/**
	 * Read once when the singleton is built and passed to every animation lookup.
	 */
	private int mSdkVersion = getAndroidSDKVersion();

	/** 存放 Fragment 的容器 */
	private static FragmentManager mFragmentManager;
	/** 存放 Fragment 的容器句柄 */
	private static int mContentId;
	private ViewGroup mContentView;
	private static Activity mContext;
	/** 换页动画接口，由 Context 实现 */
	private IFragmentChangedAnimation mAnimation;
	/** 任务管理器 */
	private TaskManager mTaskManager;
	/**
	 * True until the first replacement, so that one is never animated; init does not set it back
	 * to true.
	 */
	boolean isFirst = true;
	private int mStyle;
	/** ContentFragment 传入的参数 */
	private Map<Object, Bundle> mArguments = new HashMap<Object, Bundle>();

	public static ContentManager getInstance() {
		return instance;
	}

	/**
	 * 切换 中央 UI
	 * 
	 * @param clazz
	 *            CententFragment
	 * @param isCanBack
	 *            是否存入 TaskManager，可返回
	 * @param bundle
	 *            参数
	 */
	public void changeUI(Class<? extends ContentFragment> clazz,
			boolean isCanBack, Bundle bundle) {
		// Asking for the class already on screen does nothing, e.g. changeUI(Home.class) while a
		// Home is current creates no new instance.
		if (clazz == null) {
			return;
		}
		if (mCurrentUI == null || mCurrentUI.getClass() != clazz) {
			ContentFragment ui = null;
			// newInstance needs a public no-argument constructor; if it fails, ui stays null and
			// the private changeUI returns without changing anything.
			try {
				ui = clazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			changeUI(ui, isCanBack, bundle, false);
		}
	}

	/**
	 * 切换 中央 UI
	 * 
	 * @param clazz
	 *            CententFragment
	 * @param isCanBack
	 *            是否入栈，可返回
	 */
	public void changeUI(Class<? extends ContentFragment> clazz,
			boolean isCanBack) {
		changeUI(clazz, isCanBack, null);
	}

	/**
	 * 切换 中央 UI
	 * 
	 * @param clazz
	 *            CententFragment
	 */
	public void changeUI(Class<? extends ContentFragment> clazz) {
		changeUI(clazz, true, null);
	}

	private void changeUI(ContentFragment ui, boolean isCanBack, Bundle bundle,
			boolean isBack) {
		if (ui == null) {
			return;
		}
		if (mCurrentUI == null || mCurrentUI.getClass() != ui.getClass()) {
			if (isBack) {
				// Going back ignores the passed bundle and uses the one stored for this instance,
				// or none.
				bundle = mArguments.get(ui);
			}
			if (bundle != null) {
				ui.setArguments(bundle);
				mArguments.put(ui, bundle);
			}
			// The replacement runs while isFirst is still true on the very first call, which is
			// what keeps that call unanimated.
			replaceContent(ui, isBack);
			isFirst = false;
			// Only screens shown with isCanBack go on the stack; goBack and init pass false, so
			// neither pushes.
			if (isCanBack) {
				mTaskManager.addFirst(ui);
			}
			mCurrentUI = ui;
			// Observers receive isCanBack as the notification argument.
			setChanged();
			notifyObservers(isCanBack);
		}
	}

	/**
	 * 动画 切换
	 * 
	 * @param ui
	 *            Fragment 实例对象
	 */
	private void replaceContent(ContentFragment ui, boolean isBack) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Both ids must be non-zero, so a provider returning 0 for either (as UIActivity does by
		// default) gives a plain replace.
		if (mAnimation != null && !isFirst) {
			int enter = mAnimation.getEnterAnimation(mSdkVersion, isBack);
			int exit = mAnimation.getExitAnimation(mSdkVersion, isBack);
			if (enter != 0 && exit != 0) {
				transaction.setCustomAnimations(enter, exit);
			}
		}
		transaction.replace(mContentId, ui);
		transaction.commit();
	}

	/**
	 * Returns whether a screen was switched to; UIActivity exits when this is false.
	 */
	public boolean goBack() {
		boolean isBack = false;
		// 堆栈为空时没有可返回的界面
		TaskManager.Operatable first = mTaskManager.size() > 0 ? mTaskManager.getFirst() : null;
		// If the top differs from the current screen (e.g. the current one was shown with
		// isCanBack false), the top is shown again without popping it.
		if (first != null) {
			if (mCurrentUI.getClass() != first.getClass()) {
				LogUtils.i("mCurrentUI : " + mCurrentUI.getClass().getSimpleName() + "\n"
						+ " first : " + first.getClass().getSimpleName());
				changeUI((ContentFragment) first, false, null, true);
				isBack = true;
				return isBack;
			}
			// With stack [B, A] and B current, popFirst removes B and returns A, which is then
			// shown; with one entry it returns null and goBack returns false.
			ContentFragment previous = (ContentFragment) mTaskManager.popFirst();
			if (previous != null) {
				changeUI(previous, false, null, true);
				// If the popped-to screen has the current screen's class, the private changeUI
				// does nothing, yet true is still returned.
				isBack = true;
			}
		}
		return isBack;
	}

	/**
	 * 当前 中央UI
	 * 
	 * @return CententFragment
	 */
	public ContentFragment getCurrentUI() {
		return mCurrentUI;
	}

	/**
	 * Uses STYLE_DEFAULT as the style.
	 */
	public ContentManager init(FragmentActivity context, int contentId,
			ContentFragment ui) {
		return init(context, contentId, ui, STYLE_DEFAULT);
	}

	/**
	 * 初始化 CententFragment，调用时需实现第一个界面
	 * 
	 * @param context
	 * @param contentId
	 * @param ui
	 */
	public ContentManager init(FragmentActivity context, int contentId,
			ContentFragment ui, int style) {
		mStyle = style;
		mContext = context;
		mContentId = contentId;
		// Registers the activity itself when it implements OnContentChanged, so it hears about
		// switches alongside the managers.
		mContentView = (ViewGroup) context.findViewById(contentId);
		if (context instanceof OnContentChanged) {
			addObserver((OnContentChanged) context);
		}
		mFragmentManager = context.getSupportFragmentManager();
		if (context instanceof IFragmentChangedAnimation) {
			mAnimation = (IFragmentChangedAnimation) context;
		}
		// The TaskManager is process-wide and is not cleared here, so entries pushed under an
		// earlier activity remain.
		mTaskManager = TaskManager.getInstance();
		// A new activity starts empty, even when the screen kept from an earlier one has the same class.
		mCurrentUI = null;
		// The first screen is shown with isCanBack false, so it is never on the stack and goBack
		// cannot return to it.
		changeUI(ui, false, null, false);
		return instance;
	}

	public TaskManager getTaskManager() {
		return mTaskManager;
	}

	/**
	 * 获取Android系统版本
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a string; if it does not parse, 0 is returned after logging.
			version = Integer.valueOf(Build.VERSION.SDK).intValue();
		} catch (NumberFormatException e) {
			Log.e(ContentManager.class.getSimpleName(), e.toString());
		}
		return version;
	}
}
