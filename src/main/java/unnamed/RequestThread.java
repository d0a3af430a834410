/*
 * Worker thread that runs one EMM server call chosen by an integer type. It then hands the
 * server's JSON to the caller's EmmCallback along with the same type number. newInstance builds it
 * from a context, callback, widget data and parameter list. run derives a device identifier and
 * builds a URL on the configured base. It posts or fetches through AuthHttpHelper. For the
 * login-style types it stores the returned access token XOR-encoded in the "auth" preferences
 * under the widget's appId, which is where EmmAuth.getAccessToken reads it back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.emmnative.WWidgetData;

public final class RequestThread extends Thread {
  private int threadType;
  private Context context;
  private EmmCallback callback;
  private String widgetId;
  private WWidgetData widgetData;
  private List params;
  private String payload;
  /**
   * Set at the start of run and cleared after the chosen branch finishes.
   */
  private boolean running = false;
  
  private static String LOG_TAG = "EmmThread";
  /**
   * Read from Config as each thread is created; every URL built below starts with it.
   */
  private String baseUrl = Config.getString("widget_startup_report_host");
  
  /**
   * Expects a body shaped like {"info":{"accessToken":...}}. A null body, bad JSON or a missing
   * key prints the error and returns null.
   */
  private static String extractAccessToken(String body) {
    String accessToken = null;
    try {
      JSONObject jsonObject = new JSONObject(body);
      accessToken = jsonObject.getJSONObject("info").getString("accessToken");
    } catch (JSONException ex) {
      ex.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return accessToken;
  }
  
  /**
   * A null or empty token is only logged, so any token stored earlier stays in place. Otherwise
   * the token is XOR-encoded and committed synchronously under widgetId.
   */
  private void saveAccessToken(String widgetId, String token) {
    if (TextUtils.isEmpty(token)) {
      EmmLogger.info("Emm", "accessToken为空");
    } else {
      SharedPreferences preferences = this.context.getSharedPreferences("auth", 0);
      EmmLogger.info("Emm", "encodeAccessToken");
      token = XorCipher.xor(token, "appcan");
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString(widgetId, token);
      editor.commit();
    }
  }
  
  /**
   *  设置线程类型
   */
  private RequestThread(Context context, EmmCallback callback, WWidgetData widgetData, int type) {
    EmmLogger.info(LOG_TAG, this.baseUrl);
    this.threadType = type;
    this.context = context;
    this.callback = callback;
    // widgetData must be non-null because its appId is read here.
    this.widgetId = widgetData.appId;
    this.widgetData = widgetData;
  }
  
  /**
   *  保存请求参数
   */
  public static RequestThread newInstance(Context context, EmmCallback callback, WWidgetData widgetData, int threadType, List params) {
    EmmLogger.info(LOG_TAG, "getPostNameValuePairsThread");
    RequestThread thread = new RequestThread(context, callback, widgetData, threadType);
    // A null params becomes an empty list, so the post branches always have a list to send.
    if (params == null) {
      params = new ArrayList();
    }
    thread.params = params;
    return thread;
  }
  
  @Override
  public void run() {
    EmmLogger.info(LOG_TAG, "Thread " + this.threadType);
    this.running = true;
    // Priority 10 is THREAD_PRIORITY_BACKGROUND, so the request runs below normal UI priority.
    android.os.Process.setThreadPriority(10);
    
    String deviceId;
    
    // The identifier computed here is appended to the URLs of types 0 and 3 through 9; types 1 and
    // 2 do not use it.
    if (this.widgetData.s == 0) {
      deviceId = DeviceInfo.getSoftToken(this.context, widgetData.appKey, "app");
    } else {
      deviceId = DeviceInfo.generateDeviceId(this.context, widgetData.appKey);
    }
    
    switch (this.threadType){
    case 0:
    {
      // Type 0 posts header info and calls no callback, so the caller gets no result for it.
      String url = this.baseUrl + "/widgetStartup/postData/" + deviceId;
      this.payload = AnalyticsManager.buildHeaderInfo(this.context, this.widgetData);
      AuthHttpHelper.postPayload(payload, url, this.context, widgetData);
      break;
    }
    case 1:
    {
      // Type 1 is the only GET, and it is addressed by widget id rather than by device identifier.
      String url = this.baseUrl + "/" + this.widgetId + "/form";
      String json = AuthHttpHelper.fetch(url, this.context, widgetData);
      this.callback.onResult(json, 1);
      break;
    }
    case 2:
    {
      String url = this.baseUrl + "/registe";
      String json = AuthHttpHelper.postParams(url, 
          this.params, this.context,
          widgetData);
      // Types 2 to 5 save any returned access token before the callback runs, so the callback can
      // already read it through EmmAuth.getAccessToken. Types 6 to 9 leave the stored tokens
      // untouched.
      String accessToken = extractAccessToken(json);
      saveAccessToken(this.widgetId, accessToken);
      this.callback.onResult(json, 2);
      break;
    }
    case 3:
    {
      String url = this.baseUrl + "/login/" + deviceId;
      String json = AuthHttpHelper.postParams(url, params, this.context, widgetData);
      String accessToken = extractAccessToken(json);
      saveAccessToken(this.widgetId, accessToken);
      this.callback.onResult(json, 3);
      break;
    }
    case 4:
    {
      String url = this.baseUrl + "/ssoLogin/" + deviceId;
      String json = AuthHttpHelper.postParams(url, 
          this.params, this.context,
          widgetData);
      String accessToken = extractAccessToken(json);
      saveAccessToken(this.widgetId, accessToken);
      this.callback.onResult(json, 4);
      break;
    }
    case 5:
    {
      String url = this.baseUrl + "/bindUserRelation/" + deviceId;
      String json = AuthHttpHelper.postParams(url, 
          this.params, this.context,
          widgetData);
      String accessToken = extractAccessToken(json);
      saveAccessToken(this.widgetId, accessToken);
      this.callback.onResult(json, 5);
      break;
    }
    case 6:
    {
      String url = this.baseUrl + "/validateCode/" + deviceId;
      String json = AuthHttpHelper.postParams(url, 
          this.params, this.context,
          widgetData);
      this.callback.onResult(json, 6);
      break;
    }
    case 7:
    {
      String url = this.baseUrl + "/bound/" + deviceId;
      String json = AuthHttpHelper.postParams(url, 
          this.params, this.context,
          widgetData);
      this.callback.onResult(json, 7);
      break;
    }
    case 8:
    {
      String url = this.baseUrl + "/validateBindCode/" + deviceId;
      String json = AuthHttpHelper.postParams(url, 
          this.params, this.context,
          widgetData);
      this.callback.onResult(json, 8);
      break;
    }
    case 9:
    {
      String url = this.baseUrl + "/logout/" + deviceId;
      String json = AuthHttpHelper.postParams(url, 
          this.params, this.context,
          widgetData);
      this.callback.onResult(json, 9);
      break;
    }
    // Unknown types only log, and no callback is invoked.
    default:
      Log.i("Emm", "unknown threadType");
      break;
    }
    this.running = false;
  }
}
