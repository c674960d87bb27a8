/*
 * Shows help content by placing a FragmentPageHelp into the linRoot container of activity_help
 * during initWidgets; the other BaseActivity hooks have nothing to do here.
 */
package com.midaren.ui;

import android.support.v4.app.FragmentTransaction;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.base.BaseActivity;

public class ActivityHelp extends BaseActivity {

	@Override
	protected void initParas() {

	}

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_help);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		FragmentPageHelp frag = new FragmentPageHelp();
		transaction.replace(R.id.linRoot, frag);
		transaction.commit();
	}

	@Override
	protected void regListener() {

	}

	@Override
	protected void initUI() {

	}


}
