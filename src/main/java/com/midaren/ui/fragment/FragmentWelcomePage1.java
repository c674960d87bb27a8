/*
 * First page of the welcome sequence: it inflates a layout with a start button whose tap asks the
 * hosting welcome activity to advance to the next page.
 */
package com.midaren.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennorel.ZennoRel.R;

public class FragmentWelcomePage1 extends WelcomeAminFragment
{
	@Override
	protected void registerListener()
	{
		mRootView.findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mAminActivity.nextPage();
			}
		});
	}

	@Override
	protected void intiView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the base class returns mRootView from onCreateView and the
		// framework attaches it to the container.
		mRootView = inflater.inflate(R.layout.fragment_welcome_admin_page1, container, false);
	}
}
