/*
 * Starts a top-up of the cash account. The amount typed in is sent to the user engine, and the
 * transaction string returned is handed to UnionPayFragment as "tn".
 */
package com.midaren.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.BaseFragment;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_recharge)
public class RechargeFragment extends BaseFragment {

    @InitView(isCanClick = true, resId = R.id.bt_recharge_doRecharge)
    Button btDoRecharge;

    @InitView(resId = R.id.et_recharge_monery)
    EditText etRechargeMonery;

    @Override
    public void onClick(View v) {
        // The trimmed text must parse as a whole number, because it goes through Integer.parseInt
        // before the request.
        String strRechargeMonery = etRechargeMonery.getText().toString().trim();
        if (TextUtils.isEmpty(strRechargeMonery)) {
            EduoUtils.showToast(mActivity, "请输入金额");
        } else {
            mUserEngine.cashAccountChargeReq(Integer.parseInt(strRechargeMonery), new DefaultEngineCallBack<String>(mActivity) {
                @Override
                public void onRequestSucceed(String result) {
                    // Dismisses the dialog before leaving for the payment screen, which receives
                    // the server's result string under the key "tn".
                    EduoUtils.dismisDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("tn", result);
                    changeContent(UnionPayFragment.class, false, bundle);
                }
            });
        }

    }


    @Override
    protected void init() {
        setTitle("充值");
    }

}
