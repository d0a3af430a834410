/*
 * Test screen for two login requests. Tapping textView1 starts requests for task codes 1 and 2,
 * then moves to IndexActivity. For each code, onRequestStart builds the same login JSON and sends
 * it through ApiRequests.login, together with queueHandler, the app's request queue and the task
 * code. BaseActivity's response callbacks are handled here by result code: toasts, showing the raw
 * JSON in textView1, and error logging.
 */
package com.evnefen.portal.ui.activity.testactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnefen.portal.R;
import com.evnefen.portal.ui.activity.BaseActivity;
import com.evnefen.portal.ui.activity.IndexActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.Logger;

public class A extends BaseActivity {
	/**
	 * Read only in shouldInterceptResponse. While it is 1, a response with result code 1 is shown
	 * as a long toast and answered with true.
	 */
	private int loginStep = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(R.layout.testa);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.textView1).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			startRequests(1, 2);
			// Called straight after startRequests, without waiting for either response.
			jumpToActivity(IndexActivity.class, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestResult(int whatCode, int resultCode,
			String resJson) {
		((TextView) findViewById(R.id.textView1)).setText(resJson);
	}

	@Override
	protected boolean shouldInterceptResponse(int whatCode, int resultCode,
			String resJson) {
		// Branches on resultCode, not whatCode; every path other than result code 1 with loginStep
		// 1 returns false.
		switch (resultCode) {
		case 1:
			if (loginStep == 1) {
				showLongToast(resJson);
				return true;
			}
			showShortToast("12321");
			break;
		case 2:
			showLongToast("请求到第二个了哈哈哈哈");
			showLongToast(resJson);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onRequestStart(int taskCode) {
		switch (taskCode) {
		case 1:
			JSONObject jb_login = new JSONObject();
			try {
				jb_login.put("loginName", "admin");
				jb_login.put("loginPass", "PASSWORD_PLACEHOLDER");
				jb_login.put("domainName", "TEST");
				jb_login.put("clientValidateCode", "");
				// The two cases send identical payloads; only taskCode, passed as the last
				// argument, tells the calls apart.
				ApiRequests.login(currentActivity, jb_login, queueHandler,
						app.getRequestQueue(), taskCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case 2:
			JSONObject jb_login2 = new JSONObject();
			try {
				jb_login2.put("loginName", "admin");
				jb_login2.put("loginPass", "PASSWORD_PLACEHOLDER");
				jb_login2.put("domainName", "TEST");
				jb_login2.put("clientValidateCode", "");
				ApiRequests.login(currentActivity, jb_login2, queueHandler,
						app.getRequestQueue(), taskCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onRequestError(int whatCode, int resultCode,
			String resJson) {
		switch (resultCode) {
		case 1:
			// The suffix marks which result code failed, both in the toast and in the log.
			showLongToast(resJson + "RESPOND_CODE_lOGIN");
			Logger.error("test", resJson + "RESPOND_CODE_lOGIN");
			break;
		case 2:
			showLongToast(resJson + "RESPOND_CODE_TEST");
			Logger.error("test", resJson + "RESPOND_CODE_TEST");
			break;
		default:
			break;
		}
	}
}
