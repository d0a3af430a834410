/*
 * Registers a new account by phone number. The getCode button validates the number and asks for an
 * SMS code; the register button validates the whole form and posts to "register/new". A successful
 * registration, with a session id on the client, logs in at once with the same credentials. A
 * successful login stores the driver flag and user name and opens the index screen.
 * CodeCountDownTimer keeps the code button disabled while it counts down, and onDestroy cancels
 * it.
 */
package com.evnefen.portal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evnefen.portal.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ApiRequests;
import unnamed.CommonUtil;
import unnamed.PhoneValidator;
import unnamed.PostRequester;
import unnamed.PrefsStore;

public class RegisterActivity extends BaseActivity {
    /**
     * Holds "sendVerifyCode", "register" or "login". It is set right before each request so
     * onRequestResult can tell the replies on loginAwareHandler apart.
     */
    private String requestAction;
    private EditText loginNameEdit, codeEdit, passwordEdit, confirmPasswordEdit;
    private Button getCodeButton, registerButton;
    private CheckBox agreeCheckBox;
    private TextView readDealText, haveUserText;

    private CodeCountDownTimer codeTimer;
    private String lastErrorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initActivity(R.layout.activity_register);
    }

    @Override
    protected void initViews() {
        this.initTitleBar(this.getResources().getString(R.string.register), true);
        loginNameEdit = (EditText) findViewById(R.id.loginname);
        codeEdit = (EditText) findViewById(R.id.code);
        passwordEdit = (EditText) findViewById(R.id.loginpwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.loginpwd2);
        getCodeButton = (Button) findViewById(R.id.getCode);
        registerButton = (Button) findViewById(R.id.register);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        readDealText = (TextView) findViewById(R.id.readedeal);
        haveUserText = (TextView) findViewById(R.id.haveUser);

        registerButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        haveUserText.setOnClickListener(this);
        readDealText.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCode:
                if ("".equals(this.validatePhone())) {
                    this.requestAction = "sendVerifyCode";
                    // The code request goes through sendCodeHandler, not loginAwareHandler, and
                    // sends the number exactly as typed.
                    ApiRequests.sendVerifyCode(currentActivity, loginNameEdit.getText().toString(), sendCodeHandler, app.getRequestQueue());
                } else {
                    this.showLongToast(this.validatePhone());
                }
                break;
            case R.id.register:
                // validateRegisterForm returns "" when valid; on failure it runs again to get the
                // message to show.
                if ("".equals(this.validateRegisterForm())) {
                    this.submitRegister();
                } else {
                    this.showLongToast(this.validateRegisterForm());
                }
                break;
            case R.id.haveUser:
                this.jumpToActivity(LoginActivity.class, true);
                break;
            case R.id.readedeal:
                this.extras = new Bundle();
                this.extras.putString("h5Url", this.getResources().getString(R.string.registerUrl));
                this.extras.putString("title", "注册协议");
                this.jumpToActivityWithExtras(ClauseActivity.class, this.extras, false);
                break;
        }
    }

    private void submitRegister() { // 注册

        // request params
        JSONObject rParams = new JSONObject();

        try {
            // loginName and userName both carry the phone number as typed, spaces included.
            rParams.put("loginName", loginNameEdit.getText().toString());
            rParams.put("smsCode", codeEdit.getText().toString());
            rParams.put("password", passwordEdit.getText().toString());
            rParams.put("domainName", getResources().getString(R.string.domain));
            // appCanUrl is the baseurl_appIn resource with "registe" appended.
            rParams.put("appCanUrl", getResources().getString(R.string.baseurl_appIn) + "registe");
            rParams.put("userName", loginNameEdit.getText().toString());

            this.requestAction = "register";
            // No further call is made on the PostRequester; its reply arrives in onRequestResult
            // under requestAction "register".
            new PostRequester(this.currentActivity, rParams,
                    this.getResources().getString(R.string.baseUrl) + "register/new",
                    this.loginAwareHandler, this.app.getRequestQueue(), "", true, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks run in order and the first failure wins. For example, a valid phone with a
     * 5-character code returns the code message even if the passwords also differ. The code must
     * be exactly 6 characters and both passwords at least 6.
     */
    private String validateRegisterForm() {
        if (loginNameEdit.getText().length() < 1) {
            return "请输入合法的手机号";
        } else if (!PhoneValidator.isValidPhone(loginNameEdit.getText().toString())) {
            return "请输入合法的手机号";
        } else if (codeEdit.getText().length() != 6) {
            return "请输入正确的验证码";
        } else if (passwordEdit.getText().length() < 6) {
            return "请输入密码";
        } else if (confirmPasswordEdit.getText().length() < 6) {
            return "请再次输入密码";
        } else if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            return "两次密码输入不一致";
        } else if (!agreeCheckBox.isChecked()) {
            return "请勾选并同意用户注册协议";
        }

        return "";
    }

    private String validatePhone() {
        if (loginNameEdit.getText().length() < 1) {
            return "请输入合法的手机号";
        } else if (!PhoneValidator.isValidPhone(loginNameEdit.getText().toString())) {
            return "请输入合法的手机号";
        }

        return "";
    }
    @Override
    protected void onRequestStart(int tag) {
    }

    @Override
    protected void onRequestResult(int tag, int httpResponseStatus, String response) {
        // 发送验证码的应答 httpResponseStatus 为 SEND_CODE，其余按 requestAction 区分
        if (httpResponseStatus == SEND_CODE) {
            try {
                JSONObject resObj = new JSONObject(response);
                if ("000000".equals(resObj.getString("errorNo"))) {
                    // 150000 ms with 1000 ms ticks: the label counts down from about 150s to 1s,
                    // then onFinish makes the button clickable again.
                    codeTimer = new CodeCountDownTimer(150000, 1000);
                    getCodeButton.setClickable(false);
                    codeTimer.start();
                } else {
                    this.showLongToast(resObj.getString("errorMsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("register".equals(this.requestAction)) {
            try {
                JSONObject resObj = new JSONObject(response);
                if ("000000".equals(resObj.getString("errorNo"))) {
                    // The follow-up login runs only when the client has a session id, because
                    // requestLogin puts that id into appCanUrl; otherwise the server message is
                    // shown and the screen finishes.
                    if (app.getClient() != null && app.getClient().getSessionId() != null) {
                        this.requestLogin();
                        // The service from app.getDownloadIntent starts alongside the login
                        // request.
                        this.startService(app.getDownloadIntent());
                    } else {
                        this.showLongToast(resObj.getString("errorMsg"));
                        lastErrorMsg = resObj.getString("errorMsg");
                        this.finish();
                    }
                } else {
                    this.showLongToast(resObj.getString("errorMsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("login".equals(this.requestAction)) {
            try {
                JSONObject resObj = new JSONObject(response);
                if ("000000".equals(resObj.getString("errorNo"))) {
                    JSONObject data = new JSONObject(resObj.getString("data"));
                    // 1 appuser
                    JSONObject appUser = new JSONObject(data.getString("appUser"));
                    // These results are discarded; each call throws JSONException if its field is
                    // missing, which stops the login handling before anything is saved.
                    appUser.getString("accessToken");
                    appUser.getString("username");
                    appUser.getString("accessToken");
                    appUser.getString("uniqueField");
                    appUser.getString("mobileUserId");
                    appUser.getString("userId");
                    appUser.getString("domainId");
                    appUser.getString("identityValidation");
                    appUser.getString("domainName");
                    appUser.getString("personUuid");
                    appUser.getString("orgName");
                    // 2 clpuser
                    CommonUtil.jsonToMap(data.getJSONObject("clpUser"));

                    HashMap<String,Object> clpUser = CommonUtil.jsonToMap(data.getJSONObject("clpUser"));
                    // The driver flag from clpUser is saved; MyAccountActivity reads it back
                    // through PrefsStore.getIsDriver to decide whether the name row is clickable.
                    String isDriver = CommonUtil.getMapString(clpUser,"isDriver");
                    PrefsStore.saveIsDriver(currentActivity, isDriver);

                    // The username is passed as both arguments.
                    app.getClient().saveUser(appUser.getString("username"), appUser.getString("username"));
                    // The MDM client logs in only when AppConfig.debugEnabled is set.
                    if (AppConfig.debugEnabled) {
                        app.getMdmClient().login();
                    }
                    // 登录用户变化时发送广播并保存用户名
                    if (PrefsStore.getLoginUserName(currentActivity).equals(
                            loginNameEdit.getText().toString().replace(" ", ""))) {
                    } else {
                        // The broadcast and the saved user name happen only when the saved name
                        // differs from the typed phone with spaces removed, so logging in again as
                        // the same user sends nothing.
                        Intent myReceiverIntent = new Intent(AppConfig.myReceiverAction);
                        myReceiverIntent.putExtra("text", "测试成功过去到值了");
                        sendBroadcast(myReceiverIntent);
                        PrefsStore.saveLoginUserName(currentActivity,
                                loginNameEdit.getText().toString().replace(" ", ""));
                    }

                    this.jumpToActivity(IndexActivity.class, true);
                } else {
                    // On a login failure the message is kept in lastErrorMsg, shown, and the
                    // screen finishes.
                    lastErrorMsg = resObj.getString("errorMsg");
                    this.showLongToast(lastErrorMsg);
                    this.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestLogin() {
        JSONObject params = new JSONObject();
        try {
            // Spaces are removed from the login name here, while registration sent it as typed;
            // the password is sent unchanged.
            params.put("loginName", loginNameEdit.getText().toString().replace(" ", ""));
            params.put("password", passwordEdit.getText().toString());
            params.put("loginType", "authType:AuthUserNameAndPwd");
            params.put("domainName", this.getResources().getString(R.string.domain));
            // getClient() is non-null here, because requestLogin is called only after the
            // session-id check in onRequestResult.
            params.put("appCanUrl", this.getResources().getString(R.string.baseurl_appIn) + "login/" + this.app.getClient().getSessionId());
            params.put("userName", loginNameEdit.getText().toString());

            this.requestAction = "login";
            new PostRequester(this.currentActivity, params,
                    this.getResources().getString(R.string.baseUrl) + "login/in",
                    this.loginAwareHandler,
                    this.app.getRequestQueue(), "", true, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码计时
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Restores the label and the clickability removed when the countdown started.
            getCodeButton.setText("重新获取");
            getCodeButton.setPressed(false);
            getCodeButton.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the milliseconds, for example 12345 ms remaining shows "12s".
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so no tick or finish touches the button after the activity is
        // destroyed.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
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
