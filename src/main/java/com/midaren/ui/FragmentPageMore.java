/*
 * Builds a menu page whose buttons open other activities through UIUtil.redirect, and it also
 * handles logout. onResume shows the logout button only while mAppContext reports a login.
 * doLogout posts item=logout to the member endpoint. On an OK reply, handleSuccess clears the
 * persistent cookies and the saved login info, hides the button, resets PublicProvider.weizhang
 * and broadcasts the logout action.
 */
package com.midaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.base.BaseFragment;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.json.JSONObject;

public class FragmentPageMore extends BaseFragment {
	private Button btn_Register_, btn_Stations_, btn_Licence_, btn_About_,
			btn_Guide_, btn_FeedBack_, btn_Logout_ , btn_02_,btn_03_;

	@Override
	protected void initWidgets(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.frag_page_more,null); 
		btn_Register_ = (Button) mRootView.findViewById(R.id.btn_Register_);
		btn_02_ = (Button) mRootView.findViewById(R.id.btn_02_);
		btn_03_ = (Button) mRootView.findViewById(R.id.btn_03_);
		btn_Stations_ = (Button) mRootView.findViewById(R.id.btn_Stations_);
		btn_Licence_ = (Button) mRootView.findViewById(R.id.btn_Licence_);
		btn_About_ = (Button) mRootView.findViewById(R.id.btn_About_);
		btn_Guide_ = (Button) mRootView.findViewById(R.id.btn_Guide_);
		btn_FeedBack_ = (Button) mRootView.findViewById(R.id.btn_FeedBack_);
		btn_Logout_ = (Button) mRootView.findViewById(R.id.btn_Logout_);

		// The user-info entry has no field, so its listener is set directly on the found view.
		// Every listener is this fragment, so all clicks are handled in onClick.
		mRootView.findViewById(R.id.btn_UserInfo_).setOnClickListener(this);
		btn_Register_.setOnClickListener(this);
		btn_02_.setOnClickListener(this);
		btn_03_.setOnClickListener(this);
		btn_Stations_.setOnClickListener(this);
		btn_Licence_.setOnClickListener(this);
		btn_About_.setOnClickListener(this);
		btn_Guide_.setOnClickListener(this);
		btn_FeedBack_.setOnClickListener(this);
		btn_Logout_.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// This is checked again on every resume, so the button matches the login state even after
		// it changed on another screen.
		if(mAppContext.isLogin())
			btn_Logout_.setVisibility(View.VISIBLE);
		else
			btn_Logout_.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the view id; an id that has no case does nothing.
		switch (v.getId()) {
		case R.id.btn_Logout_:
			doLogout();
			break;
		case R.id.btn_Register_:// 注册
			UIUtil.redirect(mContext, ActivityRegister.class);
			break;
			
		case R.id.btn_02_:// 修改密码
			UIUtil.redirect(mContext, ActivityModifyPwd.class);
			break;
		case R.id.btn_03_: // 设置超级密码
			UIUtil.redirect(mContext, ActivitySetSuperPwd.class);
			break;
		case R.id.btn_UserInfo_:// 用户信息编辑
			UIUtil.redirect(mContext, ActivityProfile.class);
			break;
		
		case R.id.btn_Licence_:// 牌照知识
			UIUtil.redirect(mContext, ActivityLicence.class);
			break;
		case R.id.btn_About_:// 关于我们
			UIUtil.redirect(mContext, ActivityAbout.class);
			break;
		case R.id.btn_Guide_:// 查看引导
			UIUtil.redirect(mContext, ActivityWelcomeAmin.class);
			break;
		case R.id.btn_FeedBack_:// 反馈
			UIUtil.redirect(mContext, ActivityFeedBack.class);
			break;
		}
	}
	private void doLogout(){
		// The isLogin preference is written as false before the check below and before any server
		// reply.
		mSharedPreferences.edit().putBoolean("isLogin", false).commit();
		if (mAppContext.isLogin()) {
			// The dialog opened here is closed at the start of handleSuccess; the request is sent
			// as a POST.
			adapter.showdialog();
			RequestParams requestParams = new RequestParams();
			requestParams.put("item", "logout");
			String url = Consts.getBaseURL(mContext) + "/client/http/member.php";
			client.post(url, requestParams, defaultAppHttpResponseHandler);
		} else {
			// When not logged in, no request is sent and only a notice is shown.
			UIUtil.showMsg(mContext, "您并未登录");
		}
	}
	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {
		try {
			// Closed first, so the dialog goes away even when reading errno or errstr throws.
			adapter.dismissDialog();
			int errno = jsonObject.getInt("errno");
			String errstr = jsonObject.getString("errstr");
			if (errno == ResultObj.OK) { // 注销成功
				// Clears the cookies kept by loopj's PersistentCookieStore, which is built on the
				// application context.
				CookieStore cookieStore = new PersistentCookieStore(
						mContext.getApplicationContext());
				cookieStore.clear();
				mAppContext.saveLoginInfo(null);
				UIUtil.showMsg(mContext, "您已注销");
				btn_Logout_.setVisibility(View.GONE);
				// The shared weizhang count goes back to 0, so no value from the previous login
				// remains in PublicProvider.
				PublicProvider.weizhang = 0;
				// Receivers registered for the "com.midaren.logout" action are told about the
				// logout. Nothing else receives it.
				mAppContext.sendBroadcast(new Intent("com.midaren.logout"));
			} else {
				// A non-OK errno shows the server's errstr and leaves the logout button and the
				// login info unchanged.
				UIUtil.showMsg(mContext, errstr);
			}
		} catch (Exception e) {
			UIUtil.showMsg(mContext, "发生错误，错误信息是：" + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

}
