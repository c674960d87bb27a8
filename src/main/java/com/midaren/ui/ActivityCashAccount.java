/*
 * Shows the logged-in user's cash account and links to recharge and to the transaction history.
 * Without a login, initWidgets shows a placeholder view and asks for login, and regListener and
 * initUI skip their work. After login, doAfterLogin reruns the widget, listener and UI setup.
 * initUI posts a getUserInfo request, and handleSuccess fills the name and balance views from its
 * "content" object. Returning from a successful recharge calls initUI again, which refreshes the
 * balances.
 */
package com.midaren.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的帐户
 */
public class ActivityCashAccount extends BaseActivity {
	/**
	 * onActivityResult uses this request code to recognize a return from the recharge screen.
	 */
	private static final int REQUEST_RECHARGE = 0; // 去充值

	private Button btnRecharge; // 充值
	private Button btnTransactions; // 查看交易记录
	private TextView tvName; // 持卡人姓名
	private TextView tvTotalAmount;// 总可用金额 = 可用余额 + 冻结金额
	private TextView tvFreezeAmount;// 冻结金额
	private TextView tvAvailableAmount;// 活期余额=可用余额

	@Override
	protected void initParas() {
		setTitle("易多现金账户");
	}

	@Override
	protected void initWidgets() {
		// 如果登录成功,构造页面内控件
		if (mAppContext.isLogin()) {
			setContentView(R.layout.activity_cash_account);
			tvName = (TextView) findViewById(R.id.tvName);
			tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
			tvFreezeAmount = (TextView) findViewById(R.id.tvFreezeAmount);
			tvAvailableAmount = (TextView) findViewById(R.id.tvAvailableAmount);
			btnRecharge = (Button) findViewById(R.id.btnRecharge);
			btnTransactions = (Button) findViewById(R.id.btnTransactions);
		}
		// 用户没有登录,跳转至登录界面
		else {
			setContentView(UIUtil.getTempView(this));
			UIUtil.requestLogin(this);
		}
	}

	@Override
	protected void regListener() {
		// 如果已经登录,则建立监听事件
		if (mAppContext.isLogin()) {
			btnRecharge.setOnClickListener(this);
			btnTransactions.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRecharge: // 充值
			Intent intent = new Intent();
			intent.setClass(this, ActivityRecharge.class);
			startActivityForResult(intent, REQUEST_RECHARGE);
			break;
		case R.id.btnTransactions:// 查看交易记录
			UIUtil.redirect(this, ActivityTransactions.class);
			break;
		}
	}

	@Override
	protected void initUI() {
		if (mAppContext.isLogin()) {
			// A progress dialog is shown before the request, and the response comes back through
			// defaultAppHttpResponseHandler into handleSuccess.
			adapter.showdialog();
			String url = Consts.getBaseURL(this) + "/client/http/member.php";

			RequestParams params = new RequestParams();
			params.add("item", "getUserInfo");
			client.post(url, params, defaultAppHttpResponseHandler);
		}
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers, JSONObject jsonObject, int flagRequest) {
		// 默认错误信息,在消息中展示
		int errno = jsonObject.optInt("errno");
		String errstr = JsonUtil.tryToString(jsonObject, "errstr", "");

		// 实际信息,在最终UI上展示
		JSONObject cont = jsonObject.optJSONObject("content");

		// 通信成功,且操作成功
		if (errno == ResultObj.OK) {
			// If the content is missing, the views keep their previous text and no message is
			// shown.
			if (null != cont) {
				// 持卡人姓名
				String trueName = JsonUtil.tryToString(cont, "true_name");
				// 总可用金额 = 可用余额 + 冻结金额 , 数据暂时保持为原始数据防止误差
				double dTotalAmount = UIUtil.tryToDouble(JsonUtil.tryToString(cont, "amount"));
				// 冻结金额 , 数据暂时保持为原始数据防止误差
				double dFreezeAmount = UIUtil.tryToDouble(JsonUtil.tryToString(cont, "freeze_money"));
				// 可用余额 , 数据暂时保持为原始数据防止误差
				double dAvailableAmount = dTotalAmount - dFreezeAmount;

				// 总可用金额 = 可用余额 + 冻结金额
				String totalAmount = UIUtil.formatMoney(JsonUtil.tryToString(cont, "amount"));
				// 冻结金额
				String freezeAmount = UIUtil.formatMoney(JsonUtil.tryToString(cont, "freeze_money"));
				// 可用余额
				String availableAmount = UIUtil.formatMoney(dAvailableAmount);

				// 持卡人姓名
				tvName.setText(trueName);
				// 总可用金额
				tvTotalAmount.setText(totalAmount + "元");
				// 冻结金额
				tvFreezeAmount.setText(freezeAmount + "元");
				// 可用余额
				tvAvailableAmount.setText(availableAmount + "元");
			}

		} else {
			// 展示接口约定的错误信息
			UIUtil.showMsg(this, errstr);
		}
		// The result is true on both the success and the error path.
		return true;
	}

	@Override
	public void doAfterLogin() {
		// The order matters. Widgets must exist before listeners are set, and the request in
		// initUI fills those widgets.
		initWidgets();
		regListener();
		initUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果充值成功,刷新
		if ((resultCode == RESULT_OK) && (requestCode == REQUEST_RECHARGE)) {
			// Only RESULT_OK from the recharge request reloads the balances. A cancelled recharge
			// leaves them unchanged.
			initUI(); // 刷新
		}
	}

}
