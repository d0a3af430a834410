/*
 * Stand-in for the device vendor's enterprise SDK restriction policy. Called members only; without
 * an active licence (never, here) each call is refused.
 */
package android.app.enterprise;

/**
 * Each method throws SecurityException whatever its argument and never returns a value; the
 * vendor's SDK returns a result once a licence is active, which is never the case here.
 */
public class RestrictionPolicy {

	public boolean setCameraState(boolean enable) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean setScreenCapture(boolean enable) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean setClipboardEnabled(boolean enable) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean allowWiFi(boolean allow) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean allowBluetooth(boolean allow) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean allowAudioRecord(boolean allow) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean allowVideoRecord(boolean allow) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean setEnableNFC(boolean enable) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean setHomeKeyState(boolean enable) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean setMockLocation(boolean enable) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean allowDeveloperMode(boolean allow) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean setUsbDebuggingEnabled(boolean enable) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean allowUsbHostStorage(boolean allow) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean setSdCardState(boolean enable) {
		throw EnterpriseDeviceManager.noLicence();
	}
}
