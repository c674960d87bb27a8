/*
 * Pays for an order from the user's account balance after a password check. Opening the page
 * fetches the order deposit first and then the user's account info. Only when that info arrives is
 * the pay button wired, with the balance, the password-set flag and the user group stored in
 * fields. A pay click compares the balance with the deposit, then either asks for the password in
 * a dialog or sends the user to set one first. The password is then posted as payforOrder, and
 * success moves on to the feedback page. All requests share one response handler whose request
 * flag is set before each call, and handleSuccess dispatches on that flag.
 */
package com.midaren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.ZennoRel.R;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.provider.PublicProvider;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 易多账户支付，填写密码
 */
public class ActivityPaymentEduo extends BaseActivity {

	/** 充值请求码 */
	private static final int FLAG_REQUEST_RECHARGE = 1;

	/** 设置超级密码请求码 */
	private static final int FLAG_REQUEST_SET_SUPER_PWD = 2;

	/** 获取订单保证金请求码 */
	private static final int FLAG_GET_ORDER_DEPOSIT = 3;

	/** 读取用户账户信息 */
	private static final int FLAG_GET_USER_INFO = 4;

	/** 支付 */
	private static final int FLAG_PAY_FOR_ORDER = 5;

	/** 订单姓名 */
	private TextView tv_Name_3;

	/** 订单姓名容器 */
	private LinearLayout lin_Info_3;

	/** 总金额 */
	private TextView tv_TotalAmount_;

	/** 冻结金额 */
	private TextView tv_FreezeAmount_;

	/** 可用金额 */
	private TextView tv_AvailableAmount_;

	/** 合同保证金 */
	private TextView tv_Deposit_;

	/** 支付按钮 */
	private Button btn_Pay_;

	/** 是否设置了超级密码标志 */
	private boolean isSetSuperPwd = false;

	/** 可用金额 */
	private Double dAvailableAmountMonery;

	/** 保证金 */
	private Double dDeposit;

	/** 订单ID(传到下页进行支付) */
	private String order_id = "";

	/** 订单ID(传到下页反馈页面) */
	private String order_number = "";

	/**
	 * Read from the account info reply, 0 when absent; checkUser uses it to let certain groups pay
	 * with a balance below the deposit.
	 */
	private int user_group_id;

	/** 正在等待充值或设置支付密码页面返回结果 */
	private boolean isWaitingForResult = false;

	/**
	 * 获取上一页面传过来的参数
	 */
	@Override
	protected void initParas() {
		// Both ids stay empty strings when their extras are missing or empty; the order detail
		// page sends only "order_id", so order_number then stays "".
		if (!TextUtils.isEmpty(getIntent().getStringExtra("order_id"))) {
			order_id = getIntent().getStringExtra("order_id");
		}

		if (!TextUtils.isEmpty(getIntent().getStringExtra("order_number"))) {
			order_number = getIntent().getStringExtra("order_number");
		}
	};

	/**
	 * 布局初始化
	 */
	protected void initWidgets() {
		setContentView(R.layout.activity_payment_eduo);

		lin_Info_3 = (LinearLayout) findViewById(R.id.lin_Info_3);
		tv_Name_3 = (TextView) findViewById(R.id.tv_Name_3);
		tv_TotalAmount_ = (TextView) findViewById(R.id.tv_TotalAmount_);
		tv_FreezeAmount_ = (TextView) findViewById(R.id.tv_FreezeAmount_);
		tv_AvailableAmount_ = (TextView) findViewById(R.id.tv_AvailableAmount_);
		tv_Deposit_ = (TextView) findViewById(R.id.tv_Deposit_);
		btn_Pay_ = (Button) findViewById(R.id.btn_Pay_);
	}

	/**
	 * 绑定点击事件
	 */
	protected void regListener() {
	}

	/**
	 * 初始化UI
	 */
	protected void initUI() {
		// Starts the fetch chain, deposit first and then user info from the deposit reply; it is
		// run again after a successful recharge to refresh both figures.
		setTitle("易多账户支付");
		// 读取订单的保证金
		requestOrderDeposit();
	}

	/**
	 * 说明： 获取用户信息
	 */
	private void requestUserInfo() {
		RequestParams params = new RequestParams();
		params.add("item", "getUserInfo");
		// The flag sits on the one shared handler, so it is set right before each request; the
		// requests here are issued one after another, each from the previous reply, so each reply
		// is dispatched under its own flag.
		defaultAppHttpResponseHandler.setFlagRequest(FLAG_GET_USER_INFO);
		client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
	}

	/**
	 * 获取订单保证金 item:getOrderDeposit 调用参数:order_id
	 * 说明： 传一个订单ID，获取订单的所需保证金
	 */
	private void requestOrderDeposit() {
		RequestParams params = new RequestParams();
		params.add("item", "getOrderDeposit");
		// order_id is sent as is, which is "" when no extra came in.
		params.add("order_id", order_id);
		defaultAppHttpResponseHandler.setFlagRequest(FLAG_GET_ORDER_DEPOSIT);
		client.get(urlMemberApi, params, defaultAppHttpResponseHandler);
	}

	/**
	 * 事件监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// The listener is attached only once user info has loaded, so the available amount is set
		// by the time this runs. The deposit is not, when its reply was an error, and then there
		// is nothing to pay. checkUser is consulted only when the balance is below the deposit.
		case R.id.btn_Pay_:
			System.out.println("dAvailableAmountMonery = "
					+ dAvailableAmountMonery + " dDeposit" + dDeposit);
			if (dDeposit == null) {
				UIUtil.showMsg(mAppContext, "数据异常，获取不到订单保证金");
				return;
			}

			// 验证如果用户可用余额大于所需的保证金，就支付
			if (dAvailableAmountMonery >= dDeposit || checkUser()) {
				preparePay();
			} else {
				UIUtil.showMsg(mAppContext, "余额不足, 请充值");
				return;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 说明：消费后余额可以小于零的几种情况
	 * @return 
	 */
	private boolean checkUser() {
		boolean userZero = false;
		// True for exactly the eleven group ids listed below; any other value, including 0 from a
		// missing field, gives false.
		switch (user_group_id) {
		/* 
		 * 2：酒店管理员
			3：酒店操作员
			4：航空公司管理员
			15：航空票务操作员
			21：铁路票务操作员
			22：铁路票务管理员
			25：优惠票务管理员
			27：优惠票务操作员
			31：国际机票管理员
			32：国际机票操作员
			34：金牌代理商
		 */
		case 2:
		case 3:
		case 4:
		case 15:
		case 21:
		case 22:
		case 25:
		case 27:
		case 31:
		case 32:
		case 34:
			userZero = true;
			break;
		default:
			break;
		}
		return userZero;
	}

	/**
	 * 说明:准备支付，如果已经设置了超级密码就输入密码，否则就提交到设置密码页面
	 */
	private void preparePay() {
		// isSetSuperPwd comes from the account info reply and is true when that reply's
		// super_password field is non-empty.
		if (isSetSuperPwd) {
			final View layout = getLayoutInflater().inflate(R.layout.dialog_input_superpwd, null);
			new AlertDialog.Builder(this)
					.setTitle("请输入支付密码")
					.setView(layout)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									EditText etSuperPassword = (EditText) layout.findViewById(R.id.etSuperPassword);
									String superpwd = etSuperPassword.getText()
											.toString();
									// An empty entry shows a toast, focuses the field and keeps
									// the dialog open; a non-empty entry goes straight to doPay.
									if (TextUtils.isEmpty(superpwd)) {
										Toast.makeText(ActivityPaymentEduo.this,
												"请输入支付密码",
												Toast.LENGTH_SHORT).show();
										etSuperPassword.requestFocus();
										// 将mShowing设置为false,使对话框保持不关闭
										Field field;
										try {
											// The field is looked up on the direct superclass of
											// the dialog's class; if the lookup or the set throws,
											// the exception is only printed.
											field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialog, false);
											dialog.dismiss();

										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										doPay(superpwd);
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// 关闭对话框
									Field field;
									try {
										// Sets mShowing back to true so the dismiss that follows
										// closes a dialog that an earlier empty submission kept
										// open.
										field = dialog.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing设置为true,使对话框可以关闭
										field.set(dialog, true);
										dialog.dismiss();

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, ActivitySetSuperPwd.class);
			// Set before leaving so that onStop does not finish this page while the set-password
			// page is in front; onActivityResult clears it and then pays with the returned
			// "superpwd".
			isWaitingForResult = true;
			startActivityForResult(intent, FLAG_REQUEST_SET_SUPER_PWD);
		}
	}

	/**
	 * 说明：支付订单 item:payforOrder 调用参数:order_id, t,
	 * public, super_password
	 * 
	 * @param superPwd
	 *            支付密码
	 */
	private void doPay(String superPwd) {
		// The adapter's dialog is shown before the post; t and public are sent with the fixed
		// values "e" and "0".
		adapter.showdialog();
		RequestParams params = new RequestParams();
		params.add("item", "payforOrder");
		params.add("order_id", order_id);
		params.add("t", "e");
		params.add("public", "0");
		params.add("super_password", superPwd);
		defaultAppHttpResponseHandler.setFlagRequest(FLAG_PAY_FOR_ORDER);
		client.post(urlMemberApi, params, defaultAppHttpResponseHandler);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject, int flagRequest) {
		// Any other flag value is ignored, and true is returned whatever the flag.
		if (flagRequest == FLAG_GET_USER_INFO) {
			handleGetUserInfo(jsonObject);
		} else if (flagRequest == FLAG_GET_ORDER_DEPOSIT) {
			handleGetOrderDeposit(jsonObject);
		} else if (flagRequest == FLAG_PAY_FOR_ORDER) {
			handlePayForOrder(jsonObject);
		}
		return true;
	}

	private void handlePayForOrder(JSONObject jsonObject) {
		int errno = jsonObject.optInt("errno");
		String errstr = JsonUtil.tryToString(jsonObject, "errstr", "");
		JSONObject cont = jsonObject.optJSONObject("content");
		// Success needs both errno 2000 and a content object. Content goes on as the feedback
		// page's "json", together with the order id and the order number, and this page finishes.
		// Otherwise errstr, "" when absent, is shown.
		if (errno == 2000 && cont != null) {
			Bundle extras = new Bundle();
			extras.putString("json", cont.toString());
			extras.putString("orderId", order_id);
			extras.putString("order_number", order_number);
			// 跳到 订单反馈页面
			UIUtil.redirect(this, ActivityPaymentFeedBack.class, extras);
			finish();
		} else {
			UIUtil.showMsg(this, errstr);
			Log.i("yidianzc",errstr);
		}
	}

	/**
	 * This page finishes whenever it is no longer visible, except while the recharge or
	 * set-password page it started has not returned yet.
	 */
	protected void onStop() {

		super.onStop();
		// super.onStop runs first; the page then finishes unless the recharge menu or preparePay
		// has set isWaitingForResult.
		if (!isWaitingForResult) {
			finish();
		}
	}

	private void handleGetUserInfo(JSONObject jsonObject) {
		// 2000 用户信息
		int errno = jsonObject.optInt("errno");
		String errstr = JsonUtil.tryToString(jsonObject, "errstr", "");
		// With errno 2000 but no content object nothing is shown, and the pay button stays
		// unwired.
		if (errno == 2000) {
			JSONObject cont = jsonObject.optJSONObject("content");
			if (cont != null) {
				// 真实姓名
				String trueName = JsonUtil.tryToString(cont, "true_name");

				// 总金额
				// "amount": "500.0000",
				double dTotalAmount = UIUtil.tryToDouble(JsonUtil.tryToString(cont, "amount"));

				// 冻结金额
				// "freeze_money": "0.0000"
				double dFreezeAmount = UIUtil.tryToDouble(JsonUtil.tryToString(cont, "freeze_money"));

				// 可用金额
				double dAvailableAmount = dTotalAmount - dFreezeAmount;
				// "super_password":超级密码
				String superPwd = JsonUtil.tryToString(cont, "super_password");
				if (TextUtils.isEmpty(superPwd)) {
					isSetSuperPwd = false;
				} else {
					isSetSuperPwd = true;
				}
				user_group_id = cont.optInt("user_group_id");
				// 保存用户组信息供其他组件使用
				PublicProvider.user_group_id = user_group_id;
				tv_Name_3.setText(trueName);
				tv_TotalAmount_.setText(UIUtil.formatMoney(dTotalAmount) + "元");
				tv_FreezeAmount_.setText(UIUtil.formatMoney(dFreezeAmount) + "元");
				// Available is total minus frozen, e.g. "500.0000" minus "120.5000" gives 379.5.
				// The formatted text is parsed back into dAvailableAmountMonery, so the pay check
				// compares the same figure the user sees.
				String sAvailableAmountMonery = UIUtil.formatMoney(dAvailableAmount);
				tv_AvailableAmount_.setText(sAvailableAmountMonery + "元");
				dAvailableAmountMonery = new Double(sAvailableAmountMonery);
				// Wiring the listener here rather than in regListener means the pay button does
				// nothing until account info has loaded successfully.
				btn_Pay_.setOnClickListener(this);
			}
		} else {
			UIUtil.showMsg(this, errstr);
		}
	}

	private void handleGetOrderDeposit(JSONObject jsonObject) {
		int errno = jsonObject.optInt("errno");
		String errstr = JsonUtil.tryToString(jsonObject, "errstr", "");
		JSONObject cont = jsonObject.optJSONObject("content");
		if (errno == 2000 && cont != null) {
			// The deposit is formatted and the formatted text parsed, as with the balance; on an
			// error reply dDeposit stays null, which onClick checks for.
			String sDeposit = UIUtil.formatMoney(JsonUtil.tryToString(cont, "deposit"));
			dDeposit = new Double(sDeposit);
			Log.i("yidianzc", sDeposit);
			tv_Deposit_.setText(sDeposit + " 元");
		} else {
			// After either branch the user info request follows, so the balance loads even when
			// the deposit did not.
			UIUtil.showMsg(this, errstr);
		}

		// 读取用户账户信息
		requestUserInfo();
	}

	// -------充值菜单项
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItemFilter = menu.add("充值").setIcon(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_front_s);
		MenuItemCompat.setShowAsAction(menuItemFilter, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		menuItemFilter
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					// 点击充值跳转到充值页面
					public boolean onMenuItemClick(MenuItem item) {
						Intent it = new Intent();
						it.setClass(ActivityPaymentEduo.this, ActivityRecharge.class);
						// Set before the recharge page starts so that onStop keeps this page
						// alive; a RESULT_OK return runs initUI again to reload the deposit and
						// the balance.
						isWaitingForResult = true;
						startActivityForResult(it, FLAG_REQUEST_RECHARGE);
						return true;
					}
				});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared for any returned result, so after a cancelled recharge or password setup the
		// next onStop finishes the page again.
		isWaitingForResult = false;
		if (resultCode == RESULT_OK) {
			if (requestCode == FLAG_REQUEST_RECHARGE) {
				initUI();
			} else if (requestCode == FLAG_REQUEST_SET_SUPER_PWD) {
				// The password returned by the set-password page is used directly, without showing
				// the dialog.
				String superpwd = data.getStringExtra("superpwd");
				// 支付
				doPay(superpwd);
			}
		}
	}
}
