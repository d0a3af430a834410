/*
 * Miscellaneous helpers for checking connectivity, formatting dates and file names, and building
 * install intents. They also convert JSON to maps and launch other apps by package, passing login
 * data in a URI.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

	/**
     * 
     * @Title: isNetworkConnected 
     * @Description:检查手机的事是否联网 
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns false when the service is unavailable, when no network is active, or when the
        // active one isn't connected.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }

        }
        return false;
    }
    
    public static String formatDate(Date date) {
    	// The embedded newline puts the year on one line and MM-dd on the next, as shown in the
    	// two-line time fields of the list rows.
    	DateFormat df = new SimpleDateFormat("yyyy\nMM-dd");
    	return df.format(date);
    }
    
    public static String getFileName(String path) {
    		String fileName = null;
    		// Returns the text after the last '/', but only if the path has both a '/' and a '.'
    		// somewhere; the dot may sit before the slash. For example "a/b.c" gives "b.c",
    		// "d.x/f" gives "f", and "a/b" gives null.
    		int pos1 = path.lastIndexOf("/");
    		int pos2= path.lastIndexOf(".");
    		if(pos1!=-1 && pos2!=-1){
    			fileName = path.substring(pos1+1);
    		}
    		
    		return fileName;
    }
    
    public static void installApk(String filePath,Context context){
    	Intent intent = new Intent();
		// NEW_TASK is required to start an activity from a non-Activity context such as the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
	    // A file URI with the APK MIME type lets the package installer handle the intent.
	    intent.setDataAndType(Uri.fromFile(new File(filePath)),
	    "application/vnd.android.package-archive");
		context.startActivity(intent);
    }
    
    public static String getMapString(Map<String, Object> map, String key) {
		// Gives the value's toString, or "" when the key is absent.
		return map.containsKey(key) ? map.get(key).toString() != null ? map
				.get(key).toString() : "" : "";
	}
    
    public static HashMap<String, Object> jsonToMap(JSONObject obj)
			throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Only the top level is converted; nested JSONObject and JSONArray values are stored as
		// they are.
		for (Iterator<?> iter = obj.keys(); iter.hasNext();) {
			String key = String.valueOf(iter.next());
			
			Object value = obj.get(key);
			if (value == null) {
				value = "";
			}
			map.put(key, value);
		}

		return map;
	}

	public static JSONObject parseJson(String jsonContent) throws JSONException {
		return new JSONObject(jsonContent);
	}

	public static HashMap<String, Object> parseJsonToMap(String jsonContent)
			throws JSONException {
		JSONObject json = parseJson(jsonContent);

		return jsonToMap(json);
	}
    
    /**
     * Picks the launch route in a fixed order. The first hard-coded package, then a non-empty
     * andSchm, then two more hard-coded packages, then the caller's intent as the fallback.
     */
    public static void startAppByScheme(Context context, Intent intent, Map<String, Object> userInfo, String pkg) {
		String scheme = getMapString((Map<String, Object>) userInfo, "andSchm");
		// 该包名的应用直接启动
		if ("com.huateng.evnefen".equals(pkg)) {
			context.startActivity(intent);
		} else {			
			// 配置了andSchm时通过scheme启动
			if (!scheme.isEmpty()) {
				try {							
					Intent intentH = new Intent();
					intentH.setData(Uri.parse(scheme + "://" +"?"
							+ userInfo.get("loginId").toString() + "?"
							+ userInfo.get("loginPassword")));
					intentH.setPackage(pkg);
					context.startActivity(intentH);
				} catch (ActivityNotFoundException e) {			
					Logger.error(context, e.toString());
				}
			} else if ("io.dcloud.HT".equals(pkg)) {
				Intent intentH = new Intent();
				intentH.setData(Uri.parse("ht://?" + userInfo.get("loginId").toString() + "?"
						+ userInfo.get("loginPassword")));
				intentH.setPackage(pkg);
				context.startActivity(intentH);
			} else if ("io.dcloud.H59DA4198".equals(pkg)) {
				Intent intentH = new Intent();
				intentH.setData(Uri.parse("sszz://?" + userInfo.get("loginId").toString() + "?"
						+ userInfo.get("loginPassword")));
				intentH.setPackage(pkg);
				context.startActivity(intentH);
			} else {
				context.startActivity(intent);
			}
		}
	}
}
