/*
 * Stand-in for the device vendor's enterprise SDK application policy. Called members only; without
 * an active licence (never, here) each call is refused.
 */
package android.app.enterprise;

public class ApplicationPolicy {

	public boolean installApplication(String apkPath, boolean installOnSdCard) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean uninstallApplication(String packageName, boolean keepData) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean setApplicationInstallationMode(int mode) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean setApplicationUninstallationMode(int mode) {
		throw EnterpriseDeviceManager.noLicence();
	}
}
