/*
 * Confirms a completed account payment and lets the user open the order. It takes the payment
 * reply's "content" as the "json" extra and the order id as "orderId". The order number shown
 * comes from the reply's "order_no" field, not from the "order_number" extra. The page finishes
 * whenever it stops, the back key is consumed, and the user leaves through the view-order button
 * or the home item.
 */
package com.midaren.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.base.BaseActivity;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付的反馈页面
 * 
 * @ClassName: ActivityPaymentFeedBack
 * 
 * 
 */
public class ActivityPaymentFeedBack extends BaseActivity {

	/** 标题 */
	private TextView tv_Title_2;

	private TextView tv_OrderID_;

	private TextView tv_Desc_;

	private Button btn_ViewMyOrder_;

	private String order_id;
	
	private JSONObject jsonResult;
	private String order_number = "";

	/**
	 * 获取上一页面传过来的参数
	 */
	@Override
	protected void initParas() {
		String jsonStr = getIntent().getStringExtra("json");
		order_id = getIntent().getStringExtra("orderId");
		
		try {
			jsonResult = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		order_number = JsonUtil.tryToString(jsonResult, "order_no");
		JsonUtil.tryToString(jsonResult, "deposit");
	};

	/**
	 * 布局初始化
	 */
	protected void initWidgets() {
		setContentView(R.layout.activity_payment_feedback);

		tv_Title_2 = (TextView) findViewById(R.id.tv_Title_2);
		tv_OrderID_ = (TextView) findViewById(R.id.tv_OrderID_);
		tv_Desc_ = (TextView) findViewById(R.id.tv_Desc_);
		btn_ViewMyOrder_ = (Button) findViewById(R.id.btn_ViewMyOrder_);
	}

	/**
	 * 绑定点击事件
	 */
	protected void regListener() {
		btn_ViewMyOrder_.setOnClickListener(this);
	}

	/**
	 * 初始化UI
	 */
	protected void initUI() {
		tv_OrderID_.setText(order_number);
		
	}

	/**
	 * 事件监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ViewMyOrder_:
			doViewMyOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	* @Title: doViewMyOrder 
	* @Description: 跳到订单详情页面
	 */
	private void doViewMyOrder() {

		// Opens the order detail page with isRequestNet set and the id from the "orderId" extra,
		// then finishes this page.
		Intent intent = new Intent(this,ActivityOrderDetail.class);
		intent.putExtra("isRequestNet", true);
		intent.putExtra("order_id", order_id);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home returns to ActivityMainTest and finishes this page; other items get the base
			// handling.
			UIUtil.redirect(this, ActivityMainTest.class, true);
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;

		}
		return ret;
	}

	protected void onStop() {
		super.onStop();
		finish();
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for KEYCODE_BACK consumes the key, so back does nothing here; other keys
		// go to the superclass.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
