package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The MDM client's settings for this process: what MDMManager.init was given, or else what an
 * earlier init saved in the "app" preferences.
 */
public final class MdmConfig {
	public static String appId;
	public static String appKey;
	public static String host;
	public static boolean isCertificate;
	public static String certificatePath;

	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
		appId = prefs.getString("appid", null);
		appKey = prefs.getString("appKey", null);
		host = HostEncoder.decode(prefs.getString("mdm_host", null));
		isCertificate = prefs.getBoolean("isCertificate", false);
		certificatePath = prefs.getString("certificatePath", null);
	}
}
