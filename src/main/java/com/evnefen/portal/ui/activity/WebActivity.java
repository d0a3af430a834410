/*
 * Shows a web page in a WebView. The intent's "title" extra becomes the title bar text, and
 * "h5Url" is loaded when it is not empty. Before loading, the screen clears history and all
 * cookies, turns off caching, saved passwords and form data, turns on JavaScript and zoom, and
 * fits wide pages to the screen width.
 */
package com.evnefen.portal.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evnefen.portal.R;

public class WebActivity extends BaseActivity {
	private WebView webView;
	 /**
	  * The same singleton that CookieManager.getInstance() returns again below.
	  */
	 CookieManager cookieManager = CookieManager.getInstance(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initActivity(R.layout.activity_web);
	}

	@Override
	protected void initViews() {
		this.extras = this.getIntent().getExtras();
		// 初始化头部
		this.initTitleBar(extras.getString("title"), true);
		webView = (WebView)findViewById(R.id.web_info);
		
		webView.clearHistory();
		cookieManager.setAcceptCookie(true);
		// removeAllCookie clears every cookie stored for the app's web views, not just this
		// page's.
		CookieManager.getInstance().removeAllCookie();
		cookieManager.removeSessionCookie();
		// CookieSyncManager.getInstance throws IllegalStateException unless
		// CookieSyncManager.createInstance was called earlier in the process.
		CookieSyncManager.getInstance().sync();
		WebSettings webSettings = webView.getSettings();
	    webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.requestFocus();
		webView.setSaveEnabled(false);
	    webSettings.setBlockNetworkImage(false);//设置从网络获取网页中的图片  
	    webSettings.setJavaScriptEnabled(true);   
	    webSettings.setSavePassword(false);
		// LOAD_NO_CACHE makes every load come from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSaveFormData(false);
		// 设置界面最适合手机缩放
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 设置界面支持手动缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		String h5Url = extras.getString("h5Url");
		// TextUtils.isEmpty already covers null and the empty string; with no URL the view stays
		// blank.
		if (!TextUtils.isEmpty(h5Url) && !"".equals(h5Url))
			webView.loadUrl(h5Url);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initData() {
	}


	@Override
	protected void onRequestStart(int tag) {

	}

	@Override
	protected void onRequestResult(int tag, int httpResponseStatus,
			String response) {

	}

	@Override
	protected void onRequestError(int tag, int httpResponseStatus, String error) {

	}

	@Override
	protected boolean shouldInterceptResponse(int tag,int httpResponseStatus, String response) {
		// 根据 tag，httpResponseStatus，response 处理特殊情况
		return false;
	}
}
