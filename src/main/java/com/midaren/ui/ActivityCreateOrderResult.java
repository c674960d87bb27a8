/*
 * Shows the outcome of a newly created order and offers payment. The "json" extra carries the
 * order content, and its integer deposit field decides the layout: zero shows a no-payment note
 * and a home button, anything else shows the two payment buttons. Balance payment opens its own
 * screen. Bank card payment is started for a result, and isWaitingForResult keeps onStop from
 * closing this screen meanwhile. Back is swallowed, so the user leaves through a payment button,
 * the home button or the title bar's home item.
 */
package com.midaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 创建订单结果
public class ActivityCreateOrderResult extends BaseActivity {

	/**
	 * Request code for the bank card payment screen, matched again in onActivityResult.
	 */
	private static final int REQUEST_UNION_PAY = 0;

	private TextView tvTitle; // 标题
	private TextView tvDesc; // 描述

	private RelativeLayout linPay; // 付款的布局容器
	private ImageButton btnEduoPay; // 余额付款
	private ImageButton btnBankUnionPay; // 银行卡支付

	private Button btnHome; // 首页

	private String title = "";
	
	private JSONObject jsonResult;
	/**
	 * Read from the order JSON's "deposit"; 0 means nothing more has to be paid.
	 */
	private int deposit = 0;
	/** 正在等待银联支付页面返回结果 */
	private boolean isWaitingForResult = false;

	@Override
	protected void initParas() {
		// Optional title; initUI falls back to a default when it is missing or empty.
		title = this.getIntent().getStringExtra("title");
		String strCar = this.getIntent().getStringExtra("json");
		try {
			jsonResult = new JSONObject(strCar);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This read assumes the "json" extra was valid JSON.
		deposit = jsonResult.optInt("deposit");
	}

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_create_order_result);

		tvTitle = (TextView) findViewById(com.baidu.navisdk.R.id.bnav_rg_btn_location);
		tvDesc = (TextView) findViewById(R.id.tv_Desc__);
		linPay = (RelativeLayout) findViewById(R.id.lin_Pay);
		btnEduoPay = (ImageButton) findViewById(R.id.btn_Eduo_Pay);
		btnBankUnionPay = (ImageButton) findViewById(R.id.btn_Bank_Union_Pay);
		btnHome = (Button) findViewById(R.id.btn_Home);
	}

	@Override
	protected void regListener() {
		btnEduoPay.setOnClickListener(this);
		btnBankUnionPay.setOnClickListener(this);
		btnHome.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		if(TextUtils.isEmpty(title)){
			String _title = "订单生成成功";
			setTitle(_title);
			tvTitle.setText(_title);
		}else{
			setTitle(title);
			tvTitle.setText(title);
		}
		
		if(0 == deposit) {
			//无需额外支付
			tvDesc.setVisibility(View.VISIBLE);
			tvDesc.setText("您无需额外支付");
			linPay.setVisibility(View.GONE);
			btnHome.setVisibility(View.VISIBLE);
		} else {
			//需要支付
			linPay.setVisibility(View.VISIBLE);
			btnHome.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_Eduo_Pay: // 余额支付
			doEduoPay();
			break;
		case R.id.btn_Bank_Union_Pay: // 银联支付
			doBankUnionPay();
			break;
		case R.id.btn_Home: // 首页
			goHome();
			break;
		}
	}

	private void doEduoPay() {
		Bundle bundle = new Bundle();
		// The server's orderId and orderNo are passed to either payment screen as order_id and
		// order_number.
		bundle.putString("order_id", JsonUtil.tryToString(jsonResult, "orderId"));
		bundle.putString("order_number", JsonUtil.tryToString(jsonResult, "orderNo"));
        UIUtil.redirect(this, ActivityPaymentEduo.class, bundle);
	}

	private void doBankUnionPay() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityPaymentUnionBank.class);
		intent.putExtra("order_id", JsonUtil.tryToString(jsonResult, "orderId"));
		intent.putExtra("order_number", JsonUtil.tryToString(jsonResult, "orderNo"));
        // Set before the launch so the onStop that follows, when the payment screen covers this
        // one, does not finish it.
        isWaitingForResult = true;
        this.startActivityForResult(intent, REQUEST_UNION_PAY);
	}

	private void goHome() {
		UIUtil.redirect(this, ActivityMainTest.class, true);
		finish();
	}

	// 离开界面后关闭
	@Override
	protected void onStop() {
		super.onStop();
		// Any move away closes this page, except to bank card payment, whose result comes back
		// here.
		if (!isWaitingForResult) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so this screen cannot be left that way.
			return true;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {// 处理标题栏点击事件
		switch (item.getItemId()) {
		case android.R.id.home:// 标题栏返回
			goHome();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag is cleared for any result. Only RESULT_OK for the bank card request shows the
		// returned msg and goes home; any other result leaves the payment options on screen.
		isWaitingForResult = false;
		
		// 若为银联支付，会跳回来。
		if (RESULT_OK == resultCode && requestCode == REQUEST_UNION_PAY) {
			String msg = data.getStringExtra("msg"); //银联支付结果信息
			int result =  data.getIntExtra("result", 0); //银联支付状态
			
			UIUtil.showMsg(this, msg);
			
			goHome(); // 返回首页
        }
	}
}
