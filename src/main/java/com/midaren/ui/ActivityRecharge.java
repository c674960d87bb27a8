/*
 * Tops up the user's cash account through UPPayAssistEx. A tap on the recharge button fetches user
 * info. handleGetUserInfo then sends the user to ActivitySetSuperPwd when no payment password is
 * set; otherwise it checks the amount and, if it lies in 1 to 5000, sends cashAccountChargeReq.
 * handleSuccess passes that reply's content to UPPay, and onActivityResult shows the outcome and
 * returns it to the caller as msg and result extras.
 */
package com.midaren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.base.AppHttpResponseHandler;
import com.midaren.ui.base.BaseActivity;
import com.midaren.ui.base.HttpResponseCallBack;
import com.midaren.util.JsonUtil;
import com.midaren.util.UIUtil;
import com.midaren.config.ResultObj;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * <pre>
 * 充值
 * </pre>
 */
public class ActivityRecharge extends BaseActivity {
	/**
	 * Flag placed on the shared default handler in requestUserInfo.
	 */
	private static final int FLAG_GET_USER_INFO = 135;

	/** <pre>
	姓名
	</pre> */
	private TextView tv_Name_;
	/** <pre>
	账户总金额
	</pre> */
	private TextView tv_TotalAmount_;
	/** <pre>
	充值金额
	</pre> */
	private TextView et_ChargeNumber_;
	/** <pre>
	充值按钮
	</pre> */
	private Button btn_Recharge_;

	@Override
	protected void initParas() { }

	@Override
	protected void initWidgets() {
		setContentView(R.layout.activity_recharge);
		tv_Name_ = (TextView) findViewById(R.id.tv_Name_);
		tv_TotalAmount_ = (TextView) findViewById(R.id.tv_TotalAmount_);
		// Held as a TextView; only its text is read, by doValidate and doRecharge.
		et_ChargeNumber_ = (TextView) findViewById(R.id.et_ChargeNumber_);
		btn_Recharge_ = (Button) findViewById(R.id.btn_Recharge_);
	}

	@Override
	protected void regListener() {
		btn_Recharge_.setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		setTitle("充值");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Recharge_:
			// Each tap fetches user info afresh, and the charge request is sent only from that
			// reply.
			requestUserInfo();
			break;
		
		default:
			break;
		}
	}
	
	private void requestUserInfo() {
		RequestParams params = new RequestParams();
		params.add("item", "getUserInfo");
		defaultAppHttpResponseHandler.setFlagRequest(FLAG_GET_USER_INFO);
		// This inline handler routes the reply to handleGetUserInfo, so it is not read by the
		// handleSuccess override, which deals with the charge reply.
		client.get(urlMemberApi, params, new AppHttpResponseHandler(adapter, new HttpResponseCallBack(){

			@Override
			public boolean handleSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject, int flagRequest) {
				handleGetUserInfo(jsonObject);
				return false;
			}

			@Override
			public boolean handleFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable, int flagRequest) {
				return false;
			}
			
		}));
	}
	
	private void handleGetUserInfo(JSONObject jsonObject) {
		int errno = jsonObject.optInt("errno");
		String errstr = JsonUtil.tryToString(jsonObject, "errstr", "");
		if (errno == ResultObj.OK) {
			JSONObject cont = jsonObject.optJSONObject("content");
			// When content is missing or not an object, nothing further happens and no message is
			// shown.
			if (cont != null) {
				@SuppressWarnings("unused")
				String true_name = JsonUtil.tryToString(cont, "true_name");
				double dTotalAmount = UIUtil.tryToDouble(JsonUtil.tryToString(cont,"amount"));
				double dFreezeAmount = UIUtil.tryToDouble(JsonUtil.tryToString(cont, "freeze_money"));
				/*
				 * 账户可用余额
				 */
				@SuppressWarnings("unused")
				double availableAmount = dTotalAmount - dFreezeAmount;
				
				String super_password = JsonUtil.tryToString(cont, "super_password");
				// An empty or missing super_password stops the recharge: a message is shown and
				// the password screen opens.
				if (TextUtils.isEmpty(super_password)) {
					UIUtil.showMsg(mAppContext, "您未设置支付密码, 请设置支付密码后在进行充值");
					UIUtil.redirect(this, ActivitySetSuperPwd.class);
				} else {
					// Only a valid amount leads to the charge request; otherwise doValidate
					// reports the problem itself.
					if (doValidate()) {
						doRecharge();
					} 
				}
			}
			
		} else {
			UIUtil.showMsg(this, errstr);
		}
	}

	private boolean doValidate() {
		String strChageNumber = et_ChargeNumber_.getText().toString();
		int chargeNumber = UIUtil.tryToInteger(strChageNumber);
		boolean isValid = false;
		// The accepted range is 1 to 5000 inclusive: 0 and 5001 are rejected with focus back on
		// the field, while 5000 passes.
		if (chargeNumber <= 0 || chargeNumber > 5000) {
			UIUtil.showMsg(this, "充值金额请在1到5000元之间");
			et_ChargeNumber_.requestFocus();
		} else {
			isValid = true;
		}
		
		return isValid;
	}
	
	private void doRecharge() {
		// The raw field text is sent, not the integer that doValidate parsed from it.
		String chageNumber = et_ChargeNumber_.getText().toString();
		adapter.showdialog();
	      String path = Consts.getBaseURL(this) + "/client/http/member.php";
	      RequestParams params = new RequestParams();
	      params.add("item", "cashAccountChargeReq");
	      params.add("amount", chageNumber);// 充值金额
	      params.add("t", "mobile");
	      // Sent through defaultAppHttpResponseHandler, unlike requestUserInfo; its reply is the
	      // one handleSuccess reads.
	      client.get(path, params, defaultAppHttpResponseHandler);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers,
			JSONObject response, int flagRequest) {

		int errno = response.optInt("errno");
		if (errno == ResultObj.OK) {
			try {
				// content carries the transaction number that UPPay hands to startPay; exceptions
				// from UPPay are caught and printed.
				String strTN = JsonUtil.tryToString(response, "content");
				UPPay(strTN);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			UIUtil.showMsg(this, "发生错误，错误信息是" + JsonUtil.tryToString(response, "errstr"));
		}
		
		return true;
	}
	
	
    public void UPPay(String orderInfo) throws NoSuchAlgorithmException, InvalidKeySpecException,
        NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Same call as in ActivityPaymentUnionBank; only a return of -1 is acted on.
        int ret = UPPayAssistEx.startPay(this, Consts.SP_ID, Consts.SYS_PROVIDER, orderInfo, "00");
        DialogInterface.OnClickListener clickedOk =  new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Confirm installs the plugin when the dialog is an AlertDialog but, unlike
                // ActivityPaymentUnionBank, does not finish this activity.
                if (dialog instanceof AlertDialog) {
                    UPPayAssistEx.installUPPayPlugin(ActivityRecharge.this);
                }
            }
        };
        
        // -1: the payment plugin is not installed
        if (ret == -1) {
        	String msg = "银联安全支付控件未被正确安装，检查并重新安装？";
            UIUtil.ShowAlertDlg(this, "提示", msg, "确定", clickedOk, "取消", null);
        }
    }
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (data != null)
		{
		    String msg = "";
		    // Stays 0 with an empty message when pay_result is none of success, fail or cancel;
		    // matching ignores case.
		    int result = 0;
		    String str = data.getExtras().getString("pay_result");
		    if (str.equalsIgnoreCase("success")) {
		        // 结果result表示用户操作成功
		        msg = "支付成功！";
		        result = 0;
		    } else if (str.equalsIgnoreCase("fail")) {
		        // 结果result表示用户操作失败
		        msg = "支付失败！";
		        result = 1;
		    } else if (str.equalsIgnoreCase("cancel")) {
		        // 结果result表示用户操作取消
		        msg = "您已取消支付";
		        result = 2;
		    }

		    Intent intent = new Intent();
		    intent.putExtra("msg", msg);
		    intent.putExtra("result", result);
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRecharge.this);
		    builder.setTitle("支付结果通知");
		    builder.setMessage(msg);
		    builder.setInverseBackgroundForced(true);
		    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	// RESULT_OK is set for every outcome; the result extra (0, 1 or 2) tells them
		        	// apart.
		        	setResult(RESULT_OK, intent);
		        	finish();
		            dialog.dismiss();
		        }
		    });
		    builder.create().show();
		}
	}

}
