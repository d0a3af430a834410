/*
 * Robolectric tests for the push polling service against a local PushServer. Each test builds the
 * service, queues items for the device id fixed in setUp, and runs one polling pass per tick by
 * calling PushIntervalTask directly instead of waiting for the timer. Results are read from the
 * app's broadcasts, from receiver log lines under the EMMPushSDK tag, from the notification
 * manager and from the interval the service reports. start must run before tick and tearDown,
 * because both use the controller and service it sets.
 */
package org.sytavik.wbpalmstar.platform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import stubs.PushServer;
import unnamed.PushIntervalTask;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private static final long MINUTE = 60000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private PushServer server;
    private ServiceController<PushService> controller;
    private PushService service;

    @Before
    public void setUp() throws Exception {
        // Queued items are addressed by ANDROID_ID, so it is fixed to "device-1" to match every
        // queue call.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = new PushServer().start();
    }

    private void start(Intent intent) {
        // Creates the service and delivers one start command with start id 1; the intent may be
        // null, as two tests pass.
        controller = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Every test has to call start first, or controller is still null here.
        controller.destroy();
        server.stop();
    }

    /** One timer tick, as the service's timer runs it; broadcasts are delivered on the main looper. */
    private void tick() {
        // A fresh task is built on each tick, so no running timer is needed.
        new PushIntervalTask(service).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is returned; with none sent, get(-1) throws.
        return sent.get(sent.size() - 1);
    }

    private static boolean receiverLogged(String text) {
        // Matching is by substring over every log item under the tag, so order and surrounding
        // text do not matter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EMMPushSDK")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void queuedMessageReachesTheReceiverAndKeepsTheShortInterval() {
        // started as the app starts it (MyApplication.onCreate, before any sign-in), declared in the manifest
        Intent started = shadowOf(app).getNextStartedService();
        // Checks that the app started the service by itself and that the manifest declares it, so
        // the start intent resolves.
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        start(started);
        // A "message" item carries text and a JSON custom body; it must be broadcast and must not
        // raise a notification.
        server.queue("device-1", "message", "hello", "{\"page\":\"news\"}");
        tick();

        Intent intent = lastBroadcast();
        assertEquals(PushService.ACTION_MESSAGE_RECEIVED, intent.getAction());
        assertEquals("{\"page\":\"news\"}", intent.getStringExtra("EXTRA_CUSTOM_BODY"));
        assertTrue(receiverLogged("hello"));
        assertTrue(receiverLogged("{\"page\":\"news\"}"));
        assertEquals(0, shadowOf(notificationManager()).size());
        // something arrived: polling stays at 2 min
        assertEquals(2 * MINUTE, PushService.getInterval(service));
    }

    @Test
    public void notificationIsShownAndOpeningItSendsOpened() throws Exception {
        start(null);
        // queue returns the id that the notification is posted under, and the opened broadcast
        // must echo it.
        int id = server.queue("device-1", "notification", "meeting at 3", "");
        tick();

        assertEquals(PushService.ACTION_NOTIFICATION_RECEIVED, lastBroadcast().getAction());
        Notification shown = shadowOf(notificationManager()).getNotification(id);
        assertEquals("meeting at 3", shadowOf(shown).getContentText().toString());

        // Sending the content intent acts as a tap; idling the looper then delivers the broadcast
        // it causes.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = lastBroadcast();
        assertEquals(PushService.ACTION_NOTIFICATION_OPENED, opened.getAction());
        assertEquals(id, opened.getIntExtra("EXTRA_NOTIFICATION_ID", -1));
        assertTrue(receiverLogged("通知栏的ID: " + id));
    }

    @Test
    public void withNoMessagesTheIntervalStepsOutToTwoHoursAndStays() {
        start(null);
        assertEquals(2 * MINUTE, PushService.getInterval(service));
        // Each empty poll moves the interval one step, 2 → 15 → 30 → 60 → 120 minutes, and a fifth
        // empty poll leaves it at 120.
        long[] expected = {15 * MINUTE, 30 * MINUTE, 60 * MINUTE, 120 * MINUTE, 120 * MINUTE};
        for (long interval : expected) {
            tick();
            assertEquals(interval, PushService.getInterval(service));
        }
        // Polls that bring nothing send no broadcast at all.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
