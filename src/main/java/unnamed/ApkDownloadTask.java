/*
 * Runs off the service thread and saves one install command's package as <commandUUID>.apk under
 * /widgetone/tmp on external storage. The download uses the MDM client certificate and password
 * when the service has a config. An HTTP 200 answer with a non-empty file is passed to
 * DeviceManager.installApp under the same commandUUID. On any other result, the pending command is
 * marked as a failed install and an mdmAckcommand intent goes back to MDMService.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.sytavik.wbpalmstar.platform.mdmnative.data.MDMMobileConfig;
import org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMService;

/**
 * InstallApplication: downloads the package the command names and hands it to DeviceManager to
 * install; a failed download is acknowledged as an error.
 */
public final class ApkDownloadTask implements Runnable {
	private final MDMService service;
	private final String commandUUID;
	private final String url;

	public ApkDownloadTask(MDMService service, String commandUUID, String url) {
		this.service = service;
		this.commandUUID = commandUUID;
		this.url = url;
	}

	@Override
	public void run() {
		Context context = service.getApplicationContext();
		File apk = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/widgetone/tmp/" + commandUUID + ".apk");
		// If the download throws before a code is read, -1 stays, which sends the task down the
		// failure path.
		int responseCode = -1;
		try {
			apk.getParentFile().mkdirs();
			ReportConfig config = new ReportConfig();
			MDMMobileConfig mdmConfig = MDMService.getMdmConfig(service);
			if (mdmConfig != null) {
				config.setDataP12(mdmConfig.dataP12);
				config.setPassword(mdmConfig.password);
			}
			FileDownloader downloader = new FileDownloader(config);
			downloader.download(url, apk);
			responseCode = downloader.getResponseCode();
		} catch (Exception e) {
			AppLog.logException("downloadApk " + url, e);
		}
		AppLog.writeLogFile("downloadApk response: " + responseCode);
		if (responseCode == 200 && apk.length() > 0) {
			MDMService.getDeviceManager(service).installApp(apk, commandUUID);
			return;
		}
		MdmCommandResponse task = (MdmCommandResponse) MDMService.pendingCommands.get(commandUUID);
		if (task != null) {
			task.setInstallAppDone(false);
		}
		Intent ack = new Intent("mdmAckcommand");
		ack.putExtra("commandUUID", commandUUID);
		ack.setClass(context, MDMService.class);
		context.startService(ack);
	}
}
