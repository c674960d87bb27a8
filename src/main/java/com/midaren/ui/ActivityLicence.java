package com.midaren.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midaren.config.Consts;
import com.midaren.ui.base.BaseActivity;

/**
 * 显示服务器上的协议（licence）页面。
 */
public class ActivityLicence extends BaseActivity {
	private WebView mWebView;

	@Override
	protected void initWidgets() {
		mWebView = new WebView(this);
		setContentView(mWebView);
	}

	@Override
	protected void initUI() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				adapter.showdialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				adapter.dismissDialog();
			}
		});
		mWebView.loadUrl(Consts.getBaseURL(this) + Consts.API_LICENCE);
	}
}
