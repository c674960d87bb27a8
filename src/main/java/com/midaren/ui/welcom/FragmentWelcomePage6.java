/*
 * Last welcome page: reuses page 1's layout with its own background and button image; its button
 * records that the welcome was seen and closes the activity with result 0.
 */
package com.midaren.ui.welcom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennorel.ZennoRel.R;

public class FragmentWelcomePage6 extends WelcomeAminFragment {

	@Override
	protected void registerListener() {
		// Runs after intiView, so mRootView holds the layout with bt_start, which must be an
		// ImageView for this cast.
		ImageView iv = (ImageView) mRootView.findViewById(R.id.bt_start);
		Bitmap bit = BitmapFactory.decodeResource(getResources(),
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return_horizontal_night);
		iv.setImageBitmap(bit);
		iv.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets "isFirstIn" to false in the private "com.midaren" preferences.
						// commit writes synchronously, so the flag is saved before finish returns
						// result 0.
						SharedPreferences mSharedPreferences = mAminActivity.getSharedPreferences("com.midaren",
								Context.MODE_PRIVATE);
						mSharedPreferences.edit().putBoolean("isFirstIn", false).commit();
						mAminActivity.setResult(0);
						mAminActivity.finish();
					}
				});
	}

	@Override
	protected void intiView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_welcome_admin_page1,
				container, false);
		// Swaps the background so this page differs from page 1 despite sharing its layout.
		mRootView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_right);
	}

	
}
