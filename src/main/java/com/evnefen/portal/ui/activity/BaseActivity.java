package com.evnefen.portal.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.evnefen.portal.MyApplication;
import com.evnefen.portal.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import unnamed.ActivityStack;
import unnamed.AppConfig;
import unnamed.ApiRequests;
import unnamed.CommonUtil;
import unnamed.DesCrypto;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.PrefsStore;
import unnamed.StateConverter;

/**
 * Base for all screens here. Subclasses must call initActivity from onCreate, because onResume,
 * onDestroy and every handler use currentActivity and activityManager, which are set only there.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Back presses counted while this activity is the task root; exitHandler sets it back to 0
     * three seconds after the first press.
     */
    protected int backPressCount = 0;

    public MyApplication app = null;

    public Context currentActivity;

    /** Activity栈管理 */
    protected ActivityStack activityManager = null;

    /**
     * Request codes run one after another through queueHandler; codeIndex is the position whose
     * response is awaited. Both are reset together, to null and 0, when the queue finishes or is
     * abandoned.
     */
    private int[] pendingCodes;

    private int codeIndex = 0;

    private LoadingDialog loadingDialog;

    protected Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Login, registration, password recovery, clause and login-code screens are not saved as
        // the top activity here.
        if (!(currentActivity instanceof LoginActivity)
                && !(currentActivity instanceof RegisterActivity)
                && !(currentActivity instanceof FindkeyBackOneActivity)
                && !(currentActivity instanceof FindkeyBackTwoActivity)
                && !(currentActivity instanceof ClauseActivity)
                && !(currentActivity instanceof LoginCodeActivity)) {
            PrefsStore.saveTopActivity(currentActivity, currentActivity
                    .getClass().getName());
            Logger.info(currentActivity,
                    PrefsStore.getTopActivity(currentActivity));
        }

        // activityManager is null unless initActivity has run, so this line needs it.
        activityManager.setCurrentContext(currentActivity);
    }

    @Override
    protected void onDestroy() {
        // LoginActivity is not removed from the stack when destroyed.
        if (!(this instanceof LoginActivity)) {
            activityManager.removeActivity(this);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Clearing the reference makes the next showLoadingDialog build a new dialog with new
        // text; a dialog still showing is not dismissed by this.
        loadingDialog = null;
        super.finish();
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and the activity
     * joins the stack before initViews and initData run.
     */
    public void initActivity(int resId) {
        currentActivity = this;
        // 初始化全局Application对象
        app = MyApplication.getInstance();
        setContentView(resId);
        // 将activity加入Activity管理器中
        activityManager = ActivityStack.getInstance();
        activityManager.addActivity((BaseActivity) currentActivity);
        initViews();
        initData();
    }

    protected abstract void initViews();

    protected abstract void initData();

    public void showLongToast(String msg) {
        Toast.makeText(currentActivity, msg, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(currentActivity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // The press-twice-to-exit rule applies only at the task root; otherwise back behaves
        // normally.
        if (!isTaskRoot()) {
            super.onBackPressed();
        } else {
            backPressCount++;
            if (backPressCount == 1) {
                showShortToast("再按一次返回退出");
                // Gives a 3000 ms window for the second press before the counter returns to 0.
                exitHandler.sendEmptyMessageDelayed(0, 3000);
            } else if (backPressCount == 2) {
                activityManager.exitAll(this, exitHandler);
            }
        }
    }

    protected Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            backPressCount = 0;
        }
    };

    /**
     * Shared by the bottom tabs and the title bar back button. Tapping the tab of the screen
     * already shown does nothing.
     */
    protected View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tab_index:
                    if (!(currentActivity instanceof IndexActivity)) {
                        jumpToActivity(IndexActivity.class, true);
                    }
                    break;
                case R.id.tab_camera:
                    if (!(currentActivity instanceof AppStoreActivity)) {
                        jumpToActivity(AppStoreActivity.class, true);
                    }
                    break;
                case R.id.tab_mycenter:
                    if (!(currentActivity instanceof MyAccountActivity)) {
                        jumpToActivity(MyAccountActivity.class, true);
                    }
                    break;

                case R.id.btn_left:
                    ((Activity) currentActivity).finish();
                    break;
            }
        }
    };

    /**
     * With finishSelf true, pending requests are cancelled and every activity the stack holds is
     * finished, not just this one.
     */
    public void jumpToActivityWithExtras(Class<?> clazz, Bundle bundle, boolean finishSelf) {
        Intent intent = new Intent(this, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        startActivity(intent);
        if (finishSelf) {
            activityManager.cancelRequests(false);
            activityManager.finishAllActivities();
        }
    }

    public void jumpToActivity(Class<?> clazz, boolean finishSelf) {
        Intent intent = new Intent(this, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        if (finishSelf) {
            activityManager.cancelRequests(false);
            activityManager.finishAllActivities();
        }
    }

    /**
     * With hasBackButton false, btn_left keeps whatever visibility the layout gives it.
     */
    protected void initTitleBar(String title, boolean hasBackButton) {
        ((TextView) findViewById(R.id.top_title)).setText(title);

        if (hasBackButton) {
            findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_left).setOnClickListener(tabClickListener);
        }
    }

    protected void setTopTitle(String title) {
        ((TextView) findViewById(R.id.top_title)).setText(title);
    }

    /**
     * tabNum 1, 2 or 3 disables the tab of the current screen; any other value only sets the
     * listeners and leaves the enabled states as they were.
     */
    protected void selectTab(int tabNum) {
        View index_tab = findViewById(R.id.tab_index);
        View camera_tab = findViewById(R.id.tab_camera);
        View mycenter_tab = findViewById(R.id.tab_mycenter);

        findViewById(R.id.tab_index).setOnClickListener(tabClickListener);
        findViewById(R.id.tab_camera).setOnClickListener(tabClickListener);
        findViewById(R.id.tab_mycenter).setOnClickListener(tabClickListener);

        switch (tabNum) {
            case 1:
                index_tab.setEnabled(false);
                camera_tab.setEnabled(true);
                mycenter_tab.setEnabled(true);
                break;
            case 2:
                index_tab.setEnabled(true);
                camera_tab.setEnabled(false);
                mycenter_tab.setEnabled(true);
                break;
            case 3:
                index_tab.setEnabled(true);
                camera_tab.setEnabled(true);
                mycenter_tab.setEnabled(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Only the first call's text, cancel flag and activity are used; later calls show the same
     * dialog with its original message until finish clears it.
     */
    public void showLoadingDialog(RequestQueue mQueue, String text, boolean cancel, Activity ac) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(ac);
            loadingDialog.setMessage(text);
            loadingDialog.setCancelable(cancel);
        }
        loadingDialog.show();

    }

    /**
     * Does nothing when no dialog exists or it is not showing.
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 依次发起 codes 中的请求：第一个现在发起，其后每个在 queueHandler 收到前一个的应答后发起
     */
    protected void startRequests(int... codes) {
        pendingCodes = codes;
        codeIndex = 0;
        onRequestStart(codes[0]);
    }

    /**
     * 发起指定业务标识的请求，用于依次执行队列中的请求
     *
     * @param code
     *            业务标识
     */
    protected abstract void onRequestStart(int code);

    /**
     * 请求成功消息处理函数
     *
     * @param code
     *            业务标识
     * @param next
     *            消息的 arg1
     * @param resStr
     *            返回的结果字符串
     */
    protected abstract void onRequestResult(int code, int next, String resStr);

    /**
     * 请求失败消息处理函数
     *
     * @param code
     *            业务标识
     * @param result
     *            消息的 arg1
     * @param resStr
     *            返回的结果字符串
     */
    protected abstract void onRequestError(int code, int result, String resStr);

    /**
     * 通用请求结果处理类
     */
    protected Handler loginAwareHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be non-null; every handler here calls toString on it first.
            String response = msg.obj.toString();
            if (AppConfig.loggingEnabled) {
                response = DesCrypto.decrypt(msg.obj.toString());
            }// 解密，当loggingEnabled设置为true;
            // A TYPE_3 message carries a text shown as a toast; it is not parsed as JSON and
            // onRequestResult is not called.
            if (msg.what == ApiRequests.TYPE_3) {
                Logger.info("test", "requestHandler" + response + "what="
                        + msg.what);
                showLongToast(response);
                activityManager.cancelRequests(false);

            } else {

                try {
                    // A body that is not JSON only prints a stack trace; the subclass gets no
                    // callback.
                    JSONObject json = new JSONObject(response);
                    Map<String, Object> map = CommonUtil.jsonToMap(json);
                    String errorNo = CommonUtil.getMapString(map, "errorNo");
                    // These two errorNo values are treated as an expired login: the saved top
                    // activity is cleared, requests are cancelled and LoginActivity is started
                    // without finishing this screen.
                    if ("W10001".equals(errorNo) || "C10007".equals(errorNo)) {
                        showLongToast("登录超时，请重新登录");
                        PrefsStore.saveTopActivity(currentActivity, "");
                        activityManager.cancelRequests(false);
                        jumpToActivity(LoginActivity.class, false);
                    } else {
                        // 调用http抽象类中的请求成功方法
                        onRequestResult(msg.what, msg.arg1, response);
                        Logger.info("test", "requestHandler" + response);
                        activityManager.cancelRequests(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /** 发送验证码应答的 arg1，页面的 onRequestResult 据此把它与同时在等的验证、注册应答分开 */
    protected static final int SEND_CODE = 100;

    /* 发送验证码请求用：arg1 标为 SEND_CODE 后交 loginAwareHandler 处理 */
    protected Handler sendCodeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            msg.arg1 = SEND_CODE;
            loginAwareHandler.handleMessage(msg);
        }
    };

    /* 与 loginAwareHandler 相同，但不对返回结果解密 */
    protected Handler basicHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String response = msg.obj.toString();
            if (msg.what == ApiRequests.TYPE_3) {
                Logger.info("test", "requestHandler" + response + "what="
                        + msg.what);
                showLongToast(response);
                activityManager.cancelRequests(false);

            } else {

                try {
                    // Same flow as loginAwareHandler, except the body is used exactly as received.
                    JSONObject json = new JSONObject(response);
                    Map<String, Object> map = CommonUtil.jsonToMap(json);
                    String errorNo = CommonUtil.getMapString(map, "errorNo");
                    if ("W10001".equals(errorNo) || "C10007".equals(errorNo)) {
                        showLongToast("登录超时，请重新登录");
                        PrefsStore.saveTopActivity(currentActivity, "");
                        activityManager.cancelRequests(false);
                        jumpToActivity(LoginActivity.class, false);
                    } else {
                        // 调用http抽象类中的请求成功方法
                        onRequestResult(msg.what, msg.arg1, response);
                        Logger.info("test", "requestHandler" + response);
                        activityManager.cancelRequests(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public Handler queueHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String response = msg.obj.toString();
            if (msg.what == ApiRequests.TYPE_3) {
                // A TYPE_3 message abandons the whole queue.
                codeIndex = 0;
                pendingCodes = null;
                Logger.info("test", "requestHandler" + response);
                activityManager.cancelRequests(false);
                showLongToast(response);
            } else {
                activityManager.cancelRequests(false);
                // When true, the queue advances only if arg1 equals the converted state of the
                // awaited code; otherwise it stays at the same position. Example: with two codes,
                // a matching reply to the first sets codeIndex to 1 and starts the second; a
                // matching reply to the second makes codeIndex 2, which ends the queue.
                if (shouldInterceptResponse(msg.what, msg.arg1, response)) { // 拦截处理函数
                    if (pendingCodes != null && pendingCodes.length > 0 && codeIndex < pendingCodes.length
                            && StateConverter.toValidState(pendingCodes[codeIndex]) == msg.arg1) {
                        codeIndex++;
                        // 结束需要置null重新请求
                        if (codeIndex < pendingCodes.length) {
                            onRequestStart(pendingCodes[codeIndex]);
                        } else {
                            pendingCodes = null;
                            codeIndex = 0;
                        }
                    }
                } else {
                    // A false return drops the rest of the queue.
                    codeIndex = 0;
                    pendingCodes = null;
                }
            }
        }
    };

    /**
     * 请求成功后的拦截处理，返回 true 时继续发起队列中的下一个请求
     *
     * @param code
     *            业务标识
     * @param result
     *            消息的 arg1
     * @param resStr
     *            返回的结果字符串
     */
    protected abstract boolean shouldInterceptResponse(int code, int result,
                                                       String resStr);

    /**
     * Only TYPE_3 reaches onRequestError; any other message just shows its text. onRequestResult
     * is never called from here.
     */
    public Handler toastHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String response = msg.obj.toString();
            Logger.info("test", response);
            if (msg.what == ApiRequests.TYPE_3) {
                // 调用http抽象类中的请求失败方法
                showLongToast(response);
                onRequestError(msg.what, msg.arg1, response);
                activityManager.cancelRequests(false);
            } else {
                activityManager.cancelRequests(false);
                showLongToast(response);
            }
        }
    };
}
