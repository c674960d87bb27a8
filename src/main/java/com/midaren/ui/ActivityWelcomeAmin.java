/*
 * Shows the welcome pages one after another in the rl_amin_content_ container. onCreate displays
 * the first page, and each nextPage call swaps in aminPages[index] and then advances index.
 */
package com.midaren.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.fragment.FragmentWelcomePage1;
import com.midaren.ui.fragment.FragmentWelcomePage3;
import com.midaren.ui.fragment.FragmentWelcomePage6;

public class ActivityWelcomeAmin extends FragmentActivity {
	private ImageView iv;
	private ViewGroup view;
	/**
	 * The array holds three pages, so nextPage may be called at most three times in total.
	 */
	private Fragment[] aminPages = new Fragment[]{
			new FragmentWelcomePage1(),
			new FragmentWelcomePage3(),
			new FragmentWelcomePage6(),
	};
	/**
	 * Counts the pages already shown and is used as the next array position, so it must stay below
	 * 3 when nextPage runs.
	 */
	private int index = 0;
	private FragmentManager mFragmentManager;
	public int aminContentId = R.id.rl_amin_content_;
	private View mRootView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_amin);
		mFragmentManager = getSupportFragmentManager();
		// Shows page 0 and leaves index at 1.
		nextPage();
	}

	/**
	 * 下一页
	 * */
	public void nextPage() {
		// replace removes whatever fragment the container currently holds before adding the new
		// page.
		mFragmentManager
				.beginTransaction()
				.replace(aminContentId, aminPages[index]).commit();
		index++;
	}
}
