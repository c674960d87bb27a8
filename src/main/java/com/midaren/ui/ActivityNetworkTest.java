/*
 * Sends a form-encoded login POST on a background thread and shows the raw response body in an
 * EditText. onCreate binds the field and starts MyAsyncTask with the URL and the body as its two
 * parameters. doInBackground does the network work and returns the body text, and onPostExecute
 * writes it on the UI thread. Cookies from Set-Cookie headers are parsed into a map that is used
 * only to log their names.
 */
package com.midaren.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.zennorel.ZennoRel.R;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class ActivityNetworkTest extends Activity {
	private EditText etTest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_test);
		etTest = (EditText) findViewById(R.id.etTest);
		doinit();
	}

	private void doinit() {
		MyAsyncTask task = new MyAsyncTask();
		String url = "http://www.carapp.example/client/http/public.php";
		// params[0] is the URL and params[1] the form body, in that order.
		task.execute(new String[] { url, "item=login&user_name=10000000000&password=YOUR_PASSWORD" });
	}

	private class MyAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> cookieContiner = new HashMap<String, String>();
			String result = "";
			try {
				HttpPost httppost = new HttpPost(params[0]);
				httppost.setEntity(new StringEntity(params[1]));
				httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// 执行
				HttpResponse resp = httpclient.execute(httppost);
				// 判断
				StatusLine statusLine = resp.getStatusLine();
				// A missing status line or any status other than 200 yields an empty string.
				if (statusLine == null || 200 != statusLine.getStatusCode()) {
					return result;
				}
				// 获取cookie
				Header[] headers = resp.getHeaders("Set-Cookie");

				String[] cookievalues = null;
				String[] keyPair = null;
				String key = "";
				for (Header h : headers) {
					String cookie = h.getValue();
					cookievalues = cookie.split(";");
					for (int j = 0; j < cookievalues.length; j++) {
						// Each segment is split on '=': "a=1; Path=/" gives a→1 and Path→/, a
						// segment without '=' maps to "", "x=y=z" keeps only y, and a repeated key
						// overwrites the earlier one.
						keyPair = cookievalues[j].split("=");
						key = keyPair[0].trim();
						cookieContiner
								.put(key,
										keyPair.length > 1 ? keyPair[1].trim()
												: "");
					}
				}
				for (String k : cookieContiner.keySet()) {
					Log.v("carapp", "Key:" + k);
				}
				HttpEntity entity = resp.getEntity();
				InputStream is = entity.getContent();
				if (is == null) {
					return result;
				}
				byte[] b = new byte[10240];
				ByteArrayBuffer total = new ByteArrayBuffer(0);
				int len;
				// read returns -1 at end of stream, which ends the loop; each chunk is at most
				// 10240 bytes.
				while ((len = is.read(b, 0, b.length)) >= 0) {
					total.append(b, 0, len);
				}
				// Decodes the whole body as UTF-8 only after all bytes are collected.
				result = new String(total.buffer(), 0, total.length(), "UTF-8");
				return result;
			} catch (Exception e) {
			}
			// Any exception lands here with result still empty, so the EditText is set to an empty
			// string.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			etTest.setText(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

}
