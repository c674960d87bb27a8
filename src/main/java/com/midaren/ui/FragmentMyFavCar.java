/*
 * A fragment that inflates its own root view into the inherited mRootView and looks up its list
 * view; its other hooks only defer to the base class.
 */
package com.midaren.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.base.BaseFragment;

public class FragmentMyFavCar extends BaseFragment {
	private ListView listview;
	@Override
	protected void initParas() {
		super.initParas();
	}

	@Override
	protected void initWidgets(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initWidgets(inflater, container, savedInstanceState);
		// Inflating with a null parent means the root layout's parameters in the XML are not
		// resolved against the container.
		mRootView = inflater.inflate(R.layout.frag_page_more, null);
		listview=(ListView) mRootView.findViewById(R.id.listview);
	}
	@Override
	protected void initUI() {
		super.initUI();
	}
}
