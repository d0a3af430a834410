/*
 * Collects app, device and crash data for analytics, keeping its setup in static fields that most
 * methods share. startWithAppKey must run first: it stores the app key, widget data, app id and
 * context, configures the HTTP client, saves the app id in the "app" preferences and starts or
 * rebinds the background AnalyticsThread. buildHeaderInfo, sendEvent, readCrashLog and
 * isErrorReportEnabled all read the stored appContext. buildHeaderInfo turns device and app
 * properties into one semicolon-separated header, and readCrashLog scans logcat for a crash of
 * this package and formats it as a report.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.platform.emmnative.WWidgetData;

public final class AnalyticsManager {
	public int state;
	private static AnalyticsManager instance;
	private static boolean errorReportDefault = true;
	/**
	 * Static, so every instance shares it; startWithAppKey replaces it only when it is null or no
	 * longer alive.
	 */
	static AnalyticsThread thread = null;
	public int				lastErrorCode					= -1;
	public List				pendingEvents					= new ArrayList();
	public List				sentEvents						= new ArrayList();

	public static String	appId;
	public static String	appKey;
	public static Context	appContext;
	public static WWidgetData widgetData;

	private AnalyticsListener listener;
	
	/**
	 * The first call creates the shared instance, and later calls return that same object.
	 */
	public static AnalyticsManager getInstance() {
		if (instance == null) {
			instance = new AnalyticsManager();
		}
		return instance;
	}

	/**
	 * Builds 19 fields joined by ';', with no separator after the last, in the order marked below.
	 * The phone service comes from the context argument, but the preferences come from the static
	 * appContext, so startWithAppKey must already have set it.
	 */
	public static String buildHeaderInfo(Context context,WWidgetData widgetData) {
		TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("app", 0);
		StringBuilder builder = new StringBuilder();

		//analyticsVersion
		builder.append(4).append(';');
		//appId
		builder.append(widgetData.appId).append(';');
		//appVersion
		builder.append(widgetData.appVersion).append(';');
		//appName
		builder.append(widgetData.appName).append(';');
		//appType
		builder.append(widgetData.appType).append(';');
		//DeviceModel
		builder.append(Build.MODEL).append(';');
		//DeviceOS
		builder.append("Android ").append(Build.VERSION.RELEASE).append(';');
		//DeviceId
		String deviceId = null;
		try {
			deviceId = telephonymanager.getDeviceId();
		} catch (SecurityException e) {
			// without the phone-state permission the field stays "null", as for a device without one
		}
		// A missing id is appended by StringBuilder as the four characters null, so the field
		// count stays at 19.
		builder.append(deviceId).append(';');
		//DeviceResolution
		builder.append(CommonUtils.getScreenResolution(context)).append(';');
		//Carrier
		builder.append(CommonUtils.getOperatorName(context)).append(';');
		//Network type
        String type=CommonUtils.getNetworkType(context);
        builder.append(type).append(';');
		//UTCTime
		builder.append(CommonUtils.getCurrentTime()).append(';');
		//DeviceSign
		builder.append(CommonUtils.md5Report(widgetData.appId,widgetData.appKey)).append(';');
		//totalUsageTime
		builder.append(sharedPreferences.getLong("appTotalTime",0L)).append(';');
		//macAddress
		builder.append(CommonUtils.getMacAddress(context)).append(';');
		//serialNumber
		builder.append(CommonUtils.getSerialNumber()).append(';');
		//deviceToken;
		builder.append(DeviceInfo.getDeviceToken(context, "app")).append(';');
		//manufacturer
		builder.append(DeviceInfo.getManufacturer()).append(';');
		//analytics address
		builder.append(CommonUtils.getAnalyticsAddress(context,widgetData.appId));

		return builder.toString();
	}

	/**
	 * Re-initialises Config on every call, then sends with the app id and key that startWithAppKey
	 * stored.
	 */
	public static void sendEvent(String id, String value) {
		Config.init(appContext);
		EventSender.send(appContext, id, value,appId,appKey);
	}

	public String channel = null;

	public final void setListener(AnalyticsListener analyticslistener) {
		listener = analyticslistener;
	}

	public final AnalyticsListener getListener() {
		return listener;
	}
	
	/**
	 * The answer reflects only the active network; the fallback is used only when the system
	 * reports none.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if(networkInfo == null){
			// 如果系统没有返回没有可用数据的网络
			return HttpClientFactory.isAvailable();
		}
		return networkInfo.isConnected();
	}

	public static boolean sessionTrackingEnabled = true;
	public static boolean autoSendEnabled = true;
	public static boolean pageTrackingEnabled = true;
	public static boolean eventTrackingEnabled = true;
	public static boolean crashReportEnabled = true;
	public static boolean deviceInfoEnabled = true;
	/**
	 * When false, startWithAppKey stores the keys and context and then returns, without
	 * configuring HTTP or starting the thread.
	 */
	public static boolean analysisEnabled = true;
	public static boolean logEnabled = true;
	public static boolean debugMode = false;	
	/**
	 * startWithAppKey has a parameter with the same name that shadows this field, so that method
	 * reads its argument, not this value.
	 */
	public static boolean certificateRequired = false;
	public static boolean testMode = false;
	public static boolean offlineMode = false;
	public static boolean sslEnabled = false;
	/**
	 * Returns null when error reporting is off, an empty string when no crash matches, and
	 * otherwise a report. It dumps only AndroidRuntime error lines, with timestamps, from the
	 * current log buffer.
	 */
	public static String readCrashLog() {
		if(!isErrorReportEnabled()) { return null;}
		String stackTrace = "";
		String packageName = appContext.getPackageName();

		String errorDate = null;
		boolean crashLineFound = false;
		boolean appLineFound = false;
		String readline = null;
		boolean errorFound=false;
		try {
			ArrayList cmdline = new ArrayList();
			cmdline.add("logcat");
			cmdline.add("-d");
			cmdline.add("-v");
			cmdline.add("time");
			cmdline.add("-s");
			cmdline.add("AndroidRuntime:E");
			Process process = Runtime.getRuntime().exec((String[])cmdline.toArray(new String[cmdline.size()]));
			BufferedReader  reader  = new BufferedReader (new InputStreamReader(process.getInputStream()), 1024);
			Time now = new Time();
			now.setToNow();
			for(String line = "";(line = reader.readLine()) != null; line = readline) {
				readline = line;
				if(line.indexOf("------- beginning") > 0) {
					readline = "";
				} else {
					int index;
					// A -v time line looks like "MM-DD hh:mm:ss.mmm E/AndroidRuntime( pid): text".
					// The first such line supplies errorDate as the current year plus the part
					// before the first '.', and the header up to the ')' is cut off, leaving "
					// text" with one leading space.
					if((index = line.indexOf("):")) > 0) {
						int index1 = line.indexOf(")");
						if(errorDate == null){
							int index2 = line.substring(0, index1).indexOf(".");
							errorDate = String.valueOf(now.year) + "-" + line.substring(0, index2);
						}				
						readline = line.substring(index1 + 2);
					}
					// Such lines are left out of the trace but still count for the two checks
					// below.
					if(readline.indexOf("thread attach failed") < 0)
						stackTrace = new StringBuilder(String.valueOf(stackTrace)).append(readline).append('\n').toString();
					if(!crashLineFound && readline.toLowerCase().indexOf("exception") >= 0)
						crashLineFound = true;
					if(!appLineFound && readline.indexOf(packageName) >= 0)
						appLineFound = true;
				}
			}
			reader.close();
			process.destroy();
			// A report needs both an exception mention and the package name somewhere in the dump.
			// It is formatted as "5;date;versionName;model;Android release;{trace}".
			if(stackTrace.length() > 0 && crashLineFound && appLineFound) { 
				PackageManager pm = appContext.getPackageManager();
				PackageInfo pi = null;
				try {
					pi = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
					stackTrace = new StringBuilder("5").append(";").append(errorDate).append(";").append(pi.versionName).append(";").append(Build.MODEL).append(";").append("Android ").append(Build.VERSION.RELEASE).append(";{").append(stackTrace).append("}").toString();
					errorFound=true;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					errorFound=false;
				}
			}
			// clear the log once it has been read
			try {
				// Clearing the buffer means a later call does not find and report the same crash
				// again.
				Process clear = Runtime.getRuntime().exec("logcat -c");
				clear.waitFor();
				clear.destroy();
			} catch (Exception e) {
				// the log stays uncleared
			}
		} catch(Exception e){
			// the log could not be read, no report
		}
		return errorFound ? stackTrace : "";
	}
	
	/**
	 * False until appContext is set; after that it is the stored "errorReport" value, or true when
	 * none is stored.
	 */
	public static boolean isErrorReportEnabled(){
		boolean errorReport=false;
		if(appContext != null){
			SharedPreferences sharedPreferences = appContext.getSharedPreferences("app", 0);
			errorReport=sharedPreferences.getBoolean("errorReport", errorReportDefault);
		}
		return errorReport;
	}

	static List cachedEvents = new ArrayList();
	private static Map cache = new HashMap();
	private static String hexDigits = "0123456789ABCDEF";
	/**
	 * Set once, to the time string of the first startWithAppKey call on this instance, and kept on
	 * later calls.
	 */
	private String sessionId;	

	public final void startWithAppKey(String appKey,WWidgetData widgetData, Context context,
									  String p12_file,String passwd,boolean certificateRequired) {
		EmmLogger.info("EMM", "startWithAppKey");
		AnalyticsManager.widgetData = widgetData;
		AnalyticsManager.appKey=appKey;
		// The device signature in buildHeaderInfo is computed from widgetData.appKey, so it now uses
		// this app key.
		AnalyticsManager.widgetData.appKey = AnalyticsManager.appKey;// set app key
		this.appId=widgetData.appId;
		// appId and appContext are static, so these assignments change them for every instance.
		this.appContext = context;

		if(!analysisEnabled){
			EmmLogger.info("EMMAnalysis","EMM off");
			return;
		}
			if(certificateRequired){
				EmmLogger.info("EMMCertificate","need certificate");
				// The .p12 file and its password are handed to the HTTP client setup only in this
				// branch; otherwise both are passed as null.
				HttpClientFactory.configure(true, passwd, p12_file);
			}else{
				HttpClientFactory.configure(false, null,null);
			}

			if (sessionId == null) {
				sessionId = CommonUtils.getCurrentTime();
			}
			// MODE_MULTI_PROCESS and the synchronous commit make the app id readable from the same
			// "app" file before the starter and the thread run.
			SharedPreferences.Editor editor = context.getSharedPreferences("app",
					Context.MODE_MULTI_PROCESS).edit();
			editor.putString("appid", appId);
			editor.commit();
			StatisticsStarter.start(AnalyticsManager.appContext, AnalyticsManager.appKey);

			// The first call, and a call after the thread has ended (no network, cancelled),
			// starts a thread. Later calls rebind its context and set startupDone to false on the
			// running thread.
			if (this.thread == null || !this.thread.isAlive()) {
				this.thread = new AnalyticsThread(context, this,AnalyticsManager.widgetData);
				// state is reset to -1 in both branches, whether a new thread starts or the
				// running one is rebound.
				state = -1;
				this.thread.start();
			} else {
				this.thread.context = context;
				state = -1;
				this.thread.startupDone = false;
			}
	}

}
