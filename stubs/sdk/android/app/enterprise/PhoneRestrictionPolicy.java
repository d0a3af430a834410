/*
 * Stand-in for the device vendor's enterprise SDK phone restriction policy. Called members only;
 * without an active licence (never, here) each call is refused.
 */
package android.app.enterprise;

public class PhoneRestrictionPolicy {

	public boolean setEmergencyCallOnly(boolean enable) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean allowIncomingSms(boolean allow) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean allowOutgoingSms(boolean allow) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean allowIncomingMms(boolean allow) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean allowOutgoingMms(boolean allow) {
		throw EnterpriseDeviceManager.noLicence();
	}
}
