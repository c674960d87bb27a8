/*
 * Shows an about screen: init sets the title, then puts the versionName that the package manager
 * reports for the app's own package into the version text view.
 */
package com.midaren.ui.fragment;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.BaseFragment;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_about)
public class AboutFragment extends BaseFragment {

	@InitView(resId = com.baidu.navisdk.R.id.nsdk_rg_space_search_via_poi_desc)
	TextView tvVersion;

	@Override
	protected void init() {
		setTitle("关于我们");
		try {
			tvVersion.setText(mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// When the lookup throws, only the stack trace is printed and the text view keeps its
			// layout text.
			e.printStackTrace();
		}
	}

}
