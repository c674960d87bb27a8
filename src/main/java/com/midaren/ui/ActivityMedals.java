/*
 * Lists the medals of the logged-in user. When no one is logged in, a placeholder view is shown
 * and a login is requested. After login, doAfterLogin runs initWidgets and initUI again to build
 * the real layout and send the request. handleSuccess fills the list from the reply's content
 * array, or shows an empty-state panel.
 */
package com.midaren.ui;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.adapters.MedalsAdapter;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * “优惠奖章”界面
 * 
 */
public class ActivityMedals extends BaseActivity {
	private ListView lvMedalList;
	
	@Override
	protected void initParas() {
		setTitle("优惠奖章");
	}
	
	private LinearLayout linInfo;    //暂无信息
	private TextView tvInfo;
	@Override
	protected void initWidgets() {
		// The layout chosen here depends on the login state, so the list views exist only in the
		// logged-in branch, and initUI and handleSuccess rely on the same check.
		if (mAppContext.isLogin()) {
			setContentView(R.layout.activity_awards);
			lvMedalList = (ListView) findViewById(com.baidu.navisdk.R.id.bnav_rg_virtual_image);
			linInfo = (LinearLayout) findViewById(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_layout);
			tvInfo = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_progress);
		} else {
			setContentView(UIUtil.getTempView(ActivityMedals.this));
			UIUtil.requestLogin(ActivityMedals.this);
		}
	}

	@Override
	protected void regListener() {
	}

	@Override
	protected void initUI() {
		if (mAppContext.isLogin()) {
			adapter.showdialog();
			String path = Consts.getBaseURL(this)+"/client/http/member.php";
			RequestParams requestParams = new RequestParams();
			// The medal request is posted, and its reply is read by handleSuccess.
			requestParams.put("item", "getMedalList");
			client.post(path,requestParams,defaultAppHttpResponseHandler);
		}
	}
	
	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {
		try {
			Log.i("yidianzc", jsonObject.toString());
			 
			// getInt and getString throw when a key is missing, so a reply without errno or errstr
			// ends in the catch block's message instead of the list.
			int errno = jsonObject.getInt("errno");
			String errstr = jsonObject.getString("errstr");
			if (errno == ResultObj.OK) {
				JSONArray jaContent = jsonObject.getJSONArray("content");
				if (jaContent.length() > 0) {
					// This local adapter hides the inherited adapter field inside this block only.
					MedalsAdapter adapter = new MedalsAdapter(jaContent, this);
					lvMedalList.setAdapter(adapter);
				} else {
					// An empty array reveals the info panel instead of leaving a blank list.
					linInfo.setVisibility(View.VISIBLE);
					tvInfo.setText("无奖章信息");
				}
			} else {
				Toast.makeText(this, errstr, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			UIUtil.showMsg(this, "发生错误，错误信息是：" + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void doAfterLogin() {
		initWidgets();
		initUI();
	}
}
