/*
 * First welcome page: inflates its layout, and a tap on its start button asks the hosting activity
 * to show the next page.
 */
package com.midaren.ui.welcom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennorel.ZennoRel.R;

public class FragmentWelcomePage1 extends WelcomeAminFragment {

	@Override
	protected void registerListener() {
		// Runs after intiView has set mRootView, so the button can be found here.
		mRootView.findViewById(R.id.bt_start).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAminActivity.nextPage();
					}
				});
	}

	@Override
	protected void intiView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_welcome_admin_page1,
				container, false);
	}

	
}
