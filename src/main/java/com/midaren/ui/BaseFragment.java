/*
 * Base for the app's content fragments. Engines and the title manager are built in the
 * constructor. The final doInit then sets up the application context, image loader, preferences,
 * database manager, login and logout receivers, title bar and sliding menu, and only after that
 * calls the subclass init hook. Because doInit cannot be overridden, subclasses customise
 * behaviour only through init, getTitleMode, doAfterLogin and doAfterLogout. Receivers registered
 * on mActivity in doInit are unregistered from it in onDestroy.
 */
package com.midaren.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.midaren.AppContext;
import com.midaren.MainActivity;
import com.midaren.engine.ICarEngine;
import com.midaren.engine.IOrderEngine;
import com.midaren.engine.IOtherEngine;
import com.midaren.engine.IUserEngine;
import com.midaren.factory.EngineFactory;
import com.midaren.ui.fragment.LoginFragment;
import com.midaren.ui.fragment.MainFragment;
import com.torlalin.db.DBManager;
import com.torlalin.img.ImageLoader;
import com.torlalin.ui.ContentFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Field;

public class BaseFragment extends ContentFragment {

    protected EngineFactory mEngineFactory;
    protected ICarEngine mCarEngine;
    protected IOrderEngine mOrderEngine;
    protected IOtherEngine mOtherEngine;
    protected IUserEngine mUserEngine;
    protected ImageLoader mImageLoader;
    protected AppContext mAppContext;
    protected SharedPreferences mSharedPreferences;
    protected DBManager mDbManager;
    protected TitleManager mTitleManager;

    int mTitleMode;

    public void setTitle(String title) {
        // Uses the title manager obtained in the constructor; a fragment whose mode is
        // TITLE_MODE_NONE never called initTitle.
        mTitleManager.setTitle(title);
    }

    public BaseFragment() {
        // getImpl creates a new instance on every call, so each fragment gets its own engine
        // objects.
        mEngineFactory = EngineFactory.getInstance();
        mCarEngine = mEngineFactory.getImpl(ICarEngine.class);
        mOrderEngine = mEngineFactory.getImpl(IOrderEngine.class);
        mOtherEngine = mEngineFactory.getImpl(IOtherEngine.class);
        mUserEngine = mEngineFactory.getImpl(IUserEngine.class);
        mTitleManager = TitleManager.getInstance();
    }

    protected BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doAfterLogout();
        }
    };

    protected BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doAfterLogin();
        }
    };

    /**
     * Empty hook called on the com.midaren.car.login broadcast; subclasses override it.
     */
    protected void doAfterLogin() {
    }

    /**
     * Empty hook called on the com.midaren.car.logout broadcast; subclasses override it.
     */
    protected void doAfterLogout() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reflection clears the support Fragment's private child fragment manager after
            // detach, so a later getChildFragmentManager call builds a new one. If the field is
            // not found or cannot be set, the failure is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected final void doInit() {
        // These action strings must match the ones the login and logout senders broadcast. The
        // hooks fire on every such broadcast between doInit and onDestroy.
        mActivity.registerReceiver(mLogoutReceiver, new IntentFilter("com.midaren.car.logout"));
        mActivity.registerReceiver(mLoginReceiver, new IntentFilter("com.midaren.car.login"));

        mAppContext = (AppContext) mActivity.getApplication();
        mImageLoader = ImageLoader.getInstance();

        mSharedPreferences = mActivity.getSharedPreferences("com.midaren", Context.MODE_PRIVATE);
        mDbManager = DBManager.create(mAppContext);
        // Engines are initialized here and not in the constructor, because the constructor has no
        // activity to take the application from.
        mUserEngine.init(mAppContext);
        mCarEngine.init(mAppContext);
        mOrderEngine.init(mAppContext);
        mOtherEngine.init(mAppContext);
        mTitleMode = getTitleMode();
        // This cast requires the hosting activity to be a MainActivity.
        SlidingMenu slidingMenu = ((MainActivity) mActivity).getSlidingMenu();
        // TITLE_MODE_NONE skips building the title bar.
        if (mTitleMode != TitleManager.TITLE_MODE_NONE) {
            mTitleManager.initTitle(mActivity, mTitleMode, (ViewGroup) mRootView);
            mAppContext = (AppContext) mActivity.getApplication();
        }
        // The comparison is on the exact class: only MainFragment itself enables sliding, and any
        // subclass of MainFragment has it disabled.
        slidingMenu.setSlidingEnabled(getClass() == MainFragment.class);
        // Subclass setup runs last, after every shared field has been assigned.
        init();
    }

    protected void init() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(mLogoutReceiver);
        mActivity.unregisterReceiver(mLoginReceiver);
    }

    protected void changeContent(String contentUI, boolean isCanBack) {
        try {
            // The cast is unchecked, so a class that is not a ContentFragment is not caught here.
            // An unknown class name is only printed, and no navigation happens.
            Class<? extends ContentFragment> ui = (Class<? extends ContentFragment>) Class.forName(
                    contentUI);
            changeContent(ui, isCanBack);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 公共登录
     */
    protected void requestLogin() {
        Bundle args = new Bundle();
        // The current class name is passed under "changedUI" so that it is available to
        // LoginFragment in its arguments.
        args.putString("changedUI", getClass().getName());
        changeContent(LoginFragment.class, false, args);
        // After switching to the login screen, this fragment is removed from the content manager's
        // task list.
        mContentManager.getTaskManager().remove(this);
    }

    /**
     * Default TITLE_MODE_3; return TITLE_MODE_NONE to have doInit skip the title bar.
     */
    @Override
    public int getTitleMode() {
        return TitleManager.TITLE_MODE_3;
    }
}
