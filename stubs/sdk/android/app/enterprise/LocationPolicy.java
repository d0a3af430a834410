/*
 * Stand-in for the device vendor's enterprise SDK location policy. Called members only; without an
 * active licence (never, here) each call is refused.
 */
package android.app.enterprise;

import java.util.List;

public class LocationPolicy {

	public boolean setLocationProviderState(String provider, boolean enable) {
		throw EnterpriseDeviceManager.noLicence();
	}

	public List getAllLocationProviders() {
		throw EnterpriseDeviceManager.noLicence();
	}

	public boolean setGPSStateChangeAllowed(boolean allow) {
		throw EnterpriseDeviceManager.noLicence();
	}
}
