package com.evnefen.portal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.evnefen.portal.ui.activity.IndexActivity;
import com.evnefen.portal.ui.activity.LoginActivity;
import com.evnefen.portal.ui.activity.LoginCodeActivity;
import com.evnefen.portal.ui.service.DownloadIndexService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ManagementServer;
import stubs.PortalServer;
import unnamed.AnalyticsManager;
import unnamed.AnalyticsThread;
import unnamed.PrefsStore;

/** Test helper: the stand-ins, and the screens driven as a person uses them. */
public abstract class PortalScreens {
    protected static final String USER = "13800138000";
    protected static final String PASSWORD = "123456";

    protected MyApplication app;
    protected PortalServer portal;
    protected ManagementServer management;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        portal = PortalServer.start();
        management = new ManagementServer(new File("stubs/data/management.properties")).start();
    }

    @After
    public void stopStandIns() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        portal.stop();
        management.stop();
    }

    /** The next intent the app starts that matches, waiting for network answers. */
    protected Intent started(Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        Loop.until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the installed-app and type list refresh the app started, until both lists are saved. */
    protected void runRefresh() {
        Intent refresh;
        do {
            refresh = shadowOf(app).getNextStartedService();
        } while (!DownloadIndexService.class.getName().equals(refresh.getComponent().getClassName()));
        Robolectric.buildService(DownloadIndexService.class, refresh).create();
        Loop.until(() -> !"".equals(PrefsStore.getAppTypeList(app)));
    }

    /** Opens the screen of the given class the app started last, as Android would. */
    protected <T extends Activity> T open(Class<T> screen) {
        Intent intent = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
        return launch(screen, intent);
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The screen comes to the front again (pause, resume). */
    protected void backTo(Activity screen) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == screen) {
                controller.pause().resume();
            }
        }
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
    }

    /** The dialog asking the person something (not a progress dialog), once it is up. */
    protected static AlertDialog prompt() {
        Loop.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void toastSays(String text) {
        Loop.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The launcher screen, once the management startup check has given it a session. */
    protected LoginActivity loginScreen() {
        return checked(launch(LoginActivity.class, new Intent(app, LoginActivity.class)));
    }

    /** Waits for the startup check a login screen starts (state -1 until it has passed). */
    protected static LoginActivity checked(LoginActivity login) {
        Loop.until(() -> AnalyticsThread.reportFinished && AnalyticsManager.getInstance().state == 0);
        return login;
    }

    /** Signs in on the login screen up to the SMS-code screen. */
    protected LoginCodeActivity signInFirstStep(LoginActivity login, String user, String password) {
        type(login, R.id.loginname, user);
        type(login, R.id.loginpwd, password);
        click(login, R.id.login);
        return open(LoginCodeActivity.class);
    }

    /** Signs in with the SMS code the stand-in sent, up to the home screen. */
    protected IndexActivity signIn() {
        LoginCodeActivity code = signInFirstStep(loginScreen(), USER, PASSWORD);
        Loop.until(() -> !code.findViewById(R.id.getCode).isClickable());
        type(code, R.id.newpwdedit2, portal.codeFor(USER));
        click(code, R.id.sumbit1);
        return open(IndexActivity.class);
    }
}
