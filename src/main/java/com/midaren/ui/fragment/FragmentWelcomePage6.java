/*
 * Last welcome page: it reuses page 1's layout with a different background and puts an image on
 * the start button. A tap clears the first-launch flag, opens the main activity and finishes the
 * welcome activity.
 */
package com.midaren.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.ActivityMainTest;

public class FragmentWelcomePage6 extends WelcomeAminFragment {
	@Override
	protected void registerListener() {
		ImageView iv = (ImageView) mRootView.findViewById(R.id.bt_start);
		iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_north2d));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the false flag is stored before the main
				// activity is started.
				mAminActivity.getSharedPreferences("com.midaren", Context.MODE_PRIVATE).edit()
						.putBoolean("isFirstIn", false).commit();
				mAminActivity.startActivity(new Intent(mAminActivity, ActivityMainTest.class));
				// Finishing removes the welcome activity from the back stack, so Back from the
				// main activity does not return to the guide.
				mAminActivity.finish();
			}
		});
	}

	@Override
	protected void intiView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_welcome_admin_page1,
				container, false);
		mRootView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_branch_right_straight);
	}
}
