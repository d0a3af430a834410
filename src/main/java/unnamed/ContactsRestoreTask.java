package unnamed;

import android.os.AsyncTask;

import org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMService;

/**
 * Downloads the contacts backup from the MDM server and restores it, off the service's thread.
 */
public final class ContactsRestoreTask extends AsyncTask<Void, Void, Void> {
	private final MDMService service;

	public ContactsRestoreTask(MDMService service) {
		this.service = service;
	}

	@Override
	protected Void doInBackground(Void... params) {
		MDMService.restoreContacts(service);
		return null;
	}
}
