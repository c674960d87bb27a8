/*
 * Collects free-text feedback and sends it to the public API endpoint inherited from BaseActivity.
 * The submit button routes through onClick to doClickBtnSubmit, which shows the progress dialog
 * and issues a GET. The shared response handler then calls handleSuccess, which on success clears
 * the field and moves to ActivityMainTest.
 */
package com.midaren.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

//feedback
public class ActivityFeedBack extends BaseActivity {

	private EditText etFeedback;
	private Button btnSubmit;

	@Override
	protected void initParas() {

	}

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_feedback);
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		btnSubmit=(Button) findViewById(R.id.btn_feed_back_Submit);
	}

	@Override
	protected void regListener() {
		btnSubmit.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		setTitle("意见反馈");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feed_back_Submit:
			doClickBtnSubmit();
			break;
		}

	}

	private void doClickBtnSubmit() {
		adapter.showdialog();
		String feedback = UIUtil.tryToString(etFeedback);
		
		RequestParams params = new RequestParams();
		params.add("item", "feedback");
		params.add("content", feedback);
		
		client.get(urlPublicApi, params, defaultAppHttpResponseHandler);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers, JSONObject jsonObject, int flagRequest) {
		// Any other errno leaves the screen and the typed text as they are; true is returned in
		// every case.
		if (jsonObject.optInt("errno") == ResultObj.OK) {

			UIUtil.showMsg(this, "谢谢您的支持");
			etFeedback.setText("");
			UIUtil.redirect(this, ActivityMainTest.class, true);
			finish();
		}
		return true;
	}

}
