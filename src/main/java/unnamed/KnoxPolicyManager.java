/*
 * Wraps Samsung KNOX enterprise policies behind one process-wide instance that first decides
 * whether the device can use them and then forwards restriction, phone, location and application
 * calls to an EnterpriseDeviceManager. Construction runs the support check once, which sets
 * knoxSupported and knoxDetected. Every policy method checks knoxSupported before touching
 * deviceManager, while activateLicense2 checks knoxDetected. setKnoxSupported can later change the
 * gate and builds a fresh device manager when turned on. Policy exceptions are logged and turned
 * into a false, null or echoed result rather than thrown, and a license string and an error code
 * are kept in the private "app" shared preferences.
 */
package unnamed;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.List;

import org.json.JSONArray;

public final class KnoxPolicyManager {

    /**
     * Application context from the first getInstance call, used for the license manager, the
     * device manager and preferences.
     */
    private Context context;
    /**
     * Gate for all policy calls; deviceManager is only created when this becomes true, so it stays
     * null while this has never been true.
     */
    private boolean knoxSupported = false;
    /**
     * Set true once EnterpriseLicenseManager.getInstance returns during the support check, even if
     * a later step throws; this separates a device that has the license manager but failed the
     * check from one that never got that far.
     */
    private boolean knoxDetected = false;
    private EnterpriseDeviceManager deviceManager;

    /**
     * Lazily created single instance, reused by every later getInstance call.
     */
    private static KnoxPolicyManager instance;

    private KnoxPolicyManager(Context context) {
        // Holding the application context rather than the caller's keeps this long-lived singleton
        // from keeping an Activity alive.
        this.context = context.getApplicationContext();
        // checkKnoxSupport also sets knoxDetected as a side effect, so both flags are settled
        // before the constructor returns.
        knoxSupported = checkKnoxSupport();
        if (knoxSupported) {
            deviceManager = new EnterpriseDeviceManager(this.context);
        }
    }
    
    public static KnoxPolicyManager getInstance(Context context) {
        // The first caller's context wins: getInstance(activityA) followed by
        // getInstance(activityB) returns the object built from activityA's application context.
        if (instance == null) {
            instance = new KnoxPolicyManager(context);
        }
        
        return instance;
    }

    /**
     * Check if Samsung KNOX Supported
     * 
     * @return true if KNOX Supported, otherwise false
     */
    private boolean checkKnoxSupport() {

        // only on samsung devices with api 17 (4.2) or newer
        if (!"samsung".equals(Build.BRAND)
                || !"samsung".equals(Build.MANUFACTURER)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Both strings are compared case-sensitively, and an API 16 device stops here too; in
            // these cases knoxDetected stays false, so activateLicense2 will do nothing.
            return false;
        }

        try {
            EnterpriseLicenseManager enterpriseLicenseManager = EnterpriseLicenseManager
                    .getInstance(context);

            // Reaching this line means getInstance returned without throwing, so from here on a
            // failure is reported as detected but not active.
            knoxDetected = true;

            AppLog.info("KNOX Support", "isKNOXSupport");

            // This call can still throw after detection; the catch then returns false while
            // knoxDetected remains true.
            JSONArray msg = enterpriseLicenseManager
                    .getApiCallDataByAdmin(context.getPackageName());

            AppLog.info("KnoxCheckTest", (msg != null ? msg.toString() : "null")
                    + "  " + context.getPackageName());

            return true;

        } catch (Exception ex) {
            // knoxDetected tells apart a failure after getInstance (license manager present) from
            // a failure before it.
            if (knoxDetected) {
                AppLog.info("KNOX CheckTest", "not Activity");
            } else {
                AppLog.info("KNOX CheckTest", "not Support");
            }

            return false;
        }
    }

    /**
     * Activates the given license only on a device where KNOX was detected but the support check
     * failed. It changes neither knoxSupported nor deviceManager, so policy calls stay disabled
     * until setKnoxSupported(true) is called.
     */
    public final synchronized void activateLicense2(String license) {
        if (!knoxDetected) {
            return;
        }
        // activate knox license only while it is not active yet
        if (!knoxSupported) {
            EnterpriseLicenseManager enterpriseLicenseManager = EnterpriseLicenseManager
                    .getInstance(context);
            enterpriseLicenseManager.activateLicense(license);
        }
    }

    public final void setKnoxSupported(boolean knoxSupported) {
        this.knoxSupported = knoxSupported;

        // Each true call builds a new EnterpriseDeviceManager; passing false keeps the old one,
        // but the gate stops every policy method from using it.
        if (this.knoxSupported) {
            this.deviceManager = new EnterpriseDeviceManager(this.context);
        }
    }

    public final boolean isKnoxSupported() {
        return this.knoxSupported;
    }

    /**
     * Stores the code with commit, which writes synchronously and returns whether the write
     * succeeded; getErrorCode reads it back.
     */
    public final boolean saveErrorCode(int errorCode) {
        // Mode 0 is Context.MODE_PRIVATE; the same "app" file holds both the license and the error
        // code.
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences("app", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("mdm_error_code", errorCode);

        return editor.commit();
    }

    /**
     * Returns the LocationPolicy's own result; false also covers an unsupported device or a thrown
     * exception, so callers cannot tell these cases apart.
     */
    public final boolean setLocationProviderState(String newProvider,
            boolean bEnable) {
        if (knoxSupported) {
            try {
                return deviceManager.getLocationPolicy()
                        .setLocationProviderState(newProvider, bEnable);
            } catch (Exception ex) {
                AppLog.logException("setLocationProviderState by knox", ex);
                ex.printStackTrace();
            }
        }

        return false;
    }

    public final boolean isKnoxDetected() {
        return knoxDetected;
    }

    /**
     * Returns the ApplicationPolicy result for installing the APK at apkPath, or false when
     * unsupported or when the call throws.
     */
    public final boolean installApplication(String apkPath) {
        if (knoxSupported) {
            try {
                return deviceManager.getApplicationPolicy()
                        .installApplication(apkPath, false);
            } catch (Exception ex) {
                AppLog.logException("installApplication by knox", ex);
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Restriction setters share one rule: false when unsupported, otherwise the requested bEnable
     * whether or not the policy call succeeded. For example setCameraEnabled(true) yields true
     * even if setCameraState threw, and setCameraEnabled(false) yields false in every case.
     */
    public final boolean setCameraEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy().setCameraState(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setCameraEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    /**
     * Returns the LocationPolicy's provider list as a raw List, or null when unsupported or on
     * exception, so callers must null-check before iterating.
     */
    public final List getLocationProviders() {
        if (knoxSupported) {
            try {
                return deviceManager.getLocationPolicy()
                        .getAllLocationProviders();
            } catch (Exception ex) {
                AppLog.logException("getAllLocationProviders by knox", ex);
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the policy's own uninstall result for packageName, or false when unsupported or when
     * the call throws.
     */
    public final boolean uninstallApplication(String packageName) {
        if (knoxSupported) {
            try {
                return deviceManager.getApplicationPolicy()
                        .uninstallApplication(packageName, false);
            } catch (Exception ex) {
                AppLog.logException("uninstallApplication by knox", ex);
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Follows the same echo rule as setCameraEnabled, so the result reflects the request rather
     * than the policy call.
     */
    public final boolean setScreenCaptureEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy()
                    .setScreenCapture(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setScreenCaptureEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }
    
    /**
     * Removing the key makes getErrorCode fall back to -1, the same as if no code had ever been
     * saved.
     */
    public final boolean clearErrorCode() {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences("app", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.remove("mdm_error_code");

        return editor.commit();
    }

    /**
     * Only persists the string for later getLicense calls; activating it is done separately
     * through activateLicense2.
     */
    public final boolean saveLicense(String mdmLicense) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences("app", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("mdm_license", mdmLicense);

        return editor.commit();
    }
    
    /**
     * Echoes bEnable like the other restriction setters; a thrown exception is logged only.
     */
    public final boolean setClipboardEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy().setClipboardEnabled(
                    bEnable);

        } catch (Exception ex) {
            AppLog.logException("setClipboardEnabled by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    /**
     * -1 means no code is stored, either because none was saved or because clearErrorCode removed
     * it.
     */
    public final int getErrorCode() {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences("app", 0);

        return pref.getInt("mdm_error_code", -1);
    }

    /**
     * Wi-Fi is set through allowWiFi on the restriction policy; the returned value is the
     * requested state.
     */
    public final boolean setWifiEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy().allowWiFi(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setWiFiEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    /**
     * Returns an empty string when no license has been saved.
     */
    public final String getLicense() {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences("app", 0);

        return pref.getString("mdm_license", "");
    }

    /**
     * Bluetooth, audio and video recording setters below all echo bEnable after calling the
     * restriction policy.
     */
    public final boolean setBluetoothEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy()
                    .allowBluetooth(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setBluetoothEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    public final boolean setAudioRecordEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy().allowAudioRecord(
                    bEnable);

        } catch (Exception ex) {
            AppLog.logException("setAudioRecordEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    public final boolean setVideoRecordEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy().allowVideoRecord(
                    bEnable);

        } catch (Exception ex) {
            AppLog.logException("setVideoRecordEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    /**
     * NFC is toggled through setEnableNFC; same echo rule.
     */
    public final boolean setNfcEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy().setEnableNFC(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setNFCEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    /**
     * Home key state follows the same echo rule, so a failed call still returns the requested
     * state.
     */
    public final boolean setHomeKeyEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy()
                    .setHomeKeyState(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setHomeKeyEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    /**
     * Mock location setting; returns false only when unsupported or when false was requested.
     */
    public final boolean setMockLocationEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy()
                    .setMockLocation(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setMockLocationEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    public final boolean setDeveloperModeEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy().allowDeveloperMode(
                    bEnable);

        } catch (Exception ex) {
            AppLog.logException("setDeveloperModeEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    /**
     * USB debugging uses setUsbDebuggingEnabled, distinct from allowDeveloperMode above; both echo
     * bEnable.
     */
    public final boolean setUsbDebuggingEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy()
                    .setUsbDebuggingEnabled(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setUsbDebuggingEnabled by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;

    }

    public final boolean setUsbHostStorageEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy().allowUsbHostStorage(
                    bEnable);

        } catch (Exception ex) {
            AppLog.logException("setUsbHostStorageEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    /**
     * SD card state is set through setSdCardState with the same echo result.
     */
    public final boolean setSdCardEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getRestrictionPolicy().setSdCardState(
                    bEnable);

        } catch (Exception ex) {
            AppLog.logException("setSdCardEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    /**
     * Unlike the SMS and MMS setters, this returns the PhoneRestrictionPolicy's own result, with
     * false also for unsupported devices or exceptions.
     */
    public final boolean setEmergencyCallOnly(boolean bEnable) {
        if (knoxSupported) {
            try {
                return this.deviceManager.getPhoneRestrictionPolicy()
                        .setEmergencyCallOnly(bEnable);
            } catch (Exception ex) {
                AppLog.logException("setEmergencyCallOnly by knox", ex);
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * SMS and MMS setters use the phone restriction policy but return bEnable like the restriction
     * setters.
     */
    public final boolean setIncomingSmsEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getPhoneRestrictionPolicy()
                    .allowIncomingSms(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setIncomingSMSEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    public final boolean setOutgoingSmsEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getPhoneRestrictionPolicy()
                    .allowOutgoingSms(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setOutgoingSMSEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    public final boolean setIncomingMmsEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getPhoneRestrictionPolicy()
                    .allowIncomingMms(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setIncomingMMSEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;

    }

    public final boolean setOutgoingMmsEnabled(boolean bEnable) {
        if (!knoxSupported) {
            return false;
        }

        try {
            this.deviceManager.getPhoneRestrictionPolicy()
                    .allowOutgoingMms(bEnable);

        } catch (Exception ex) {
            AppLog.logException("setOutgoingMMSEnable by knox", ex);
            ex.printStackTrace();
        }

        return bEnable;
    }

    /**
     * Maps true to installation mode 1 and false to mode 0, returning the policy's result; for
     * example setAppInstallEnabled(false) calls setApplicationInstallationMode(0).
     */
    public final boolean setAppInstallEnabled(boolean bEnable) {
        if (knoxSupported) {
            try {
                ApplicationPolicy applicationPolicy = this.deviceManager
                        .getApplicationPolicy();

                return bEnable ? applicationPolicy
                        .setApplicationInstallationMode(1) : applicationPolicy
                        .setApplicationInstallationMode(0);

            } catch (Exception ex) {
                AppLog.logException("setAppInstallEnable by knox", ex);
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Uses the same true-to-1, false-to-0 mapping for the uninstallation mode and returns the
     * policy's result.
     */
    public final boolean setAppUninstallEnabled(boolean bEnable) {
        if (knoxSupported) {
            try {
                ApplicationPolicy applicationPolicy = this.deviceManager
                        .getApplicationPolicy();

                return bEnable ? applicationPolicy
                        .setApplicationUninstallationMode(1) : applicationPolicy
                        .setApplicationUninstallationMode(0);

            } catch (Exception ex) {
                AppLog.logException("setAppUninstallEnable by knox", ex);
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns the LocationPolicy's own result for allowing GPS state changes, or false when
     * unsupported or on exception.
     */
    public final boolean setGpsStateChangeEnabled(boolean bEnable) {
        if (knoxSupported) {
            try {
                return this.deviceManager.getLocationPolicy()
                        .setGPSStateChangeAllowed(bEnable);
            } catch (Exception ex) {
                AppLog.logException("setGPSStateChangeEnabled by knox", ex);
                ex.printStackTrace();
            }
        }

        return false;

    }
}
