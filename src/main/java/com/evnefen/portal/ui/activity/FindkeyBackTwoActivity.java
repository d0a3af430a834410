package com.evnefen.portal.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evnefen.portal.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;

public class FindkeyBackTwoActivity extends BaseActivity {

    private EditText newPwdEdit; // 新密码
    private EditText confirmPwdEdit; // 确认密码
    private Button submitButton; // 提交按钮

    /**
     * phone and codeString arrive as extras from FindkeyBackOneActivity and are sent with the
     * reset request.
     */
    private String phone;
    private String codeString;
    private String newPassword;
    private String confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(R.layout.activity_findbackkey_step2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sumbit2:
                if ("".equals(validatePasswords())) {

                    ApiRequests.resetPassword(currentActivity, phone,
                            codeString, newPassword, confirmPassword,
                            loginAwareHandler, app.getRequestQueue());
                } else {
                    showLongToast(validatePasswords());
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
                // On success it opens LoginActivity and finishes every activity on the stack.
                jumpToActivity(LoginActivity.class, true);
            } else {
                showLongToast(json.getString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRequestError(int code, int result, String resStr) {

    }

    @Override
    protected boolean shouldInterceptResponse(int code, int result,
            String resStr) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intent must carry extras with "phone" and "codeString"; a missing key leaves the
        // field null.
        extras = getIntent().getExtras();
        phone = extras.getString("phone");
        codeString = extras.getString("codeString");
    }

    @Override
    protected void initViews() {
        initTitleBar("密码找回", true);
        newPwdEdit = (EditText) findViewById(R.id.newpwdedit);
        confirmPwdEdit = (EditText) findViewById(R.id.newpwdedit2);
        submitButton = (Button) findViewById(R.id.sumbit2);

        submitButton.setOnClickListener(this);
    }

    /**
     * 密码验证
     */
    private String validatePasswords() {
        // Spaces are removed before the length and equality checks; for example, "abc 123" becomes
        // "abc123", six characters, which passes.
        newPassword = newPwdEdit.getText().toString().replace(" ", "");
        confirmPassword = confirmPwdEdit.getText().toString().replace(" ", "");
        // This message is shown for any password shorter than 6 characters, not only an empty one.
        if (newPassword.length() < 6) {
            return "请输入密码";
        }
        if (!newPassword.equals(confirmPassword)) {
            return "密码不一致";
        }
        return "";
    }

    @Override
    protected void initData() {

    }
}
