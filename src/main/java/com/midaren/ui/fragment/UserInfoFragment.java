/*
 * Shows and edits the logged-in user's account details. init draws the cached login user at once,
 * then asks the user engine for fresh data, stores it back through doLogin and draws it again;
 * without a login it only calls requestLogin. A click on the birthday text opens a date picker,
 * and checkTime tests the chosen date against the moment this fragment was built. The update
 * button copies the form into the login user and sends it, then re-runs init on success so the
 * screen reloads from the server.
 */
package com.midaren.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.User;
import com.midaren.ui.BaseFragment;
import com.midaren.utils.DefaultEngineCallBack;
import com.midaren.utils.EduoUtils;
import com.torlalin.annotation.InitView;

import java.util.Calendar;

/**
 * @ClassName: UserInfoFragment
 * @Description: 用户信息
 */
@InitView(resId = R.layout.fragment_user_info)
public class UserInfoFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set once when the fragment instance is created, so the picker's starting date and the
     * future-date check both use that moment, not the time the dialog opens.
     */
    Calendar calendar;
    /**
     * Labels indexed by the numeric account state string; e.g. "0" selects the first entry and "4"
     * the last.
     */
    private String[] userState;
    @InitView(resId = R.id.iv_user_indo_userIcon)
    ImageView ivUserIcon;
    @InitView(resId = R.id.et_user_info_email)
    EditText etUserEmail;
    @InitView(resId = R.id.tv_user_info_accountState)
    TextView tvAccountState;
    @InitView(resId = R.id.tv_user_info_phone)
    TextView tvUserPhone;
    @InitView(resId = R.id.rg_user_info_sexSelect)
    RadioGroup rgSex;
    @InitView(resId = R.id.rb_user_info_sex_man)
    RadioButton rbSexMan;
    @InitView(resId = R.id.rb_user_info_sex_woman)
    RadioButton rbSexWoman;
    @InitView(resId = R.id.bt_user_info_doUpdate, isCanClick = true)
    Button doUpdate;
    @InitView(resId = R.id.tv_user_info_birthday, isCanClick = true)
    TextView tvUserBirthday;

    {
        calendar = Calendar.getInstance();
        userState = new String[]{"可用", "违章", "欠费", "禁用", "删除"};
    }

    @Override
    protected void init() {
        setTitle("账户信息");
        if (mAppContext.isLogin()) {
            User user = mAppContext.getLoginUser();
            mUserEngine.getUserInfo(new DefaultEngineCallBack<User>(mActivity) {

                @Override
                public void onRequestSucceed(User t) {
                    if (t != null) {
                        mAppContext.doLogin(t);
                        initUserInfo(t);
                    }
                }
            });
            // The listener is attached before initUserInfo, so its setChecked calls also run
            // onCheckedChanged; both paths set the same icon.
            rgSex.setOnCheckedChangeListener(this);
            // Draws the cached user right away; the request above may finish later and overwrite
            // these fields with server data.
            initUserInfo(user);
        } else {
            requestLogin();
        }
    }

    private void initUserInfo(User user) {
        // Only "1" counts as male; any other value, including null, selects the female button and
        // icon.
        boolean isMan = "1".equals(user.getSex());
        rbSexMan.setChecked(isMan);
        rbSexWoman.setChecked(!isMan);
        if (isMan)
            ivUserIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_dest);
        else
            ivUserIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_left);
        // The account state must be a decimal string from 0 to 4; anything else makes parseInt or
        // the array lookup throw.
        tvAccountState.setText(userState[Integer.parseInt(user.getAccount_stat())]);
        tvUserBirthday.setText(user.getBirthday());
        etUserEmail.setText(user.getEmail());
        tvUserPhone.setText(user.getPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_info_birthday:
                doSelectBirthday();
                break;
            case R.id.bt_user_info_doUpdate:
                doUpdateUserInfo();
                break;
            default:
                break;
        }
    }

    private void doSelectBirthday() {
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // A true result means the date is after the stored calendar day, so the birthday
                // text is left unchanged. DatePicker months are zero-based, hence month + 1 in the
                // text: month 0, day 5 of year Y shows "Y-1-5".
                if (checkTime(year, month, dayOfMonth))
                    EduoUtils.showToast(mActivity, "生日不能大于当前时间");
                else
                    tvUserBirthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        };
        Dialog dialog = new DatePickerDialog(mActivity, dateListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Compares year, then month, then day against the stored calendar and returns true only when
     * the date is strictly later. With the calendar at month 4, day 10 of the same year, month 4
     * day 11 returns true and month 4 day 10 returns false, so today is accepted. Months are
     * zero-based on both sides.
     */
    protected boolean checkTime(int year, int month, int dayOfMonth) {
        if (year > calendar.get(Calendar.YEAR) || (year == calendar.get(Calendar.YEAR) &&
                (month > calendar.get(Calendar.MONTH) || (month == calendar.get(Calendar.MONTH) &&
                        (dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)))))) {
            return true;
        } else
            return false;
    }

    private void doUpdateUserInfo() {
        // Edits are written onto the object returned by getLoginUser; phone and other fields not
        // on this form are sent as that object holds them.
        User user = mAppContext.getLoginUser();
        String email = etUserEmail.getText().toString();
        user.setEmail(email);
        user.setBirthday(tvUserBirthday.getText().toString());
        // Encodes sex the way initUserInfo reads it: "1" for male, "0" otherwise.
        user.setSex(rbSexMan.isChecked() ? "1" : "0");
        mUserEngine.updateUserInfo(user, new DefaultEngineCallBack<Boolean>(mActivity) {

            @Override
            public void onRequestSucceed(Boolean t) {
                EduoUtils.showToast(mActivity, "修改成功");
                // Re-running init fetches the user again, so the form shows what the server now
                // stores.
                UserInfoFragment.this.init();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps the icon in step with the radio choice while the user toggles it, before any
        // update is sent.
        if (checkedId == R.id.rb_user_info_sex_man)
            ivUserIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_dest);
        else
            ivUserIcon.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_left);
    }
}
