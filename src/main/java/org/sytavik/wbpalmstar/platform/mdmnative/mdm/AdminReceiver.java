package org.sytavik.wbpalmstar.platform.mdmnative.mdm;

import android.app.admin.DeviceAdminReceiver;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Context;
import android.content.Intent;

/**
 * The MDM client's device administrator. Enabling it re-activates the device with the server
 * (type 0), disabling it checks the device out (type 1). It also hands the result of a vendor
 * licence activation on to MDMService.
 */
public class AdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (EnterpriseLicenseManager.ACTION_LICENSE_STATUS.equals(intent.getAction())) {
			Intent status = new Intent("mdmKNOXDeviceManagerStatusChanged");
			status.putExtra("mdmKnoxStatus", intent.getStringExtra(EnterpriseLicenseManager.EXTRA_LICENSE_STATUS));
			status.putExtra("mdmKnoxErrorCode", intent.getIntExtra(EnterpriseLicenseManager.EXTRA_LICENSE_ERROR_CODE, -1));
			status.setClass(context, MDMService.class);
			context.startService(status);
			return;
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		statusChanged(context, 0);
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		statusChanged(context, 1);
	}

	private static void statusChanged(Context context, int type) {
		Intent status = new Intent("mdmDeviceManagerStatusChanged");
		status.putExtra("type", type);
		status.setClass(context, MDMService.class);
		context.startService(status);
	}
}
