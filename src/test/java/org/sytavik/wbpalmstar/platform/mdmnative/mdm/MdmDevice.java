package org.sytavik.wbpalmstar.platform.mdmnative.mdm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.dd.plist.NSDictionary;
import com.evnefen.portal.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import stubs.MdmServer;
import unnamed.MDMListener;
import unnamed.MDMManager;

/**
 * Test helper that plays the device around the MDM client: the user grants permissions and device
 * administration, the system hands each intent the client starts to its service (in a process of
 * its own), and the MDM server stand-in runs on its port with a fresh folder. The app's listener
 * calls are kept in {@link #events}.
 */
final class MdmDevice extends ExternalResource implements MDMListener {
    /** MDMService's static strings as the class loads; onCreate fills the device's ids into its URL templates. */
    private static final Map<Field, Object> FIRST_STRINGS = new HashMap<>();
    final List<String> events = new ArrayList<>();
    Application app;
    File folder;
    MdmServer server;
    ComponentName admin;
    private MDMService mdmService;
    private MDMLocationService locationService;
    private boolean listening;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        admin = new ComponentName(app, AdminReceiver.class);
        forgetSingletons();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        folder = Files.createTempDirectory("mdm").toFile();
        server = new MdmServer(folder).start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** As LoginActivity joins the client: init, listen, log in after sign-in. */
    void login() {
        MDMManager manager = MDMManager.getInstance(app);
        manager.init("10000000", "appKey", app.getString(R.string.mdm_host), false, null);
        listen();
        manager.login();
        run();
    }

    /** Keeps the client's listener calls in {@link #events}, once. */
    void listen() {
        if (!listening) {
            MDMManager.getInstance(app).addListener(this);
            listening = true;
        }
    }

    /** Delivers every intent started for the MDM services until none is left. */
    void run() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            int appPid = Process.myPid();
            ShadowProcess.setPid(appPid + 1);
            try {
                if (intent.getComponent().getClassName().equals(MDMService.class.getName())) {
                    if (mdmService == null) {
                        mdmService = Robolectric.setupService(MDMService.class);
                    }
                    mdmService.onHandleIntent(intent);
                } else if (intent.getComponent().getClassName().equals(MDMLocationService.class.getName())) {
                    if (locationService == null) {
                        locationService = Robolectric.setupService(MDMLocationService.class);
                    }
                    locationService.onHandleIntent(intent);
                }
            } finally {
                ShadowProcess.setPid(appPid);
            }
        }
    }

    /** Starts an MDMService action as the app or the system does. */
    void start(Intent intent) {
        app.startService(intent.setClass(app, MDMService.class));
        run();
    }

    /** The user accepts the device administrator the client asks for. */
    void activateAdmin() {
        Intent asked = nextActivity();
        ActivityController<MDMServiceActivity> screen = Robolectric.buildActivity(MDMServiceActivity.class, asked).setup();
        Intent add = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(
                (ComponentName) add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf(screen.get()).receiveResult(add, Activity.RESULT_OK, null);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setClass(app, AdminReceiver.class));
        run();
    }

    /** The next screen the client opened (an MDMServiceActivity). */
    Intent nextActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Queues a command (its Command dictionary) in the stand-in's folder; the file name is its UUID. */
    void queue(String uuid, String requestType, String keys) throws Exception {
        Files.write(new File(folder, "queue/" + uuid + ".plist").toPath(), ("<plist version=\"1.0\"><dict>"
                + "<key>RequestType</key><string>" + requestType + "</string>" + keys + "</dict></plist>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Polls for commands as the client does after each acknowledgement. */
    void poll() {
        start(new Intent("mdmRequstcommand"));
    }

    NSDictionary ack(String uuid) throws Exception {
        return server.acknowledgement(uuid);
    }

    String status(String uuid) throws Exception {
        NSDictionary ack = ack(uuid);
        return ack == null ? null : String.valueOf(ack.get("Status"));
    }

    void settings(String properties) throws Exception {
        Files.write(new File(folder, "mdm.properties").toPath(), properties.getBytes(StandardCharsets.UTF_8));
    }

    /** The client keeps process-wide singletons; each test is a new process. */
    private static void forgetSingletons() throws Exception {
        MDMService.pendingCommands.clear();
        for (String name : new String[] {"MDMManager", "DeviceManager", "KnoxPolicyManager", "WifiListManager",
                "BluetoothController", "ContactsBackupManager", "NetTrafficStats", "AlarmScheduler",
                "WarningSoundPlayer", "org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMService"}) {
            Class<?> type = Class.forName(name.contains(".") ? name : "unnamed." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (field.getType() == type || field.getName().endsWith("Receiver"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        for (Field field : MDMService.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                field.setAccessible(true);
                if (!FIRST_STRINGS.containsKey(field)) {
                    FIRST_STRINGS.put(field, field.get(null));
                }
                field.set(null, FIRST_STRINGS.get(field));
            }
        }
    }

    @Override
    public void onResult(int state, String msg) {
        events.add("result " + state + " " + msg);
    }

    @Override
    public void onMessage(String msg) {
        events.add("message " + msg);
    }

    @Override
    public void onLoginSuccess() {
        events.add("login");
    }

    @Override
    public void onError(int code, String msg) {
        events.add("error " + code + " " + msg);
    }

    @Override
    public void onAction(String action) {
        events.add("action " + action);
    }

    @Override
    public void onNotify(String msg) {
        events.add("notify " + msg);
    }

    @Override
    public void onCheckState(String msg) {
        events.add("check " + msg);
    }
}
