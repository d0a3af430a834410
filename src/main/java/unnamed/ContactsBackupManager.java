/*
 * Backs up the device's contacts to one file on external storage and restores them from it. backup
 * runs collectContacts to read contacts, raw contacts and data rows through the ContentResolver,
 * serializeContacts to build JSON, then HostEncoder.encode before writing. restore reads the file,
 * applies HostEncoder.decode and parseContacts to rebuild the same tree, and applyContacts merges
 * rows into the provider. A single lazily created instance keeps the Context it was first given.
 * Both operations report failure as false instead of throwing.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactsBackupManager {
	/**
	 * Set only by the first getInstance call and used for every provider query afterwards.
	 */
	private Context context = null;
	/**
	 * Relative to the external storage root; backup and restore both build their path from it, so
	 * changing it moves both.
	 */
	public static String BACKUP_PATH = "/widgetone/tmp/backupContacts.mdm";
	private static ContactsBackupManager instance = null;

	private ContactsBackupManager(Context ctx){
		this.context = ctx;
	}
	
	/**
	 * The ctx argument matters only on the call that creates the instance; later contexts are
	 * ignored.
	 */
	public static ContactsBackupManager getInstance(Context ctx){
		if(instance == null){
			instance = new ContactsBackupManager(ctx);
		}
		return instance;
	}

	/**
	 * Writes all contacts, serialized and encoded, to the backup file on external storage.
	 */
	public final  boolean backup(){
		ByteArrayInputStream baos = null;
		FileOutputStream fos = null;
		boolean ret = false;
		
		try {
			// The whole contact store is read and serialized in memory before the file is opened,
			// so a failure here leaves an existing backup file untouched.
			String contactsBackupData = serializeContacts(collectContacts());
			
			contactsBackupData = new String(contactsBackupData.getBytes(), "UTF-8");
			// restore relies on HostEncoder.decode reversing this step to get back the JSON text.
			contactsBackupData = HostEncoder.encode(contactsBackupData);
	    	// Wrapped in an in-memory stream only to copy the bytes to the file in 4096-byte
	    	// chunks.
	    	baos = new ByteArrayInputStream(contactsBackupData.getBytes("UTF-8"));
	    	
	    	String target = Environment.getExternalStorageDirectory().getAbsolutePath()+ BACKUP_PATH;
	    	File f = new File(target);
	    	// The mkdirs result is not checked; if the folder still cannot be made, the
	    	// FileOutputStream constructor throws FileNotFoundException, caught below.
	    	if (!f.getParentFile().exists()){
	    		f.getParentFile().mkdirs();
	    	}
	    	// Opening truncates any earlier backup, so a failure after this point can leave a
	    	// partial file while the method returns false.
	    	fos = new FileOutputStream(f);
	    	byte[] buffer = new byte[4096];
	    	int len = -1;
	    	while((len = baos.read(buffer, 0, buffer.length)) != -1)
				fos.write(buffer, 0, len);
			fos.flush();
			
			// Reached only when every step succeeded; the finally block closes both streams either
			// way, and close errors are printed without changing the result.
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}  finally {
			if (baos != null)
	    		try {
	    			baos.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
			if (fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}

	/**
	 * Reads the backup file, decodes it and writes the contacts back.
	 */
	public final  boolean restore(){
		FileInputStream fis = null;
		boolean ret = false;
		
		StringBuilder builder = new StringBuilder();
    	
		try {
			String target = Environment.getExternalStorageDirectory().getAbsolutePath()+ BACKUP_PATH;
			File f = new File(target);
	    	// With no backup file the method returns false and no contact is touched.
	    	if(!f.exists()) return ret;
			
			fis = new FileInputStream(f);
			byte[] buffer = new byte[4096];
			int len = -1;
			while(true){
				len = fis.read(buffer, 0, buffer.length);
				if(len == -1) break;
				builder.append(new String(buffer, 0, len, "UTF-8"));
			}

			// Decoding or JSON errors are thrown before applyContacts runs, so a corrupt file
			// changes nothing. An exception partway through applyContacts leaves the rows already
			// written in place.
			ContactBackupList contactList = parseContacts(HostEncoder.decode(builder.toString()));
			applyContacts(contactList);
			
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}
	
	/**
	 * Reads the layout serializeContacts writes: a contactList of contacts with id, displayName
	 * and rawContactsList, each raw contact with dataList. A missing required key throws
	 * JSONException and fails the whole restore.
	 */
	private static ContactBackupList parseContacts(String data)throws JSONException {
		ContactBackupList contactBackupList = new ContactBackupList();
		JSONObject dataMap = new JSONObject(data);
		JSONArray contactMapList = dataMap.getJSONArray("contactList");
		JSONObject contactMap;
		JSONArray rawContactMapList;
		
		for (int i = 0; i < contactMapList.length(); i++) {
			ContactEntry contactEntry = new ContactEntry();
			contactMap = contactMapList.getJSONObject(i);
			contactEntry.contactId = Long.valueOf(contactMap.getLong("id"));
			contactEntry.displayName = contactMap.getString("displayName");
			rawContactMapList = contactMap.getJSONArray("rawContactsList");
			
			for (int j = 0; j < rawContactMapList.length(); j++) {
				RawContactEntry rawContactEntry = new RawContactEntry();
				JSONObject rawContactMap = rawContactMapList.getJSONObject(j);
				rawContactEntry.rawContactId = Long.valueOf(rawContactMap.getLong("id"));
				// An absent accountName stays null, which applyContacts matches with account_name
				// IS NULL.
				rawContactEntry.accountName = rawContactMap.optString("accountName", null);
				JSONArray dataList = rawContactMap.getJSONArray("dataList");
				
				for (int k = 0; k < dataList.length(); k++) {
					DataEntry dataEntry = new DataEntry();
					JSONObject dataMapItem = (JSONObject) dataList.getJSONObject(k);
					dataEntry.id = Long.valueOf(dataMapItem.getLong("id"));
					dataEntry.isPrimary = dataMapItem.getString("isPrimary");
					dataEntry.isSuperPrimary = dataMapItem.getString("isSuperPrimary");
					// The key mimeTypeId holds the mimetype string itself, as serializeContacts
					// writes it.
					dataEntry.mimeType = dataMapItem.getString("mimeTypeId");
					dataEntry.rawContactId = Long.valueOf(dataMapItem.getLong("rawContactId"));
					// Absent optional values come back as empty strings, so a row whose data2 was
					// null at backup is restored with data2 "".
					dataEntry.data1 = dataMapItem.optString("data1");
					dataEntry.data2 = dataMapItem.optString("data2");
					dataEntry.dataVersion = dataMapItem.optString("dataVersion");

					rawContactEntry.dataList.add(dataEntry);
				}

				contactEntry.rawContacts.add(rawContactEntry);
			}

			contactBackupList.contacts.add(contactEntry);
		}

		return contactBackupList;
	}
	
	/**
	 * Matches contacts by display name and raw contacts by account name, then
	 * updates or inserts their data rows.
	 */
	private void applyContacts(ContactBackupList contactBackupList) {
		if (contactBackupList == null)
			return;

		ContentResolver resolver = context.getContentResolver();
		
		for (int i = 0; i < contactBackupList.contacts.size(); i++) {
			ContactEntry contactEntry = (ContactEntry) contactBackupList.contacts.get(i);
			// Takes the first local contact whose display name equals the backed-up one; the
			// backed-up contactId is replaced by that match, or by null.
			Cursor peopleCursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] {ContactsContract.Contacts._ID}, "display_name =? ", new String[] {contactEntry.displayName}, null);
			if (peopleCursor.moveToNext()) {
				contactEntry.contactId = Long.valueOf(peopleCursor.getLong(peopleCursor.getColumnIndex(ContactsContract.Contacts._ID)));
			} else {
				contactEntry.contactId = null;
			}
			peopleCursor.close();

	        for (int j = 0; j < contactEntry.rawContacts.size(); j++) {
	            RawContactEntry rawContactEntry = (RawContactEntry) contactEntry.rawContacts.get(j);
	            // Raw contacts are looked up only under a matched contact. A null account uses IS
	            // NULL, because "= ?" never matches NULL in SQL.
	            if (contactEntry.contactId != null) {
					Cursor rawCursor = rawContactEntry.accountName == null
							? context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {ContactsContract.RawContacts._ID}, "account_name IS NULL AND contact_id=?", new String[] {String.valueOf(contactEntry.contactId)}, null)
							: context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] {ContactsContract.RawContacts._ID}, "account_name =? AND contact_id=?", new String[] {rawContactEntry.accountName, String.valueOf(contactEntry.contactId)}, null);
					if (rawCursor.moveToNext()) {
						rawContactEntry.rawContactId = Long.valueOf(rawCursor.getLong(rawCursor.getColumnIndex(ContactsContract.RawContacts._ID)));
					} else {
						rawContactEntry.rawContactId = null;
					}
					
					rawCursor.close();
	            } else {
	                rawContactEntry.rawContactId = null;
	            }

	            for (int k = 0; k < rawContactEntry.dataList.size(); k++) {
	                DataEntry dataEntry = (DataEntry) rawContactEntry.dataList.get(k);
	                // With no match, an empty raw contact is inserted at the first data row and
	                // its id reused for the rest; a raw contact without data rows inserts nothing.
	                if (rawContactEntry.rawContactId == null) {
	                	Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
	                    rawContactEntry.rawContactId = Long.valueOf(ContentUris.parseId(rawContactUri));
	                }
	                
	                ContentValues cv = new ContentValues();
	                cv.put(Data.RAW_CONTACT_ID, rawContactEntry.rawContactId);
	        		cv.put(Data.IS_PRIMARY, dataEntry.isPrimary);
	        		cv.put(Data.IS_SUPER_PRIMARY, dataEntry.isSuperPrimary);
	        		cv.put(Data.MIMETYPE, dataEntry.mimeType);
	        		cv.put(Data.DATA1, dataEntry.data1);
	        		cv.put(Data.DATA2, dataEntry.data2);
	        		cv.put(Data.DATA_VERSION, dataEntry.dataVersion);
	                
	                // Rows matching raw contact, mime type and data1 are updated, others inserted;
	                // a phone number already on the contact is rewritten in place, not duplicated.
	                if(resolver.update(Data.CONTENT_URI, cv, Data.RAW_CONTACT_ID+" =? AND "+Data.MIMETYPE+" =? AND "+Data.DATA1+" =? " , new String[]{String.valueOf(rawContactEntry.rawContactId),dataEntry.mimeType,dataEntry.data1})==0){
	                	resolver.insert(Data.CONTENT_URI, cv);
	                }
	            }
	        }
	    }
	}
    
	/**
	 * JSONObject.put with a null value removes the key, so null account names, data values or
	 * versions are simply absent from the output, and parseContacts reads them back as null or
	 * empty.
	 */
	private static String serializeContacts(ContactBackupList contacts)throws JSONException {
		JSONObject dataMap = new JSONObject();
		JSONArray contactMapList = new JSONArray();
		dataMap.put("contactList", contactMapList);

		for (int i = 0; i < contacts.contacts.size(); i++) {
			ContactEntry contactEntry = (ContactEntry) contacts.contacts.get(i);

			JSONObject contactMap = new JSONObject();
			contactMap.put("id", contactEntry.contactId);
			contactMap.put("displayName", contactEntry.displayName);
			
			JSONArray rawContactMapList = new JSONArray();
			contactMap.put("rawContactsList", rawContactMapList);
			
			for (int j = 0; j < contactEntry.rawContacts.size(); j++) {
				RawContactEntry rawContactEntry = (RawContactEntry) contactEntry.rawContacts.get(j);
				
				JSONObject rawContactMap = new JSONObject();
				rawContactMap.put("id", rawContactEntry.rawContactId);
				rawContactMap.put("accountName", rawContactEntry.accountName);
				
				JSONArray dataList = new JSONArray();
				rawContactMap.put("dataList", dataList);
				
				for (int k = 0; k < rawContactEntry.dataList.size(); k++) {
					DataEntry dataEntry = (DataEntry) rawContactEntry.dataList.get(k);
					
					JSONObject dataMapItem = new JSONObject();
					dataMapItem.put("id", dataEntry.id);
					dataMapItem.put("isPrimary", dataEntry.isPrimary);
					dataMapItem.put("isSuperPrimary", dataEntry.isSuperPrimary);
					dataMapItem.put("mimeTypeId", dataEntry.mimeType);
					dataMapItem.put("rawContactId", dataEntry.rawContactId);
					dataMapItem.put("data1", dataEntry.data1);
					dataMapItem.put("data2", dataEntry.data2);
					dataMapItem.put("dataVersion", dataEntry.dataVersion);
					
					dataList.put(dataMapItem);
				}

				rawContactMapList.put(rawContactMap);
			}

			contactMapList.put(contactMap);
		}

		// Compact JSON text, with no file I/O here.
		return dataMap.toString();
	}
	
	/**
	 * Issues one query for contacts, one per contact for raw contacts and one per raw contact for
	 * data rows. Each cursor is closed after its loop finishes.
	 */
	private ContactBackupList collectContacts() {
		ContentResolver resolver = context.getContentResolver();
        Cursor people = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID}, null, null, null);
		
		ContactBackupList contacts = new ContactBackupList();
		
		while (people.moveToNext()) {
			ContactEntry contactEntry = new ContactEntry();

			contactEntry.contactId = Long.valueOf(people.getLong(people.getColumnIndex(ContactsContract.Contacts._ID)));
			contactEntry.displayName = people.getString(people.getColumnIndex("display_name"));
			contactEntry.photoId = people.getString(people.getColumnIndex("photo_id"));

			// The numeric id is concatenated into the selection, so no selection arguments are
			// passed.
			Cursor rawcontacts = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_NAME}, "contact_id = " + contactEntry.contactId, null, null);

			while (rawcontacts.moveToNext()) {
				RawContactEntry rawContactEntry = new RawContactEntry();
				rawContactEntry.rawContactId = Long.valueOf(rawcontacts.getLong(rawcontacts.getColumnIndex("_id")));
				rawContactEntry.accountName = rawcontacts.getString(rawcontacts.getColumnIndex("account_name"));
				
				// Only these eight columns are copied, so data3 onward and other data columns are
				// not part of the backup.
				Cursor data = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"_id", "raw_contact_id", "data1", "data2", "data_version", "is_primary", "is_super_primary", "mimetype"}, "raw_contact_id = " + rawContactEntry.rawContactId, null, null);
				
				while (data.moveToNext()) {
					DataEntry dataEntry = new DataEntry();
					
					dataEntry.id = Long.valueOf(data.getLong(data.getColumnIndex("_id")));
					dataEntry.rawContactId = Long.valueOf(data.getLong(data.getColumnIndex("raw_contact_id")));
					// Flags are kept as strings and written back unchanged as strings by
					// applyContacts.
					dataEntry.isPrimary = data.getString(data.getColumnIndex("is_primary"));
					dataEntry.isSuperPrimary = data.getString(data.getColumnIndex("is_super_primary"));
					dataEntry.mimeType = data.getString(data.getColumnIndex("mimetype"));
					dataEntry.data1 = data.getString(data.getColumnIndex("data1"));
					dataEntry.data2 = data.getString(data.getColumnIndex("data2"));
					dataEntry.dataVersion = data.getString(data.getColumnIndex("data_version"));
					
					rawContactEntry.dataList.add(dataEntry);
				}

				data.close();
				contactEntry.rawContacts.add(rawContactEntry);
			}

			rawcontacts.close();
			contacts.contacts.add(contactEntry);
		}

		people.close();

		return contacts;
	}
}
