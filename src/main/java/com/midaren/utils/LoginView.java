/*
 * Builds the prompt view for signed-out users, whose two buttons switch the content area to the
 * login or the registration fragment through ContentManager.
 */
package com.midaren.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.fragment.LoginFragment;
import com.midaren.ui.fragment.RegisterFragment;
import com.torlalin.ui.manager.ContentManager;

/**
 * 用于展示go登陆注册的页面
 */
public class LoginView {

    /**
     * 就是跳转登录注册的界面 返回一个view对象
     *
     * @param changedUI -如果需要跳转到其他页面，必须传递当前current。
     */
    public static View getLoginView(Context context, final String changedUI) {
        // Each call inflates a new view with its own listeners, bound to the changedUI value
        // passed in.
        View view = View.inflate(context, R.layout.layout_gologin, null);
        view.findViewById(R.id.bt_gologin_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards changedUI to LoginFragment under the "changedUI" key; the register
                // button below sends no bundle, so the value does not reach RegisterFragment
                // through this view.
                Bundle bundle = new Bundle();
                bundle.putString("changedUI", changedUI);
                ContentManager.getInstance().changeUI(LoginFragment.class, false, bundle);
            }
        });
        view.findViewById(R.id.bt_gologin_register).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContentManager.getInstance().changeUI(RegisterFragment.class, false);
            }
        });
        return view;
    }
}
