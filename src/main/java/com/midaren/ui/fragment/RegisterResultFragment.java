/*
 * A one-button screen shown after registration; pressing the button opens AuthResultFragment.
 */
package com.midaren.ui.fragment;

import android.view.View;
import android.widget.Button;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.BaseFragment;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_register_result)
public class RegisterResultFragment extends BaseFragment {

    @InitView(isCanClick = true, resId = R.id.bt_register_result_doAuth)
    Button btDoAuth;

    @Override
    public void onClick(View v) {
        changeContent(AuthResultFragment.class);
    }

    @Override
    protected void init() {
        setTitle("注册成功");
    }

}
