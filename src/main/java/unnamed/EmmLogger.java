/*
 * Logging helper that sends messages to Android's log while enabled is true. Through logToFile it
 * also appends them to a monthly text file under widgetone/log/ on external storage. Both switches
 * are static and start as true. logException flattens an exception into one line and routes it
 * through logToFile.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class EmmLogger {
    static boolean enabled;
    static boolean fileLogEnabled;

    static {
        EmmLogger.enabled = true;
        EmmLogger.fileLogEnabled = true;
    }

    public static void logToFile(final String msg) {
        EmmLogger.info("emmNativeLog", msg);
        // Disabled file logging, an empty message or unmounted storage each return before any file
        // work, but the logcat call above has already run.
        if (!EmmLogger.fileLogEnabled) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return;
        }
        // Removing "/mnt" turns a path such as /mnt/sdcard into /sdcard before the log folder is
        // appended.
        final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath().replace("/mnt", "")
                + File.separator + "widgetone/log/";
        final File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final Time time = new Time();
        time.setToNow();
        // Time.month counts from zero, hence the +1, so each calendar month gets its own file
        // named by year and month.
        final String fileName = "emm_native_log_" + time.year + "_" + (time.month + 1) + ".txt";
        final File logFile = new File(logDir + fileName);
        BufferedWriter bufferedWriter = null;
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // FileWriter is opened in append mode, so earlier entries are kept. Each entry is a
            // carriage return, the timestamp, another carriage return and then the message.
            // Timestamp fields are not zero-padded, so minute 5 prints as 5.
            bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
            final Time now = new Time();
            now.setToNow();
            final String logHeader = now.year + "-" + (now.month + 1) + "-" + now.monthDay + " " + now.hour
                    + ":" + now.minute + ":" + now.second;
            bufferedWriter.write("\r" + logHeader + "\r" + msg);
            bufferedWriter.flush();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }
    
    public static void logException(final String msg, final Exception ex) {
        // A null msg prints as "null", but ex must not be null because its class is read.
        logToFile(String.valueOf(msg) + " Exception: " + ex.getClass().getName() + " Details:" + ex.getMessage() + " CauseBy: " + ex.getCause());
    }
    
    public static void info(final String tag, final String msg) {
        if (EmmLogger.enabled) {
            Log.i(tag, msg);
        }
    }
    
    public static void error(final String tag, final String msg) {
        if (EmmLogger.enabled) {
            Log.e(tag, msg);
        }
    }
    
    public static void debug(final String tag, final String msg) {
        if (EmmLogger.enabled) {
            Log.d(tag, msg);
        }
    }
}
