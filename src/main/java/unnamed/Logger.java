/*
 * Sends each message to Android's Log at its level and, when file output is on, also appends a
 * tagged line to a log file. log checks the enabled switch, can put the timestamp in front of the
 * message, picks the Log call by level, and then requires mounted external storage with at least
 * 100 MB free before it hands a prefixed line to appendToFile. If that check fails, writeToFile is
 * switched off so that later calls skip file output.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class Logger {
	
	/**
	 * 是否启用日志
	 */
	private static boolean enabled = true;
	/**
	 * 是否将时间戳加到日志消息中
	 */
	private static boolean withTimestamp = false;
	/**
	 * 是否将日志写到文件
	 */
	private static boolean writeToFile = false;
	/**
	 * 日志文件的路径
	 */
	private static String logFilePath;
	/**
	 * 日志文件所在目录的路径
	 */
	private static String logDirPath;

	
	public static void debug(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void info(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}
	
	public static void info(Context context, String msg) {
		log(Log.INFO, context.getClass().getSimpleName(), msg);
	}

	public static void error(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	public static void error(Context context, String msg) {
		log(Log.ERROR, context.getClass().getSimpleName(), msg);
	}
	
	private static void log(int level, String tag, String msg) {
		if (enabled) {
			// 将时间戳加到日志消息的头部，作为日志消息的一部分
			String format = "[yyyy-MM-dd HH:mm:ss]";
			// The time is read even when withTimestamp is false, because the file line then adds
			// it after the tag.
			String strTime = DateFormatter.formatCurrentTime(format);
			if (withTimestamp) {
				msg = strTime + msg;
			}
			
			switch (level) {
			case Log.VERBOSE:
				Log.v(tag, msg);
				break;
			case Log.DEBUG:
				Log.d(tag, msg);
				break;
			case Log.INFO:
				Log.i(tag, msg);
				break;
			case Log.WARN:
				Log.w(tag, msg);
				break;
			case Log.ERROR:
				Log.e(tag, msg);
				break;
			// Any level outside the five named ones, such as Log.ASSERT, goes to Log.wtf.
			default:
				Log.wtf(tag, msg);
				break;
			}

			if (writeToFile) {
				boolean isStorageReady = StorageUtil.isExternalStorageMounted();
				// 可用空间需不少于100MB（以字节计）
				if (isStorageReady && StorageUtil.getAvailableSpaceMb() >= 104857600) {
					String text;
					if (withTimestamp) {
						// Either branch gives the same layout, e.g. at INFO with tag Net and
						// message ok the line is [INFO][Net] followed by the bracketed time and
						// then ok.
						text = "[" + tag + "]" + msg;
					} else {
						text = "[" + tag + "]" + strTime + msg;
					}
					
					String finalMsg;
					switch (level) {
					case Log.VERBOSE:
						finalMsg = "[VERBOSE]" + text;
						break;
					case Log.DEBUG:
						finalMsg = "[DEBUG]" + text;
						break;
					case Log.INFO:
						finalMsg = "[INFO]" + text;
						break;
					case Log.WARN:
						finalMsg = "[WARN]" + text;
						break;
					case Log.ERROR:
						finalMsg = "[ERROR]" + text;
						break;
					default:
						finalMsg = "[WTF]" + text;
						break;
					}
					
					appendToFile(finalMsg);
				} else {
					writeToFile = false;
				}
			}

		}
	}

	/**
	 * Appends one CRLF-terminated line, and does nothing unless logDirPath is set and already
	 * exists. It creates logFilePath when needed. Errors are printed, not thrown.
	 */
	public static void appendToFile(String msg) {
		if (logDirPath == null) {
			return;
		}
		File dir = new File(logDirPath);
		if (dir.exists()) {
			FileOutputStream fos = null;
			PrintWriter writer = null;
			try {
				// A null logFilePath throws here, and the exception is caught and printed below.
				File file = new File(logFilePath);
				if (!file.exists()) {
					file.createNewFile();
				}
				// true opens the file in append mode, so earlier lines are kept.
				fos = new FileOutputStream(file, true);
				writer = new PrintWriter(fos);
				if (writer != null) {
					writer.print(msg + "\r\n");
					writer.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					} 
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
}
