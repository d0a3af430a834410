package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adds up the device's network traffic (bytes sent and received) by calendar month, from samples
 * of the system counters. The counters restart at each boot, so a sample below the last one counts
 * whole.
 */
public final class NetTrafficStats {
	private static NetTrafficStats instance;
	private final SharedPreferences prefs;

	private NetTrafficStats(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("mdmTraffic", Context.MODE_PRIVATE);
	}

	public static synchronized NetTrafficStats getInstance(Context context) {
		if (instance == null) {
			instance = new NetTrafficStats(context);
		}
		return instance;
	}

	public synchronized void updateTrafficStats() {
		long rx = TrafficStats.getTotalRxBytes();
		long tx = TrafficStats.getTotalTxBytes();
		if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
			return;
		}
		long total = rx + tx;
		String month = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
		long monthTotal = month.equals(prefs.getString("month", null)) ? prefs.getLong("monthTotal", 0) : 0;
		long last = prefs.getLong("lastSample", -1);
		if (last >= 0) {
			monthTotal += total >= last ? total - last : total;
		}
		prefs.edit().putString("month", month).putLong("monthTotal", monthTotal).putLong("lastSample", total).commit();
	}

	/** Bytes of this month, up to now. */
	public synchronized long getCurrentMonthTotal() {
		updateTrafficStats();
		return prefs.getLong("monthTotal", 0);
	}

	public void markReported() {
		prefs.edit().putLong("reportTime", System.currentTimeMillis()).commit();
	}
}
