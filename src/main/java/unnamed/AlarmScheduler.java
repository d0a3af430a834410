/*
 * A process-wide singleton turns each report kind into a repeating AlarmManager alarm that starts
 * MDMLocationService or MDMService with a fixed action. The three public methods differ only in
 * request code, intent and interval, and all of them go through schedule.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMLocationService;
import org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMService;

/**
 * The MDM client's repeating jobs: location reports, traffic reports and traffic samples, at the
 * intervals the server gave at login.
 */
public final class AlarmScheduler {
	private static AlarmScheduler instance;
	private final Context context;

	private AlarmScheduler(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AlarmScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmScheduler(context);
		}
		return instance;
	}

	public void scheduleLocationNotify(long intervalMillis) {
		Intent intent = new Intent("mdmGetLocation");
		intent.putExtra("mdmLocationType", 1);
		intent.setClass(context, MDMLocationService.class);
		// Request codes 1, 2 and 3 keep the three PendingIntents apart, so calling a method again
		// replaces only its own earlier alarm.
		schedule(1, intent, intervalMillis);
	}

	public void scheduleNetTrafficReport(long intervalMillis) {
		schedule(2, new Intent("mdmReportNetworkTraffic").setClass(context, MDMService.class), intervalMillis);
	}

	public void scheduleNetTrafficStat() {
		schedule(3, new Intent("mdmRecordNetworkTraffic").setClass(context, MDMService.class), AlarmManager.INTERVAL_HOUR);
	}

	private void schedule(int requestCode, Intent intent, long intervalMillis) {
		// A zero or negative interval schedules nothing and leaves any earlier alarm for that code
		// running.
		if (intervalMillis <= 0) {
			return;
		}
		PendingIntent operation = PendingIntent.getService(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm first fires one interval after the call (900000 ms gives 15 minutes), then
		// every interval, counted on the since-boot clock and waking the device.
		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMillis,
				intervalMillis, operation);
	}
}
