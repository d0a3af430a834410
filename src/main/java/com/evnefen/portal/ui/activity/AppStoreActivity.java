package com.evnefen.portal.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evnefen.portal.R;
import com.evnefen.portal.ui.adapter.MainPagerAdapter;

/**
 * 应用商店: 每个应用类别（R.array.tab_names）一页 AppStoreFragment。
 */
public class AppStoreActivity extends BaseActivity {
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(R.layout.activity_appstore);
	}

	@Override
	protected void initViews() {
		setTopTitle("应用商店");
		selectTab(2);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(),
				getResources().getStringArray(R.array.tab_names)));
	}

	@Override
	protected void initData() {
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
	protected void onRequestError(int code, int result, String resStr) {
	}

	@Override
	protected boolean shouldInterceptResponse(int code, int result, String resStr) {
		return false;
	}
}
