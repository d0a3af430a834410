/*
 * Minimal screen with layout testb. button1 opens AppStoreActivity through jumpToActivity with
 * false as the second argument. Every request callback is empty, and shouldInterceptResponse
 * returns false for any response.
 */
package com.evnefen.portal.ui.activity.testactivity;

import android.os.Bundle;
import android.view.View;

import com.evnefen.portal.R;
import com.evnefen.portal.ui.activity.AppStoreActivity;
import com.evnefen.portal.ui.activity.BaseActivity;

public class B extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(R.layout.testb);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.button1).setOnClickListener(this);

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			jumpToActivity(AppStoreActivity.class, false);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onRequestResult(int whatCode, int resultCode,
			String resJson) {

	}

	@Override
	protected boolean shouldInterceptResponse(int whatCode, int resultCode,
			String resJson) {
		return false;
	}

	@Override
	protected void onRequestStart(int taskCode) {

	}

	@Override
	protected void onRequestError(int whatCode, int resultCode,
			String resJson) {

	}

}
