/*
 * Stand-in for the device vendor's enterprise SDK licence manager. Called members only. It holds no
 * licence and activates none: every activation is refused, and the refusal is broadcast the way the
 * SDK reports a result (status "fail", error code 201, invalid licence).
 */
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;

public class EnterpriseLicenseManager {
	public static final String ACTION_LICENSE_STATUS = "edm.intent.action.license.status";
	public static final String EXTRA_LICENSE_STATUS = "edm.intent.extra.license.status";
	public static final String EXTRA_LICENSE_ERROR_CODE = "edm.intent.extra.license.errorcode";
	public static final int ERROR_INVALID_LICENSE = 201;

	private final Context context;

	private EnterpriseLicenseManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static EnterpriseLicenseManager getInstance(Context context) {
		return new EnterpriseLicenseManager(context);
	}

	/** The admin's API use is only readable under an active licence: never, here. */
	public JSONArray getApiCallDataByAdmin(String packageName) {
		throw new SecurityException("no active enterprise licence for " + packageName);
	}

	public void activateLicense(String licenseKey) {
		Intent result = new Intent(ACTION_LICENSE_STATUS);
		result.setPackage(context.getPackageName());
		result.putExtra(EXTRA_LICENSE_STATUS, "fail");
		result.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
		context.sendBroadcast(result);
	}
}
