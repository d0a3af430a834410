/*
 * Collects a snapshot of device, storage, telephony and network details into public fields, all at
 * construction time. The constructor reads Build constants and StatFs figures for the data
 * partition. It also queries TelephonyManager, BluetoothController and the supplied DeviceManager.
 * It then settles a persistent identifier, stored under "DEVICE_ID" in the "app" shared
 * preferences. After construction, refreshAvailableStorage is the only method that changes a
 * field.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Random;

public final class DeviceDetails {
    private Context context;
    private DeviceManager deviceManager;

    public String sdkVersion;
    public double totalStorageGb;
    public double availableStorageGb;
    public String device;
    public String deviceId;
    public String model;
    public String manufacturer;
	public String baseband;
	public String osVersion;
	public String serial;

	public String uniqueId;

	public double batteryLevel;
	public String bluetoothMac;
	public String wifiMac;
	public String carrierNetwork;
	public String phoneNumber;
	public String iccid;
	public String imsi;

	public DeviceDetails(Context context, DeviceManager deviceManager) {
		String newDeviceId;

		AppLog.info("DeviceInfo", "constructor");
		this.context = context;
		this.deviceManager = deviceManager;
		this.sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

		File dataDir = Environment.getDataDirectory();
		StatFs statFs = new StatFs(dataDir.getPath());
		// Block count times block size gives bytes, and three divisions by 1024 give GB. For
		// example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, about 3.81 GB. The long
		// cast keeps the product from overflowing int.
		this.totalStorageGb = (double) (((long) statFs.getBlockCount()) * statFs.getBlockSize()) * 1.0 / 1024.0 / 1024.0 / 1024.0;
		this.availableStorageGb = getAvailableStorageGb();
		this.device = Build.DEVICE;
		this.deviceId = getDeviceId();
		this.model = Build.MODEL;
		this.manufacturer = Build.MANUFACTURER;
		this.baseband = getBasebandVersion();
		this.osVersion = "Android " + Build.VERSION.RELEASE;
		this.serial = Build.SERIAL;

		SharedPreferences sharedPreferences = this.context.getSharedPreferences("app", Context.MODE_PRIVATE);
		// The identifier is picked in this order: the stored value, then the telephony device id,
		// then the android_id setting, then a random long. A stored value equal to the fixed
		// string below counts as missing.
		String sharedDeviceId = sharedPreferences.getString("DEVICE_ID", null);
		if (sharedDeviceId == null || sharedDeviceId.equalsIgnoreCase("9774d56d682e549c")) {
			try {
				sharedDeviceId = ((TelephonyManager) this.context.getSystemService("phone")).getDeviceId();
			} catch (SecurityException e) {
				// without the phone-state permission android_id is used, as for a device without one
				e.printStackTrace();
				sharedDeviceId = null;
			}
		}

		// This fallback is reached when there is no stored id and the telephony id is null or
		// could not be read.
		if (sharedDeviceId == null) {
			sharedDeviceId = Settings.Secure.getString(this.context.getContentResolver(),
					"android_id");
		}

		// The second check also rejects an android_id equal to the fixed value.
		if (sharedDeviceId == null || sharedDeviceId.equalsIgnoreCase("9774d56d682e549c")) {
            // This is a decimal string and may be negative, e.g. "-4962768465676381896". Because
            // it is stored, later runs reuse it instead of drawing a new one.
            newDeviceId = "" + new Random().nextLong();
		} else {
            newDeviceId = sharedDeviceId;
        }

		// commit writes synchronously, so the identifier is saved before the constructor
		// continues.
		sharedPreferences.edit().putString("DEVICE_ID", newDeviceId).commit();
		this.uniqueId = newDeviceId;

		// Starts at 0.0, and nothing in this class changes it.
		this.batteryLevel = 0.0;
		this.bluetoothMac = BluetoothController.getInstance(this.context).getBluetoothMacAddress();
		this.wifiMac = this.deviceManager.getMacAddress();
		this.carrierNetwork = this.deviceManager.getCarrierName();
		this.phoneNumber = this.deviceManager.getPhoneNumber();
		this.iccid = this.deviceManager.getSimSerialNumber();
		this.imsi = this.deviceManager.getSubscriberId();
	}

	private DeviceDetails() {
	}

	private static double getAvailableStorageGb() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return (double) (((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize())) * 1.0 / 1024.0 / 1024.0 / 1024.0;
    }

	/**
	 * Calls the static SystemProperties.get(key, default) through reflection. It returns "no
	 * message" when the property is unset, and null if the reflective call fails.
	 */
	private static String getBasebandVersion() {
		String base_band_ver = null;
		try {
			Class systemProperties = Class.forName("android.os.SystemProperties");
			Object instance = null; // get is static; the constructor is private on newer platforms
			Method getMethod = systemProperties.getMethod("get", Class.forName("java.lang.String"), Class.forName("java.lang.String"));
			base_band_ver = getMethod.invoke(instance, "gsm.version.baseband", "no message").toString();
		} catch (Exception e) {
			e.printStackTrace();
			return base_band_ver;
		}

		return base_band_ver;
	}

	/**
	 * Returns "unknown" when there is no TelephonyManager, when the id is null, or when the
	 * permission is missing.
	 */
	private String getDeviceId() {
		String device_id;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
			if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
				device_id = telephonyManager.getDeviceId();
			} else {
				device_id = "unknown";
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			device_id = "unknown";
		}

		return device_id;
	}

	/**
	 * Recomputes only the free space. The total and every other field keep their values from
	 * construction.
	 */
	public final void refreshAvailableStorage() {
		this.availableStorageGb = DeviceDetails.getAvailableStorageGb();
	}
}
