package unnamed;

import android.app.Activity;
import android.content.Context;

import org.apache.http.message.BasicNameValuePair;
import org.sytavik.wbpalmstar.platform.emmnative.WWidgetData;

import java.util.ArrayList;
import java.util.List;

/**
 * The management client as the app holds it. init starts the startup check of the app; once the
 * check has passed, the session id (the soft token the portal files this device under) is
 * available. saveUser signs the user in on the management server, logout signs them out.
 */
public final class AnalyticsListener implements EmmCallback {
	private final Context context;
	private final WWidgetData widgetData = new WWidgetData();
	private StatusListener callback;
	private volatile String sessionId;

	private AnalyticsListener(Activity activity) {
		this.context = activity.getApplicationContext();
	}

	/**
	 * appId is the id the management server knows the app by; mode non-zero keeps the client's
	 * data per app.
	 */
	public static AnalyticsListener create(Activity activity, String appId, String appKey, int mode) {
		AnalyticsListener listener = new AnalyticsListener(activity);
		listener.widgetData.appId = appId;
		listener.widgetData.appKey = appKey;
		listener.widgetData.s = mode;
		return listener;
	}

	public void setCallback(StatusListener callback) {
		this.callback = callback;
	}

	public void init(Activity activity, String appKey, String appId, String code, boolean certificateRequired) {
		Config.init(activity);
		widgetData.appId = appId;
		widgetData.appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		widgetData.appVersion = CommonUtils.getAppVersionName(activity);
		AnalyticsManager manager = AnalyticsManager.getInstance();
		manager.setListener(this);
		manager.startWithAppKey(appKey, widgetData, activity, null, null, certificateRequired);
	}

	/** Null until the startup check has passed. */
	public String getSessionId() {
		return sessionId;
	}

	/** Called by the analytics thread when the check has passed. */
	void onReport(String message, int code) {
		sessionId = CommonUtils.getSoftToken(context, AnalyticsManager.appKey, "app");
		if (callback != null) {
			callback.onComplete();
		}
	}

	public void saveUser(String userName, String password) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		RequestThread.newInstance(context, this, widgetData, 3, params).start();
	}

	public void logout() {
		EmmAuth.startRequest(null, widgetData, this, context);
	}

	@Override
	public void onResult(String json, int type) {
		if (callback == null) {
			return;
		}
		if (type == 9) {
			callback.onSessionEnd(json);
		} else {
			callback.onSessionStart(json);
		}
	}
}
