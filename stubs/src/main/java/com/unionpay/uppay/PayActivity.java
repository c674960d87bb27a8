// Stand-in for the UnionPay payment plugin SDK (not served by any registry): only the members this app calls.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The payment screen started by UPPayAssistEx.startPay: it returns the "pay_result" it was given
 * to the caller at once. A "success" is first told to the car-sharing server, as the bank does:
 * the transaction number was paid.
 */
public class PayActivity extends Activity {

	public static final String EXTRA_PAY_RESULT = "com.unionpay.uppay.PAY_RESULT";
	public static final String EXTRA_TN = "com.unionpay.uppay.TN";
	/** where the bank notifies the car-sharing server of a paid transaction */
	private static final String NOTIFY_URL = "http://www.carshare.example/unionpay/notify";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = getIntent().getStringExtra(EXTRA_PAY_RESULT);
		if ("success".equals(result)) {
			notifyPaid(getIntent().getStringExtra(EXTRA_TN));
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}

	/** The bank's notice, sent off the main thread; the plug-in answers once the server has it. */
	private static void notifyPaid(final String tn) {
		Thread bank = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					OutputStream out = c.getOutputStream();
					// Only the tn is posted, form-encoded and unsigned; the real notice reaches
					// the merchant server from UnionPay's backend with signed fields.
					out.write(("tn=" + URLEncoder.encode(String.valueOf(tn), "UTF-8")).getBytes("UTF-8"));
					out.close();
					c.getResponseCode();
					c.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		bank.start();
		try {
			bank.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
