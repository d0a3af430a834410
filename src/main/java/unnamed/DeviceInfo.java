/*
 * Builds device identifiers from hardware traits and appends log lines to a monthly file on
 * external storage. The Wi-Fi MAC (falling back to reading wlan0 through a shell), the telephony
 * device ID and the CPU serial from /proc/cpuinfo are gathered in a fixed order and folded into
 * one MD5 hex string by md5OfJoined. generateDeviceId recomputes that value on every call.
 * getSoftToken and getDeviceToken compute it once and then cache it in the caller-named
 * SharedPreferences file. Failures while gathering are caught, so a source that can't be read
 * leaves its slot null, empty or at a default instead of aborting.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.sytavik.wbpalmstar.platform.emmnative.WWidgetData;

public final class DeviceInfo {
    /**
     * Starts true and nothing here changes it. It gates only the file write in logToFile; the
     * EmmLogger call there runs regardless.
     */
    private static boolean fileLogEnabled = true;

    /**
     * 获取生产商
     *
     * @return 生产商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取MAC
     *
     * @param context
     * @return MAC地址
     */
    private static String getWifiMacAddress(Context context) {
        // getMacAddress may return null, and any exception (for example a null WifiManager or
        // connection info) is swallowed. Both cases lead to the shell fallback below, while any
        // non-null value is returned as it is.
        String wifiMac = null;
        try {
            WifiManager wifiMgr = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            wifiMac = wifiInfo.getMacAddress();
        } catch (Exception e) {
        }
        if (wifiMac == null) {
            // The fallback returns "" rather than null when the read fails, so the result is null
            // only if the shell path itself returns null.
            wifiMac = readWlanMacFromShell();// 如果上面方法读取不到,则尝试用文件方式获取
        }
        return wifiMac;
    }

    /**
     * 获取设备编号
     *
     * @param context
     * @return 设备编号
     */
    public static String generateDeviceId(Context context, String appKey) {
        // Slot order is MAC, telephony ID, CPU serial, appKey. md5OfJoined hashes them in this
        // order, so reordering changes every generated ID.
        String[] infos = new String[4];
        try {
            infos[0] = getWifiMacAddress(context);
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Only SecurityException is caught here. Any other exception, such as a null
                // TelephonyManager, jumps to the outer catch and leaves slots 2 and 3 null, which
                // then hash as empty strings.
                infos[1] = tm.getDeviceId();
            } catch (SecurityException e) {
                // 无权限时IMEI为空，其余信息照常读取
            }
            infos[2] = readCpuSerial();
            infos[3] = appKey;
        } catch (Exception e) {
        }
        return md5OfJoined(infos);
    }

    /**
     * 获取软件生成的Token
     *
     * @param context
     * @return 软件生成的token
     */
    public static String getSoftToken(Context context, String appKey, String sharedPreferenceFile) {
        String softToken;
        SharedPreferences sp = context.getSharedPreferences(sharedPreferenceFile,
                Context.MODE_PRIVATE);
        // A cached token wins. Once stored, later changes to appKey or to the hardware values no
        // longer affect what is returned.
        softToken = sp.getString("softToken", null);
        if (softToken == null) {
            String[] infos = new String[4];
            try {
                infos[0] = getWifiMacAddress(context);
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    infos[1] = tm.getDeviceId();
                } catch (SecurityException e) {
                    // 无权限时IMEI为空，其余信息照常读取
                }
                infos[2] = readCpuSerial();
                infos[3] = appKey;
            } catch (Exception e) {
            }
            softToken = md5OfJoined(infos);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("softToken", softToken);
            // commit writes synchronously, so the token is on disk before it is returned.
            edit.commit();
        }
        return softToken;
    }

    /**
     * 生成签名
     *
     * @param wWidgetData
     * @param softToken
     * @return 签名
     */
    public static String buildSignature(WWidgetData wWidgetData, String softToken) {
        // The hash input is appId, appKey and the token joined by colons. For example, appId "a1",
        // appKey "k" and token "t" give md5Hex("a1:k:t") + ";t".
        String widgetId = wWidgetData.appId;
        String versionCode = wWidgetData.appKey;
        String string = widgetId + ":" + versionCode + ":" + softToken;
        return md5Hex(string) + ";" + softToken;
    }

    /**
     * 信息混合md5 - hex.
     *
     * @param vals the vals
     * @return string
     */
    private static String md5OfJoined(String[] vals) {
        // Callers here always pass arrays of 3 or 4 slots, so the null branch is not reached from
        // this class.
        if (vals.length == 0) {
            return null;
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                for (String val : vals) {
                    if (val == null) {
                        // Nulls hash as empty strings, and values are concatenated with no
                        // separator. So ["ab","c"], ["a","bc"] and ["abc",null] all give the same
                        // digest.
                        val = "";
                    }
                    md.update(val.getBytes());
                }
                byte[] buf = md.digest();
                StringBuffer hex = new StringBuffer();
                for (int i = 0; i < buf.length; i++) {
                    // Masking maps the signed byte to 0..255 (-1 becomes 255 becomes "ff").
                    // Padding turns 0x0a into "0a", so the 16-byte digest always yields 32 hex
                    // characters.
                    int bt = buf[i] & 0xff;
                    if (bt < 0x10) {
                        hex.append("0");
                    }
                    hex.append(Integer.toHexString(bt));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Every call goes to EmmLogger. The file append happens only if fileLogEnabled is set, the
     * text is non-empty and external storage is mounted.
     */
    public static void logToFile(String log) {
        EmmLogger.info("EMMLog_Native", log);
        if (fileLogEnabled) {
            if (!TextUtils.isEmpty(log)) {
                boolean sdCardExit = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
                if (sdCardExit) {
                    File sd = Environment.getExternalStorageDirectory();
                    // replace removes every "/mnt" in the path, for example "/mnt/sdcard" becomes
                    // "/sdcard".
                    String path = sd.getAbsolutePath().replace("/mnt", "");
                    path = path + File.separator + "widgetone/log/";
                    File destDir = new File(path);
                    if (!destDir.exists()) {
                        // If mkdirs fails, createNewFile below throws and the exception is caught,
                        // so the entry is silently dropped.
                        destDir.mkdirs();
                    }
                    Time t = new Time();
                    t.setToNow();
                    int year = t.year;
                    int month = t.month;
                    // Time.month is zero-based, so the month at index 0 produces
                    // "emm_log_<year>_1.txt". A new file starts each month.
                    String logFile = "emm_log" + "_" + year + "_" + (month + 1) + ".txt";
                    File mLogFile = new File(path + logFile);
                    try {
                        if (!mLogFile.exists()) {
                            mLogFile.createNewFile();
                        }
                        // Append mode keeps earlier entries. Each entry is a carriage return, the
                        // current time, another carriage return, then the text.
                        BufferedWriter bw = new BufferedWriter(new FileWriter(mLogFile, true));
                        bw.write("\r" + CommonUtils.getCurrentTime() + "\r" + log);
                        bw.flush();
                        bw.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 读取 wlan0 网卡的MAC地址
     *
     * @return MAC地址, 读取不到时为空串
     */
    private static String readWlanMacFromShell() {
        Process process = null;
        try {
            // Runs cat in a child process and reads its standard output.
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String str = "";
            String mac = "";
            // The loop reads at most one line. It returns the trimmed first line, or "" when the
            // output is empty.
            while (str != null) {
                str = input.readLine();
                if (str != null) {
                    mac = str.trim();// 去空格
                    break;
                }
            }
            return mac;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 获取设备id
     *
     * @param context
     * @return deviceId
     */
    public static String getDeviceToken(Context context, String sharedPreferenceFile) {
        // Same scheme as getSoftToken but with three slots and no appKey, so every app key on the
        // device gets the same value. It is cached under its own key, "deviceToken".
        String deviceToken;
        SharedPreferences sp = context.getSharedPreferences(sharedPreferenceFile,
                Context.MODE_PRIVATE);
        deviceToken = sp.getString("deviceToken", null);
        if (deviceToken == null) {
            String[] infos = new String[3];
            try {
                infos[0] = getWifiMacAddress(context);
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    infos[1] = tm.getDeviceId();
                } catch (SecurityException e) {
                    // 无权限时IMEI为空，其余信息照常读取
                }
                infos[2] = readCpuSerial();
            } catch (Exception e) {
            }
            // Slots left null by a failed read still hash as empty strings, so a token is produced
            // and cached even if no hardware value was readable.
            deviceToken = md5OfJoined(infos);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("deviceToken", deviceToken);
            edit.commit();
        }
        return deviceToken;
    }

    /**
     * md-5 encoder
     *
     * @param text
     * @return md-5 encoded text
     */
    private static String md5Hex(String text) {
        try {
            // Null is hashed as the empty string. The hex encoding matches md5OfJoined, giving 32
            // lowercase characters.
            if (text == null) {
                text = "";
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(text.getBytes());

            byte messageDigest[] = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                int d = messageDigest[i] & 0xFF;
                if (d < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(d));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the text after the first colon on the first line that contains "Serial". For
     * example, "Serial : 00ab" gives "00ab". If no such line exists or the read fails, the preset
     * default is returned. A matching line without a colon makes indexOf return -1, so the whole
     * trimmed line is used.
     */
    private static String readCpuSerial() {
        Process process = null;
        String line = "";
        // 字串，读取存了CPU序列码的哪一行
        String sn = "0000000000000000";
        try {
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    // Lines without the marker are skipped. A null line means end of output and
                    // leaves sn at its default.
                    if (line.indexOf("Serial") < 0) {
                        continue;
                    }
                } else {
                    break;
                }
                sn = line.substring(line.indexOf(":") + 1, line.length());
                sn = sn.trim();
                break;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return sn;
    }
}
