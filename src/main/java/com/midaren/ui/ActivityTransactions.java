/*
 * Shows the user's transaction records. initUI posts getConsumeDetail to member.php through the
 * inherited client and the default handler. The reply's content array becomes a ConsumeListAdapter
 * on the list, and an empty array shows the li_Info_ panel instead.
 */
package com.midaren.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.adapters.ConsumeListAdapter;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTransactions extends BaseActivity {
	private LinearLayout li_Info_;
	private ListView listview1;

	@Override
	protected void initParas() {

	}

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_transactions);
		li_Info_ = (LinearLayout) findViewById(R.id.li_Info_);
		listview1 = (ListView) findViewById(R.id.listview1);
	}

	@Override
	protected void regListener() {
	}

	@Override
	protected void initUI() {
		setTitle("交易明细");
		adapter.showdialog();
		String path = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "getConsumeDetail");
		// handleSuccess below expects the reply to carry errno, errstr and a content array.
		client.post(path, params, defaultAppHttpResponseHandler);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {
		// A missing key or a non-array content throws. The exception is caught and shown to the
		// user with its message.
		try {
			int errno = jsonObject.getInt("errno");
			String errstr = jsonObject.getString("errstr");
			if (errno == ResultObj.OK) {
				JSONArray jaDetails = jsonObject.getJSONArray("content");
				updateListView(jaDetails);
			} else {
				UIUtil.showMsg(this, "发生错误，错误信息是：" + errstr);
			}
		} catch (Exception e) {
			UIUtil.showMsg(this, "发生错误，错误信息是：" + e.getMessage());
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * An empty array shows the info panel and leaves the list as it was; otherwise the panel is
	 * hidden and a new adapter replaces the old one. The local named adapter shadows the inherited
	 * field inside this block.
	 */
	protected void updateListView(JSONArray jsonArray) {
		if (jsonArray.length() == 0) {
			li_Info_.setVisibility(View.VISIBLE);
		} else {
			li_Info_.setVisibility(View.GONE);

			ConsumeListAdapter adapter = new ConsumeListAdapter(jsonArray, this);
			listview1.setAdapter(adapter);
		}
	}
}
