/*
 * Signs the user into another installed app. onResume reads appType, packageName and appUrl from
 * the launching intent. The submit button sends appType plus the typed name and password, with
 * spaces removed, through ApiRequests.grantVerifyRole. A successful reply puts loginId and
 * loginPassword from the response, with the saved login user name, on the target package's launch
 * intent and starts it; server error messages are shown as toasts.
 */
package com.evnefen.portal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evnefen.portal.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.CommonUtil;
import unnamed.PrefsStore;

public class OtherLoginActivity extends BaseActivity{
	private EditText userNameEdit;
	private EditText userPwdEdit;
	private String appType, packageName, appUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initActivity(R.layout.activity_login_others);
	}

	@Override
	protected void initViews() {
		this.initTitleBar("登录", true);
		userNameEdit = (EditText) findViewById(R.id.userName);
		userPwdEdit = (EditText) findViewById(R.id.userPwd);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				// validateInput returns "" when valid, else the message; on failure it runs a
				// second time to fetch the text for the toast.
				if("".equals(validateInput())){
					ApiRequests.grantVerifyRole(currentActivity,appType, userNameEdit.getText().toString().replace(" ", ""), userPwdEdit.getText().toString().replace(" ", ""), 
						loginAwareHandler,app.getRequestQueue());
				}else
					this.showLongToast(validateInput());
				break;
			default:
				break;
		}
	}
	private String validateInput(){
		// The raw lengths are checked before spaces are stripped, so a field holding only spaces
		// passes here and is then sent empty.
		if(userNameEdit.getText().length()==0 || userPwdEdit.getText().length()==0){
			return "请输入用户信息";
		}
		return "";
	}


	@Override
	protected void onRequestStart(int tag) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The launching intent must carry extras; a null bundle throws on the next line.
		this.extras=this.getIntent().getExtras();
		this.appType = extras.getString("appType");
		this.packageName = extras.getString("packageName");
		this.appUrl = extras.getString("appUrl");
	}

	@Override
	protected void onRequestResult(int tag, int httpResponseStatus,
			String response) {
		try {
			JSONObject resObj = new JSONObject(response);
			if ("000000".equals(resObj.getString("errorNo"))){
				Intent it = getPackageManager().getLaunchIntentForPackage(packageName); 
				// With an empty or null packageName, a successful reply does nothing visible.
				if (!"".equals(packageName) && packageName != null){
					if (it != null && !"".equals(PrefsStore.getLoginUserName(currentActivity))){
						// "data" is read as a string and parsed again; it must contain loginId and
						// loginPassword, since toString() on a missing value throws
						// NullPointerException.
						HashMap<String,Object> hashMap = CommonUtil.jsonToMap(new JSONObject(resObj.getString("data")));
						
						it.putExtra("loginUser",PrefsStore.getLoginUserName(currentActivity));
						it.putExtra("loginId", hashMap.get("loginId").toString());
						it.putExtra("loginPassword", hashMap.get("loginPassword").toString());
						// activityManager is marked inactive before handing off to the other app
						// and finishing this screen.
						activityManager.setActive(false);
						CommonUtil.startAppByScheme(currentActivity,it, hashMap,packageName);
						this.finish();
					}else{
						// Shown when the package has no launch intent or no login user name is
						// saved.
						this.showLongToast("请下载应用");
					}
				}
				
			}else{
				this.showLongToast(resObj.getString("errorMsg"));
			}			
		}catch(JSONException e){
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
}
