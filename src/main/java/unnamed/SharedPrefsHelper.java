/*
 * Caches one SharedPreferences instance together with its name in static fields. Asking for a
 * different name replaces the cache, and an empty name means the "config" file. The int helpers
 * write with commit and read from "config".
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

@SuppressLint("NewApi")
public class SharedPrefsHelper {
	public static SharedPreferences prefs;
	public static String prefsName;
	
	/**
	 * Captured once when the class is first loaded, so the application context must already be
	 * available then.
	 */
	public static Context appContext = AppContextUtil.getContext();
	
	public static SharedPreferences getDefaultPrefs() {
		// Reopens "config" whenever the cache holds another file, e.g. after getPrefs("a") the
		// next getInt reopens "config".
		if(prefs == null || !prefsName.equals("config")) {
			prefs = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
			prefsName = "config";
		}
		return prefs;
	}
	
	public static SharedPreferences getPrefs(String name) {
		// Both null and "" fall back to the "config" file.
		if(TextUtils.isEmpty(name)) {
			return getDefaultPrefs();
		}
		
		if(prefs == null || !prefsName.equals(name)) {
			prefs = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
			prefsName = name;
		}
		return prefs;
	}
	
	public static void putInt(String key, int value) {
		SharedPreferences prefs = getDefaultPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void putIntInto(String prefsName, String key, int value) {
		// Switches the shared cache to prefsName, so the next default read reopens "config".
		SharedPreferences prefs = getPrefs(prefsName);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getInt(String key, int defaultValue) {
		SharedPreferences prefs = getDefaultPrefs();
		return prefs.getInt(key, defaultValue);
	}
}
