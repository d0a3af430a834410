/*
 * Acts as a content provider backed by an in-memory SQLite database with contacts, raw_contacts
 * and data tables. Each call goes to the table named by the URI's first path segment. Inserts add
 * two effects: a raw contact inserted without contact_id gets a new empty contacts row, and a
 * structured-name data row copies its data1 into the owning contact's display_name. Query, update
 * and delete pass straight through to SQLite.
 */
package org.sytavik.wbpalmstar.platform.mdmnative.mdm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Test helper: the device's contacts store, as far as the backup uses it: contacts, raw_contacts and
 * data tables; a new raw contact gets a new contact, and a name row names its contact.
 */
public class FakeContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Passing null to create gives a database that lives only in memory, so every provider
        // instance starts with empty tables.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT)");
        // The DEFAULT 0 columns let a caller insert data rows without data_version or the primary
        // flags.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT,"
                + " data2 TEXT, data_version INTEGER DEFAULT 0, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0)");
        return true;
    }

    private static String table(Uri uri) {
        // A URI with no path segment throws here, before any database call.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (table(uri).equals("raw_contacts") && !values.containsKey("contact_id")) {
            // The contacts values are empty, so display_name is named as the null-column hack to
            // let SQLite insert a row. The new row's id becomes this raw contact's contact_id.
            values.put("contact_id", db.insert("contacts", "display_name", new ContentValues()));
        }
        // Runs after the contact_id step so that the raw contact row always points at a contact.
        long id = db.insert(table(uri), null, values);
        if (table(uri).equals("data") && StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            // This runs after the data insert, so the subquery finds the raw contact. For example,
            // data1 "Ann" with raw_contact_id 3 sets display_name "Ann" on whichever contact raw
            // contact 3 points to.
            db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                    new Object[] {values.getAsString("data1"), values.getAsLong("raw_contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
