package com.evnefen.portal.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evnefen.portal.R;
import com.evnefen.portal.model.AppInforInstallModel;
import com.evnefen.portal.model.NoticeModel;
import com.evnefen.portal.ui.view.MyGridView;
import com.evnefen.portal.ui.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppInstallAdapter;
import unnamed.NoticeIndexAdapter;
import unnamed.PrefsStore;

/**
 * 首页: 门户新闻、已安装应用（DownloadIndexService 保存并广播的列表）和进入"更多"页的入口。
 */
public class IndexActivity extends BaseActivity {
	/** 首页宫格最多显示的应用数 */
	private static final int GRID_APPS = 8;
	private MyListView newsListView;
	private MyGridView appGrid;

	private BroadcastReceiver installListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showInstalledApps();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(R.layout.activity_index);
		registerReceiver(installListReceiver, new IntentFilter("com.evnefen.portal.downIndexDateInstall"),
				Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(installListReceiver);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		setTopTitle("首页");
		selectTab(1);
		newsListView = (MyListView) findViewById(R.id.newslistview);
		appGrid = (MyGridView) findViewById(R.id.gridView1);
		findViewById(R.id.moreTv).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		showInstalledApps();
		ApiRequests.fetchNews(currentActivity, 1, 10, 1, loginAwareHandler, app.getRequestQueue());
	}

	private void showInstalledApps() {
		List<AppInforInstallModel> apps = new ArrayList<AppInforInstallModel>();
		if (!"".equals(PrefsStore.getAppInstallList(currentActivity))) {
			apps = JSON.parseArray(PrefsStore.getAppInstallList(currentActivity), AppInforInstallModel.class);
		}
		appGrid.setAdapter(new AppInstallAdapter(GRID_APPS, currentActivity, apps));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreTv:
			jumpToActivity(IndexActivityMore.class, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestResult(int code, int result, String resStr) {
		try {
			JSONObject json = new JSONObject(resStr);
			if ("000000".equals(json.getString("errorNo"))) {
				List<NoticeModel> notices = JSON.parseArray(json.getString("data"), NoticeModel.class);
				newsListView.setAdapter(new NoticeIndexAdapter(currentActivity, notices, app.getRequestQueue()));
			} else {
				showLongToast(json.getString("errorMsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRequestStart(int code) {
	}

	@Override
	protected void onRequestError(int code, int result, String resStr) {
	}

	@Override
	protected boolean shouldInterceptResponse(int code, int result, String resStr) {
		return false;
	}
}
