/*
 * Shows the logged-in user's cash account. init either asks for login, or fetches the user info
 * and fills the name, frozen, total and available amounts. A click opens RechargeFragment.
 */
package com.midaren.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.User;
import com.midaren.ui.BaseFragment;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_assount)
public class AccountFragment extends BaseFragment {

	@InitView(resId = com.baidu.navisdk.R.id.bnav_rg_turn_info_panel)
	TextView tvFreeMoney;
	@InitView(resId = com.baidu.navisdk.R.id.bnav_rg_ui_container)
	TextView tvTotalMiney;
	@InitView(resId = com.baidu.navisdk.R.id.bnav_rg_hud_enter)
	TextView tvRemain;

	@InitView(resId = com.baidu.navisdk.R.id.nsdk_rg_btn_search_refresh)
	TextView tvUserName;

	@InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_turninfo_card_and_progress)
	Button btGoRecharge;

	@Override
	protected void init() {
		setTitle("易多现金账户");
		if (!mAppContext.isLogin()) {
			requestLogin();
		} else {
			mUserEngine.getUserInfo(new DefaultEngineCallBack<User>(mActivity) {

				@Override
				public void onRequestSucceed(User t) {
					// Falls back to the phone number when the user name is empty.
					tvUserName.setText(TextUtils.isEmpty(t.getUname()) ? t.getPhone() : t.getUname());
					String freeze_money = t.getFreeze_money();
					String amount = t.getAmount();
					tvFreeMoney.setText(EduoUtils.formatMoney(freeze_money));
					tvTotalMiney.setText(EduoUtils.formatMoney(amount));
					// Available is amount minus frozen, divided by 100, so the strings hold
					// hundredths; e.g. amount "1500" and frozen "300" give 1200.0 / 100, shown as
					// "12.0元".
					tvRemain.setText((new Double(amount) - new Double(freeze_money)) / 100 + "元");
				}

			});
		}

	}

	/**
	 * The view id is never checked, so every click this handler receives opens the recharge
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		// 充值
		changeContent(RechargeFragment.class);
	}

}
