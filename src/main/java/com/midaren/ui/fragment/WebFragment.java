package com.midaren.ui.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennorel.ZennoRel.R;
import com.midaren.config.Consts;
import com.midaren.ui.BaseFragment;
import com.midaren.ui.TitleManager;
import com.torlalin.annotation.InitView;

/**
 * 帮助页(MainFragment的第4页): 在WebView中显示服务器的帮助页面。
 */
@InitView(resId = R.layout.frag_page_help)
public class WebFragment extends BaseFragment {

	@InitView(resId = R.id.webview)
	WebView mWebView;

	@Override
	protected void init() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本WebView中打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(Consts.getBaseURL(mAppContext) + Consts.API_HELP);
	}

	/**
	 * 标题栏由MainFragment提供
	 */
	@Override
	public int getTitleMode() {
		return TitleManager.TITLE_MODE_NONE;
	}
}
