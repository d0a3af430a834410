/*
 * Handles access tokens and authenticated requests for the EMM calls. Tokens are kept XOR-encoded
 * in the "auth" SharedPreferences file, and getAccessToken decodes them on read. startRequest
 * builds name/value parameters and starts a RequestThread of type 9, which posts them to the
 * logout endpoint; the thread it starts is kept in emmThread. getInstance lazily creates a single
 * shared instance.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.emmnative.WWidgetData;

public final class EmmAuth {
  private static EmmAuth instance = null;
  private static String hexChars = "0123456789ABCDEF";
  public static boolean debugMode = false;
  public static boolean testMode = false;
  public static boolean offlineMode = false;
  public static boolean autoLoginEnabled = true;
  public static boolean ssoEnabled = true;
  public static boolean bindEnabled = true;
  public static boolean validateEnabled = true;
  public static boolean boundEnabled = true;
  public static boolean logoutEnabled = true;
  public static boolean reportEnabled = true;
  static RequestThread emmThread = null;
  
  public static EmmAuth getInstance() {
    if (instance == null) {
      instance = new EmmAuth();
    }
    return instance;
  }
  
  /**
   * Looks the token up under tokenKey, or under the widget's appId when tokenKey is null. A
   * missing or empty entry returns an empty string, and any exception is printed and returns
   * whatever value was read before it.
   */
  public static String getAccessToken(String tokenKey, WWidgetData widgetData, Context context) {
    String accessToken = "";
    try {
      final String key = (tokenKey == null) ? widgetData.appId : tokenKey;
      accessToken = context.getSharedPreferences("auth", 0).getString(key, "");
      if (!TextUtils.isEmpty(accessToken)) {
        EmmLogger.info("EMM", "decodeAccessToken");
        accessToken = XorCipher.xor(accessToken, "appcan");
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return accessToken;
  }
  
  /**
   * Turns each top-level key of the JSON object into a BasicNameValuePair holding optString's
   * value, so nested objects are sent as their JSON text; malformed JSON returns null.
   */
  private static List parseParams(final String json) {
    final ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
    try {
      final JSONObject jsonObject = new JSONObject(json);
      final Iterator keys = jsonObject.keys();
      while (keys.hasNext()) {
        final String name = (String)keys.next();
        final String optString = jsonObject.optString(name);
        list.add(new BasicNameValuePair(name, optString));
        EmmLogger.info("EMM", String.valueOf(name));
      }
    }
    catch (JSONException ex) {
      ex.printStackTrace();
      return null;
    }
    return list;
  }
  
  public static void startRequest(final String paramsJson, final WWidgetData wWidgetData, final EmmCallback emmCallback, final Context context) {
    List<BasicNameValuePair> parseParams;
    // With no JSON, the only parameter sent is the stored access token; type 9 selects the logout
    // branch of RequestThread.
    if (paramsJson == null) {
      parseParams = new ArrayList<BasicNameValuePair>();
      parseParams.add(new BasicNameValuePair("accessToken", getAccessToken(null, wWidgetData, context)));
    }
    else {
      parseParams = parseParams(paramsJson);
    }
    EmmAuth.emmThread = RequestThread.newInstance(context, emmCallback, wWidgetData, 9, parseParams);
    EmmAuth.emmThread.start();
  }
}
