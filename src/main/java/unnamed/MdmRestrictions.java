/*
 * Holds MDM restriction switches and persists per-feature permission flags. fromDictionary builds
 * an instance from a property-list dictionary: a listed key becomes true only when its value's
 * string form is exactly "true", and absent keys keep the default true. saveFlag and isAllowed
 * share one private SharedPreferences file. saveFlag stores a boolean under a full caller-built
 * key, and isAllowed combines three prefixed keys for one restriction name, treating unsaved keys
 * as allowed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.dd.plist.NSDictionary;

public final class MdmRestrictions {
	// 没有MDM，默认全为true
	public boolean allowWifi = true;
	public boolean allowCamera = true;
	public boolean allowPosition = true;
	public boolean allowPhone = true;
	public boolean allowClipboard = true;
	public boolean allowSdCard = true;
	public boolean allowRecVideo = true;
	public boolean allowScreenShots = true;
	public boolean allowSilentAppInsAndUnins = true;
	public boolean allowSpecifiedApp = true;
	public boolean allowEnableNFC = true;
	public boolean allowHomeKey = true;
	public boolean allowMockPostion = true;
	public boolean allowDebugUSB = true;
	public boolean allowDeveloperOption = true;
	public boolean allowEnableOTG = true;
	public boolean allowRecord = true;
	public boolean allowBlueTooth = true;
	public boolean allowMessage = true;

	/**
	 * Starts from all-true defaults and overrides only the keys present. A value whose string form
	 * is "TRUE", "1" or "yes" becomes false, and unlisted keys are ignored.
	 */
	public static MdmRestrictions fromDictionary(NSDictionary mdmRestrictionDic) {
		// Captured up front only so the whole dictionary can be logged if parsing fails.
		String restrictionsStr = mdmRestrictionDic.toString();
		MdmRestrictions restrictions = new MdmRestrictions();
		// Keys are handled in order, so if an exception interrupts them, earlier keys keep their
		// parsed values, later ones stay true, and that partly filled instance is still returned.
		try {
			if (mdmRestrictionDic.containsKey("allowCamera")) {
				String _val = mdmRestrictionDic.get("allowCamera").toString();
				restrictions.allowCamera = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowWifi")) {
				String _val = mdmRestrictionDic.get("allowWifi").toString();
				restrictions.allowWifi = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowPosition")) {
				String _val = mdmRestrictionDic.get("allowPosition").toString();
				restrictions.allowPosition = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowPhone")) {
				String _val = mdmRestrictionDic.get("allowPhone").toString();
				restrictions.allowPhone = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowClipboard")) {
				String _val = mdmRestrictionDic.get("allowClipboard").toString();
				restrictions.allowClipboard = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowSdCard")) {
				String _val = mdmRestrictionDic.get("allowSdCard").toString();
				restrictions.allowSdCard = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowRecVideo")) {
				String _val = mdmRestrictionDic.get("allowRecVideo").toString();
				restrictions.allowRecVideo = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowScreenShots")) {
				String _val = mdmRestrictionDic.get("allowScreenShots")
						.toString();
				restrictions.allowScreenShots = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowSilentAppInsAndUnins")) {
				String _val = mdmRestrictionDic.get(
						"allowSilentAppInsAndUnins").toString();
				restrictions.allowSilentAppInsAndUnins = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowSpecifiedApp")) {
				String _val = mdmRestrictionDic.get("allowSpecifiedApp")
						.toString();
				restrictions.allowSpecifiedApp = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowEnableNFC")) {
				String _val = mdmRestrictionDic.get("allowEnableNFC").toString();
				restrictions.allowEnableNFC = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowHomeKey")) {
				String _val = mdmRestrictionDic.get("allowHomeKey").toString();
				restrictions.allowHomeKey = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowMockPostion")) {
				String _val = mdmRestrictionDic.get("allowMockPostion")
						.toString();
				restrictions.allowMockPostion = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowDebugUSB")) {
				String _val = mdmRestrictionDic.get("allowDebugUSB").toString();
				restrictions.allowDebugUSB = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowDeveloperOption")) {
				String _val = mdmRestrictionDic.get("allowDeveloperOption")
						.toString();
				restrictions.allowDeveloperOption = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowEnableOTG")) {
				String _val = mdmRestrictionDic.get("allowEnableOTG")
						.toString();
				restrictions.allowEnableOTG = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowRecord")) {
				String _val = mdmRestrictionDic.get("allowRecord")
						.toString();
				restrictions.allowRecord = "true".equals(_val);
			}
			if (mdmRestrictionDic.containsKey("allowBlueTooth")) {
				String _val = mdmRestrictionDic.get("allowBlueTooth")
						.toString();
				restrictions.allowBlueTooth = "true".equals(_val);
			}
			
			if (mdmRestrictionDic.containsKey("allowMessage")) {
				String _val = mdmRestrictionDic.get("allowMessage")
						.toString();
				restrictions.allowMessage = "true".equals(_val);
			}
			
		} catch (Exception e) {
			// Logs the exception together with the dictionary text and then falls through to
			// return the instance.
			AppLog.logException("createMDMRestrictions", e);
			AppLog.writeLogFile("restrictionsStr: " + restrictionsStr);
			e.printStackTrace();
		}

		return restrictions;
	}

	/**
	 * 将MDM权限中的某一项保存下来,key用来标识哪一项权限,值为true或false
	 */
	public static void saveFlag(String key, boolean flag, Context context) {
		// All flags live in the MDMRestrctions preferences file, which getFlag reads as well.
		SharedPreferences shareData = context.getSharedPreferences(
				"MDMRestrctions", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shareData.edit();
		// The key is stored exactly as given, so callers must pass the full prefixed key that
		// isAllowed builds, such as MDMRestrctions_Geo_allowPosition.
		editor.putBoolean(key, flag);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}

	/**
	 * 查询当前插件要做的事是否得到MDM的权限， 考虑到可能会有多项权限会影响一个功能，所以Key要设计为MDMRestrctions_插件名称_MDM权限项 ,
	 * 如MDMRestrctions_Geo_allowPosition表示地理定位请求了MDM权限的allowPosition项
	 */
	public static boolean isAllowed(String key, Context context) {
		// Allowed only if no prefix has saved false for this key. With key allowPosition, saving
		// false under MDMRestrctions_Samsung_allowPosition makes this return false even when the
		// Geo and Eventtirgger flags are true or unset.
		boolean flag1 = getFlag("MDMRestrctions_Geo_" + key, context);
		boolean flag2 = getFlag("MDMRestrctions_Samsung_" + key, context);
		boolean flag3 = getFlag("MDMRestrctions_Eventtirgger_" + key, context);
		return flag1 && flag2 && flag3;
	}

	/**
	 * 获取MDM中某一项权限转置的值
	 */
	private static boolean getFlag(String key, Context context) {
		SharedPreferences shareData = context.getSharedPreferences(
				"MDMRestrctions", Context.MODE_PRIVATE);
		// Missing keys default to true, matching the all-allowed field defaults.
		return shareData.getBoolean(key, true);
	}

}
