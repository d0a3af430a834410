package com.evnefen.portal.ui.activity;

import android.annotation.SuppressLint;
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

/**
 * 展示传入地址的网页（如服务条款）
 * 
 */
public class ClauseActivity extends BaseActivity {

    private WebView webView; // 页面容器
    CookieManager cookieManager = CookieManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(R.layout.activity_web);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onRequestStart(int code) {

    }

    @Override
    protected void onRequestResult(int code, int result, String resStr) {

    }

    @Override
    protected void onRequestError(int code, int next, String resStr) {

    }

    /**
     * Requires the intent to carry extras with "title" and "h5Url"; without extras,
     * getIntent().getExtras() is null and the first getString call throws.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        extras = getIntent().getExtras();
        initTitleBar(extras.getString("title"), true);
        webView = (WebView) findViewById(R.id.web_info);
        webView.clearHistory();
        // Cookies are cleared before any page loads, so the page starts without stored cookies.
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.requestFocus();
        webView.setSaveEnabled(false);
        WebSettings s = webView.getSettings();
        s.setBlockNetworkImage(false);
        s.setJavaScriptEnabled(true);
        s.setSavePassword(false);
        // With no cache and no app cache, each visit fetches the page again.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setSaveFormData(false);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setBuiltInZoomControls(true);
        s.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        String url = extras.getString("h5Url");

        // A null or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url) && !"".equals(url)) {
            webView.loadUrl(url);

        }
    }

    @Override
    protected boolean shouldInterceptResponse(int code, int result,
            String resStr) {
        return false;
    }

    @Override
    protected void initData() {

    }

}
