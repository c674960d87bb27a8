// Stand-in for the UnionPay payment plugin SDK (not served by any registry): only the members this app calls.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/**
 * Starts a payment. There is no bank behind this stand-in, so by default nothing is paid: the caller's
 * onActivityResult gets the extra "pay_result" = "cancel". Only a test may make it answer
 * otherwise, through setPayResult; a "success" tells the server that the transaction was paid.
 */
public class UPPayAssistEx {

	private static final int REQUEST_CODE = 10;
	private static String sPayResult = "cancel";

	/** For tests only (the app never calls it): the "pay_result" later payments answer. */
	public static void setPayResult(String payResult) {
		sPayResult = payResult;
	}

	/**
	 * @return 0 when the payment screen starts, -1 when the payment plugin (PayActivity) is not
	 *         in the app
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		if (!isInstalled(activity, intent)) {
			return -1;
		}
		// spId, sysProvider and mode go unused here, whereas the real plugin reads mode to choose
		// between its test and production servers.
		intent.putExtra(PayActivity.EXTRA_PAY_RESULT, sPayResult);
		intent.putExtra(PayActivity.EXTRA_TN, orderInfo);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}

	/**
	 * The plugin is part of the app, so nothing can be installed here.
	 *
	 * @return whether the plugin is there
	 */
	public static boolean installUPPayPlugin(Context context) {
		return isInstalled(context, new Intent(context, PayActivity.class));
	}

	private static boolean isInstalled(Context context, Intent intent) {
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}
}
