package com.midaren.widget.slidingmenu;

import android.support.v4.app.FragmentActivity;

/**
 * 侧滑菜单 FragmentActivity 的基类. 子类 (ActivityMain) 不调用任何侧滑菜单方法, 所以这里只提供 FragmentActivity
 */
public class BaseSlidingFragmentActivity extends FragmentActivity {
}
