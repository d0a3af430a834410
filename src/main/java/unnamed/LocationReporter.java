package unnamed;

import android.content.Context;

/**
 * Keeps when the device last reported its location to the MDM server.
 */
public final class LocationReporter {

	public static void saveReportTime(Context context) {
		context.getSharedPreferences("mdmConfig", Context.MODE_PRIVATE).edit()
				.putLong("locationReportTime", System.currentTimeMillis()).commit();
	}
}
