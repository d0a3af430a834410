/*
 * Shows the signed-in user's account screen. initViews wires the row click handlers and text
 * fields, and initData shows the app version. Each onResume asks the server for user info; a
 * successful reply is stored through app.saveUserInfo and fills the real name, mobile and nickname
 * fields. Clicks lead to password change, the message list, the name/nickname editor, or a logout
 * confirmation dialog. onActivityResult sends request code 1 on to the index screen.
 */
package com.evnefen.portal.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnefen.portal.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommonUtils;
import unnamed.ApiRequests;
import unnamed.CommonUtil;
import unnamed.PrefsStore;

public class MyAccountActivity extends BaseActivity{
	//姓名
	private TextView nameText;
	//真实姓名
	private TextView realNameText;
	//昵称
	private TextView nickNameText;
	//手机号
	private TextView mobileText;
	private TextView versionText;
	private File storageFile = null;  
	/**
	 * Bundle key for the int that tells the shared editor screen which field to edit.
	 */
	private String keyFlag = "FLAG";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initActivity(R.layout.activity_account);
	}
	@Override
	protected void initViews() {
		
		// 初始化头部
		this.setTopTitle("我");
		this.selectTab(3);
		findViewById(R.id.toprelativeLayout1).setOnClickListener(this);
		findViewById(R.id.passwordChangeRL).setOnClickListener(this);
		findViewById(R.id.msgQueryRL).setOnClickListener(this);
		findViewById(R.id.usernameRL).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);

		// The name row gets a click listener only when the stored driver flag is not "1", so for
		// drivers tapping it does nothing.
		if(!"1".equals(PrefsStore.getIsDriver(currentActivity))){
			findViewById(R.id.nameRL).setOnClickListener(this);
		}
		mobileText = (TextView) findViewById(R.id.txv5);
		realNameText =(TextView)findViewById(R.id.txv1);
		nickNameText = (TextView) findViewById(R.id.txv2);
		nameText = (TextView) findViewById(R.id.nameTV);
		this.versionText = (TextView) findViewById(R.id.version);
	}

	@Override
	protected void initData() {
		this.versionText.setText("版本号  " + CommonUtils.getAppVersionName(this));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.passwordChangeRL:
			this.jumpToActivity(ChangePassWordActivtiy.class, false);
			break;
		case R.id.nameRL:
			this.extras=new Bundle();
			// Both rows open the same editor class; only the int under keyFlag differs, TYPE_NAME
			// here and TYPE_NICK for the nickname row.
			this.extras.putInt(this.keyFlag, EnterNameOrNickNameActivity.TYPE_NAME);
			this.jumpToActivityWithExtras(EnterNameOrNickNameActivity.class, this.extras, false);
			break;
		case R.id.usernameRL:
			this.extras=new Bundle();
			this.extras.putInt(this.keyFlag, EnterNameOrNickNameActivity.TYPE_NICK);
			this.jumpToActivityWithExtras(EnterNameOrNickNameActivity.class, this.extras, false);
			break;
		case R.id.msgQueryRL:
			this.jumpToActivity(MessageActivity.class, false);
			break;
		case R.id.exit:
			//退出登陆
			new AlertDialog.Builder(currentActivity).setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The saved top activity is cleared before jumping to login, and client logout
					// runs only when the app has a client object.
					PrefsStore.saveTopActivity(currentActivity, "");
					jumpToActivity(LoginActivity.class, true);
					if (app.getClient() != null) {
						app.getClient().logout();
					}
					dialog.dismiss();
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setCancelable(false)
					.setTitle("提示")
					.setMessage("确认要退出登录吗?")
					.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The query runs on every resume, not once in initData, so values changed in the editor
		// screen show up when the user comes back.
		ApiRequests.queryUserInfo(currentActivity, loginAwareHandler, app.getRequestQueue());
	}

	@Override
	protected void onRequestStart(int tag) {

	}

	@Override
	protected void onRequestResult(int tag, int httpResponseStatus,
			String response) {
		try {
			JSONObject resObj = new JSONObject(response);
			// Only errorNo "000000" counts as success; other codes leave the fields as they were,
			// and a malformed body or a missing key throws JSONException, which is caught and
			// printed below.
			if ("000000".equals(resObj.getString("errorNo"))){
				app.saveUserInfo(resObj.getJSONObject("data"));
				HashMap<String, Object> map = CommonUtil.jsonToMap(resObj.getJSONObject("data"));
				// Each field is set only if its key is present; the nickname arrives under the key
				// "nikeName" and must be a String for the casts.
				if (map.containsKey("realname")){
					realNameText.setText((String) map.get("realname"));
				}
				if (map.containsKey("mobile")){
					mobileText.setText((String)map.get("mobile"));
				}
				if (map.containsKey("nikeName")){
					nickNameText.setText((String) map.get("nikeName"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled; every other code is ignored.
		switch (requestCode) {
		case 1:
			this.jumpToActivity(IndexActivity.class, true);
		}
	}

}
