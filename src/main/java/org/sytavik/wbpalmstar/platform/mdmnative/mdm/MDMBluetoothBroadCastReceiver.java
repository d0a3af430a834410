package org.sytavik.wbpalmstar.platform.mdmnative.mdm;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppLog;
import unnamed.BluetoothController;

/**
 * Enforces the Bluetooth restriction: while the MDM server disallows Bluetooth, the adapter is
 * turned off again whenever it comes on or connects.
 */
public class MDMBluetoothBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean on = BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())
				|| intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON;
		BluetoothController controller = BluetoothController.getInstance(context);
		if (on && controller.isBluetoothDisallowed()) {
			AppLog.writeLogFile("bluetooth is restricted, turning it off");
			controller.disableBluetooth();
		}
	}
}
