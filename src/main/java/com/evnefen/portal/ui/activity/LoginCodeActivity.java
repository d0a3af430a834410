/*
 * Verifies the SMS code for the phone passed in the "phone" extra. A code is requested as soon as
 * the views are built and again from the get-code button. Replies with statusCode SEND_CODE start
 * a 150-second countdown that disables that button. Submitting a non-empty code sends it for
 * checking, and a success reply while pendingAction is "checkVerifyCode" opens IndexActivity.
 */
package com.evnefen.portal.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnefen.portal.R;

import org.json.JSONObject;

import unnamed.ApiRequests;

/**
 * 登录验证码验证页面
 * */
public class LoginCodeActivity extends BaseActivity {
	private TextView hintText;
	private Button sendCodeButton,submitButton;
	private EditText codeEdit;
	private String phone,verifyCode;
	//判断是验证码或显示验证码发送
	private String pendingAction;
	private CodeCountDownTimer codeTimer ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(R.layout.activity_logincode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCode:
			pendingAction = "sendVerifyCode";
			ApiRequests.sendVerifyCode(currentActivity, phone, sendCodeHandler, app.getRequestQueue());
			break;
		case R.id.sumbit1:
			if ("".equals(validateCode())) {
				pendingAction = "checkVerifyCode";
				// The check goes through loginAwareHandler, while code sends use sendCodeHandler.
				ApiRequests.verifyCode(currentActivity, phone,verifyCode,"", loginAwareHandler, app.getRequestQueue());
			}else{
				showLongToast(validateCode());
			}
			break;
		}
	}
	

	@Override
	protected void initViews() {
		initTitleBar("登录",true);
		hintText = (TextView)findViewById(R.id.loginWarn);
		sendCodeButton = (Button)findViewById(R.id.getCode);
		submitButton = (Button)findViewById(R.id.sumbit1);
		codeEdit = (EditText)findViewById(R.id.newpwdedit2);
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		//显示验证码发送页面
		extras = getIntent().getExtras();
		// The launching intent must carry a "phone" extra, as LoginActivity's does.
		phone =extras.getString("phone");
		//每次进来都自己获取验证码
		pendingAction = "sendVerifyCode";
		ApiRequests.sendVerifyCode(currentActivity, phone, sendCodeHandler, app.getRequestQueue());
	}

	@Override
	protected void onResume() {
		super.onResume();
		extras = getIntent().getExtras();
		phone =extras.getString("phone");
		// Shows the last four characters, so "13800001234" gives "1234". A phone shorter than four
		// characters makes substring throw.
		String hintHtml ="<font color='#7a9099'>短信验证码已经发送到您手机尾号： </font>"
				+ phone.substring(phone.length()-4, phone.length());
		hintText.setText(Html.fromHtml(hintHtml));
	}
	/**
	 * 验证码验证
	 */
	private String  validateCode() {
		// Spaces are stripped before the length check, so a code of only spaces counts as empty.
		verifyCode =codeEdit.getText().toString().replace(" ", "");
		if (phone.length() > 0) {
			if (verifyCode.length() > 0) {
				return "";
			} else {
				return "请输入正确的验证码";
			}
		} else {
			return "用户名不能为空";
		}
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void onRequestStart(int requestCode) {
		
	}

	@Override
	protected void onRequestResult(int requestCode, int statusCode,
            String resonse) {
		try {
			JSONObject json = new JSONObject(resonse);
			if ("000000".equals(json.getString("errorNo"))) {
			    //发送验证码的应答 statusCode 为 SEND_CODE，不能当成验证通过
			    if ("checkVerifyCode".equals(pendingAction) && statusCode != SEND_CODE){
			    	jumpToActivity(IndexActivity.class, true);
			    }else if (statusCode == SEND_CODE) {
			    	 if (codeTimer != null) {
			    		 codeTimer.cancel();
			    	 }
			    	 // Any running timer is cancelled first so two countdowns never write to the
			    	 // button. The new one lasts 150 s and ticks every second.
			    	 codeTimer = new CodeCountDownTimer(150 * 1000, 1000);
			    	 sendCodeButton.setClickable(false);	
			    	 codeTimer.start();
				}
				
			} else {
				showLongToast(json.getString("errorMsg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from touching the button after the activity is gone.
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		super.onDestroy();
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
	
	class CodeCountDownTimer extends CountDownTimer{

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onFinish() {
			sendCodeButton.setText("重新获取");
			sendCodeButton.setPressed(false);
			sendCodeButton.setClickable(true);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, so 149,500 ms remaining displays "149s".
			sendCodeButton.setText((millisUntilFinished / 1000) + "s");  
			
		}
		
	}
	

}
