package unnamed;

import android.os.AsyncTask;

import org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMService;

/**
 * Backs the contacts up and uploads them to the MDM server, off the service's thread.
 */
public final class ContactsBackupTask extends AsyncTask<Void, Void, Void> {
	private final MDMService service;

	public ContactsBackupTask(MDMService service) {
		this.service = service;
	}

	@Override
	protected Void doInBackground(Void... params) {
		MDMService.uploadContactsBackup(service);
		return null;
	}
}
