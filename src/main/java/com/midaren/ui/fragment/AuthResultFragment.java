/*
 * Shows the real-name review state of four identity photos and lets the user open
 * AuthGuideFragment for one of them. init needs a login. A user whose isPass is true sees all four
 * rows as passed; otherwise the auth state is fetched, stored on the login user and applied to
 * each row by changeState. Each photo row pairs a text view with a line view, which setLineColor
 * colors gray when passed and blue otherwise. pass also removes the row's click listener.
 */
package com.midaren.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.entity.Auth;
import com.midaren.entity.User;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.midaren.utils.DefaultEngineCallBack;
import com.torlalin.annotation.InitView;

@InitView(resId = R.layout.fragment_auth_result)
public class AuthResultFragment extends BaseFragment {

    @InitView(resId = com.baidu.navisdk.R.id.bnav_rg_next_road_name)
    View line1;
    @InitView(resId = com.baidu.navisdk.R.id.bnav_rg_remain_dist)
    View line2;
    @InitView(resId = com.baidu.navisdk.R.id.bnav_rg_remain_total_dist)
    View line4;
    @InitView(resId = com.baidu.navisdk.R.id.bnav_rg_ic_satelite_num)
    View line5;

    @InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_route_info_panel)
    TextView tvPhoto1;
    @InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_remain_info_panel)
    TextView tvPhoto2;
    @InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_rem_dist_icon)
    TextView tvPhoto4;
    @InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_gps)
    TextView tvPhoto5;
    @InitView(isCanClick = true, resId = com.baidu.navisdk.R.id.bnav_rg_ic_satelite_num_text)
    Button btGoHome;

    @Override
    public int getTitleMode() {
        return TitleManager.TITLE_MODE_3;
    }

    @Override
    protected void init() {
        setTitle("实名认证");
        // getLoginUser is only used after the login check.
        if (mAppContext.isLogin()) {
            User user = mAppContext.getLoginUser();
            if (user.isPass()) {
                pass(tvPhoto1);
                pass(tvPhoto2);
                pass(tvPhoto4);
                pass(tvPhoto5);
            } else {
                // 获取认证信息
                mUserEngine.getAuthState(new DefaultEngineCallBack<Auth>(mActivity) {

                    @Override
                    public void onRequestSucceed(Auth t) {
                        // Caches the result on the login user, so AuthGuideFragment's initUI can
                        // skip photos already in state 2.
                        mAppContext.getLoginUser().setAuth(t);
                        changeState(tvPhoto1, t.getPhoto1());
                        changeState(tvPhoto2, t.getPhoto2());
                        changeState(tvPhoto4, t.getPhoto4());
                        changeState(tvPhoto5, t.getPhoto5());
                    }

                });
            }
        } else {
            requestLogin();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These four ids are the keys of AuthGuideFragment.mIds, so the clicked id picks the
            // starting step there.
            case com.baidu.navisdk.R.id.bnav_rg_route_info_panel:// photo1
            case com.baidu.navisdk.R.id.bnav_rg_remain_info_panel:// photo2
            case com.baidu.navisdk.R.id.bnav_rg_rem_dist_icon:// photo4
            case com.baidu.navisdk.R.id.bnav_rg_gps:// photo5
                doUpImage(v.getId());
                break;
            case com.baidu.navisdk.R.id.bnav_rg_ic_satelite_num_text:// 完成
                changeContent(MainFragment.class);
                break;

            default:
                break;
        }
    }

    private void doUpImage(int id) {
        Bundle b = new Bundle();
        b.putInt("id", id);
        // Passes the clicked row's view id as the id argument that AuthGuideFragment.init looks up
        // in mIds.
        changeContent(AuthGuideFragment.class, true, b);
    }

    /**
     * Maps a server state to a style: 0 not passed, 1 awaiting review, 2 passed; any other value
     * leaves the row unchanged.
     */
    private void changeState(TextView tv, int state) {
        switch (state) {
            case 0:
                unPass(tv);
                break;
            case 1:
                waiting(tv);
                break;
            case 2:
                pass(tv);
                break;

            default:
                break;
        }
    }

    private void unPass(TextView tv) {
        tv.setText("未通过");
        tv.setTextColor(mActivity.getResources().getColor(R.color.blue));
        setLineColor(tv, false);
    }

    private void pass(TextView tv) {
        tv.setText("已通过");
        tv.setTextColor(mActivity.getResources().getColor(R.color.gray));
        setLineColor(tv, true);
        // Removing the listener stops a passed photo from being opened again for upload.
        tv.setOnClickListener(null);
    }

    private void waiting(TextView tv) {
        tv.setText("待审核");
        tv.setTextColor(mActivity.getResources().getColor(R.color.blue));
        setLineColor(tv, false);
    }

    /**
     * Finds the line view paired with the text view by its id; e.g. the photo4 row's id selects
     * line4.
     */
    private void setLineColor(TextView tv, boolean isPass) {
        View v = null;
        switch (tv.getId()) {
            case com.baidu.navisdk.R.id.bnav_rg_route_info_panel:// photo1
                v = line1;
                break;
            case com.baidu.navisdk.R.id.bnav_rg_remain_info_panel:// photo2
                v = line2;
                break;
            case com.baidu.navisdk.R.id.bnav_rg_rem_dist_icon:// photo4
                v = line4;
                break;
            case com.baidu.navisdk.R.id.bnav_rg_gps:// photo5
                v = line5;
                break;

            default:
                break;
        }
        // Gray marks passed and blue anything else, matching the text color the caller set.
        v.setBackgroundColor(mActivity.getResources().getColor(isPass ? R.color.gray : R.color.blue));
    }
}
