/*
 * Shows a picker of other installed apps that share a given shared user id, then launches the
 * activity that the chosen app names in its "plug" asset. onClick fills map from app label to
 * package name and fills arrays from its keys. The dialog listener reads both back through the
 * picked index.
 */
package com.midaren.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.torlalin.R;
import com.torlalin.annotation.InitView;
import com.torlalin.utils.LogUtils;
import com.torlalin.utils.StreamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@InitView(resId = R.layout.test)
public class TestFragment extends BaseFragment {

	TextView tvTest;
	
	ListView lvList;
	private Map<String, String> map;
	private String[] arrays;
	
	
	@Override
	public void onClick(View v) {
		PackageManager pm = mActivity.getPackageManager();
		map = new HashMap<String, String>();
		// Every installed package is scanned; only those with the matching shared user id, other
		// than this app itself, are added.
		List<PackageInfo> pkgs = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo pkg : pkgs) {
			String packageName = pkg.packageName;
			String sharedUserId = pkg.sharedUserId;
			if ("com.zennorel".equals(sharedUserId)) {
				if (!mActivity.getApplicationInfo().packageName.equals(packageName)) {
					String processName = pkg.applicationInfo.processName;
					String label = pm.getApplicationLabel(pkg.applicationInfo).toString();
					LogUtils.i(packageName + ":: " + label);
					// Keyed by label, so when two apps share a label only the later one is kept.
					map.put(label, packageName);	
				}
			}
		}
		
		// Holds the labels in the map's iteration order; which indexes into it, so the two must
		// not change while the dialog is open.
		arrays = map.keySet().toArray(new String[map.size()]);
		
		new AlertDialog.Builder(mActivity).setItems(arrays, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String packageName = map.get(arrays[which]);
				final Context context;
				// Any failure below, such as a missing package, asset or "activity" key, is caught
				// silently and nothing starts.
				try {
					// Loading the other package's context with its code allows its assets to be
					// read; the "plug" asset must hold JSON whose "activity" value is used as an
					// Intent action.
					context = mActivity.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
					String content = StreamUtil.stream2String(context.getResources().getAssets().open("plug"), "UTF-8");
					LogUtils.i(content);
					JSONObject json = new JSONObject(content);
					Object opt = json.opt("activity");
					LogUtils.i(opt.toString());
					mActivity.startActivity(new Intent(opt.toString()));
				} catch (Exception e) {
				}
			}
		}).create().show();
	}
	
	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_NONE;
	}
	
}
