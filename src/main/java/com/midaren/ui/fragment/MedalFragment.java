/*
 * Shows the logged-in user's medals. If nobody is logged in, it asks for login and stops.
 * Otherwise it fetches the medal list from the user engine and binds it to the list view.
 */
package com.midaren.ui.fragment;

import android.widget.ListView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Medal;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.ui.adapter.MedalAdapter;
import com.midaren.utils.DefaultEngineCallBack;
import com.torlalin.annotation.InitView;

import java.util.List;

@InitView(resId = R.layout.fragment_medal)
public class MedalFragment extends BaseFragment {

	@InitView(resId = R.id.lv_medla_list)
	ListView lvMeadlList;

	@Override
	protected void init() {
		setTitle("奖章列表");
		
		if (!mAppContext.isLogin()) {
			requestLogin();
			return;
		}
		
		mUserEngine.getMedalList(new DefaultEngineCallBack<List<Medal>>(mActivity) {

			@Override
			public void onRequestSucceed(List<Medal> t) {
				// A null or empty result leaves the list with no adapter.
				if (t != null && t.size() > 0) {
					lvMeadlList.setAdapter(new MedalAdapter(mAppContext, t));
				}
			}
		});
	}

	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_3;
	}
}
