/*
 * Stand-in for the device vendor's enterprise SDK (EnterpriseDeviceManager), which only the vendor's
 * devices carry. Called members only. No licence is ever active here (EnterpriseLicenseManager
 * always refuses activation), so every policy object refuses its calls as the SDK does without one.
 */
package android.app.enterprise;

import android.content.Context;

public class EnterpriseDeviceManager {

	public EnterpriseDeviceManager(Context context) {
	}

	public LocationPolicy getLocationPolicy() {
		return new LocationPolicy();
	}

	public ApplicationPolicy getApplicationPolicy() {
		return new ApplicationPolicy();
	}

	public RestrictionPolicy getRestrictionPolicy() {
		return new RestrictionPolicy();
	}

	public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
		return new PhoneRestrictionPolicy();
	}

	static SecurityException noLicence() {
		return new SecurityException("no active enterprise licence");
	}
}
