package com.midaren.ui;

import com.midaren.ui.base.BaseActivity;

/**
 * 消息列表页
 * 
 */
public class ActivityMessages extends BaseActivity {

}
