/*
 * Tests MDM enrolment through the portal's sign-in screens and the MdmDevice rule. The cases
 * cover: first sign-in enrols and checks in, and a later login goes straight to the server;
 * turning the administrator on and off sends ReActive and CheckOut check-ins; a vendor licence is
 * refused and not sent again unchanged; a restricted device is shown the server's message; and the
 * verify code is asked for until it is right. Each test sets server behaviour through
 * device.settings, drives login and device.run, then counts the requests the server received per
 * path and the listener events.
 */
package org.sytavik.wbpalmstar.platform.mdmnative.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.evnefen.portal.PortalScreens;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import unnamed.AppConfig;
import unnamed.DeviceManager;
import unnamed.KnoxPolicyManager;

@RunWith(RobolectricTestRunner.class)
public class MdmEnrolmentTest extends PortalScreens {
    @Rule
    public final MdmDevice device = new MdmDevice();

    @Test
    public void signInEnrolsChecksInAndPollsThenLogsStraightInNextTime() throws Exception {
        // The debug flag is static, so it is reset in finally to keep it from leaking into later
        // tests.
        AppConfig.debugEnabled = true;
        try {
            device.listen();
            // Signs in through the portal's login screen; device.run then delivers the service
            // intents the sign-in started.
            signInFirstStep(loginScreen(), USER, PASSWORD);
            device.run();
        } finally {
            AppConfig.debugEnabled = false;
        }

        List<String> checkIns = device.server.received("mdmIn/checkin");
        // The first sign-in sends two check-ins, Authenticate then TokenUpdate, and polls
        // mdmIn/server once.
        assertEquals(2, checkIns.size());
        assertTrue(checkIns.get(0).contains("<string>Authenticate</string>"));
        assertTrue(checkIns.get(1).contains("<string>TokenUpdate</string>"));
        assertEquals(1, device.server.received("mdmIn/server").size());
        assertEquals("[login]", device.events.toString());
        // The client also opened its screen with action 0.
        assertEquals(0, device.nextActivity().getIntExtra("action", -1));
        assertEquals(3, shadowOf(device.app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        // Logging in again fetches the enroll download once, polls the server a second time and
        // raises a second login event.
        device.login();
        assertEquals(1, device.server.received("mdmIn/download/enroll").size());
        assertEquals(2, device.server.received("mdmIn/server").size());
        assertEquals("[login, login]", device.events.toString());
    }

    @Test
    public void withoutThePhonePermissionTheDeviceStillEnrolsAndChecksIn() throws Exception {
        // Without READ_PHONE_STATE the device must still send both check-ins and log in.
        shadowOf(device.app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        device.login();
        assertEquals(2, device.server.received("mdmIn/checkin").size());
        assertEquals("[login]", device.events.toString());
    }

    @Test
    public void checksOutAndReActivatesWithTheDeviceAdministrator() throws Exception {
        device.login();
        // Accepting the administrator sends a ReActive check-in (the third), and the disabled
        // broadcast below sends CheckOut (the fourth).
        device.activateAdmin();
        device.app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setClass(device.app, AdminReceiver.class));
        device.run();

        List<String> checkIns = device.server.received("mdmIn/checkin");
        assertEquals(4, checkIns.size());
        assertTrue(checkIns.get(2).contains("<string>ReActive</string>"));
        assertTrue(checkIns.get(3).contains("<string>CheckOut</string>"));
        // After check-out, a new login downloads enroll again, for two downloads in all.
        device.login();
        assertEquals(2, device.server.received("mdmIn/download/enroll").size());
    }

    @Test
    public void vendorLicenceIsRefusedAndNotRetriedUnchanged() throws Exception {
        // Brand and manufacturer are set so the client takes its vendor licence path, and the
        // server settings supply licence KEY-1.
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setManufacturer("samsung");
        device.settings("licence=KEY-1");
        // The admin is already active, so licence activation is tried during login.
        shadowOf(device.app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(device.admin);
        device.login();

        SharedPreferences app = device.app.getSharedPreferences("app", Context.MODE_PRIVATE);
        // After the refusal the app preferences hold error code 201 and a stored licence of 32
        // characters.
        assertEquals(201, app.getInt("mdm_error_code", -1));
        assertEquals(32, app.getString("mdm_license", "").length());
        assertFalse(KnoxPolicyManager.getInstance(device.app).isKnoxSupported());
        device.app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setClass(device.app, AdminReceiver.class));
        device.run();
        // Enabling the admin again sends a second ReActive but no second licence-status broadcast,
        // so the unchanged licence is not retried.
        assertEquals(2, device.server.received("mdmIn/checkin").stream().filter(m -> m.contains("ReActive")).count());
        assertEquals(1, shadowOf(device.app).getBroadcastIntents().stream()
                .filter(i -> EnterpriseLicenseManager.ACTION_LICENSE_STATUS.equals(i.getAction())).count());
    }

    @Test
    public void restrictedDeviceIsShownTheServersMessage() throws Exception {
        // The server settings mark this device's token as restricted.
        device.settings("restricted=" + DeviceManager.getInstance(device.app).getDeviceToken());
        device.login();

        Intent screen = device.nextActivity();
        // The client opens its screen with action 4. Confirming the dialog finishes the activity
        // and raises no listener event.
        assertEquals(4, screen.getIntExtra("action", -1));
        MDMServiceActivity activity = Robolectric.buildActivity(MDMServiceActivity.class, screen).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("This device may not use the app.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.run();
        assertTrue(activity.isFinishing());
        assertEquals("[]", device.events.toString());
    }

    @Test
    public void asksForTheVerifyCodeUntilItIsRight() throws Exception {
        device.settings("needCheckCode=true");
        device.login();
        // Asks the service whether app 10000000 needs a verify code, which the needCheckCode
        // setting turns on.
        device.start(new Intent("mdmCheckIsNeedVerifyCode").putExtra("appId", "10000000"));

        enterCode("wrong");
        // A wrong code makes the client open its screen again, now with action 6.
        assertEquals(6, device.nextActivity().getIntExtra("action", -1));
        // The right code, taken from the server for this device token, ends in the listener event
        // "check 1".
        enterCode(device.server.checkCode(DeviceManager.getInstance(device.app).getDeviceToken()));
        assertEquals("[login, check 1]", device.events.toString());
    }

    private void enterCode(String code) {
        // Opens the next screen the client started, types the code into the dialog's EditText,
        // confirms, and then runs the resulting service intents.
        Intent screen = device.nextActivity();
        Robolectric.buildActivity(MDMServiceActivity.class, screen).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.run();
    }
}
