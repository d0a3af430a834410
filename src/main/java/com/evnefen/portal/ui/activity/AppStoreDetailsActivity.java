package com.evnefen.portal.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evnefen.portal.R;
import com.evnefen.portal.model.AppInforModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppContextUtil;
import unnamed.ImageLoaderHelper;

/**
 * 应用详情（extras: subId 应用号, softToken）: store/appDetail 的应用信息和截图，点截图进入 ShowImageActivity。
 */
public class AppStoreDetailsActivity extends BaseActivity {
	private ImageView iconImage;
	private TextView nameText, inforText;
	private FrameLayout screenFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(R.layout.activity_appdetails);
	}

	@Override
	protected void initViews() {
		initTitleBar("应用详情", true);
		iconImage = (ImageView) findViewById(R.id.detailIcon);
		nameText = (TextView) findViewById(R.id.detailName);
		inforText = (TextView) findViewById(R.id.detailInfor);
		screenFrame = (FrameLayout) findViewById(R.id.detailScreens);
	}

	@Override
	protected void initData() {
		extras = getIntent().getExtras();
		ApiRequests.queryAppDetail(currentActivity, extras.getString("softToken"), extras.getString("subId"),
				basicHandler, app.getRequestQueue());
	}

	@Override
	protected void onRequestResult(int code, int result, String resStr) {
		try {
			JSONObject json = new JSONObject(resStr);
			if ("ok".equals(json.getString("status"))) {
				AppInforModel appInfo = JSON.parseObject(json.getString("app"), AppInforModel.class);
				nameText.setText(appInfo.getName());
				inforText.setText(Html.fromHtml("版本: " + appInfo.getVersion() + "<br/>" + appInfo.getDescription()));
				if (appInfo.getIconLoc() != null) {
					ImageLoaderHelper.displayImageSimple(iconImage, appInfo.getIconLoc());
				}
				if (appInfo.getScreenshots() != null) {
					showScreens(appInfo.getScreenshots());
				}
			} else {
				showLongToast(json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 截图排在 fl_detail_appscreen 里，点任一张进入大图 */
	private void showScreens(List<String> paths) {
		final String[] listString = paths.toArray(new String[0]);
		View view = AppContextUtil.inflateView(R.layout.fl_detail_appscreen);
		LinearLayout appScreenLayout = (LinearLayout) view.findViewById(R.id.fl_app_screen);
		for (String path : listString) {
			ImageView screenImage = new ImageView(currentActivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					AppContextUtil.dpToPx(90), LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(AppContextUtil.dpToPx(4), 0, AppContextUtil.dpToPx(4), 0);
			ImageLoaderHelper.displayImage(screenImage, path);
			screenImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putStringArray("listString", listString);
					jumpToActivityWithExtras(ShowImageActivity.class, bundle, false);
				}
			});
			appScreenLayout.addView(screenImage, lp);
		}
		screenFrame.addView(view);
	}

	@Override
	public void onClick(View v) {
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
