package com.evnefen.portal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.CookieSyncManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evnefen.portal.ui.service.DownloadIndexService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.push.PushService;

import unnamed.AnalyticsListener;
import unnamed.MDMManager;

/**
 * 全局 Application: 主线程 Handler、唯一的 Volley 请求队列和登录后的会话值（令牌、管理端客户端、MDM 客户端、用户信息）。
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private static Handler mainHandler;
	private static int mainThreadId;

	private RequestQueue requestQueue;
	private String token;
	private AnalyticsListener client;
	private MDMManager mdmClient;
	private JSONObject userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler();
		mainThreadId = android.os.Process.myTid();
		// 门户服务以会话 cookie 识别登录用户，请求队列的连接共用这份 cookie
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		requestQueue = Volley.newRequestQueue(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 网页页面（WebActivity、ClauseActivity）用 CookieSyncManager.getInstance()，它要先建好
		CookieSyncManager.createInstance(this);
		// 推送服务随应用启动，只登录不注册的用户也能收到推送
		startService(new Intent(this, PushService.class));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static int getMainThreadId() {
		return mainThreadId;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/** 令牌（管理端会话号，应用商店的 storeId/softToken） */
	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setClient(AnalyticsListener client) {
		this.client = client;
	}

	public AnalyticsListener getClient() {
		return client;
	}

	public void setMdmClient(MDMManager mdmClient) {
		this.mdmClient = mdmClient;
	}

	public MDMManager getMdmClient() {
		return mdmClient;
	}

	/** userinfo/query 返回的用户信息 */
	public void saveUserInfo(JSONObject userInfo) {
		this.userInfo = userInfo;
	}

	/** 刷新已安装应用列表和应用类别列表的服务 */
	public Intent getDownloadIntent() {
		return new Intent(this, DownloadIndexService.class);
	}
}
