/*
 * Builds every server call the app makes from these static methods: each one joins a base-URL
 * string resource with a fixed path, packs its arguments into a JSONObject, a string Map or a URL
 * query, and passes them with the caller's Handler and RequestQueue into a PostRequester or
 * GetRequester constructor. No method returns anything, so a reply can only reach the caller
 * through whatever the requester does with that Handler. Three base URLs appear: one used only by
 * login, one shared by the JSON POSTs and one used by the store calls. Where building sits inside
 * a try block, a missing resource or a rejected JSON value is only printed, no requester is
 * created and the caller receives nothing.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.evnefen.portal.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {

	/**
	 * Codes for the type argument of login, which forwards it to its PostRequester; the other
	 * methods use constructor overloads that take no such argument.
	 */
	public static int TYPE_0 = 0;
	public static int TYPE_1 = 1;
	public static int TYPE_2 = 2;
	/**
	 * TYPE_3 seeds REQUEST_ERROR; since neither field is final, the value 3 is copied once at
	 * class initialization, so reassigning TYPE_3 later leaves REQUEST_ERROR unchanged.
	 */
	public static int TYPE_3 = 3;
	/** 请求失败时 Message.what 的值 */
	public static int REQUEST_ERROR = TYPE_3;

	/**
	 * API 登录
	 *
	 * @param context
	 * @param jsonRequestParams
	 * @param handler
	 */
	public static void login(Context context, JSONObject jsonRequestParams, Handler handler, RequestQueue requestQueue, int type) {
		// Login is the only call that checks connectivity first; when offline it returns without
		// creating a requester, so this path posts nothing to the handler.
		if (CommonUtil.isNetworkConnected(context)) {
			// The app key is appended as the last path segment after login/, under the base URL
			// that only login uses.
			String url = context.getResources().getString(R.string.baseurl_appIn) + "login/" + AppConfig.appKey;
			new PostRequester(context, jsonRequestParams, url, handler, requestQueue, "", type, true, true);
		}
	}

	/**
	 * 门户首页新闻
	 *
	 * @param context
	 * @param pageNo
	 * @param pageSize
	 * @param type
	 * @param handler
	 */
	public static void fetchNews(Context context, Integer pageNo, Integer pageSize, Integer type, Handler handler, RequestQueue requestQueue) {
		try {
			// pageNo, pageSize and type are boxed Integers; org.json's put drops the key for a
			// null value instead of writing null, so pageNo=null sends only pageSize and type.
			JSONObject jsonRequestParams = new JSONObject();
			jsonRequestParams.put("pageNo", pageNo);
			jsonRequestParams.put("pageSize", pageSize);
			jsonRequestParams.put("type", type);
			// The general base URL used here is shared by every JSON POST in this class except
			// login.
			String url = context.getResources().getString(R.string.baseUrl) + "platform/news";
			new PostRequester(context, jsonRequestParams, url, handler, requestQueue, "", true, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询用户信息
	 *
	 * @param context
	 * @param handler
	 */
	public static void queryUserInfo(Context context, Handler handler, RequestQueue requestQueue) {
		JSONObject jsonRequestParams = new JSONObject();
		try {
			jsonRequestParams.put("", "");
			String url = context.getResources().getString(R.string.baseUrl) + "userinfo/query";
			new PostRequester(context, jsonRequestParams, url, handler, requestQueue, "", true, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改个人信息
	 *
	 * @param context
	 * @param loginName
	 * @param driverName
	 * @param nickname
	 * @param handler
	 */
	public static void modifyUserInfo(Context context, String loginName, String driverName, String nickname, Handler handler, RequestQueue requestQueue) {
		JSONObject jsonRequestParams = new JSONObject();
		try {
			// A null field is left out of the body by put, so callers can send only the fields
			// they set; e.g. nickname=null sends just loginName and driverName.
			jsonRequestParams.put("loginName", loginName);
			jsonRequestParams.put("driverName", driverName);
			jsonRequestParams.put("nickname", nickname);
			String url = context.getResources().getString(R.string.baseUrl) + "userinfo/modify";
			new PostRequester(context, jsonRequestParams, url, handler, requestQueue, "", true, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查升级
	 *
	 * @param context
	 * @param handler
	 */
	public static void queryPortalVersion(Context context, Handler handler, RequestQueue requestQueue) {
		JSONObject jsonRequestParams = new JSONObject();
		try {
			// appType is the fixed literal AND, the same literal other calls send as phoneType,
			// and appVersion comes from CommonUtils.getAppVersionName.
			jsonRequestParams.put("appType", "AND");
			jsonRequestParams.put("appVersion", CommonUtils.getAppVersionName(context));
			String url = context.getResources().getString(R.string.baseUrl) + "version/queryPortalVersion";
			// Among the JSON POSTs only this call, checkLoginRole and selectEmpower pass false as
			// the first flag; all the others pass true.
			new PostRequester(context, jsonRequestParams, url, handler, requestQueue, "", false, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送验证码
	 *
	 * @param context
	 * @param loginName
	 * @param handler
	 */
	public static void sendVerifyCode(Context context, String loginName, Handler handler, RequestQueue requestQueue) {
		JSONObject jsonRequestParams = new JSONObject();
		try {
			jsonRequestParams.put("loginName", loginName);
			// The verify and reset calls that follow take a mobileId, while this one keys the
			// request on loginName alone.
			String url = context.getResources().getString(R.string.baseUrl) + "verifycode/send";
			new PostRequester(context, jsonRequestParams, url, handler, requestQueue, "", true, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 验证 verifyCode
	 *
	 * @param context
	 * @param mobileId
	 * @param vcode
	 * @param checkFlay
	 * @param handler
	 * @param requestQueue
	 */
	public static void verifyCode(Context context, String mobileId, String vcode, String checkFlay, Handler handler, RequestQueue requestQueue) {
		JSONObject jsonRequestParams = new JSONObject();
		try {
			jsonRequestParams.put("mobileId", mobileId);
			jsonRequestParams.put("vcode", vcode);
			// The parameter checkFlay is sent under the key checkFlag, so the name the server sees
			// is set here, not by the parameter.
			jsonRequestParams.put("checkFlag", checkFlay);
			String url = context.getResources().getString(R.string.baseUrl) + "verifycode/verify";
			new PostRequester(context, jsonRequestParams, url, handler, requestQueue, "", true, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * resetPassword
	 *
	 * @param context
	 * @param mobileId
	 * @param vcode
	 * @param newPassword
	 * @param confirmPassword
	 * @param handler
	 * @param requestQueue
	 */
	public static void resetPassword(Context context, String mobileId, String vcode, String newPassword, String confirmPassword, Handler handler, RequestQueue requestQueue) {
		JSONObject jsonRequestParams = new JSONObject();
		try {
			jsonRequestParams.put("mobileId", mobileId);
			jsonRequestParams.put("vcode", vcode);
			// newPassword and confirmPassword go out as password and copyPassword; this method
			// never compares them, so any match check belongs to the caller or the server.
			jsonRequestParams.put("password", newPassword);
			jsonRequestParams.put("copyPassword", confirmPassword);
			String url = context.getResources().getString(R.string.baseUrl) + "resetPassword/resetPassword";
			new PostRequester(context, jsonRequestParams, url, handler, requestQueue, "", true, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查是否有应用权限
	 *
	 * @param context
	 * @param appType
	 * @param handler
	 * @param requestQueue
	 */
	public static void queryLoginVerifyRole(Context context,
	                                        String appType, Handler handler, RequestQueue requestQueue) {
		JSONObject jsonRequestParams = new JSONObject();
		try {
			jsonRequestParams.put("appType", appType);
			jsonRequestParams.put("phoneType", "AND");
			// queryLoginVerifyRole and checkLoginRole post to this same path; this one also sends
			// phoneType and passes true as the first flag.
			String url = context.getResources().getString(R.string.baseUrl) + "role/loginVerifyRole";
			new PostRequester(context, jsonRequestParams, url, handler, requestQueue, "", true, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断登录是否有权限
	 *
	 * @param context
	 * @param appType
	 * @param handler
	 * @param requestQueue
	 * @param isLogin
	 */
	public static void checkLoginRole(Context context, String appType, Handler handler, RequestQueue requestQueue, boolean isLogin) {
		JSONObject jsonRequestParams = new JSONObject();
		try {
			jsonRequestParams.put("appType", appType);
			// Same endpoint as queryLoginVerifyRole, but the body holds only appType.
			String url = context.getResources().getString(R.string.baseUrl) + "role/loginVerifyRole";
			new PostRequester(context, jsonRequestParams, url, handler, requestQueue, "", false, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * grantVerifyRole
	 *
	 * @param context
	 * @param appType
	 * @param loginId
	 * @param loginPassword
	 * @param handler
	 * @param requestQueue
	 */
	public static void grantVerifyRole(Context context, String appType,
	                                   String loginId, String loginPassword, Handler handler,
	                                   RequestQueue requestQueue) {
		JSONObject jsonRequestParams = new JSONObject();
		try {
			jsonRequestParams.put("appType", appType);
			jsonRequestParams.put("loginId", loginId);
			// The login id and password travel in the JSON body, next to appType and the fixed
			// phoneType, not in the URL.
			jsonRequestParams.put("loginPassword", loginPassword);
			jsonRequestParams.put("phoneType", "AND");
			String url = context.getResources().getString(R.string.baseUrl) + "role/grantVerifyRole";
			new PostRequester(context, jsonRequestParams, url, handler, requestQueue, "", true, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询已安装应用
	 *
	 * @param context
	 * @param storeId
	 * @param handler
	 * @param requestQueue
	 */
	public static void queryInstalledApps(Context context, String storeId, Handler handler,
	                                      RequestQueue requestQueue) {
		// storeId is concatenated into the path without encoding, so it must already be a valid
		// path segment; e.g. storeId 12 gives store/12/installAppList.
		String url = context.getResources().getString(R.string.baseurl_storeIn)
				+ "store/" + storeId + "/installAppList";
		new GetRequester(context, url, null, handler, false, false);
	}

	/**
	 * 查询可安装应用
	 *
	 * @param context
	 * @param appType
	 * @param softToken
	 * @param pageSize
	 * @param handler
	 * @param requestQueue
	 */
	public static void searchApps(Context context, String appType,
	                              String softToken, int pageSize, Handler handler,
	                              RequestQueue requestQueue) {
		try {
			// URLEncoder form-encodes, turning a space into +, e.g. game tools becomes game+tools;
			// a null appType or softToken makes it throw NullPointerException, which neither catch
			// clause handles.
			appType = URLEncoder.encode(appType, "utf-8");

			// pageSize is an int and is written verbatim, so pageSize 20 gives ?pageSize=20 as the
			// first query parameter.
			String url = context.getResources().getString(R.string.baseurl_storeIn) +
					"store/searchAppList?pageSize=" + pageSize + "&softToken=" + URLEncoder.encode(softToken, "utf-8") + "&appType=" + appType;

			new GetRequester(context, url, requestQueue, handler, false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取应用类别列表
	 *
	 * @param context
	 * @param handler
	 * @param requestQueue
	 */
	public static void queryAppTypes(Context context, Handler handler,
	                                 RequestQueue requestQueue) {
		// Takes no filter, so the request is the bare store path for the whole type list.
		String url = context.getResources().getString(
				R.string.baseurl_storeIn)
				+ "store/appTypeList";
		new GetRequester(context, url, requestQueue, handler,
				false, false);
	}

	/**
	 * 查应用详情
	 *
	 * @param context
	 * @param softToken
	 * @param subAppId
	 * @param handler
	 * @param requestQueue
	 */
	public static void queryAppDetail(Context context,
	                                  String softToken, String subAppId, Handler handler,
	                                  RequestQueue requestQueue) {
		// softToken is escaped with Uri.encode, which writes a space as %20 rather than the + that
		// searchApps gets from URLEncoder, while subAppId enters the path unencoded.
		String url = context.getResources().getString(R.string.baseurl_storeIn)
				+ "store/appDetail/" + subAppId + "?softToken=" + Uri.encode(softToken);
		Logger.error(context, url);
		new GetRequester(context, url, requestQueue, handler,
				false, false);
	}

	/**
	 * 上报应用版本
	 *
	 * @param context
	 * @param softToken
	 * @param subAppId
	 * @param version
	 * @param handler
	 * @param requestQueue
	 */
	public static void reportAppVersion(Context context,
	                                    String softToken, String subAppId, String version,
	                                    Handler handler, RequestQueue requestQueue) {

		// Store POSTs use the Map overload of PostRequester, where the empty string precedes the
		// queue and three false flags follow; checkUpdate and unInstallApp make the same call.
		// HashMap iteration order is unspecified, so nothing here fixes the order of the three
		// keys.
		Map<String, String> RequestParams = new HashMap<String, String>();
		RequestParams.put("subAppId", subAppId);
		RequestParams.put("version", version);
		RequestParams.put("softToken", softToken);
		String url = context.getResources().getString(R.string.baseurl_storeIn)
				+ "store/reportAppVersion";
		Logger.error(context, url);
		new PostRequester(context, RequestParams, url, handler, "",
				requestQueue, false, false, false);
	}

	/**
	 * 检测应用升级
	 *
	 * @param context
	 * @param appId
	 * @param subAppId
	 * @param version
	 * @param handler
	 * @param requestQueue
	 */
	public static void checkUpdate(Context context,
	                               String appId, String subAppId, String version, Handler handler,
	                               RequestQueue requestQueue) {

		Map<String, String> RequestParams = new HashMap<String, String>();
		RequestParams.put("subAppId", subAppId);
		RequestParams.put("version", version);
		String url = context.getResources().getString(R.string.baseurl_storeIn)
				+ "store/" + appId + "/checkUpdate";
		Logger.error(context, url);
		new PostRequester(context, RequestParams, url, handler, "",
				requestQueue, false, false, false);
	}

	/**
	 * 请求应用卸载
	 *
	 * @param context
	 * @param appId
	 * @param subAppId
	 * @param handler
	 * @param requestQueue
	 */
	public static void unInstallApp(Context context,
	                                String appId, String subAppId, Handler handler,
	                                RequestQueue requestQueue) {

		Map<String, String> RequestParams = new HashMap<String, String>();
		RequestParams.put("subAppId", subAppId);
		// Only subAppId travels in the body; the app to remove is named by appId in the path.
		String url = context.getResources().getString(R.string.baseurl_storeIn)
				+ "store/" + appId + "/unInstall";
		new PostRequester(context, RequestParams, url, handler, "",
				requestQueue, false, false, false);
	}

	/**
	 * app认证
	 *
	 * @param context
	 * @param appType
	 * @param handler
	 * @param requestQueue
	 * @param isLogin
	 */
	public static void selectEmpower(Context context, String appType,
	                                 Handler handler, RequestQueue requestQueue, boolean isLogin) {
		JSONObject jsonRequestParams = new JSONObject();
		try {
			// selectEmpower and stopEmpower send the same appType and phoneType body and differ
			// only in path and first flag, which is false here and true in stopEmpower.
			jsonRequestParams.put("appType", appType);
			jsonRequestParams.put("phoneType", "AND");
			String url = context.getResources().getString(R.string.baseUrl)
					+ "appEmpower/SelectEmpower";
			new PostRequester(context, jsonRequestParams, url, handler,
					requestQueue, "", false, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 终止认证
	 *
	 * @param context
	 * @param appType
	 * @param handler
	 * @param requestQueue
	 * @param isLogin
	 */
	public static void stopEmpower(Context context, String appType, Handler handler, RequestQueue requestQueue, boolean isLogin) {
		JSONObject jsonRequestParams = new JSONObject();
		try {
			jsonRequestParams.put("appType", appType);
			jsonRequestParams.put("phoneType", "AND");
			String url = context.getResources().getString(R.string.baseUrl)
					+ "appEmpower/stopEmpower";
			new PostRequester(context, jsonRequestParams, url, handler,
					requestQueue, "", true, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
