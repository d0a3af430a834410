package com.evnefen.portal.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evnefen.portal.R;

import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.PhoneValidator;

public class FindkeyBackOneActivity extends BaseActivity {

    private EditText phoneEditText; // 用户名输入框
    private EditText codeEditText; // 验证码输入框
    private Button getCodeButton; // 获取验证码按钮
    private Button submitButton; // 提交按钮
    private String phone; // 用户名
    private String verifyCode; // 验证码
    /**
     * The request the user started last. A send-code reply is told apart by its SEND_CODE status,
     * so it is never taken for the verify reply.
     */
    private String pendingAction;
    private CodeCountDownTimer countDownTimer; // 验证码计时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(R.layout.activity_findbackkey_step1);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 获取验证码按钮点击事件
            case R.id.getCode:
                // 验证用户名是否为空
                if (!"".equals(phoneEditText.getText().toString()
                        .replace(" ", ""))) {
                    // 验证用户名是否合法
                    if (PhoneValidator.isValidPhone(phoneEditText.getText()
                            .toString())) {
                        pendingAction = "sendVerifyCode";
                        ApiRequests.sendVerifyCode(currentActivity, phoneEditText.getText()
                                .toString(), sendCodeHandler,
                                app.getRequestQueue());
                    } else {
                        showLongToast("请输入合法的手机号");
                    }
                } else {
                    showLongToast("用户名不能为空");
                }

                break;
            case R.id.sumbit1:
                if ("".equals(validateInput())) {
                    pendingAction = "checkVerifyCode";
                    // Uses phone and verifyCode as stored by validateInput, with spaces removed.
                    ApiRequests.verifyCode(currentActivity, phone,
                            verifyCode, "reset", loginAwareHandler, app.getRequestQueue());
                } else {
                    showLongToast(validateInput());
                }
                break;
        }
    }

    @Override
    protected void onRequestStart(int code) {

    }

    @Override
    protected void onRequestResult(int code, int result, String resStr) {
        JSONObject json;
        try {
            json = new JSONObject(resStr);
            if ("000000".equals(json.getString("errorNo"))) {
                if ("checkVerifyCode".equals(pendingAction) && result != SEND_CODE) {
                    extras = new Bundle();
                    extras.putString("phone", phone);
                    extras.putString("codeString", verifyCode);
                    // finishSelf is false, so this screen stays on the stack under step two.
                    jumpToActivityWithExtras(FindkeyBackTwoActivity.class,
                            extras, false);
                } else if (result == SEND_CODE) {
                    // 开启定时器,150秒
                    countDownTimer = new CodeCountDownTimer(150000, 1000);
                    // The button stays unclickable until onFinish, so a new code cannot be
                    // requested while the timer runs.
                    getCodeButton.setClickable(false);
                    countDownTimer.start();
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onRequestError(int code, int result, String resStr) {

    }

    @Override
    protected boolean shouldInterceptResponse(int code, int result,
            String resStr) {
        return false;
    }

    /**
     * 验证码计时器
     * 
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setText("重新获取");
            getCodeButton.setPressed(false);
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    protected void initViews() {
        initTitleBar("密码找回", true);
        phoneEditText = (EditText) findViewById(R.id.newpwdedit);
        codeEditText = (EditText) findViewById(R.id.newpwdedit2);
        getCodeButton = (Button) findViewById(R.id.getCode);
        submitButton = (Button) findViewById(R.id.sumbit1);

        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 验证用户名、验证码是否合法
     */
    private String validateInput() {
        // Besides validating, this stores the trimmed phone and verifyCode that the verify request
        // sends.
        phone = phoneEditText.getText().toString().replace(" ", "");
        verifyCode = codeEditText.getText().toString().replace(" ", "");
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
}
