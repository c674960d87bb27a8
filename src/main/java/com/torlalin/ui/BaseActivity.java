/*
 * Fragment activity that takes the shared HttpUtil instance in onCreate, so subclasses can use
 * mClient only after calling super.onCreate.
 */
package com.torlalin.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torlalin.http.HttpUtil;

public class BaseActivity extends FragmentActivity {

	protected HttpUtil mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = HttpUtil.getInstance();
	}

}
