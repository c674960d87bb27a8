/*
 * Lets a logged-in user change the password. init asks for a login when needed, and the submit
 * click runs check, which trims the three inputs into fields; only a passing check sends
 * modifyPassword. On success the user is logged out, this fragment is removed from the task
 * manager and the login screen replaces it.
 */
package com.midaren.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.BaseEntity;
import com.midaren.ui.BaseFragment;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_modify_password)
public class ModifyPasswordFragment extends BaseFragment
{
    @InitView(resId = R.id.et_modify_password_oldPassword)
    EditText etOldPassword;
    @InitView(resId = R.id.et_modify_password_newPassword)
    EditText etNewPassword;
    @InitView(resId = R.id.et_modify_password_confirmPassword)
    EditText etConfirmPassword;
    @InitView(isCanClick = true, resId = R.id.bt_modify_password_submit)
    Button btSubmit;

    /**
     * Filled by check on every submit; the request reads them afterwards, so check must run first.
     */
    private String mConfirmPassword;
    private String mNewPassword;
    private String mOldPassword;

    @Override
    protected void init()
    {
        setTitle("修改密码");
        if(!mAppContext.isLogin())
        {
            requestLogin();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the submit button is marked clickable, so no view test is needed here.
        if (check())
        {
            mUserEngine.modifyPassword(mOldPassword, mNewPassword, new DefaultEngineCallBack<BaseEntity>(
                    mActivity)
            {
                @Override
                public void onRequestSucceed(BaseEntity t)
                {
                    EduoUtils.showToast(mActivity, "密码修改成功, 请重新登录");
                    mUserEngine.doLogout();
                    getTaskManager().remove(ModifyPasswordFragment.this);
                    changeContent(LoginFragment.class);
                }
            });
        }
    }

    private boolean check()
    {
        // Inputs are trimmed, so a new password of "abc " and a confirmation of "abc" match, and
        // "abc" is sent.
        mConfirmPassword = etConfirmPassword.getText().toString().trim();
        mNewPassword = etNewPassword.getText().toString().trim();
        mOldPassword = etOldPassword.getText().toString().trim();
        // The rules run in order, and only the first failing one shows its toast.
        if (TextUtils.isEmpty(mOldPassword))
        {
            EduoUtils.showToast(mActivity, "旧密码不能为空");
            return false;
        }
        else if (TextUtils.isEmpty(mNewPassword))
        {
            EduoUtils.showToast(mActivity, "新密码不能为空");
            return false;
        }
        else if (TextUtils.isEmpty(mConfirmPassword))
        {
            EduoUtils.showToast(mActivity, "确认密码不能为空");
            return false;
        }
        else if (!mConfirmPassword.equals(mNewPassword))
        {
            EduoUtils.showToast(mActivity, "两次输入的密码不一致");
            return false;
        }
        else
        {
            return true;
        }
    }
}
