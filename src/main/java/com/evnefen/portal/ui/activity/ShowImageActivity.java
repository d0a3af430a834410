/*
 * Shows a ViewPager of images whose URLs arrive in the intent's "listString" string array.
 * onResume builds a new ShowImagePageAdapter from createImageViews each time the activity resumes.
 * Without that extra the pager gets no adapter.
 */
package com.evnefen.portal.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evnefen.portal.R;
import com.evnefen.portal.ui.adapter.ShowImagePageAdapter;

public class ShowImageActivity extends BaseActivity{
	private ViewPager imagePager;
	/**
	 * Replaced in onResume whenever the "listString" extra is present.
	 */
	String[] imageUrls =new String[]{
			"",
			"",
			""};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initActivity(R.layout.fl_showimage);
	}

	@Override
	protected void initViews() {
		// 初始化头部
		this.initTitleBar("应用详情", true);
		imagePager = (ViewPager)findViewById(R.id.viewpager);
	}
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		this.extras=this.getIntent().getExtras();
		// The intent must carry extras; when the array is missing, the pager is left without an
		// adapter.
		if (this.extras.getStringArray("listString")!=null){
			imageUrls = this.extras.getStringArray("listString");
			imagePager.setAdapter(new ShowImagePageAdapter(ShowImagePageAdapter.createImageViews(imageUrls, currentActivity)));
			imagePager.getAdapter().notifyDataSetChanged();
		}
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
	protected boolean shouldInterceptResponse(int tag,
			int httpResponseStatus, String response) {
		// 根据 tag，httpResponseStatus，response 处理特殊情况
		return false;
	}
}
