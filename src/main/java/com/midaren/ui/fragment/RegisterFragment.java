/*
 * Signs up a new user with phone number, password and SMS code. onClick sends work to three paths:
 * fetching a code, opening the protocol screen, or registering. checkRegisterInfo copies and
 * checks the fields that doRegister then sends. After a code is sent, mHandler runs a countdown on
 * the code button once a second and gives its click back when the count ends.
 */
package com.midaren.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.User;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_register)
public class RegisterFragment extends BaseFragment {

    @InitView(resId = R.id.et_register_userName)
    EditText etUserName;

    @InitView(resId = R.id.et_register_password)
    EditText etPassword;

    @InitView(resId = R.id.et_register_passwordConfirm)
    EditText etPasswordConfirm;

    @InitView(resId = R.id.et_register_captcha)
    EditText etCaptcha;

    @InitView(resId = R.id.cb_register_check)
    CheckBox cbCheck;

    @InitView(isCanClick = true, resId = R.id.bt_register_register)
    Button btRegister;

    @InitView(isCanClick = true, resId = R.id.iv_slidingDrawer)
    private View ivSlidingDrawer;

    @InitView(isCanClick = true, resId = R.id.tv_register_getCaptcha)
    TextView tvGetCaptcha;

    @InitView(isCanClick = true, resId = R.id.tv_register_xieyi)
    TextView tvXieyi;

    /**
     * Filled by checkRegisterInfo on each attempt, and read by doRegister only after that check
     * passes.
     */
    private String userName;
    private String password;
    private String passwordConfirm;
    private String captcha;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_getCaptcha:
                doGetCaptcha();
                break;
            case R.id.tv_register_xieyi:
                changeContent(ProtocolFragment.class);
                break;
            case R.id.bt_register_register:
                doRegister();
                break;

            default:
                break;
        }

    }

    @Override
    protected void init() {
        setTitle("注册");
        TelephonyManager mTelephonyMgr = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        String phoneMumber = mTelephonyMgr.getLine1Number();
        if (!TextUtils.isEmpty(phoneMumber)) {
        }

    }

    private void doRegister() {
        if (checkRegisterInfo()) {
            // On success the returned user is logged in at once through mAppContext before the
            // result screen opens.
            mUserEngine.registerUser(userName, password, captcha, new DefaultEngineCallBack<User>(mActivity) {
                @Override
                public void onRequestSucceed(User result) {
                    EduoUtils.showToast(mActivity, "注册成功");
                    mAppContext.doLogin(result);
                    changeContent(RegisterResultFragment.class);
                }
            });
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported: empty phone, empty
     * password, mismatched confirmation, empty code, then the unticked agreement box.
     */
    private boolean checkRegisterInfo() {
        boolean isSueccess = false;
        userName = etUserName.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        passwordConfirm = etPasswordConfirm.getText().toString().trim();
        captcha = etCaptcha.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            EduoUtils.showToast(mActivity, "手机号不能为空");
        } else if (TextUtils.isEmpty(password)) {
            EduoUtils.showToast(mActivity, "密码不能为空");
        } else if (!password.equals(passwordConfirm)) {
            EduoUtils.showToast(mActivity, "两次输入密码不一致");
        } else if (TextUtils.isEmpty(captcha)) {
            EduoUtils.showToast(mActivity, "验证码不能为空");
        } else if (!cbCheck.isChecked()) {
            EduoUtils.showToast(mActivity, "请勾选晨星用车协议");
        } else {
            isSueccess = true;
        }
        return isSueccess;
    }

    private void doGetCaptcha() {
        String strPhoneNumber = etUserName.getText().toString().trim();
        if (TextUtils.isEmpty(strPhoneNumber)) {
            EduoUtils.showToast(mActivity, "请输入电话号码");
        } else {
            // The same field, etUserName, holds the phone number that the code is sent to.
            mUserEngine.getSmsCaptcha(strPhoneNumber,
                    new DefaultEngineCallBack<Boolean>(mActivity) {

                        @Override
                        public void onRequestSucceed(Boolean result) {
                            EduoUtils.dismisDialog();
                            EduoUtils.showToast(mActivity, "验证码已发送, 请注意查收");
                            // Starts a 180-step countdown. The handler shows 180 first, then one
                            // less each second, and on the tick after it shows 1 it restores the
                            // button.
                            second = 180;
                            mHandler.sendEmptyMessage(1);
                            tvGetCaptcha.setTextColor(getResources().getColor(
                                    R.color.blue));
                            tvGetCaptcha.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
                        }

                        @Override
                        public void onFailure(int responseCode, String errMsg) {
                            super.onFailure(responseCode, errMsg);
                            // A failed request gives the button its click back at once, because no
                            // countdown was started.
                            tvGetCaptcha.setOnClickListener(RegisterFragment.this);
                        }
                    });
            // Clicks are removed right after the request is sent, so the code cannot be asked for
            // twice while one is pending or counting down.
            tvGetCaptcha.setOnClickListener(null);

        }
    }

    /**
     * Seconds left on the code countdown. It is changed only by the request callback and the
     * handler.
     */
    private int second;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // If the fragment is not visible, the tick ends without scheduling the next one, so
            // the countdown stops there.
            if (!isVisible()) {
                return;
            }
            if (second > 0) {
                // Shows the current value and then decrements it, so the text runs from 180 down
                // to 1.
                tvGetCaptcha.setText("重新获取(" + (second--) + ")");
                sendEmptyMessageDelayed(1, 1000);
            } else {
                if (isVisible()) {
                    tvGetCaptcha.setText("获取验证码");
                    tvGetCaptcha.setTextColor(getResources().getColor(
                            R.color.white));
                    tvGetCaptcha.setOnClickListener(RegisterFragment.this);
                    tvGetCaptcha.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1);
                }
            }
        };
    };

    @Override
    public int getTitleMode() {
        return TitleManager.TITLE_MODE_3;
    }
}
