/*
 * Tests how the MDM client carries out server commands. Each test writes command plists into the
 * MdmDevice rule's queue folder under a UUID file name, and calls login so the client initialises,
 * logs in and runs its service intents. It then reads the acknowledgement the server recorded for
 * each UUID. Device state such as telephony, battery, packages, Wi-Fi, audio, location and device
 * policy is prepared or inspected through Robolectric shadows. Several tests queue a failing or
 * interactive command before another one and check that the later command is still acknowledged.
 */
package org.sytavik.wbpalmstar.platform.mdmnative.mdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.evnefen.portal.Loop;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.MdmRestrictions;

/** Commands queued at the server stand-in, carried out on the device at login and acknowledged. */
@RunWith(RobolectricTestRunner.class)
public class MdmCommandTest {
    /**
     * This profile identifier is used both to install the camera restriction and to remove it, so
     * the two commands must use the same string.
     */
    private static final String GEO = "com.zywx.mdm7d19061b-8659-4555-81b6-64397f53c417";
    /**
     * Before each test the rule grants permissions, resets the client's static singletons and
     * starts the server on a fresh temporary folder. After the test it stops the server.
     */
    @Rule
    public final MdmDevice device = new MdmDevice();
    private DevicePolicyManager policy;

    @Before
    public void setUp() throws Exception {
        policy = device.app.getSystemService(DevicePolicyManager.class);
        // The admin is made active up front, so no test has to go through the administrator
        // consent screen before issuing policy commands.
        shadowOf(policy).setActiveAdmin(device.admin);
    }

    private static String profile(String identifier, String payload) {
        // Wraps payload text in a profile plist with the given PayloadIdentifier. The payload is
        // spliced in raw, so a caller can close the dict and open another one to add a second
        // payload, as the Wi-Fi profile does.
        String xml = "<plist version=\"1.0\"><dict><key>PayloadIdentifier</key><string>" + identifier
                + "</string><key>PayloadContent</key><array><dict>" + payload + "</dict></array></dict></plist>";
        // The profile travels as Base64 with NO_WRAP, so it has no line breaks, inside a data
        // element under the Payload key.
        return "<key>Payload</key><data>" + Base64.encodeToString(xml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "</data>";
    }

    /** The user (or installer) answers the screen the client opened; its result is acknowledged. */
    private Intent answerScreen(int result) {
        // The screen is built from the next intent the client started; it in turn launches the
        // system screen whose result is wanted.
        ActivityController<MDMServiceActivity> screen =
                Robolectric.buildActivity(MDMServiceActivity.class, device.nextActivity()).setup();
        ShadowActivity.IntentForResult asked = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The result is fed back to the screen, and device.run then delivers the service intents
        // that report it, so the command's acknowledgement reflects this result.
        shadowOf(screen.get()).receiveResult(asked.intent, result, null);
        device.run();
        // The system intent is returned so callers can check its action and data.
        return asked.intent;
    }

    @Test
    public void deviceInformationReachesTheServer() throws Exception {
        shadowOf(device.app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        shadowOf(device.app.getSystemService(TelephonyManager.class)).setSimOperatorName("Carrier");
        // A sticky battery broadcast with level 40 of scale 100 is what the answer reports as
        // BatteryLevel: 40 / 100 = 0.4.
        device.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        device.queue("info", "DeviceInformation", "");
        device.login();

        NSDictionary answers = (NSDictionary) device.ack("info").get("QueryResponses");
        assertEquals("Acknowledged", device.status("info"));
        assertEquals("356938035643809", answers.get("IMEI").toString());
        // The UDID inside QueryResponses must match the UDID of the acknowledgement that carries
        // it.
        assertEquals(device.ack("info").get("UDID"), answers.get("UDID"));
        assertEquals(0.4, Double.parseDouble(answers.get("BatteryLevel").toString()), 0.001);
    }

    @Test
    public void locksClearsAndSetsThePasscode() throws Exception {
        device.queue("1-lock", "DeviceLock", "");
        device.queue("2-clear", "ClearPasscode", "");
        // The new passcode travels under the lockPass key.
        device.queue("3-pwd", "DeviceLockPwd", "<key>lockPass</key><string>2468</string>");
        device.login();

        // The device still reads as locked after ClearPasscode and DeviceLockPwd ran behind
        // DeviceLock.
        assertTrue(device.app.getSystemService(KeyguardManager.class).isDeviceLocked());
        assertEquals("Acknowledged", device.status("1-lock"));
        assertEquals("Acknowledged", device.status("2-clear"));
        assertEquals("Acknowledged", device.status("3-pwd"));
        // The last password set through the policy manager is the one from the third command.
        assertEquals("2468", shadowOf(policy).getLastSetPassword());
    }

    @Test
    public void listsInstallsAndRemovesApps() throws Exception {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.versionName = "2.1";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // The package is registered with the shadow package manager, so the list command reports
        // it and the remove command can name it.
        shadowOf(device.app.getPackageManager()).installPackage(notes);
        byte[] apk = "an android package".getBytes(StandardCharsets.UTF_8);
        // The file is written under the server folder's files directory. The ManifestURL below
        // fetches it by that path, and the installer's copy is later compared against these bytes.
        new File(device.folder, "files").mkdirs();
        Files.write(new File(device.folder, "files/todo.apk").toPath(), apk);
        device.queue("1-list", "InstalledApplicationList", "");
        device.queue("2-install", "InstallApplication",
                "<key>ManifestURL</key><string>http://127.0.0.1:18082/files/todo.apk</string>");
        device.queue("3-remove", "RemoveApplication", "<key>Identifier</key><string>com.example.notes</string>");
        device.login();

        NSArray apps = (NSArray) device.ack("1-list").get("InstalledApplicationList");
        assertTrue(apps.toXMLPropertyList().contains("<string>com.example.notes</string>"));
        // The install screen appears only after the package has been fetched, so the test polls
        // until the client has started an activity for a result.
        Loop.until(() -> shadowOf(device.app).peekNextStartedActivityForResult() != null);
        Intent install = answerScreen(Activity.RESULT_OK);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The installer intent points at a local file whose bytes must equal the ones served.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals("Acknowledged", device.status("2-install"));
        // Cancelling the uninstall screen makes the removal command answer with a status of
        // lowercase "error", unlike the "Error" of a malformed profile.
        Intent remove = answerScreen(Activity.RESULT_CANCELED);
        assertEquals("package:com.example.notes", remove.getDataString());
        assertEquals("error", device.status("3-remove"));
    }

    @Test
    public void installsAndRemovesProfiles() throws Exception {
        // The payload text closes its dict and opens another, so this one profile carries a Wi-Fi
        // payload and a second application-access payload with no keys.
        device.queue("1-wifi", "InstallProfile", profile("wifi", "<key>PayloadType</key><string>com.apple.wifi.managed</string>"
                + "<key>SSID_STR</key><string>Office</string><key>EncryptionType</key><string>WPA</string>"
                + "<key>Password</key><string>secret99</string><key>ProxyType</key><string>None</string>"
                + "<key>Type</key><string>whitelist</string><key>AutoJoin</key><true/>"
                + "</dict><dict><key>PayloadType</key><string>com.apple.applicationaccess</string>"));
        device.queue("2-camera", "InstallProfile", profile(GEO,
                "<key>PayloadType</key><string>com.apple.applicationaccess</string><key>allowCamera</key><false/>"));
        device.queue("3-password", "InstallProfile", profile("pwd", "<key>PayloadType</key>"
                + "<string>com.apple.mobiledevice.passwordpolicy</string><key>minLength</key><integer>6</integer>"
                + "<key>maxInactivity</key><integer>5</integer><key>pinHistory</key><integer>3</integer>"));
        device.queue("4-uncamera", "RemoveProfile", "<key>Identifier</key><string>" + GEO + "</string>");
        device.login();

        WifiConfiguration office = device.app.getSystemService(WifiManager.class).getConfiguredNetworks().get(0);
        // Wi-Fi configurations store the SSID and key wrapped in double quotes, so "Office"
        // becomes "\"Office\"".
        assertEquals("\"Office\"", office.SSID);
        assertEquals("\"secret99\"", office.preSharedKey);
        assertEquals("Acknowledged", device.status("1-wifi"));
        // The whitelist type adds the SSID to the whiteWifiList preference in mdmConfig.
        assertTrue(device.app.getSharedPreferences("mdmConfig", 0).getString("whiteWifiList", "").contains("Office"));
        // The camera is blocked in two places: the policy manager and the client's own restriction
        // store.
        assertTrue(policy.getCameraDisabled(device.admin));
        assertFalse(MdmRestrictions.isAllowed("Camera", device.app));
        assertEquals("Acknowledged", device.status("2-camera"));
        assertEquals(6, policy.getPasswordMinimumLength(device.admin));
        // maxInactivity is given in minutes: 5 × 60 × 1000 = 300000 ms.
        assertEquals(300000, policy.getMaximumTimeToLock(device.admin));
        assertEquals(3, policy.getPasswordHistoryLength(device.admin));
        // Once the new password counts as sufficient, accepting the set-password screen lets the
        // password profile be acknowledged.
        shadowOf(policy).setActivePasswordSufficient(true);
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, answerScreen(Activity.RESULT_OK).getAction());
        assertEquals("Acknowledged", device.status("3-password"));
        // Removing the profile by its identifier lifts the camera block set by the second command.
        assertFalse(policy.getCameraDisabled(device.admin));
        assertEquals("Acknowledged", device.status("4-uncamera"));
    }

    @Test
    public void malformedProfileIsAnsweredWithAnError() throws Exception {
        // This Payload data does not hold a valid profile, so the command is answered with Error,
        // and the Settings command behind it must still run.
        device.queue("bad", "InstallProfile", "<key>Payload</key><data>bm90IGEgcGxpc3Q=</data>");
        device.queue("next", "Settings", "<key>Settings</key><array><dict><key>Item</key><string>VoiceRoaming</string>"
                + "<key>Enabled</key><true/></dict></array>");
        device.login();

        assertEquals("Error", device.status("bad"));
        assertEquals("Acknowledged", device.status("next"));
        // The Settings acknowledgement echoes the items it handled.
        assertTrue(device.ack("next").get("Settings").toXMLPropertyList().contains("VoiceRoaming"));
    }

    @Test
    public void erasesTheDeviceAndAcknowledges() throws Exception {
        device.queue("erase", "EraseDevice", "");
        device.login();

        // Exactly one wipe call is expected, even though the command is acknowledged afterwards.
        assertEquals(1, shadowOf(policy).getWipeCalledTimes());
        assertEquals("Acknowledged", device.status("erase"));
    }

    @Test
    public void soundsAndStopsTheAlarm() throws Exception {
        AudioManager audio = device.app.getSystemService(AudioManager.class);
        // The ringer starts silent so the test can see the alarm switch it to normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        device.queue("1-alarm", "DeviceAlerm", "");
        device.queue("2-quiet", "DeviceCancelAlerm", "");
        device.login();

        // After both commands the ringer stays normal and the alarm stream stays at maximum
        // volume.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("Acknowledged", device.status("1-alarm"));
        assertEquals("Acknowledged", device.status("2-quiet"));
    }

    @Test
    public void answersWithTheLocation() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        // The shadow location manager hands this fix to the client as the GPS location.
        shadowOf(device.app.getSystemService(LocationManager.class)).simulateLocation(here);
        device.queue("where", "Location", "");
        device.login();

        assertEquals("Acknowledged", device.status("where"));
        // The latitude entry holds latitude and longitude joined by a comma: 31.23 and 121.47 give
        // "31.23,121.47".
        assertEquals("31.23,121.47", ((NSDictionary) device.ack("where").get("LocationInfo")).get("latitude").toString());
    }

    @Test
    public void answersTheSystemLogRequestWithTheDeviceLog() throws Exception {
        String log = "12-17 09:05:07.120 I/ActivityManager( 1234): Start proc\n12-17 09:05:08.002 W/Wifi( 987): scan\n";
        // The client reads target/logcat.txt as the device log; its text must come back unchanged
        // as the GetSyslog data.
        Files.write(new File("target/logcat.txt").toPath(), log.getBytes(StandardCharsets.UTF_8));
        device.queue("1-log", "GetSyslog", "");
        // The lock command queued after the log request checks that the log reply does not stop
        // the queue.
        device.queue("2-lock", "DeviceLock", "");
        device.login();

        assertEquals("Acknowledged", device.status("1-log"));
        assertEquals(log, new String(((NSData) device.ack("1-log").get("GetSyslog")).bytes(), StandardCharsets.UTF_8));
        assertEquals("Acknowledged", device.status("2-lock"));
    }
}
