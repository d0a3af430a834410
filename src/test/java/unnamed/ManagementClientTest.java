/*
 * Robolectric tests of the management client's startup check, policy, event reporting, update and
 * sign-in flows. They run against one ManagementServer started for the whole class from
 * stubs/data/management.properties and reconfigured per test through its settings. Each test
 * starts the client through LoginActivity or the way start does, then polls with Loop.until on
 * server requests, dialogs, AnalyticsManager.state, callback names collected in heard, or the
 * session id. The analytics thread and AnalyticsManager statics persist across tests, so setUp and
 * tearDown stop that thread and reset them. Tests that stop the server start a fresh one, so later
 * tests still have one.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.evnefen.portal.Loop;
import com.evnefen.portal.R;
import com.evnefen.portal.ui.activity.LoginActivity;
import com.evnefen.portal.ui.activity.LoginCodeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.sytavik.wbpalmstar.platform.emmnative.WWidgetData;

import stubs.ManagementServer;
import stubs.PortalServer;

/** The management client as LoginActivity joins it, against the management-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManagementClientTest {
    /**
     * Shared by the whole class; a test that stops it must assign a new one, since later tests and
     * stopServer use this field.
     */
    private static ManagementServer server;
    /**
     * Tests poll this list with Loop.until while callbacks append to it, so a copy-on-write list
     * is used.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Activity activity;
    private AnalyticsListener client;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ManagementServer(new File("stubs/data/management.properties")).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // A thread left over from an earlier test is stopped first, then settings, the certificate
        // flag and cached events go back to defaults, so every test starts from the same state.
        stopThread();
        server.settings.clear();
        AnalyticsManager.certificateRequired = false;
        AnalyticsManager.cachedEvents.clear();
        // The phone-state permission is granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        stopThread();
    }

    /** The analytics thread and its statics outlive a test: it is stopped through its own flags. */
    private static void stopThread() throws InterruptedException {
        AnalyticsThread thread = AnalyticsManager.thread;
        if (thread == null) {
            return;
        }
        // Both flags are cleared and the thread is woken on each pass, because it may be waiting
        // on its own monitor; join(200) bounds each try, and the loop repeats until the thread has
        // exited.
        while (thread.isAlive()) {
            thread.running = false;
            thread.dialogWaiting = false;
            synchronized (thread) {
                thread.notifyAll();
            }
            thread.join(200);
        }
        // Clearing the thread and its static progress fields lets the next test's startup run from
        // the beginning.
        AnalyticsManager.thread = null;
        AnalyticsThread.reportFinished = false;
        AnalyticsThread.retryCount = 0;
    }

    /** As LoginActivity.initClients does. */
    private void start() {
        client = AnalyticsListener.create(activity, AppConfig.defaultCapacity, AppConfig.appKey, 0);
        // The callback is a dynamic proxy for StatusListener that records every call as its name,
        // or name:firstArgument, into heard and returns null.
        client.setCallback((StatusListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {StatusListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName() + (args == null ? "" : ":" + args[0]));
                    return null;
                }));
        // setCallback comes before init, so the proxy is in place when init starts.
        client.init(activity, AppConfig.appKey, AppConfig.defaultCapacity, AppConfig.defaultCode, false);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static CharSequence message() {
        // Null until any alert dialog has been shown; otherwise the latest dialog's message.
        return dialog() == null ? null : shadowOf(dialog()).getMessage();
    }

    @Test
    public void appStartRunsTheCheckAppliesThePolicyAndSignInProceeds() throws Exception {
        // "home" must end up as an exact disabled window, and "pay:*" as the pattern "pay*".
        server.settings.setProperty("widgetPlugins", "camera,scan");
        server.settings.setProperty("widgetWnds", "home,pay:*");
        PortalServer portal = PortalServer.start();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Startup counts as finished once reportFinished is set and state is 0.
            Loop.until(() -> AnalyticsThread.reportFinished && AnalyticsManager.getInstance().state == 0);

            // The startup report is a ';'-separated header; split with limit -1 keeps trailing
            // empty fields, so the count of 19 includes them.
            String[] header = server.received("widgetStartup").get(0).split(";", -1);
            assertEquals(19, header.length);
            // Field 0 is "4" and field 1 is the app id.
            assertEquals("4", header[0]);
            assertEquals(AppConfig.defaultCapacity, header[1]);
            assertArrayEquals(new String[] {"camera", "scan"}, AnalyticsManager.widgetData.disabledPlugins);
            assertArrayEquals(new String[] {"home"}, AnalyticsManager.widgetData.disabledWindows);
            assertArrayEquals(new String[] {"pay*"}, AnalyticsManager.widgetData.disabledWindowPatterns);
            // Running a RequestThread directly sends one more startup report, and that one must
            // also have 19 fields.
            RequestThread.newInstance(login, null, AnalyticsManager.widgetData, 0, null).run();
            List<String> reports = server.received("widgetStartup");
            assertEquals(19, reports.get(reports.size() - 1).split(";", -1).length);

            signInReachesTheCodeScreen(login);
        } finally {
            portal.stop();
        }
    }

    /**
     * Enters a login name and password, taps sign in, checks that the stored soft token equals the
     * one CommonUtils derives for the app key, then waits for LoginCodeActivity to start.
     */
    private static void signInReachesTheCodeScreen(LoginActivity login) {
        ((EditText) login.findViewById(R.id.loginname)).setText("13800138000");
        ((EditText) login.findViewById(R.id.loginpwd)).setText("123456");
        login.findViewById(R.id.login).performClick();
        assertEquals(CommonUtils.getSoftToken(login, AppConfig.appKey, "app"), PrefsStore.getSoftToken(login));
        Loop.until(() -> {
            // getNextStartedActivity consumes each started intent, so starts that do not match are
            // passed over on later polls.
            Intent next = shadowOf(login.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginCodeActivity.class.getName());
        });
    }

    @Test
    public void afterTheNoNetworkDialogSignInRunsTheCheckAgain() throws Exception {
        // With the server stopped and no active network, startup must show the no-network dialog,
        // whose negative button is then tapped.
        server.stop();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Loop.until(() -> DialogStrings.noNetworkMessage.equals(String.valueOf(message())));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A fresh server replaces the stopped one, so exactly one startup request must arrive,
        // caused by the retry that the sign-in tap triggers.
        server = new ManagementServer(new File("stubs/data/management.properties")).start();
        PortalServer portal = PortalServer.start();
        try {
            login.findViewById(R.id.login).performClick();
            Loop.until(() -> server.received("widgetStartup").size() == 1 && AnalyticsManager.getInstance().state == 0);
            signInReachesTheCodeScreen(login);
        } finally {
            portal.stop();
        }
    }

    @Test
    public void startedWithTheAppContextAndACertificateOnLteTheCheckPasses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The LTE network type must show up as "4G" in field 10 of the startup header.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // An empty PKCS#12 keystore is written to a temp file, protected with the same password
        // later passed to startWithAppKey.
        File p12 = File.createTempFile("client", ".p12");
        p12.deleteOnExit();
        KeyStore store = KeyStore.getInstance("pkcs12");
        store.load(null, null);
        try (OutputStream out = new FileOutputStream(p12)) {
            store.store(out, "pw".toCharArray());
        }
        client = AnalyticsListener.create(activity, AppConfig.defaultCapacity, AppConfig.appKey, 0);
        WWidgetData widgetData = new WWidgetData();
        widgetData.appId = AppConfig.defaultCapacity;
        Config.init(app);
        AnalyticsManager.getInstance().setListener(client);
        try {
            // The client is started with the application context instead of an activity, and with
            // the certificate path.
            AnalyticsManager.getInstance().startWithAppKey(AppConfig.appKey, widgetData, app, p12.getPath(), "pw", true);
            Loop.until(() -> client.getSessionId() != null);
            assertEquals("4G", server.received("widgetStartup").get(0).split(";", -1)[10]);
            HttpClient http = HttpClientFactory.createClient(app, "http://127.0.0.1:18081/");
            // After this start, clients from HttpClientFactory must use TlsSocketFactory for the
            // https scheme.
            assertTrue(http.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory()
                    instanceof TlsSocketFactory);
        } finally {
            // The factory is reconfigured in finally, so the certificate setup of this test does
            // not carry into others.
            HttpClientFactory.configure(false, null, null);
        }
    }

    @Test
    public void withoutThePhonePermissionTheCheckPassesAndTokensKeepTheAppKey() {
        Context app = RuntimeEnvironment.getApplication();
        // Without phone-state permission the check must still complete, and soft tokens and device
        // ids must still differ by app key.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        try {
            start();
            Loop.until(() -> client.getSessionId() != null);
            assertNotEquals(client.getSessionId(), CommonUtils.getSoftToken(app, "otherKey", "other"));
            assertNotEquals(DeviceInfo.getSoftToken(app, AppConfig.appKey, "own"), DeviceInfo.getSoftToken(app, "otherKey", "other2"));
            assertNotEquals(DeviceInfo.generateDeviceId(app, AppConfig.appKey), DeviceInfo.generateDeviceId(app, "otherKey"));
        } finally {
            // The permission is restored even when an assertion fails.
            shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(true);
        }
    }

    @Test
    public void refusedAppSeesTheExitMessageOnceAndGetsNoSession() {
        // A status of "error" makes the server refuse the app with the given info.
        server.settings.setProperty("status", "error");
        server.settings.setProperty("info", "停用");
        start();
        // The wait also requires state -2 and a timed-waiting thread, so the assertions run after
        // the thread has settled.
        Loop.until(() -> message() != null && AnalyticsManager.getInstance().state == -2
                && AnalyticsManager.thread.getState() == Thread.State.TIMED_WAITING);

        assertEquals(DialogStrings.errorStatusMessage, message().toString());
        // Exactly one dialog has been shown, so the exit message is not repeated.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(client.getSessionId());
        assertFalse(heard.contains("onComplete"));
    }

    @Test
    public void updateIsDownloadedFromTheServerAndHandedToTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With a certificate required and newAppUrl set, startup must offer an update with the
        // given hint text and create no session.
        AnalyticsManager.certificateRequired = true;
        server.settings.setProperty("newAppUrl", "http://127.0.0.1:18081/files/update.apk");
        server.settings.setProperty("updateHints", "有新版本");
        start();
        Loop.until(() -> "有新版本".equals(String.valueOf(message())));
        assertNull(client.getSessionId());

        // The first positive button accepts the update, and the second one belongs to the
        // DownloadDialog that follows.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loop.until(() -> dialog() instanceof DownloadDialog && dialog().isShowing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loop.until(() -> {
            // The main looper is advanced 100 ms per poll, so posted download work runs until the
            // installer activity starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });

        Intent install = shadowOf(activity).getNextStartedActivity();
        // The installer intent must view the downloaded file as an APK whose bytes equal the
        // served update.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/management/update.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // The positive button of the latest dialog must then lead on to a session.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loop.until(() -> client.getSessionId() != null);
    }

    @Test
    public void crashAndEventsAreReportedInRealTime() throws Exception {
        // A three-line fatal exception is written to target/logcat.txt, which must be empty once
        // the crash has been reported.
        File log = new File("target/logcat.txt");
        Files.write(log.toPath(), ("12-17 09:05:07.120 E/AndroidRuntime( 4321): FATAL EXCEPTION: main\n"
                + "12-17 09:05:07.121 E/AndroidRuntime( 4321): java.lang.IllegalStateException: boom\n"
                + "12-17 09:05:07.122 E/AndroidRuntime( 4321): \tat com.evnefen.portal.ui.activity.LoginActivity.onClick(LoginActivity.java:83)\n").getBytes("UTF-8"));
        // With reportMethod 1, events are sent as they happen; pushMes S1 must appear in the
        // session event.
        server.settings.setProperty("reportMethod", "1");
        server.settings.setProperty("pushMes", "S1");
        start();
        Loop.until(() -> String.join("\r", server.received("anEvent")).contains("1;launch;")
                && String.join("\r", server.received("anEvent")).contains("1;session;"));

        String events = String.join("\r", server.received("anEvent"));
        // Events are '\r'-separated lines of ';' fields: launch ends with the app id and session
        // ends with S1.
        assertTrue(events, events.matches("(?s).*1;launch;[^;\r]+;" + AppConfig.defaultCapacity + "\r.*"));
        assertTrue(events, events.matches("(?s).*1;session;[^;\r]+;S1\r.*"));
        // Nothing may be left cached under reportData.
        assertEquals("", activity.getSharedPreferences("app", 0).getString("reportData", ""));
        assertEquals(1, server.received("anError").size());
        String crash = server.received("anError").get(0);
        // The crash line starts with 5, adds a year to the log's "12-17 09:05:07.120" and drops
        // the milliseconds, and wraps the log text, without its tag prefixes, in braces.
        assertTrue(crash, crash.matches("(?s)5;\\d+-12-17 09:05:07;[^;]+;[^;]+;Android [^;]+;\\{ FATAL EXCEPTION: main\n"
                + " java.lang.IllegalStateException: boom\n.*LoginActivity.onClick.*\\}"));
        assertEquals(0, log.length());
    }

    @Test
    public void dailyStrategyCachesWithinADayAndSendsOnceItHasPassed() {
        // reportMethod 2 sends once a day; with reportTime set to now, the launch event is cached
        // in reportData and the anEvent count stays the same.
        server.settings.setProperty("reportMethod", "2");
        int sent = server.received("anEvent").size();
        activity.getSharedPreferences("app", 0).edit().putString("reportTime", CommonUtils.getCurrentTime()).commit();
        start();
        Loop.until(() -> activity.getSharedPreferences("app", 0).getString("reportData", "").contains("1;launch;"));
        assertEquals(sent, server.received("anEvent").size());

        // Advancing the main looper by two days lets the daily send run, and the first new anEvent
        // request must carry the cached launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        Loop.until(() -> server.received("anEvent").size() > sent
                && server.received("anEvent").get(sent).contains("1;launch;"));
    }

    @Test
    public void dailyStrategyWaitsBeforeSendingAgainWhatTheServerDidNotTake() throws Exception {
        server.settings.setProperty("reportMethod", "2");
        start();
        // The server is stopped once state is 2; the unsent launch must stay in reportData while
        // the thread sits in a timed wait instead of retrying at once.
        Loop.until(() -> AnalyticsManager.getInstance().state == 2);
        server.stop();
        try {
            Loop.until(() -> activity.getSharedPreferences("app", 0).getString("reportData", "").contains("1;launch;")
                    && AnalyticsManager.thread.getState() == Thread.State.TIMED_WAITING);
        } finally {
            // Restarted in finally so later tests have a server.
            server = new ManagementServer(new File("stubs/data/management.properties")).start();
        }
    }

    @Test
    public void signInKeepsTheAccessTokenAndSignOutEndsIt() throws Exception {
        // The server knows one user, with the password used in the second sign-in below.
        server.settings.setProperty("users", "alice:secret");
        start();
        Loop.until(() -> client.getSessionId() != null);

        // A wrong password still calls onSessionStart but leaves the stored access token empty.
        client.saveUser("alice", "wrong");
        Loop.until(() -> heard.stream().anyMatch(h -> h.startsWith("onSessionStart")));
        assertEquals("", EmmAuth.getAccessToken(AppConfig.defaultCapacity, null, activity));

        heard.clear();
        client.saveUser("alice", "secret");
        Loop.until(() -> heard.stream().anyMatch(h -> h.startsWith("onSessionStart")));
        // The token is read from the last callback's JSON at info.accessToken; it must match the
        // stored token and be signed in on the server.
        String json = heard.get(heard.size() - 1).substring("onSessionStart:".length());
        String token = new JSONObject(json).getJSONObject("info").getString("accessToken");
        assertEquals(token, EmmAuth.getAccessToken(AppConfig.defaultCapacity, null, activity));
        assertTrue(server.signedIn(token));

        // Logout must call onSessionEnd with status "success" and end the token on the server.
        client.logout();
        Loop.until(() -> heard.stream().anyMatch(h -> h.startsWith("onSessionEnd")));
        String end = heard.get(heard.size() - 1).substring("onSessionEnd:".length());
        assertEquals("success", new JSONObject(end).getString("status"));
        assertFalse(server.signedIn(token));

        // Signing in again must store a new token; startRequest with that token in a JSON body
        // must end it on the server.
        client.saveUser("alice", "secret");
        Loop.until(() -> !EmmAuth.getAccessToken(AppConfig.defaultCapacity, null, activity).equals(token));
        String again = EmmAuth.getAccessToken(AppConfig.defaultCapacity, null, activity);
        EmmAuth.startRequest("{\"accessToken\":\"" + again + "\"}", AnalyticsManager.widgetData, client, activity);
        Loop.until(() -> !server.signedIn(again));
        // No log line may contain the token.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(again)));
    }
}
