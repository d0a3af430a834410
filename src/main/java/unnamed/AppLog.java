/*
 * Sends messages to logcat only when debugging is on, and appends timestamped messages to a
 * monthly text file on external storage. debugEnabled is decided once, when the class loads, by
 * whether a marker file exists on mounted external storage. logEnabled controls only the file
 * output. logException formats an exception into one line and passes it to writeLogFile, which
 * also echoes every message through info before it decides whether to write the file.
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

public final class AppLog {
    /**
     * Only the static block below sets this to true. It gates both info and debug.
     */
    static boolean debugEnabled = false;
    /**
     * Gates only the file output in writeLogFile; logcat output depends on debugEnabled alone.
     */
    static boolean logEnabled = true;

    static {
	    // Runs once per class load, so a marker file created later has no effect until the class
	    // is loaded again.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		    if (new File(Environment.getExternalStorageDirectory(),
				    "appcandebug.txt").exists()) {
			    AppLog.debugEnabled = true;
		    }
	    }
    }

	/**
	 * Logs the message and appends it to a monthly log file on external storage.
	 *
	 * @param info Message to Write
	 */
    public static void writeLogFile(String info) {
        // The message reaches logcat under this fixed tag even when the file write below is
        // skipped.
        AppLog.info("mdmNativeLog", info);

        // A null or empty message, logging switched off, or unmounted storage all skip the file,
        // so nothing is created.
        if ((logEnabled) && !TextUtils.isEmpty(info) && ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)))) {

            //Log file path
            String logDir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath().replace("/mnt", ""))).
		            append(File.separator).toString() + "widgetone/log/";
            File logPath = new File(logDir);

            if (!logPath.exists()) {
                // The result of mkdirs is ignored; if the directory is still missing,
                // createNewFile or FileWriter throws, and the catch below prints the error.
                logPath.mkdirs();
            }

	        //Log file name
            Time timeNow = new Time();
	        timeNow.setToNow();
            int currentYear = timeNow.year;
            // Time.month counts from 0, so a month field of 2 becomes 3. The name is not
            // zero-padded, so it ends in "_3.txt".
            int currentMonth = timeNow.month + 1;   //start from 0~11
	        String filename = "mdm_native_log_" +
			        new StringBuilder(String.valueOf(currentYear)).append("_").append(currentMonth).toString() + ".txt";

	        //log info and print
	        File logFile = new File(logDir + filename);
            BufferedWriter bufferedWriter = null;

	        try {
		        if (!logFile.exists()) {
			        logFile.createNewFile();
		        }
		        // Append mode is on, so all entries from one month build up in the same file.
		        bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));

                //set Time of now
		        timeNow.setToNow();
		        currentYear = timeNow.year;
		        currentMonth = timeNow.month + 1;   //start from 0~11
		        int currentDate = timeNow.monthDay;
		        int currentMinute = timeNow.minute;
		        int currentHour = timeNow.hour;
		        int currentSecond = timeNow.second;

                //time:   newLine  year - month - monthDay   hour : minute : seconds
		        info = '\r' + new StringBuilder(String.valueOf(currentYear)).append("-").
				        append(currentMonth).append("-").append(currentDate).append(" ").
				        append(currentHour).append(":").append(currentMinute).append(":").
				        append(currentSecond).toString() + '\r' + info;

		        bufferedWriter.write(info);
		        bufferedWriter.flush();
	        } catch (Exception e) {
		        // File errors are only printed; the caller never learns that the write failed.
		        e.printStackTrace();
	        } finally {
		        if (bufferedWriter != null) {
			        try {
				        bufferedWriter.close();
			        } catch (IOException e1) {
				        e1.printStackTrace();
			        }
		        }
	        }
        }

    }

	/**
	 * @param exceptionInfo Exception Message
	 * @param e Exception Catched
	 */
    public static void logException(String exceptionInfo, Exception e) {
	    // Produces one line such as "post Exception: java.io.IOException Details:timeout CauseBy:
	    // null". A missing message or cause prints as "null".
	    writeLogFile(exceptionInfo + " Exception: " + e.getClass().getName() + " Details:" + e.getMessage() + " CauseBy: " + e.getCause());
    }

    public static void info(String tag, String msg) {
        if (AppLog.debugEnabled) {
            Log.i(tag, msg);
        }

    }

	/**
	 * Same as Log.d, while limited by debugEnabled
	 */
	public static void debug(String tag, String msg) {
        if (AppLog.debugEnabled) {
            Log.d(tag, msg);
        }
    }
}
