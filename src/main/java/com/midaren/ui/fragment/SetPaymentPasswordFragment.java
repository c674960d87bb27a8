/*
 * Sets or changes the six-character payment password of the logged-in user. init asks the server
 * whether one already exists and stores the answer in hasSetPassword. That answer both shows the
 * old-password group and chooses between the modify and set requests when onClick submits. On
 * success the new password is also stored on the logged-in user before going back.
 */
package com.midaren.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.BaseEntity;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_modify_password)
public class SetPaymentPasswordFragment extends BaseFragment {

    @InitView(resId = R.id.et_modify_password_oldPassword)
    EditText etOldPassword;

    @InitView(resId = R.id.et_modify_password_newPassword)
    EditText etNewPassword;

    @InitView(resId = R.id.et_modify_password_confirmPassword)
    EditText etConfirmPassword;

    @InitView(isCanClick = true, resId = R.id.bt_modify_password_submit)
    Button btSubmit;
    @InitView(resId = R.id.ll_modify_password_oldGroup)
    LinearLayout llOldGroup;

    private String mNewPassword;
    private String mConfirmPassword;
    private String mOldPassword;

    @Override
    public int getTitleMode() {
        return TitleManager.TITLE_MODE_3;
    }

    @Override
    protected void init() {
        setTitle("设置支付密码");
        // Without a login it only asks for one, and hasSetPassword stays false.
        if (!mAppContext.isLogin()) {
            requestLogin();
        } else {
            mUserEngine
                    .hasSetSuperPassword(new DefaultEngineCallBack<Boolean>(
                            mActivity) {
                        @Override
                        public void onRequestSucceed(Boolean result) {
                            // Stays false until this answer arrives, so a submit before then takes
                            // the set path and skips the old-password check.
                            hasSetPassword = result;
                            if (result) {
                                llOldGroup.setVisibility(View.VISIBLE);
                            } else {
                                llOldGroup.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    private boolean hasSetPassword;

    @Override
    public void onClick(View v) {
        if (check()) {
            DefaultEngineCallBack<BaseEntity> callback = new DefaultEngineCallBack<BaseEntity>(mActivity) {
                @Override
                public void onRequestSucceed(BaseEntity result) {
                    EduoUtils.showToast(mActivity, "支付密码设置成功");
                    // The new password is copied onto the in-memory login user so it matches the
                    // server without fetching the user again.
                    mAppContext.getLoginUser().setSuper_password(mNewPassword);
                    goBack();
                }
            };
            if (hasSetPassword) {
                mUserEngine.modifySuperPassword(mOldPassword, mNewPassword, callback);
            } else {
                mUserEngine.setSuperPassword(mNewPassword, callback);
            }
        }
    }

    /**
     * 检查密码true密码合法，可以发送请求
     */
    private boolean check() {
        boolean result = false;
        mConfirmPassword = etConfirmPassword.getText().toString().trim();
        mNewPassword = etNewPassword.getText().toString().trim();
        mOldPassword = etOldPassword.getText().toString().trim();
        // The old password is required only when one already exists; otherwise the field is hidden
        // and ignored.
        if (TextUtils.isEmpty(mOldPassword) && hasSetPassword) {
            EduoUtils.showToast(mActivity, "旧密码不能为空");
        } else if (mNewPassword.length() != 6) {
            EduoUtils.showToast(mActivity, "支付密码必须为6位");
        } else if (TextUtils.isEmpty(mNewPassword)) {
            EduoUtils.showToast(mActivity, "新密码不能为空");
        } else if (TextUtils.isEmpty(mConfirmPassword)) {
            EduoUtils.showToast(mActivity, "确认密码不能为空");
        } else if (!mConfirmPassword.equals(mNewPassword)) {
            EduoUtils.showToast(mActivity, "两次输入的密码不一致");
        } else {
            result = true;
        }
        return result;
    }
}
