/*
 * Starts a UnionPay payment for the transaction number passed in as the "tn" argument and shows
 * the outcome. init hands the number to UPPay, which launches the payment and registers a receiver
 * for an in-app result broadcast. That broadcast is routed into onActivityResult, which also
 * handles a direct activity result. The result dialog then either goes back or opens
 * PayResultFragment with the number as "order_no". onDestroy unregisters the receiver that UPPay
 * registered.
 */
package com.midaren.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.midaren.Constant;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.torlalin.R;
import com.torlalin.annotation.InitView;
import com.unionpay.UPPayAssistEx;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * @ClassName UnionPayFragment
 * @Description 银联支付
 */
@InitView(resId = R.layout.activity_main)
public class UnionPayFragment extends BaseFragment {
	
	/**
	 * Read from the arguments in init and reused later as order_no.
	 */
	private String mTn;
	
	/**
	 * 0 means success, 1 fail and 2 cancel; onActivityResult sets it and the dialog button reads
	 * it.
	 */
	private int mResult;
	
	private BroadcastReceiver mUnionPayResult;
	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_NONE;
	}
	@Override
	protected void init() {
		// The arguments must carry "tn"; without them this throws before any payment starts.
		mTn = getArguments().getString("tn");
		try {
			UPPay(mTn);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void UPPay(String tn) throws NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		int ret = UPPayAssistEx.startPay(mActivity, Constant.SP_ID,
				Constant.SYS_PROVIDER, tn, "00");

		 // The receiver is registered whatever startPay returned, so onDestroy always has one to
		 // unregister once UPPay has run.
		 mUnionPayResult = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The request and result codes are passed as zero; only the intent's pay_result
				// extra matters.
				onActivityResult(0, 0, intent);
			}
		};
		IntentFilter resultFilter = new IntentFilter("com.midaren.activity.result");
		// From Android 13 a receiver for a non-system broadcast must declare whether it is
		// exported; NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mUnionPayResult, resultFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mUnionPayResult, resultFilter);
		}
		// 支付控件未安装
		if (ret == -1) {
			String msg = "银联安全支付控件未被正确安装，是否重新安装？";
			new AlertDialog.Builder(mActivity)
					.setTitle(msg)
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// On confirm, the fragment goes back first and the plugin
									// install starts after that.
									goBack();
									UPPayAssistEx.installUPPayPlugin(mActivity);
								}
							})
					.setPositiveButton("取消",null)
					.create().show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(mUnionPayResult);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Starts at 0, so an unrecognised pay_result leaves an empty message and the button
			// goes on to PayResultFragment.
			mResult = 0;
			String msg = "";
			// The extras must hold pay_result; if it is missing, the comparisons below throw.
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				msg = "支付成功！";
				mResult = 0;
			} else if (payResult.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
				mResult = 1;
			} else if (payResult.equalsIgnoreCase("cancel")) {
				msg = "您取消了支付";
				mResult = 2;
			}

			Intent intent = new Intent();
			intent.putExtra("msg", msg);
			intent.putExtra("result", mResult);
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("支付结果");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Fail or cancel goes back; success opens PayResultFragment with mTn as the
					// order number.
					if (mResult != 0) {
						goBack();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("order_no", mTn);
						changeContent(PayResultFragment.class, false, bundle);
					}
				}
			});
			builder.create().show();
		}
	}

}
