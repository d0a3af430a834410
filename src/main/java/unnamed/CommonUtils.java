/*
 * Static helpers for an analytics and update client. parseUpdateInfo turns a server JSON reply
 * into a ReportResponse. saveUpdateConfig stores that reply's report fields and pushes its
 * disabled plugin and window lists into AnalyticsManager.widgetData. Device identifiers (Wi-Fi
 * MAC, IMEI, CPU serial) are folded through the shared md5Hex digest into a token that is cached
 * per preferences file, and md5Report reuses the same digest for request content. Other helpers
 * read network type, operator, screen size, app version and serial number, append log entries to a
 * monthly file on external storage, and recursively delete a directory tree.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.emmnative.WWidgetData;

public final class CommonUtils {
    /**
     * Gates only the file output in writeLog; the EmmLogger call there runs whatever this is set
     * to.
     */
    private static boolean debugEnabled = true;

    /**
     * Every field is read with optString, so a missing key becomes an empty string; only text that
     * fails to parse as a JSON object reaches the catch and yields null.
     */
    public static ReportResponse parseUpdateInfo(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String status = json.optString("status");
            String info = json.optString("info");
            String reportMethod = json.optString("reportMethod");
            String pushMes = json.optString("pushMes");
            String mySpaceStatus = json.optString("mySpaceStatus");
            String mySpaceMoreApp = json.optString("mySpaceMoreApp");
            String widgetStatus = json.optString("widgetStatus");
            String widgetAdStatus = json.optString("widgetAdStatus");
            String appParam = json.optString("appParam");
            String eraseData = json.optString("eraseData");
            String newAppUrl = json.optString("newAppUrl");
            String pkgType = json.optString("pkgType");
            String authType = json.optString("authType");

            // The server keys widgetPlugins and widgetWnds fill the disablePlugins and
            // disableWindows fields that saveUpdateConfig later parses.
            String disablePlugins = json.optString("widgetPlugins");
            String disableWindows = json.optString("widgetWnds");
            String forceUpdate = json.optString("forceUpdate");
            String needConfirm = json.optString("needConfirm");
            // When the server omits needConfirm, it is derived from forceUpdate: "false" in any
            // letter case gives "true", while "true", empty or any other value gives "false".
            if (TextUtils.isEmpty(needConfirm)) {
                //forceUpdate 为true 不提示，为false提示升级
                needConfirm = String.valueOf("false".equalsIgnoreCase(forceUpdate));
            }
            // auditType, updateHints and closeHints are read inline, and they too become empty
            // strings when their keys are missing.
            ReportResponse report = new ReportResponse(
                    status, info, pushMes, widgetStatus, reportMethod,
                    mySpaceStatus, mySpaceMoreApp, widgetAdStatus, appParam,
                    eraseData, newAppUrl, pkgType,
                    authType, disablePlugins, disableWindows, needConfirm,
                    forceUpdate, json.optString("auditType"),
                    json.optString("updateHints"),
                    json.optString("closeHints"));
            return report;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Time.month is zero-based, hence the +1, and no part is zero-padded: month index 2 prints as
     * 3, and minute 5 prints as "5", not "05".
     */
    public static String getCurrentTime() {
        Time t = new Time();
        t.setToNow();
        int year = t.year;
        int month = t.month + 1;
        int date = t.monthDay;
        int minute = t.minute;
        int hour = t.hour;
        int sec = t.second;
        return String.valueOf(year) + "-" + month + "-" + date + " " + hour
                + ":" + minute + ":" + sec;
    }

    /**
     * Returns null when the package lookup throws, because versionName keeps its initial value.
     */
    public static String getAppVersionName(Context ctx) {
        String versionName = null;
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(
                    ctx.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取统计平台地址
     */
    public static String getAnalyticsAddress(Context ctx, String appId) {
        // An empty or null appId reads the shared "app" file, otherwise the "saveData"+appId file.
        // saveAnalyticsAddress makes the same choice when writing. An unset key gives an empty
        // string, not null.
        String address = null;
        SharedPreferences sp;
        if (TextUtils.isEmpty(appId)) {
            sp = ctx.getSharedPreferences("app", ctx.MODE_PRIVATE);
        } else {
            sp = ctx.getSharedPreferences("saveData" + appId,
                    ctx.MODE_PRIVATE);
        }
        address = sp.getString("addressAnalytics", "");
        return address;
    }

    /**
     * 用于 emmanalytics 存储token
     */
    public static String getSoftToken(Context ctx, String m, String key) {

        // The token is computed once per preferences file named by key and then cached under
        // "softToken". Later calls return the stored value even if m or the device identifiers
        // change.
        String softToken = null;
        final String prefsFile = key;
        final SharedPreferences preferences = ctx.getSharedPreferences(
                prefsFile, Context.MODE_PRIVATE);
        softToken = preferences.getString("softToken", null);
        if (softToken == null) {
            String macAddress = "";
            String Imei = "";
            String cpu_serial_number = "";
            String appKey = "";
            // An exception leaves every identifier not yet read as an empty string, and the token
            // is still built from what was gathered. Without the phone-state permission only the
            // IMEI stays empty.
            try {
                macAddress = getMacAddress(ctx);
                try {
                    Imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                cpu_serial_number = getCpuSerial();
                appKey = m;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The parts are fed to the digest in sequence with no separator, so only their
            // concatenation matters: MAC "ab" with IMEI "c" hashes the same as "a" with "bc".
            softToken = md5Hex(new String[]{macAddress, Imei, cpu_serial_number, appKey});

            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("softToken", softToken);
            // commit writes synchronously, so the token is stored before the method returns.
            editor.commit();
        }
        return softToken;
    }


    /**
     * The digest input is cs and req_content joined by a colon: "x" and "y" hash the string "x:y".
     * The raw pair is logged before hashing.
     */
    public static String md5Report(String cs, String req_content) {
        String md5 = null;
        String str_content = "";
        EmmLogger.info("report", cs + " " + req_content);
        str_content = cs + ":" + req_content;
        md5 = md5Hex(new String[]{str_content});
        return md5;
    }


    /**
     * MD5加密，依次摘要各段内容（null 视为空串）
     */
    private static String md5Hex(String[] parts) {
        String szDigest = null;
        // An empty array returns null without creating a MessageDigest.
        if (parts.length == 0) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest
                    .getInstance("MD5");
            /** 摘要算法处理 **/
            messageDigest.reset();
            for (String part : parts) {
                if (part == null) {
                    part = "";
                }
                // getBytes uses the platform default charset, so non-ASCII text hashes according
                // to that encoding.
                messageDigest.update(part.getBytes());
            }
            byte byteBuffer[] = messageDigest.digest();
            StringBuffer md5Buffer = new StringBuffer();

            for (int i = 0; i < byteBuffer.length; i++) {
                /** 高低位处理 **/
                int number = byteBuffer[i] & 0xff;
                // Masking with 0xff turns a signed byte such as -1 into 255. Values below 16 get a
                // leading zero so every byte yields exactly two hex digits (10 becomes "0a", not
                // "a"), which keeps the result at 32 characters.
                if (number < 16) {
                    md5Buffer.append("0");
                }
                /** 转换为16进制的MD5字符串 **/
                md5Buffer.append(Integer.toHexString(number));
            }
            szDigest = md5Buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null when MD5 is unavailable.
        return szDigest;
    }

    /**
     * 保存widget对应的更新配置，存入 saveData 或 saveData 加 wwd.appId
     */
    public static void saveUpdateConfig(Context context, ReportResponse report, String reportMsg, String reportUrl,
                                        WWidgetData wwd) {
        SharedPreferences sp;
        // When wwd.s is 0, the shared "saveData" file is used; any other value selects "saveData"
        // plus wwd.appId.
        if (wwd.s == 0) {
            sp = context.getSharedPreferences("saveData", Context.MODE_PRIVATE);
        } else {
            sp = context.getSharedPreferences("saveData" + wwd.appId
                    ,
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("reportMsg", reportMsg);
        editor.putString("reportUrl", reportUrl);
        editor.commit();//立即提交
        //保存所有禁用插件
        if (!TextUtils.isEmpty(report.disablePlugins)) {
            try {
                // The text is expected to be a JSON array of objects with a name field. The new
                // array is published to widgetData before it is filled. If the JSONArray
                // constructor fails, widgetData keeps its old list; if a later item fails, that
                // slot and every following slot stay null. The raw string is persisted either way.
                JSONArray array = new JSONArray(report.disablePlugins);
                String[] disablePlugin = new String[array.length()];
                AnalyticsManager.widgetData.disabledPlugins = disablePlugin;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    disablePlugin[i] = item
                            .getString("name");
                }
            } catch (Exception e) {
            }

            editor = sp.edit();
            editor.putString("disablePlugins",
                    report.disablePlugins);
            editor.commit();
        }
        //保存所有禁用的窗口
        if (!TextUtils.isEmpty(report.disableWindows)) {
            // Entries containing a colon become patterns with every colon removed; the rest are
            // plain window names. For example, "main,:list.*" gives disabledWindows ["main"] and
            // disabledWindowPatterns ["list.*"]. The trailing comma adds no empty element because
            // split drops trailing empties.
            String[] values = report.disableWindows.split(",");
            StringBuilder onlyWindowName = new StringBuilder();
            StringBuilder regex = new StringBuilder();
            for (String value : values) {
                if (value.contains(":")) {
                    regex.append(value.replaceAll(":", ""));
                    regex.append(",");
                } else {
                    onlyWindowName.append(value);
                    onlyWindowName.append(",");
                }
            }
            // Each list is replaced only when it received at least one entry, so a reply holding
            // only patterns leaves the previous disabledWindows in place.
            if (onlyWindowName.length() > 0) {
                AnalyticsManager.widgetData.disabledWindows =
                        onlyWindowName.toString().split(",");
            }
            if (regex.length() > 0) {
                AnalyticsManager.widgetData.disabledWindowPatterns =
                        regex.toString().split(",");
            }

            editor = sp.edit();
            editor.putString("disableWindows",
                    report.disableWindows);
            editor.commit();
        }
    }

    /**
     * 删除某一个目录
     */
    public static void clearDirectory(File file, String wgtDir, String keptPath) {
        // Deletes depth-first. The child whose path equals keptPath is skipped, and the directory
        // whose path equals wgtDir is kept, though its contents are still cleared. Paths are
        // compared as plain strings, so both arguments must match the form getPath returns. A
        // directory that still holds keptPath stays, because File.delete fails on a non-empty
        // directory.
        if (file.exists()) {
            if (file.isFile()) {//判断是否文件
                file.delete();
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                    if (keptPath.equals(files[i].getPath())) {
                        continue;
                    } else {
                        clearDirectory(files[i], wgtDir, keptPath);
                    }
                }
            }

            if (!wgtDir.equals(file.getPath())) {
                file.delete();
            }
        }
    }

    /**
     * 获取手机序列号
     */
    public static String getSerialNumber() {

        String serial = null;

        try {
            // Reads the ro.serialno system property by reflection on android.os.SystemProperties;
            // any failure leaves serial null. The Class object passed to invoke is ignored as a
            // receiver because get is static.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
            System.out.println(serial);
        } catch (Exception ignored) {
        }

        return serial;
    }

    /**
     * 获取网络类型
     *
     * @return null if no connection
     */
    public static String getNetworkType(Context ctx) {

        // Returns "WIFI", "GPRS", "3G" or "4G". It returns null when ctx is null, when there is no
        // available network, when the type is neither Wi-Fi nor mobile, when the mobile subtype is
        // not listed below, or when a SecurityException is thrown.
        try {
            String result = null;
            if (ctx != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                        .getApplicationContext().getSystemService(
                                Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager
                            .getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.isAvailable()) {// 网络存在并且已连接
                        switch (networkInfo.getType()) {

                            case ConnectivityManager.TYPE_WIFI: // wifi
                                result = "WIFI";
                                break;
                            case ConnectivityManager.TYPE_MOBILE: // 移动网络类型,获取明细
                                int networkType = ((TelephonyManager) ctx
                                        .getSystemService(Context.TELEPHONY_SERVICE))
                                        .getNetworkType();
                                switch (networkType) {

                                    // These four subtypes, CDMA and 1xRTT included, are all
                                    // reported as "GPRS".
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                        result = "GPRS";
                                        break;

                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        result = "3G";
                                        break;

                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        result = "4G";
                                        break;
                                }
                                break;
                        }
                    }
                }
            }
            return result;
        } catch (SecurityException e) {
            return null;
        }
    }


    /**
     * 用于保存addressAnalytics
     */
    public static void saveAnalyticsAddress(Context context, String appId,
                                            String add) {
        // Uses the same appId-to-file mapping as getAnalyticsAddress, so a value written here for
        // an appId is read back there with the same appId.
        SharedPreferences sp;
        if (TextUtils.isEmpty(appId)) {
            sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        } else {
            sp = context.getSharedPreferences("saveData" + appId, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("addressAnalytics", add);
        editor.commit();
    }

    /**
     * 输出日志
     */
    public static void writeLog(String msg) {
        // The message always goes to EmmLogger. The file copy below happens only when debugEnabled
        // is set, msg is non-empty and external storage is mounted.
        EmmLogger.info("emmAnalytics_Native", msg);
        if (!debugEnabled) {
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            boolean result = false;
            String filePath = "";
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                result = true;
                filePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                // Every "/mnt" in the storage path is removed before widgetone/log/ is appended,
                // so a root of /mnt/sdcard becomes /sdcard/widgetone/log/.
                filePath = filePath.replace("/mnt", "") + File.separator + "widgetone/";
                filePath += "log/";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                result = false;
            }
            if (result) {
                Time t = new Time();
                t.setToNow();
                int year = t.year;
                int month = t.month + 1;
                // One file per calendar month, with the month not zero-padded: March gives a name
                // ending in _3.txt.
                String filename = "emm_log_" + year + "_" + month
                        + ".txt";
                File file2 = new File(filePath + filename);
                BufferedWriter writer = null;
                try {
                    if (!file2.exists()) {
                        file2.createNewFile();
                    }
                    // The true argument opens the file in append mode, so entries accumulate in
                    // that month's file.
                    writer = new BufferedWriter(new FileWriter(
                            file2, true));
                    // Each entry is a carriage return, the getCurrentTime stamp, another carriage
                    // return, then msg; no newline character is written.
                    String mes = "\r" + getCurrentTime() + "\r" + msg;
                    writer.write(mes);
                    writer.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 从android控制台获取wifi mac地址
     */
    private static String getWifiMacFromShell() {
        // Runs a shell cat of the wlan0 address file and returns the first line, trimmed. The
        // result is an empty string, never null, when no line is read or the command throws
        // IOException.
        String macAddress = "";
        String line = "";
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            while (true) {
                if (line == null) {
                    return macAddress;
                }
                line = input.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    return macAddress;
                }

            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // destroy() also closes the process's streams
            if (pp != null) {
                pp.destroy();
            }
        }
        return macAddress;
    }

    /**
     * 屏幕分辨率
     */
    public static String getScreenResolution(Context ctx) {
        // Builds width*height in pixels, such as "1080*1920", from the display metrics; null when
        // ctx is null.
        String loadingImage = null;
        if (ctx == null) {
            return loadingImage;
        }
        Resources resources = ctx.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int intWidth = dm.widthPixels;// 宽
        int intHeight = dm.heightPixels; // 高
        loadingImage = String.valueOf(intWidth) + "*"
                + String.valueOf(intHeight);
        return loadingImage;
    }

    /**
     * 获取CPU序列号
     *
     * @return CPU序列号(16位) 读取失败为"0000000000000000"
     */
    private static String getCpuSerial() {
        // Takes the first line containing "Serial" and returns the text after its first colon,
        // trimmed: "Serial : 00ab" gives "00ab". A matching line without a colon returns the whole
        // trimmed line.
        String str = "", strCPU = "", cpuAddress = "0000000000000000";
        Process pp = null;

        try {
            // 读取CPU信息
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // 查找CPU序列号
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    // 查找到序列号所在行
                    if (str.indexOf("Serial") > -1) {
                        // 提取序列号并去空格
                        strCPU = str.substring(str.indexOf(":") + 1, str.length()).trim();
                        cpuAddress = strCPU;
                        break;
                    }
                } else {
                    // 文件结尾
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // destroy() also closes the process's streams
            if (pp != null) {
                pp.destroy();
            }
        }
        return cpuAddress;
    }

    /**
     * 获取MAC地址(使用两种方法，第一种方法是获取端口mac地址，如果没有返回，使用另外一种方法)
     */
    public static String getMacAddress(Context context) {
        // Any exception on the Wi-Fi service path, including a null manager or connection info, is
        // treated like a missing address and triggers the shell read. Since that read yields an
        // empty string rather than null, the result is never null.
        String macAddress = null;
        WifiManager wifiManager = null;
        WifiInfo wifiInfo = null;

        try {
            wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            macAddress = null;
        }

        if (macAddress == null) {
            macAddress = getWifiMacFromShell();
        }
        return macAddress;
    }

    /**
     * 返回当前运营商
     */
    public static String getOperatorName(Context context) {
        // Returns "unKnown" unless the SIM is ready. A ready SIM maps a few network-operator codes
        // to fixed display names, and any other code falls back to the SIM operator name the
        // system reports.
        TelephonyManager systmanager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        int simState = systmanager.getSimState();
        String mcc = "unKnown";
        if (simState == TelephonyManager.SIM_STATE_READY) {
            String callOperator = systmanager.getNetworkOperator();
            if (callOperator.equals("46000") || callOperator.equals("46002")) {
                mcc = "中国移动";
            } else if (callOperator.equals("46001")) {
                mcc = "中国联通";
            } else if (callOperator.equals("46003")) {
                mcc = "中国电信";
            } else {
                mcc = systmanager.getSimOperatorName();
            }
        }
        return mcc;
    }

}
