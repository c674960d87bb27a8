/*
 * Pays for one order through UPPayAssistEx. initParas reads order_id from the launching Intent,
 * initUI asks member.php (item unPay) for a transaction number, and handleSuccess hands the
 * reply's content to UPPay. The outcome comes back in onActivityResult and is shown in a dialog.
 * Confirming that dialog passes msg and result extras back to the caller.
 */
package com.midaren.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.midaren.config.Consts;
import com.midaren.ui.base.BaseActivity;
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

public class ActivityPaymentUnionBank extends BaseActivity {
	/** <pre>
	订单id
	</pre>*/
	private String order_id;

	@Override
	protected void initParas() {
		// Stays null if the caller sent no order_id extra; initUI sends whatever is held here.
		order_id = getIntent().getStringExtra("order_id");
	}

	@Override
	protected void initWidgets() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void regListener() {
	}

	@Override
	protected void initUI() {
		adapter.showdialog();
	      String path = Consts.getBaseURL(this) + "/client/http/member.php";
	      RequestParams params = new RequestParams();
	      params.add("item", "unPay");
	      params.add("order_id", order_id);
	      client.get(path, params, defaultAppHttpResponseHandler);
	}

	@Override
	public boolean handleSuccess(int statusCode, Header[] headers, JSONObject response, int flagRequest) {

		// optInt yields 0 when errno is missing or not numeric.
		int errno = response.optInt("errno");
		if (errno == ResultObj.OK) {
			try {
				// Any exception thrown by UPPay is caught and printed here, so the handler still
				// returns true and no message is shown.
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
        // Only a return of -1 is acted on below; other values get no handling in this method.
        int ret = UPPayAssistEx.startPay(this, Consts.SP_ID, Consts.SYS_PROVIDER, orderInfo, "00");
        DialogInterface.OnClickListener clickedOk =  new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Pressing confirm installs the plugin only when the dialog is an AlertDialog, and
                // finishes the activity in either case.
                if (dialog instanceof AlertDialog) {
                    UPPayAssistEx.installUPPayPlugin(ActivityPaymentUnionBank.this);
                }
                finish();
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
		    // These defaults hold when pay_result is none of the three words: result stays 0 with
		    // an empty message. Matching ignores case, so "SUCCESS" gives 0, "fail" gives 1 and
		    // "Cancel" gives 2.
		    int result = 0;
		    String msg = "";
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
		        msg = "您取消了支付";
		        result = 2;
		    }

		    
		    Intent intent = new Intent();
		    intent.putExtra("msg", msg);
		    intent.putExtra("result", result);
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPaymentUnionBank.this);
		    builder.setTitle("支付结果");
		    builder.setMessage(msg);
		    builder.setInverseBackgroundForced(true);
		    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // The result code is RESULT_OK for success, failure and cancel alike; callers
		            // must read the result extra to tell them apart.
		            setResult(RESULT_OK, intent);
		            finish();
		            dialog.dismiss();
		        }
		    });
		    builder.create().show();
		}
	}

	
}
