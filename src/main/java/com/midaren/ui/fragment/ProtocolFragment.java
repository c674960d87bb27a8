package com.midaren.ui.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.BaseFragment;
import com.torlalin.annotation.InitView;

/**
 * 许可协议: 在WebView中显示服务器的用户协议页面。
 */
@InitView(resId = R.layout.fragment_protocol)
public class ProtocolFragment extends BaseFragment {

	@InitView(resId = R.id.webview)
	WebView mWebView;

	@Override
	protected void init() {
		setTitle("许可协议");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本WebView中打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(Consts.getBaseURL(mAppContext) + Consts.API_LICENCE);
	}
}
