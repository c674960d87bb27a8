/*
 * Shows one order, passed in as a JSON string extra, and offers actions on it: querying the
 * cancellation commission, cancelling with a password, and opening either the account payment page
 * or the bank payment page. The JSON parsed in initParas is where every action gets the order id,
 * read from its "order_id" key. Both payment actions forward a copy of it that has an added
 * "orderId" key. The two network actions call the member endpoint under the base URL through the
 * shared client and adapter, each with its own inline callback.
 */
package com.midaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrderDetailNew extends BaseActivity {

	/**
	 * Request code for the bank payment page; onActivityResult matches it to tell that page's
	 * result apart.
	 */
	private static final int REQUEST_UNION_PAY = 0;
	// JSON
	private JSONObject json;
	private TextView tvDesc;
	private Button btnCancelOrderCommission;
	private TextView tvCancelOrderCommission;
	private EditText etSuperPassword;
	private Button btnCancelOrder;
	private Button btnModifyOrder;
	private Button btnEduoPay;
	private Button btnBankUnionPay;

	@Override
	protected void initParas() {
		// The order arrives as a JSON string under the "json" extra; if parsing throws, only the
		// stack trace is printed and json is left unset.
		String strJson = getIntent().getStringExtra("json");
		try {
			json = new JSONObject(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_order_detail);
		tvDesc = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_zoom_and_fullview_panel);
		btnCancelOrderCommission = (Button) findViewById(R.id.btnCancelOrderCommission);
		tvCancelOrderCommission = (TextView) findViewById(R.id.tvCancelOrderCommission);
		etSuperPassword = (EditText) findViewById(R.id.etSuperPassword);
		btnCancelOrder = (Button) findViewById(R.id.btnCancelOrder);
		btnModifyOrder = (Button) findViewById(R.id.btnModifyOrder);
		btnEduoPay = (Button) findViewById(R.id.btnEduoPay);
		btnBankUnionPay = (Button) findViewById(R.id.btnBankUnionPay);
	}

	@Override
	protected void regListener() {
		btnCancelOrderCommission.setOnClickListener(this);
		btnCancelOrder.setOnClickListener(this);
		btnModifyOrder.setOnClickListener(this);
		btnEduoPay.setOnClickListener(this);
		btnBankUnionPay.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		// The description shows the raw JSON text of the whole order. The modify button is set
		// GONE, so it gets no clicks while this screen shows.
		tvDesc.setText(json.toString());
		etSuperPassword.setText("");
		btnModifyOrder.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancelOrder:
			doCancelOrder();
			break;
		case R.id.btnCancelOrderCommission:
			doCancelOrderCommission();
			break;
		case R.id.btnModifyOrder:
			doModifyOrder();
			break;
		case R.id.btnEduoPay:
			doEduoPay();
			break;
		case R.id.btnBankUnionPay:
			doBankUnionPay();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取取消订单违约所得
	 */
	private void doCancelOrderCommission() {
		// A GET with item=getCancelOrderCommission and the order id; the reply's "content" string
		// is written to the commission label as is, and a failed reply changes nothing on screen.
		String path = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "getCancelOrderCommission");
		params.add("order_id", JsonUtil.tryToString(json, "order_id"));
		client.get(path, params, new AppHttpResponseHandler(adapter,
				new HttpResponseCallBack() {
					@Override
					public boolean handleSuccess(int statusCode,
							Header[] headers, JSONObject jsonObject,
							int flagRequest) {
						tvCancelOrderCommission.setText(JsonUtil.tryToString(
								jsonObject, "content"));
						return true;
					}

					@Override
					public boolean handleFailure(int statusCode,
							Header[] headers, String responseString, Throwable throwable,
							int flagRequest) {
						return true;
					}
				}));
	}

	/**
	 * 易多支付
	 */
	private void doEduoPay() {
		try {
			Bundle extras = new Bundle();
			// Re-parsing the text makes a separate copy, so adding "orderId" leaves the stored
			// json untouched. Example: {"order_id":"42"} becomes {"order_id":"42","orderId":"42"},
			// and "42" is also sent alone as the "order_id" extra that the payment page reads; no
			// "order_number" extra is sent.
			JSONObject tmp = new JSONObject(json.toString());
			tmp.put("orderId", JsonUtil.tryToString(json, "order_id"));
			extras.putString("json", tmp.toString());
			extras.putString("order_id", tmp.optString("orderId"));
			UIUtil.redirect(this, ActivityPaymentEduo.class, extras);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 银联支付
	 */
	private void doBankUnionPay() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, ActivityPaymentUnionBank.class);
			// Same copy and extras as the account payment, but started for a result, so
			// onActivityResult receives this page's outcome under REQUEST_UNION_PAY.
			JSONObject tmp = new JSONObject(json.toString());
			tmp.put("orderId", JsonUtil.tryToString(json, "order_id"));
			intent.putExtra("json", tmp.toString());
			intent.putExtra("order_id", tmp.optString("orderId"));
			startActivityForResult(intent, REQUEST_UNION_PAY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doModifyOrder() {
	}

	private void doCancelOrder() {
		// Same endpoint as the commission query, but posted with item=cancel. On success a message
		// is shown and the app moves to ActivityMainTest; on failure only a message is shown and
		// this page stays.
		String path = Consts.getBaseURL(this) + "/client/http/member.php";
		RequestParams params = new RequestParams();
		params.add("item", "cancel");
		params.add("order_id", JsonUtil.tryToString(json, "order_id"));
		// The password is whatever is typed in the field and goes in the body of the posted cancel
		// request. initUI empties the field first.
		params.add("super_password", etSuperPassword.getText().toString());
		client.post(path, params, new AppHttpResponseHandler(adapter,
				new HttpResponseCallBack() {
					@Override
					public boolean handleSuccess(int statusCode,
							Header[] headers, JSONObject jsonObject,
							int flagRequest) {
						UIUtil.showMsg(ActivityOrderDetailNew.this
								, "取消订单成功");
						UIUtil.redirect(ActivityOrderDetailNew.this,
								ActivityMainTest.class, true);
						return true;
					}

					@Override
					public boolean handleFailure(int statusCode,
							Header[] headers, String responseString, Throwable throwable,
							int flagRequest) {
						UIUtil.showMsg(ActivityOrderDetailNew.this
								, "取消订单失败");
						return true;
					}
				}));
	}

	// -------------银联支付页面回调-----------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned intent is read only for RESULT_OK from the bank payment page; its "result"
		// int defaults to 0 when absent.
		if (RESULT_OK == resultCode) {
			if (requestCode == REQUEST_UNION_PAY) {
				int intExtra = data.getIntExtra("result", 0);
				switch (intExtra) {
				}
			}
		}
	}
}
