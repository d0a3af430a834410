/*
 * Robolectric tests that drive device-management actions through the MdmDevice rule. Each test
 * signs in, triggers an action either by firing its scheduled alarm or by starting an intent, and
 * then reads the stub server's recorded requests or the rule's event list. fireAlarm and report
 * are the shared helpers, and report polls until a request has arrived on a path. The contacts
 * test routes contacts queries to a fake provider. It checks that backup prints no phone number to
 * standard output and that restore adds back only the rows that are missing.
 */
package org.sytavik.wbpalmstar.platform.mdmnative.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.evnefen.portal.Loop;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTrafficStats;

import stubs.StubHttp;

/** Location reports, contacts backup and restore, traffic reports and the server's other questions. */
@RunWith(RobolectricTestRunner.class)
public class MdmExtrasTest {
    /**
     * As a JUnit rule it wraps every test, and the tests reach the app, the stub server, the
     * settings and the event list only through this field.
     */
    @Rule
    public final MdmDevice device = new MdmDevice();

    /** The system fires the repeating job that starts this action. */
    private void fireAlarm(String action) {
        // The alarm manager's shadow lists every scheduled alarm, so the action has to be matched
        // against each alarm's saved intent.
        ShadowAlarmManager alarms = shadowOf(device.app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms whose pending intent carries this action are fired, so other scheduled
            // jobs stay untouched; if none matches, nothing fires.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
                // device.run() follows each fired alarm before the loop looks at the next one.
                device.run();
            }
        }
    }

    private Map<String, String> report(String path) {
        // The first wait blocks until at least one request on the path has been recorded; only the
        // first such request is decoded, and any later ones on the same path are ignored.
        Loop.until(() -> !device.server.received(path).isEmpty());
        return StubHttp.params(device.server.received(path).get(0));
    }

    @Test
    public void reportsTheLocationOnSchedule() {
        // A network-provider fix stamped with the current time is fed to the shadow before
        // sign-in, so it is the position on hand when the alarm fires.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        shadowOf(device.app.getSystemService(LocationManager.class)).simulateLocation(here);
        device.login();
        fireAlarm("mdmGetLocation");

        // Latitude and longitude both travel in the one "latitude" parameter, joined as
        // "39.9,116.4".
        assertEquals("39.9,116.4", report("mdmIn/communicate/reportLocation").get("latitude"));
    }

    @Test
    public void reportsThisMonthsTraffic() {
        // Traffic is a difference between two samples: the record alarm sees 1,000,000 bytes
        // received and 0 sent.
        ShadowTrafficStats.setTotalRxBytes(1000000);
        ShadowTrafficStats.setTotalTxBytes(0);
        device.login();
        fireAlarm("mdmRecordNetworkTraffic");
        // Received bytes then grow by 3 × 1,048,576, so the report alarm must send 3 MiB,
        // formatted as "3.0".
        ShadowTrafficStats.setTotalRxBytes(1000000 + 3 * 1048576);
        fireAlarm("mdmReportNetworkTraffic");

        assertEquals("3.0", report("mdmIn/communicate/trafficReport").get("trafficInfo"));
    }

    @Test
    public void backsUpAndRestoresTheContacts() {
        // Queries to the contacts authority are served by FakeContactsProvider for the rest of
        // this test.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver contacts = device.app.getContentResolver();
        // Two contacts sit under the account name "phone" and one has no account name; the first
        // has two numbers.
        addContact(contacts, "phone", "Alice", "555-0100", "555-0101");
        addContact(contacts, "phone", "Bob", "555-0199");
        addContact(contacts, null, "Carol", "555-0142");
        device.login();
        // Standard output is captured during backup so the test can check that no number is
        // printed; finally restores the real stream even if the wait throws.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            device.start(new Intent("mdmBackupContacts"));
            // Backup counts as done once the rule records the event "message 0".
            Loop.until(() -> device.events.contains("message 0"));
        } finally {
            System.setOut(console);
        }
        assertFalse(out.toString().contains("555-0100"));
        // All three contact tables are emptied, then two of the three contacts are re-added, so
        // restore has to avoid duplicating them.
        for (Uri table : new Uri[] {ContactsContract.Contacts.CONTENT_URI, ContactsContract.RawContacts.CONTENT_URI, Data.CONTENT_URI}) {
            contacts.delete(table, null, null);
        }
        addContact(contacts, "phone", "Bob", "555-0199");
        addContact(contacts, null, "Carol", "555-0142");
        device.start(new Intent("mdmRestoreContacts"));
        Loop.until(() -> device.events.contains("action 0"));

        // Each name and number must match exactly one Data row: the removed contact's rows must
        // come back, and a count of 2 for a re-added one would show a duplicate.
        for (String[] row : new String[][] {{StructuredName.CONTENT_ITEM_TYPE, "Alice"}, {StructuredName.CONTENT_ITEM_TYPE, "Bob"},
                {Phone.CONTENT_ITEM_TYPE, "555-0100"}, {Phone.CONTENT_ITEM_TYPE, "555-0101"}, {Phone.CONTENT_ITEM_TYPE, "555-0199"},
                {StructuredName.CONTENT_ITEM_TYPE, "Carol"}, {Phone.CONTENT_ITEM_TYPE, "555-0142"}}) {
            try (Cursor found = contacts.query(Data.CONTENT_URI, null, "mimetype = ? AND data1 = ?", row, null)) {
                assertEquals(row[1], 1, found.getCount());
            }
        }
    }

    private static void addContact(ContentResolver contacts, String accountName, String name, String... numbers) {
        ContentValues account = new ContentValues();
        account.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
        // The new raw contact's id is taken from the last path segment of the URI the insert
        // returns.
        long raw = Long.parseLong(contacts.insert(ContactsContract.RawContacts.CONTENT_URI, account).getLastPathSegment());
        // Index -1 writes the structured-name row, and indexes 0 upward write one phone row per
        // number, each value going into DATA1.
        for (int i = -1; i < numbers.length; i++) {
            ContentValues row = new ContentValues();
            row.put(Data.RAW_CONTACT_ID, raw);
            row.put(Data.MIMETYPE, i < 0 ? StructuredName.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE);
            row.put(Data.DATA1, i < 0 ? name : numbers[i]);
            contacts.insert(Data.CONTENT_URI, row);
        }
    }

    @Test
    public void tellsWhetherTheDeviceIsRestricted() throws Exception {
        // The server settings mark this device's own token as restricted; the query for app id
        // 10000000 is then expected to produce the event "notify 1".
        device.settings("restricted=" + unnamed.DeviceManager.getInstance(device.app).getDeviceToken());
        device.login();
        device.start(new Intent("mdmIsRestrictMEM").putExtra("appId", "10000000"));

        // The whole event list is the failure message, so a miss shows everything that was
        // recorded.
        assertTrue(device.events.toString(), device.events.contains("notify 1"));
    }

    @Test
    public void reportsAnEventAndCallsBack() {
        device.login();
        device.start(new Intent("mdmEventTirgger").putExtra("opId", "7").putExtra("eventName", "open").putExtra("type", "1"));

        assertEquals("open", report("mdmIn/communicate/eventTrigger").get("eventName"));
        // The exact list pins the callback: after login, one "error 7 0" event carrying the opId 7
        // that was passed in.
        assertEquals("[login, error 7 0]", device.events.toString());
    }
}
