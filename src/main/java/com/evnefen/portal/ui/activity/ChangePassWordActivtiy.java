package com.evnefen.portal.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evnefen.portal.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PostRequester;

/**
 * Responses go through loginAwareHandler, so an expired login is handled there before
 * onRequestResult runs.
 */
public class ChangePassWordActivtiy extends BaseActivity {

    private EditText oldPwdEdit; // 原密码
    private EditText newPwdEdit; // 新密码
    private EditText confirmPwdEdit; // 再次确认新密码
    private Button submitButton; // 提交按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(R.layout.activity_changepassword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sumbit:
                if ("".equals(validatePasswords())) {
                    submitChangePassword();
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
            // "000000" is the errorNo this screen treats as success. On success it opens
            // MyAccountActivity and finishes every activity on the stack.
            if ("000000".equals(json.getString("errorNo"))) {
                showLongToast(json.getString("errorMsg"));

                jumpToActivity(MyAccountActivity.class, true);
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
    protected void initViews() {
        initTitleBar("修改登录密码", true);
        oldPwdEdit = (EditText) findViewById(R.id.pwdedit);
        newPwdEdit = (EditText) findViewById(R.id.newpwdedit);
        confirmPwdEdit = (EditText) findViewById(R.id.newpwdedit2);
        submitButton = (Button) findViewById(R.id.sumbit);

        submitButton.setOnClickListener(this);
    }

    /**
     * 验证密码长度、两次密码是否一致
     */
    private String validatePasswords() {
        // All three fields need at least 6 characters; the old password is checked only for
        // length. Spaces are not stripped and count toward the length.
        if (oldPwdEdit.getText().length() < 6) {
            return "请输入合法密码";
        }
        if (newPwdEdit.getText().length() < 6) {
            return "请再次合法新密码";
        }
        if (confirmPwdEdit.getText().length() < 6) {
            return "请再次输入合法新密码";
        }
        // Compares the full text, spaces included.
        if (!newPwdEdit.getText().toString()
                .equals(confirmPwdEdit.getText().toString())) {
            return "两次密码输入不一致";
        }
        // An empty string means the input is valid; callers test against "".
        return "";
    }

    /**
     * 修改密码请求方法
     */
    private void submitChangePassword() {
        JSONObject json = new JSONObject();
        try {
            json.put("loginPass", oldPwdEdit.getText().toString());
            json.put("loginNewPass", newPwdEdit.getText().toString());
            json.put("loginNewPassCopy", confirmPwdEdit.getText().toString());
            // appCanUrl is the baseurl_appIn string plus "changePassword/" plus the current token.
            json.put("domainName", getResources().getString(R.string.domain));
            json.put("appCanUrl", getResources().getString(R.string.baseurl_appIn) + 
                    "changePassword/" + app.getToken());
            new PostRequester(currentActivity, json, getResources().getString(
                    R.string.baseUrl) + "userinfo/changePassword",
                    loginAwareHandler, app.getRequestQueue(), "", true, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
