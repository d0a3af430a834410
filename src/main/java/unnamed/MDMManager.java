/*
 * Process-wide entry point that stores configuration, routes service callbacks to listeners and
 * starts login. Callers get the singleton, add listeners, call init and then login; login before
 * init only writes a log line. init copies the settings into MdmConfig's static fields and
 * persists some of them to the "app" preferences file. login starts MDMService with the in-memory
 * values. Results arrive through an MdmCallbackController bound to an MDMHandler, which calls back
 * into startMdmActivity, showCheckCodeInput and the listener list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMService;
import org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMServiceActivity;

public class MDMManager {
    /**
     * The first context passed to getInstance builds the instance; later calls ignore their
     * argument.
     */
    private static MDMManager instance;
    private boolean initialized = false;
    Context context;
    /**
     * Raw list shared with MDMHandler, which indexes it and casts each element to MDMListener.
     */
    List listeners;
    private MdmCallbackController session;
    private Handler handler;


    private MDMManager(Context context) {
        // Only the application context is kept, so every activity launch from it sets
        // FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        MdmConfig.init(context);
        listeners = new LinkedList();
        Log.d("MDMNativeSDK", "MDMMgr Be Created!! SDK Version : 3.1.2");
    }


    public static MDMManager getInstance(Context context) {
        if (instance == null)
            instance = new MDMManager(context);
        return instance;
    }

    void startMdmActivity(String message) {
        Intent intent = new Intent(this.context, MDMServiceActivity.class);
        intent.putExtra("message", message);
        // Action 4 carries the message. CLEAR_TASK together with NEW_TASK clears the target task
        // before the screen starts.
        intent.putExtra("action", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The first call creates the handler and a fresh controller, unregistering any earlier one.
     * Later calls keep the handler and replace the controller only when there is none or it
     * reports itself unregistered.
     */
    private void initSession() {
        if (handler != null) {
            if (session == null || session.isUnregistered()) {
                session = new MdmCallbackController(context, handler);
            }
        } else {
            handler = new MDMHandler(this);
            if (session != null) {
                session.unregister();
            }
            session = new MdmCallbackController(context, handler);
        }
    }

    final void showCheckCodeInput() {
        AppLog.writeLogFile("showInputCheckCode");
        Intent it = new Intent(context, MDMServiceActivity.class);
        // Action 5 selects the check-code input screen.
        it.putExtra("action", 5);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(it);
    }


    /**
     * 清空所有服务接口
     */
    public void clearListeners() {
        Log.i("MDMNativeSDK", "clear");
        // The session reference is kept after unregistering, so a later login can replace it when
        // isUnregistered reports true.
        if (session != null) {
            session.unregister();
        }
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * 添加服务接口
     *
     * @param widgetServiceListener
     */
    public synchronized void addListener(MDMListener widgetServiceListener) {

        listeners.add(widgetServiceListener);
    }

    /**
     * 初始化MDM客户端
     *
     * @param appId           应用编号
     * @param appKey          密码
     * @param host            host地址
     * @param isCertificate   是否需要安全验证
     * @param certificatePath 证书路径
     */
    public void init(String appId, String appKey, String host, boolean isCertificate,
                     String certificatePath) {
        // Static settings are overwritten on every call and are what login sends.
        MdmConfig.appId = appId;
        MdmConfig.appKey = appKey;
        MdmConfig.isCertificate = isCertificate;
        MdmConfig.certificatePath = certificatePath;
        MdmConfig.host = host;

        DeviceManager dm = DeviceManager.getInstance(this.context);
        dm.getSoftToken();

        SharedPreferences sn = this.context.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        String value = sn.getString("appid", null);
        // appid, appKey and mdm_host are written only when absent, so the first values stay in
        // preferences even if init is later called with different ones.
        if (value == null) {
            SharedPreferences.Editor edit = sn.edit();
            edit.putString("appid", MdmConfig.appId);
            edit.commit();
        }

        value = sn.getString("appKey", null);
        if (value == null) {
            SharedPreferences.Editor edit = sn.edit();
            edit.putString("appKey", MdmConfig.appKey);
            edit.commit();
        }

        boolean res = sn.getBoolean("isCertificate", false);
        // The path is stored only when the flag differs from the stored one (default false). For
        // example, a first init with false never stores a path, and changing only the path later
        // is not persisted.
        if (res != isCertificate) {
            SharedPreferences.Editor edit = sn.edit();
            edit.putBoolean("isCertificate", isCertificate);
            edit.putString("certificatePath", certificatePath);
            edit.commit();
        }

        String hostValue = sn.getString("mdm_host", null);
        if (hostValue == null) {
            SharedPreferences.Editor edit = sn.edit();
            // The stored host goes through HostEncoder, while MdmConfig.host keeps the raw value.
            edit.putString("mdm_host", HostEncoder.encode(host));
            edit.commit();
        }
        initialized = true;
    }

    /**
     * 登录函数
     */
    public void login() {
        if (!initialized) {
            AppLog.writeLogFile("please init MDM");
            return;
        }
        AppLog.writeLogFile("login");
        initSession();
        Intent intent = new Intent();
        intent.putExtra("appId", MdmConfig.appId);
        intent.putExtra("appKey", MdmConfig.appKey);
        intent.putExtra("mdm_host", MdmConfig.host);
        intent.putExtra("isCertificate", MdmConfig.isCertificate);
        intent.putExtra("certificatePath", MdmConfig.certificatePath);
        // The caller's process ID is passed so the service can tell which process started it.
        int pid = android.os.Process.myPid();
        intent.putExtra("applicationPid", pid);
        intent.setClass(context.getApplicationContext(), MDMService.class);
        intent.setAction("mdmLogin");
        context.startService(intent);
    }

}
