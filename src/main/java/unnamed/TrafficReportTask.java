package unnamed;

import android.os.AsyncTask;

import org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMService;

/**
 * Reports this month's network traffic (in MB) to the MDM server, off the service's thread.
 */
public final class TrafficReportTask extends AsyncTask<Void, Void, Void> {
	private final MDMService service;
	private final float trafficInMegaBytes;

	public TrafficReportTask(MDMService service, float trafficInMegaBytes) {
		this.service = service;
		this.trafficInMegaBytes = trafficInMegaBytes;
	}

	@Override
	protected Void doInBackground(Void... params) {
		MDMService.reportNetworkTraffic(service, trafficInMegaBytes);
		return null;
	}
}
