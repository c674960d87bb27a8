/*
 * Shows the help pages from the server's /help/ path in a WebView with JavaScript on and zoom off.
 * A progress dialog is shown at each page start and closed at each page finish.
 */
package com.midaren.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.base.BaseFragment;
import com.midaren.util.DialogUtils;
import com.midaren.util.UIUtil;

public class FragmentPageHelp extends BaseFragment {
	private WebView mWebView;

	@Override
	protected void initWidgets(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			mRootView = inflater.inflate(R.layout.frag_page_help, null);
			mWebView = (WebView) mRootView.findViewById(R.id.webview);
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings ws = mWebView.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setBuiltInZoomControls(false);
			ws.setSupportZoom(false);
			ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true tells the WebView the URL is handled, and nothing else is
					// done, so taps on links do not navigate.
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// The cast needs mContext to be an Activity, since the dialog needs one.
					DialogUtils.showProgressDialog((Activity) mContext);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					DialogUtils.dismisDialog();
				}
			});

			mWebView.loadUrl(Consts.getBaseURL(mContext) + "/help/");
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during setup only shows this message, leaving the page without a
			// loaded WebView.
			UIUtil.showMsg(mAppContext, "联网获取信息失败, 请检查网络, \n将会为您跳转到找车界面");
		}
	}
}
