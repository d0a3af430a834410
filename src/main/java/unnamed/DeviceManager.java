/*
 * Acts as the central device-management facade: a lazily created singleton holding a
 * DevicePolicyManager admin component, a KnoxPolicyManager and a DeviceDetails, plus one battery
 * receiver registered on the application context. Restriction setters forward to the
 * KnoxPolicyManager only when isKnoxSupported is true, and a few fall back to platform or helper
 * APIs. Password, lock and wipe calls first require the admin component to be active and otherwise
 * do nothing. App and password commands either complete directly and acknowledge MDMService by
 * command UUID, or hand off to MDMServiceActivity with an action code. Identity values such as
 * tokens, the UUID and the MAC are derived from hardware and telephony data and cached in the
 * "app" preferences.
 */
package unnamed;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.sytavik.wbpalmstar.platform.mdmnative.data.MDMPasswordConfigInfo;
import org.sytavik.wbpalmstar.platform.mdmnative.mdm.AdminReceiver;
import org.sytavik.wbpalmstar.platform.mdmnative.mdm.BatteryReceiver;
import org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMService;
import org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMServiceActivity;

public final class DeviceManager {

    /**
     * Package-private because InstalledApp reads it to reach the package manager.
     */
    Context context;

    private KnoxPolicyManager policyController;

    private ComponentName adminComponent;
    private DevicePolicyManager policyManager;

    private static DeviceManager instance;

    /**
     * Kept static and checked in getInstance so the receiver is registered at most once per
     * process.
     */
    private static BatteryReceiver batteryReceiver;//电池状态监听

    private static String tag = "MDMDeviceManager";
    private DeviceDetails deviceSettings;

    /**
     * Does a single read of at most 8192 bytes and decodes it as UTF-8. It returns "" rather than
     * null when the file is missing, empty or unreadable. One read call may return fewer bytes
     * than the file holds.
     */
    private static String readFileText(String path) {
        String re = "";
        try {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream s = new FileInputStream(path);
                byte[] buffer = new byte[8192];
                int len = s.read(buffer);
                if (len > 0) {
                    re = new String(buffer, 0, len, "utf-8");
                }
                s.close();
            }
            return re;
        } catch (Exception e) {
            e.printStackTrace();
            return re;
        }
    }

    //注释：不同方法的调用引起来的changstate value为true/false
    private void setGpsStateChangeAllowed(boolean allowed) {
        // Has no effect on devices where isKnoxSupported is false.
        if (policyController.isKnoxSupported()) {
            policyController.setGpsStateChangeEnabled(allowed);
        }
    }

    /**
     * Feeds each string's bytes, in order and with null treated as empty, into one MD5 digest, and
     * returns 32 lowercase hex characters. It returns null for an empty array. No separator is
     * added between entries, so ["ab","c"] and ["a","bc"] hash alike.
     */
    public static String md5Hex(String[] args) {
        if (args.length == 0) {
            return null;
        }
        StringBuffer ret = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            for (String arg : args) {
                if (arg == null) {
                    arg = "";
                }
                md5.update(arg.getBytes());
            }

            byte[] array = md5.digest();

            for (int i = 0; i < array.length; i++) {
                // Masking turns the signed byte into 0..255. For example, byte -1 becomes 255 and
                // prints "ff", and byte 10 becomes 10 and prints "0a" after the zero padding
                // below.
                int value = (array[i]) & 0xFF;
                if (value < 16) {
                    ret.append("0");
                }
                ret.append(Integer.toHexString(value));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return ret.toString();
    }

    /**
     * Runs "logcat -d", which dumps the current buffer and exits, into AppCanDebug.log in the
     * app's private "files" directory. waitFor blocks until it finishes. The File is returned even
     * when the status is nonzero; the result is null only if starting or waiting throws.
     */
    public static File dumpLogcat(Context context) {
        File debugLogFile = null;
        try {
            String cacheFile = context.getDir("files", Context.MODE_PRIVATE).getAbsolutePath() + "/AppCanDebug.log";

            List<String> cmdList = new ArrayList<>();
            cmdList.add("logcat");
            cmdList.add("-d");
            cmdList.add("-f");
            cmdList.add(cacheFile);
            Process process = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
            int status = process.waitFor();
            AppLog.writeLogFile("outputLogcatInfo: status==" + status);
            debugLogFile = new File(cacheFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return debugLogFile;
    }

    /**
     * Reads the UUID that getDeviceUuid saves to .system.mdm at the external storage root. Returns
     * null when storage is not mounted, the file is absent or reading fails.
     */
    private static String readStoredUuid() {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                File storedUuidFile = new File(sdcardDir, ".system.mdm");
                if (storedUuidFile.exists()) {
                    RandomAccessFile r = new RandomAccessFile(storedUuidFile, "r");
                    byte[] bys = new byte[(int) r.length()];
                    r.readFully(bys);
                    r.close();
                    return new String(bys);
                }
            }
        } catch (Exception e) {
            //Nothing need to do
        }
        return null;
    }

    /**
     * Scans the output of cat /proc/cpuinfo for the first line containing "Serial" and returns the
     * trimmed text after its first colon. For example, "Serial\t\t: 00abc" gives "00abc". Without
     * such a line, or on an IO error, the sixteen-zero default is returned.
     */
    private static String readCpuSerial() {
        String str = "", strCPU = "", cpuAddress = "0000000000000000";
        Process pp = null;
        try {
            //读取CPU信息
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            //查找CPU序列号，读到文件结尾为止
            while ((str = input.readLine()) != null) {
                //查找到序列号所在行
                if (str.indexOf("Serial") > -1) {
                    //提取序列号
                    strCPU = str.substring(str.indexOf(":") + 1, str.length());
                    //去空格
                    cpuAddress = strCPU.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            //赋予默认值
            ex.printStackTrace();
        } finally {
            //结束进程，同时关闭其输入输出流
            if (pp != null) {
                pp.destroy();
            }
        }
        return cpuAddress;
    }

    /**
     * Returns the trimmed first line printed for wlan0's address, or "" if the command fails or
     * prints nothing.
     */
    private static String readWlanMacAddress() {
        String address = "";
        String str = "";
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            str = input.readLine();
            if (str != null) {
                address = str.trim();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            //结束进程，同时关闭其输入输出流
            if (pp != null) {
                pp.destroy();
            }
        }
        return address;
    }

    private DeviceManager(Context c) {
        AppLog.info(tag, "MDMDeviceManager constructor");
        context = c;
        // AppInitializer runs before the system services and helpers are looked up.
        AppInitializer.initialize(c);

        policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, AdminReceiver.class);
        deviceSettings = new DeviceDetails(c, this);
        policyController = KnoxPolicyManager.getInstance(c);
    }

    /**
     * synchronized so concurrent first calls build one instance. The receiver is registered on the
     * application context rather than the caller's context.
     */
    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager(context);
        }

        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter);
        }
        return instance;
    }

    /**
     * Rooting is inferred only from whether "su" can be started and fed "exit". The exit status is
     * not examined, so any su that starts and returns counts as rooted, while an exec failure (no
     * su binary) gives false.
     */
    private synchronized boolean checkRootAccess() {
        Process process = null;
        DataOutputStream dataOutputStream = null;
        boolean root = true;
        Log.i("mdmLogin", "getRootStatus");
        try {
            process = Runtime.getRuntime().exec("su");
            dataOutputStream = new DataOutputStream(process.getOutputStream());
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            process.waitFor();
        } catch (Exception e) {
            Log.w("*** DEBUG ***", "Unexpected error - Here is what I know: " + e.getMessage());
            AppLog.writeLogFile("cannot run su command " + e.getMessage());
            root = false;
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return root;
    }

    public synchronized KnoxPolicyManager getPolicyController() {
        return policyController;
    }

    /**
     * App install, uninstall functions
     */

    public void installApp(File file, String commandUuid) {
        // On the Knox path a successful silent install marks the pending command done and starts
        // MDMService with "mdmAckcommand"; a failed install sends no acknowledgement here.
        // Otherwise MDMServiceActivity gets action 1 with the APK URI and package-archive type.
        AppLog.writeLogFile("install app start: " + file.getAbsolutePath());
        if (policyController.isKnoxSupported()) {
            boolean result = policyController.installApplication(file.getAbsolutePath());
            if (result == true) {
                // Assumes pendingCommands already holds a MdmCommandResponse for this UUID.
                MdmCommandResponse task = (MdmCommandResponse) MDMService.pendingCommands.get(commandUuid);
                task.setInstallAppDone(true);

                Intent intent = new Intent("mdmAckcommand");
                intent.putExtra("commandUUID", commandUuid);
                intent.setClass(context, MDMService.class);
                context.startService(intent);
            }
        } else {
            Intent intentApk = new Intent();
            intentApk.setClass(context, MDMServiceActivity.class);
            intentApk.putExtra("action", 1);
            intentApk.putExtra("commandUUID", commandUuid);
            intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentApk.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intentApk);
        }
    }

    public void uninstallApp(String packageName, String commandUuid) {
        // Unlike installApp, the Knox path acknowledges whether or not removal succeeded and
        // records the result in the pending command. The fallback uses action 2 with a "package:"
        // URI.
        if (policyController.isKnoxSupported()) {
            boolean result = policyController.uninstallApplication(packageName);
            MdmCommandResponse task = (MdmCommandResponse) MDMService.pendingCommands.get(commandUuid);
            task.setRemoveAppDone(result);

            Intent intent = new Intent("mdmAckcommand");
            intent.putExtra("commandUUID", commandUuid);
            intent.setClass(context, MDMService.class);
            context.startService(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, MDMServiceActivity.class);
            intent.putExtra("action", 2);
            intent.putExtra("commandUUID", commandUuid);
            Uri packageURI = Uri.parse("package:" + packageName);
            intent.setData(packageURI);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Password methods
     */

    public void applyPasswordPolicy(MDMPasswordConfigInfo value, String commandUUID) {
        // Nothing happens, including the activity start, when the admin component is inactive.
        // Quality is COMPLEX when minComplexChars > 0, ALPHANUMERIC when requireAlphanumeric == 1,
        // and unspecified otherwise.
        if (policyManager.isAdminActive(adminComponent)) {
            if (value.minComplexChars > 0) {//set number symbols
                policyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
            } else if (value.requireAlphanumeric == 1) {//require letters and digits
                policyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
            } else {
                policyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            }

            //实现Android Passcode Policy
            if (value.maxInactivity >= 0) {
                policyManager.setMaximumTimeToLock(adminComponent, value.maxInactivity * 60 * 1000);
            }
            if (value.minLength >= 0) {
                policyManager.setPasswordMinimumLength(adminComponent, value.minLength);
            }
            if (value.minComplexChars >= 0) {
                policyManager.setPasswordMinimumSymbols(adminComponent, value.minComplexChars);
            }
            if (value.maxPinAgeInDays >= 0) {
                // The 86400L literal forces long arithmetic. For example, 90 days gives 7776000000
                // ms, which would overflow an int.
                policyManager.setPasswordExpirationTimeout(adminComponent, value.maxPinAgeInDays * 86400L * 1000);
            }
            if (value.pinHistory >= 0) {
                policyManager.setPasswordHistoryLength(adminComponent, value.pinHistory);
            }
            // Zero or negative disables wipe-on-failure by setting the threshold to
            // Integer.MAX_VALUE.
            if (value.maxFailedAttempts > 0) {
                policyManager.setMaximumFailedPasswordsForWipe(adminComponent, value.maxFailedAttempts);
            } else {
                policyManager.setMaximumFailedPasswordsForWipe(adminComponent, Integer.MAX_VALUE);
            }

            Intent intentApk = new Intent();
            intentApk.setClass(context, MDMServiceActivity.class);
            // Action 3 lets MDMServiceActivity finish the password command for this UUID.
            intentApk.putExtra("action", 3);
            intentApk.putExtra("commandUUID", commandUUID);
            intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentApk);
        }
    }

    /**
     * This and the following restriction setters do nothing on devices where isKnoxSupported is
     * false, unless a fallback is shown.
     */
    public void setScreenCaptureAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setScreenCaptureEnabled(allowed);
        }
    }

    public void setAudioRecordAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setAudioRecordEnabled(allowed);
        }
    }

    public void setVideoRecordAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setVideoRecordEnabled(allowed);
        }
    }

    public void setUsbHostStorageAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setUsbHostStorageEnabled(allowed);
        }
    }

    public void setHomeKeyAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setHomeKeyEnabled(allowed);
        }
    }

    public void setAppInstallAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            // A single flag governs both installing and uninstalling apps.
            policyController.setAppInstallEnabled(allowed);
            policyController.setAppUninstallEnabled(allowed);
        }
    }

    public void setUsbDebuggingAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setUsbDebuggingEnabled(allowed);
        }
    }

    public void setSdCardAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setSdCardEnabled(allowed);
        }
    }

    public void setPhoneAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            // The flag is inverted: disallowing the phone switches on emergency-call-only mode.
            policyController.setEmergencyCallOnly(!allowed);
        }
    }

    public void setMessagingAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setIncomingSmsEnabled(allowed);
        }

        if (policyController.isKnoxSupported()) {
            policyController.setOutgoingSmsEnabled(allowed);
        }

        if (policyController.isKnoxSupported()) {
            policyController.setIncomingMmsEnabled(allowed);
        }

        if (policyController.isKnoxSupported()) {
            policyController.setOutgoingMmsEnabled(allowed);
        }
    }

    public void setWifiAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            // Without Knox support the allow flag is handed to WifiListManager instead.
            policyController.setWifiEnabled(allowed);
        } else {
            WifiListManager.getInstance(context).setAllowWifi(allowed);
        }
    }

    public void setClipboardAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setClipboardEnabled(allowed);
        }
    }

    public void setNfcAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setNfcEnabled(allowed);
        }
    }

    public void setMockLocationAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setMockLocationEnabled(allowed);
        }
    }

    public void setDeveloperOptionsAllowed(boolean allowed) {
        if (policyController.isKnoxSupported()) {
            policyController.setDeveloperModeEnabled(allowed);
        }
    }

    public void setLocationAllowed(boolean allowed) {
        // GPS state changes are turned on before the providers are updated. Afterwards the flag is
        // left equal to allowed.
        setGpsStateChangeAllowed(true);
        List<String> providers = null;
        // Providers are fetched only with Knox support; otherwise the loop is skipped and only the
        // GPS state calls run.
        if (policyController.isKnoxSupported()) {
            providers = policyController.getLocationProviders();
        }
        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) {
                String provider = providers.get(i);
                if (policyController.isKnoxSupported()) {
                    policyController.setLocationProviderState(provider, allowed);
                }
            }
        }
        setGpsStateChangeAllowed(allowed);
    }

    public synchronized boolean isRooted() {
        // Shares this object's lock with checkRootAccess, so root checks run one at a time.
        boolean root = checkRootAccess();
        AppLog.writeLogFile("isRoot?==" + root);
        return root;
    }

    //清除密码策略
    public boolean clearPasswordPolicy() {
        // Returns true only when the admin is active. Zero values lift each limit, and the wipe
        // threshold goes back to Integer.MAX_VALUE as in applyPasswordPolicy.
        boolean result = false;
        if (policyManager.isAdminActive(adminComponent)) {
            policyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            policyManager.setPasswordMinimumLength(adminComponent, 0);
            policyManager.setPasswordMinimumSymbols(adminComponent, 0);
            policyManager.setMaximumTimeToLock(adminComponent, 0);
            policyManager.setPasswordExpirationTimeout(adminComponent, 0);
            policyManager.setPasswordMinimumSymbols(adminComponent, 0);
            policyManager.setPasswordHistoryLength(adminComponent, 0);
            policyManager.setMaximumFailedPasswordsForWipe(adminComponent, Integer.MAX_VALUE);
            result = true;
        }
        return result;
    }

    public boolean lockScreen() {
        Log.d("device", "----lockScreen----");
        boolean result = false;
        // False when the admin is inactive, and still false if an exception is thrown before
        // locking completes.
        result = policyManager.isAdminActive(adminComponent);
        try {
            if (result) {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                KeyguardManager.KeyguardLock k1 = km.newKeyguardLock(context.getPackageName());
                // On SDK 14 and later the keyguard is disabled around lockNow and then re-enabled.
                if (Build.VERSION.SDK_INT >= 14) {
                    if (k1 != null) {
                        k1.disableKeyguard();
                    }
                    policyManager.lockNow();
                    if (k1 != null) {
                        k1.reenableKeyguard();
                    }
                } else {
                    policyManager.lockNow();
                }
                result = true;
            }
        } catch (Exception ex) {
            AppLog.logException("lockScreen", ex);
        }
        return result;
    }

    public boolean resetPassword(String password) {
        if (policyManager.isAdminActive(adminComponent)) {
            // Flags 0 means no reset options are requested. Returns false when the admin is
            // inactive.
            return policyManager.resetPassword(password, 0);
        }
        return false;
    }

    public boolean clearPassword() {
        boolean ret = false;
        // Quality, length and symbol limits are lowered first so that resetting to "" can satisfy
        // the policy.
        if (policyManager.isAdminActive(adminComponent)) {
            policyManager.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            policyManager.setPasswordMinimumLength(adminComponent, 0);
            policyManager.setPasswordMinimumSymbols(adminComponent, 0);
            ret = resetPassword("");
        }
        return ret;
    }

    // Restrict access to the camera, so it is actually invisible for any actor.
    public boolean setCameraEnabled(boolean enable) {
        // Returns the requested value whether or not the call threw. Without Knox the platform
        // camera switch is used with the flag inverted.
        try {
            if (policyController.isKnoxSupported()) {
                policyController.setCameraEnabled(enable);
            } else {
                policyManager.setCameraDisabled(adminComponent, !enable);
            }
        } catch (Exception e) {
            AppLog.logException("setCameraEnable", e);
            e.printStackTrace();
            return enable;
        }
        return enable;
    }

    /**
     * Wipes the device data (restores factory settings).
     */
    public boolean wipeDevice() {
        boolean ret = false;
        // Reports true as soon as wipeData is called on an active admin.
        if (policyManager.isAdminActive(adminComponent)) {
            policyManager.wipeData(4);
            ret = true;
        }
        return ret;
    }

    /**
     * Open device manager activity.
     */
    public void openDeviceManager() {
        Log.d("device", "----openDeviceManager----");
        Intent intent = new Intent();
        intent.setClass(context, MDMServiceActivity.class);
        // Action 0 carries the admin component so MDMServiceActivity can request activation.
        intent.putExtra("action", 0);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @return Device administrator status of the MDM.
     */
    public boolean isAdminActive() {
        return policyManager.isAdminActive(adminComponent);
    }

    /**
     * @return List of installed application, registered in the system.
     */
    public List getInstalledApps() {

        // Builds an InstalledApp for every package, and each one starts a size query. Only those
        // without FLAG_SYSTEM are kept, so system apps are queried but dropped.
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(0);
        List<InstalledApp> installedList = new ArrayList<InstalledApp>();

        for (PackageInfo pak : packInfos) {
            installedList.add(new InstalledApp(this, pak));
        }

        List<InstalledApp> installedAppListFilter = new ArrayList<InstalledApp>();

        for (int i = 0, l = installedList.size(); i < l; i++) {

            if ((installedList.get(i).packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) > 0) {
                // System application
            } else {
                // Installed by user
                installedAppListFilter.add(installedList.get(i));
            }
        }

        return installedAppListFilter;
    }

    public DeviceDetails getDeviceSettings() {
        // Available storage is refreshed on each call before the shared DeviceDetails is returned.
        deviceSettings.refreshAvailableStorage();
        return deviceSettings;
    }

    public String getSubscriberId() {
        // A null from telephony and a missing permission both yield "unknown".
        String subscriberId = "unknown";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            subscriberId = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            // without the phone-state permission it stays unknown
            e.printStackTrace();
        }
        if (subscriberId == null) {
            subscriberId = "unknown";
        }
        return subscriberId;
    }

    public String getSimSerialNumber() {
        // Same fallback as getSubscriberId: a null or unreadable serial gives "unknown".
        String simserial = "unknown";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            simserial = tm.getSimSerialNumber();
        } catch (SecurityException e) {
            // without the phone-state permission it stays unknown
            e.printStackTrace();
        }
        if (simserial == null) {
            simserial = "unknown";
        }

        return simserial;
    }

    /**
     * Returns the cached "softToken" if present. Otherwise it hashes MAC, device ID, CPU serial
     * and app key via md5Hex. If a lookup throws, later entries stay null and hash as empty. The
     * token is stored only when both the hash and appKey exist; without an appKey the result is
     * null.
     */
    public String getSoftToken() {
        SharedPreferences s = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        String ret = s.getString("softToken", null);
        if (ret == null) {
            String appid = s.getString("appKey", null);
            String[] args = new String[4];
            try {
                args[0] = getMacAddress();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                args[1] = tm.getDeviceId();
                args[2] = readCpuSerial();
                args[3] = appid;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The app key itself is never logged, only whether it exists.
            AppLog.writeLogFile("mac : " + args[0] + " deviceId : " + args[1] + " cpu : " + args[2] + " app : " + (args[3] != null ? "***" : "null"));
            ret = md5Hex(args);
            if (ret != null && appid != null) {
                SharedPreferences.Editor editor = s.edit();
                editor.putString("softToken", ret);
                editor.commit();
            } else {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Same derivation as getSoftToken without the app key. The result is always stored, so later
     * calls return the cached value.
     */
    public String getDeviceToken() {
        SharedPreferences s = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        String ret = s.getString("deviceToken", null);
        if (ret == null) {
            String[] args = new String[3];
            try {
                args[0] = getMacAddress();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                args[1] = tm.getDeviceId();
                args[2] = readCpuSerial();
            } catch (Exception e) {
            }
            ret = md5Hex(args);
            SharedPreferences.Editor editor = s.edit();
            editor.putString("deviceToken", ret);
            editor.commit();
        }
        return ret;
    }

    public String getDeviceId() {
        String deviceId = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            // without the phone-state permission null is returned, as for a device without one
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Above API 22 the address is read from sysfs. When that is empty, or on older versions where
     * it stays null, WifiManager is tried. If that gives null, the cat-based reader is used.
     */
    public String getMacAddress() {
        String macAddress = null;
        if (Build.VERSION.SDK_INT > 22) {
            macAddress = readFileText("/sys/class/net/wlan0/address").trim();
        }
        if (TextUtils.isEmpty(macAddress)) {
            try {
                WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                macAddress = wifiMgr.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
            }
            if (macAddress == null) {
                macAddress = readWlanMacAddress();
            }
        }
        return macAddress;
    }

    /**
     * Lookup order: the preference, then the .system.mdm file, then a name UUID from ANDROID_ID
     * (one fixed value is treated like null), then one from the device ID, then a random UUID. A
     * value read from the file is returned without being copied to preferences.
     */
    public String getDeviceUuid() {
        String uuid = null;
        SharedPreferences deviceShared = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        uuid = deviceShared.getString("deviceUUID", null);
        if (uuid == null) {
            uuid = readStoredUuid();
            if (uuid == null) {
                try {
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (!("9774d56d682e549c".equals(androidId) || androidId == null)) {
                        UUID pseudoUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                        uuid = pseudoUuid.toString();
                    } else {
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceId = tm.getDeviceId();
                        if (deviceId != null) {
                            UUID pseudoUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                            uuid = pseudoUuid.toString();
                        } else {
                            uuid = UUID.randomUUID().toString();
                        }
                    }
                } catch (Exception e) {
                    uuid = UUID.randomUUID().toString();
                }
                // A newly made UUID goes to both preferences and external storage, so
                // readStoredUuid can recover it if the preference is gone.
                SharedPreferences.Editor editor = deviceShared.edit();
                editor.putString("deviceUUID", uuid);
                editor.commit();
                try {
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        File sdcardDir = Environment.getExternalStorageDirectory();
                        File storedUuidFile = new File(sdcardDir, ".system.mdm");
                        FileOutputStream fo = new FileOutputStream(storedUuidFile);
                        fo.write(uuid.getBytes());
                        fo.close();
                    }

                } catch (Exception e) {
                }
            }
        }
        return uuid;
    }

    public String getPhoneNumber() {
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNum = null;
        try {
            phoneNum = phoneMgr.getLine1Number();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (phoneNum == null) {
            // A null or unreadable line number becomes "unKnown".
            phoneNum = "unKnown";
        }
        return phoneNum;
    }

    /**
     * Only a ready SIM is examined. Four operator codes map to fixed display names, other codes
     * use the SIM operator name, and "unKnown" is returned otherwise.
     */
    public String getCarrierName() {
        String providerName = "unKnown";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            String imsiNum = telephonyManager.getNetworkOperator();
            AppLog.info(tag, "imsiNum: " + imsiNum);
            if (imsiNum.equals("46000") || imsiNum.equals("46002")) {
                providerName = "中国移动";
            } else if (imsiNum.equals("46001")) {
                providerName = "中国联通";
            } else if (imsiNum.equals("46003")) {
                providerName = "中国电信";
            } else {
                providerName = telephonyManager.getSimOperatorName();
            }
        }
        return providerName;
    }

    public void setBluetoothPolicy(boolean flag) {
        if (policyController.isKnoxSupported()) {
            policyController.setBluetoothEnabled(flag);
        }

        // The allow flag is recorded whether or not Knox is supported.
        BluetoothController.getInstance(context).setBluetoothAllowed(flag);

        //if disallow bluetooth, just disable the tooth
        if (!flag) {
            BluetoothController.getInstance(context).disableBluetooth();
        }
    }
}
