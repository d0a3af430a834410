/*
 * Shows the message centre list from News items built locally in initData. Nothing is fetched, and
 * every request callback is empty.
 */
package com.evnefen.portal.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.evnefen.portal.R;
import com.evnefen.portal.model.News;
import com.evnefen.portal.ui.view.XListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.NewsListAdapter;

/**
 * 消息中心消息列表
 * */
public class MessageActivity extends BaseActivity{

	private XListView  newsListView;
	
	/**
	 * Filled once in initData and handed to NewsListAdapter.
	 */
	private List<News> newsItems = new ArrayList<News>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(R.layout.activity_news);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void initViews() {
		initTitleBar("消息中心", true);
		newsListView = (XListView) findViewById(R.id.newsnoticelistview);
	}

	@Override
	protected void initData() {
		// Each item gets body text, a date string and a title, which the adapter presumably
		// renders per row.
		News news = new News();
		news.setNewsInfor("请您尽快进入港口运箱");
		news.setNewsTime("2016-06-06");
		news.setNewsTitle("您的装箱单信息已经处理");
		newsItems.add(news);
		
		News news2 = new News();
		news2.setNewsInfor("请您尽快进入港口运箱");
		news2.setNewsTime("2016-06-08");
		news2.setNewsTitle("您的装箱单信息已经处理");
		newsItems.add(news2);
		
		News news3 = new News();
		news3.setNewsInfor("请您尽快进入港口运箱");
		news3.setNewsTime("2016-06-06");
		news3.setNewsTitle("您的装箱单信息已经处理");
		newsItems.add(news3);
		
		News news4 = new News();
		news4.setNewsInfor("请您尽快进入港口运箱");
		news4.setNewsTime("2016-06-08");
		news4.setNewsTitle("您的装箱单信息已经处理");
		newsItems.add(news4);
		
		News news5 = new News();
		news5.setNewsInfor("请您尽快进入港口运箱");
		news5.setNewsTime("2016-06-08");
		news5.setNewsTitle("您的装箱单信息已经处理");
		newsItems.add(news5);
		
		News news6 = new News();
		news6.setNewsInfor("请您尽快进入港口运箱");
		news6.setNewsTime("2016-06-06");
		news6.setNewsTitle("您的装箱单信息已经处理");
		newsItems.add(news6);
		
		// The same news6 object is added eight more times, giving fourteen entries with nine of
		// them one shared instance. Changing that object alters all nine rows.
		newsItems.add(news6);
		newsItems.add(news6);
		newsItems.add(news6);
		newsItems.add(news6);
		newsItems.add(news6);
		newsItems.add(news6);
		newsItems.add(news6);
		newsItems.add(news6);
		
		// The adapter receives the list only after all fourteen items are in it.
		NewsListAdapter adapter = new NewsListAdapter(currentActivity, newsItems);
		newsListView.setAdapter(adapter);
		
	}

	@Override
	protected void onRequestStart(int requestCode) {
	}

	@Override
	protected void onRequestResult(int requestCode, int statusCode,
			String resonse) {
	}

	@Override
	protected void onRequestError(int requestCode, int statusCode,
			String resonse) {
	}

	@Override
	protected boolean shouldInterceptResponse(int requestCode, int statusCode,
			String resonse) {
		return false;
	}

}
