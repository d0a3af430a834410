/*
 * Wraps the device's default Bluetooth adapter to read its address, report whether it is on and
 * turn it off, and keeps an allow flag in the "mdmConfig" preferences. One shared instance is
 * created lazily from the first Context passed in. setBluetoothAllowed writes the flag and
 * isBluetoothDisallowed reads it back inverted; neither touches the adapter.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public final class BluetoothController {
	private Context context;
	private BluetoothAdapter adapter;
	private SharedPreferences preferences;
	/**
	 * The shared instance keeps the context it was built with; that context is used later for
	 * toasts and preferences.
	 */
	private static BluetoothController instance;
	
	 private BluetoothController() {
		 
	 }
	 
	 private BluetoothController(Context context) {
		 this();
	        this.context = context;
	        adapter = BluetoothAdapter.getDefaultAdapter();

	        preferences = this.context.getSharedPreferences("mdmConfig", Context.MODE_PRIVATE);
	 }
	 
	 /**
	  * Only the first call's context is used; contexts passed on later calls are ignored once the
	  * instance exists.
	  */
	 public static BluetoothController getInstance(Context context) {
		 	if (instance == null) {
		 		instance = new BluetoothController(context);
		 	}
		 	
		 	return instance;
	 }
	 
	 /**
	  * Returns the adapter address when it is enabled, "Closed" when it is off, "None" when the
	  * device has no adapter, and "" if the lookup throws.
	  */
	 public final String getBluetoothMacAddress() {
	        String mac = "";
	        try {
	            if (adapter != null) {
	                if (adapter.isEnabled()) {
	                    mac = adapter.getAddress();
	                } else {
	                    mac = "Closed";
	                }
	            } else {
	                mac = "None";
	            }
	        } catch (Exception e) {
	        	AppLog.writeLogFile("getBlueToothMACAddress Exception: " + e.getMessage());
	            e.printStackTrace();
	        }

	        return mac;
	    }
	 
	 public final void setBluetoothAllowed(boolean allow) {
		 // commit writes synchronously, so isBluetoothDisallowed sees the new value as soon as
		 // this returns.
		 this.preferences.edit().putBoolean("allowBluetooth", allow).commit();
	 }
	 
	 public final boolean isBluetoothEnabled() {
	        // A missing adapter shows a long toast and reports false instead of throwing.
	        if (adapter== null) {
	            Toast.makeText(context, "未找到蓝牙设备", Toast.LENGTH_LONG).show();
	            return false;
	        }
	        return adapter.isEnabled();
	    }
	 
	 /**
	  * Returns true whenever an adapter exists, whether it was already off or disable was just
	  * requested; the switch-off is not awaited.
	  */
	 public final boolean disableBluetooth() {
	        if (adapter== null) {
	            Toast.makeText(context, "未找到蓝牙设备", Toast.LENGTH_LONG).show();
	            return false;
	        }
	        if(adapter.isEnabled())
	        	adapter.disable();
	        return true;
	    }
	 
	 public final boolean isBluetoothDisallowed() {
		    
		    // A missing key counts as allowed, so this stays false until
		    // setBluetoothAllowed(false) has been stored.
		    return !this.preferences.getBoolean("allowBluetooth", true);
		  }

}
