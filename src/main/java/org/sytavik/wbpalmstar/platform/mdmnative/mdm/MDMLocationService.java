package org.sytavik.wbpalmstar.platform.mdmnative.mdm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import org.sytavik.wbpalmstar.platform.mdmnative.data.MDMServerInfo;

import unnamed.AppLog;
import unnamed.MdmCommandResponse;

/**
 * Finds where the device is (its latest known fix) and hands it on: as the answer to a Location
 * command (mdmLocationType 0, with its commandUUID) or as a periodic report (mdmLocationType 1).
 * The location travels as an MDMServerInfo: address = latitude, name = longitude, secret = the
 * street address, enabled = a fix was found.
 */
public class MDMLocationService extends IntentService {

	public MDMLocationService() {
		super("MDMLocationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MDMServerInfo location = findLocation();
		Intent next;
		if (intent.getIntExtra("mdmLocationType", 0) == 0) {
			String commandUUID = intent.getStringExtra("commandUUID");
			MdmCommandResponse task = (MdmCommandResponse) MDMService.pendingCommands.get(commandUUID);
			if (task == null) {
				return;
			}
			task.setLocation(location);
			next = new Intent("mdmAckcommand");
			next.putExtra("commandUUID", commandUUID);
		} else {
			if (!location.isEnabled()) {
				return;
			}
			next = new Intent("mdmStartReportLocation");
			next.putExtra("mdmLocationData", location);
		}
		next.setClass(this, MDMService.class);
		startService(next);
	}

	private MDMServerInfo findLocation() {
		MDMServerInfo info = new MDMServerInfo();
		info.setAddress("");
		info.setName("");
		info.setSecret("");
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location fix = locationManager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			} catch (SecurityException e) {
				AppLog.logException("getLastKnownLocation " + provider, e);
			}
		}
		if (best == null) {
			return info;
		}
		info.setAddress(String.valueOf(best.getLatitude()));
		info.setName(String.valueOf(best.getLongitude()));
		info.setEnabled(true);
		try {
			List<Address> addresses = new Geocoder(this).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
				info.setSecret(addresses.get(0).getAddressLine(0));
			}
		} catch (Exception e) {
			AppLog.logException("getFromLocation", e);
		}
		return info;
	}
}
