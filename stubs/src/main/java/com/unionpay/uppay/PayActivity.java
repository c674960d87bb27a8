// Stand-in for the UnionPay payment plugin SDK (not served by any registry): only the members this app calls.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The payment screen started by UPPayAssistEx.startPay: it returns the "pay_result" it was given
 * to the caller at once.
 */
public class PayActivity extends Activity {

	public static final String EXTRA_PAY_RESULT = "com.unionpay.uppay.PAY_RESULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", getIntent().getStringExtra(EXTRA_PAY_RESULT));
		setResult(RESULT_OK, data);
		finish();
	}
}
