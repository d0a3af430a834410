/*
 * Runs the signed-in app store against the portal and management test servers. Tests reach the
 * store's first tab through officeTab, then tap rows or grid cells. They check the intents the app
 * starts: install, uninstall, and launching another app with its sign-in extras. Robolectric's
 * package manager is told which packages count as installed. Results fed back through
 * receiveResult must show up in the portal's reports. Tests that stop the portal start it again,
 * because the @After step stops it.
 */
package com.evnefen.portal.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnefen.portal.Loop;
import com.evnefen.portal.PortalScreens;
import com.evnefen.portal.R;
import com.evnefen.portal.model.AppInforModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalServer;

import unnamed.FragmentFactory;
import unnamed.PrefsStore;

/** Jobs 9 to 12 and 14: app store, details, installed apps, other-app sign-in, list refresh. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest extends PortalScreens {

    /** Robolectric's package manager holds the app as installed, with a launcher screen. */
    private void installed(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        // Registers the package with its version name.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Gives the package a main activity named pkg + ".Main".
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // With the MAIN/LAUNCHER filter, a launcher query for the package resolves to that
        // activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The store's first tab (办公) once its list has arrived. */
    private ListView officeTab(IndexActivity home) {
        // The tab_camera tab leads to AppStoreActivity.
        click(home, R.id.tab_camera);
        open(AppStoreActivity.class);
        // The first fragment's view exists only after the fragment has been created on the looper.
        Loop.until(() -> FragmentFactory.fragments[0].getView() != null);
        ListView list = (ListView) FragmentFactory.fragments[0].getView().findViewById(R.id.applistview);
        // Waits for more than two children: the header row plus at least two app rows.
        Loop.until(() -> list.getAdapter() != null && list.getChildCount() > 2);
        return list;
    }

    /** The get/open button of a row (row 1 is the first app; row 0 is the list header). */
    private static TextView rowButton(ListView list, int row) {
        // The button is the view with id newstime in that row.
        return (TextView) list.getChildAt(row).findViewById(R.id.newstime);
    }

    private Intent launched(String pkg) {
        // started drains the intents it skips, so each call only sees intents started after the
        // previous match.
        return started(i -> i.getComponent() != null && pkg.equals(i.getComponent().getPackageName()));
    }

    @Test
    public void storeListsTheAppsOfATypeAndOpensTheDetailsAndScreenshots() {
        ListView list = officeTab(signIn());
        assertEquals(2 + 2, list.getAdapter().getCount());
        // Item 1 is the first app, because row 0 is the header.
        assertEquals("移动办公", ((AppInforModel) list.getAdapter().getItem(1)).getName());

        // Taps position 1, the first app row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppStoreDetailsActivity details = open(AppStoreDetailsActivity.class);
        // The name is filled in only when the details answer arrives.
        Loop.until(() -> "移动办公".equals(((TextView) details.findViewById(R.id.detailName)).getText().toString()));
        Loop.until(() -> details.findViewById(R.id.fl_app_screen) != null);
        // Tapping the first screenshot opens ShowImageActivity, with the image list in the
        // "listString" extra.
        assertTrue(((android.view.ViewGroup) details.findViewById(R.id.fl_app_screen)).getChildAt(0).performClick());
        String[] shots = open(ShowImageActivity.class).getIntent().getStringArrayExtra("listString");
        assertEquals(2, shots.length);
    }

    @Test
    public void getDownloadsTheApkAndAsksToInstallIt() {
        ListView list = officeTab(signIn());
        // "获取" is shown for an app that is not installed; the next test shows "打开" once it is
        // installed.
        assertEquals("获取", rowButton(list, 1).getText().toString());
        rowButton(list, 1).performClick();
        // The ACTION_VIEW intent is the install request for the downloaded file.
        Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertTrue(install.getData().getPath().endsWith("/oa.apk"));

        // a package the server lacks, or a server that does not answer: the dialog closes and says so
        AppInforModel contacts = (AppInforModel) list.getAdapter().getItem(2);
        // Two failing cases: the URL with "contacts" replaced by "none", which the server lacks,
        // and loopback port 1, where the test expects no listener.
        for (String url : new String[] {contacts.getPkgUrl().replace("contacts", "none"), "http://127.0.0.1:1/gone.apk"}) {
            contacts.setPkgUrl(url);
            rowButton(list, 2).performClick();
            // Waits for the download dialog to close before checking the toast.
            Loop.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("下载失败！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void openStartsAnInstalledAppWithItsSignInData() {
        // Installing before sign-in makes the contacts row show "打开".
        installed("com.example.contacts", "1.0");
        ListView list = officeTab(signIn());
        assertEquals("打开", rowButton(list, 2).getText().toString());
        rowButton(list, 2).performClick();
        // The launch must still target com.example.contacts, the row that was tapped, not the app
        // on the row drawn afterwards.
        list.getAdapter().getView(1, null, list); // another row is drawn before the answer arrives
        Intent start = launched("com.example.contacts");
        // The sign-in extras come from the portal's answer for this app.
        assertEquals("zhangsan", start.getStringExtra("loginId"));
        assertEquals("txl123", start.getStringExtra("loginPassword"));
    }

    @Test
    public void appWithoutRoleAsksForItsSignInThenOpensIt() {
        // For com.example.oa the app asks for the sign-in in OtherLoginActivity instead of taking
        // it from the server.
        installed("com.example.oa", "2.0");
        rowButton(officeTab(signIn()), 1).performClick();
        OtherLoginActivity other = open(OtherLoginActivity.class);
        type(other, R.id.userName, "zhangsan");
        type(other, R.id.userPwd, "oa123");
        click(other, R.id.submit);
        // The password typed on that screen is passed on as the loginPassword extra.
        assertEquals("oa123", launched("com.example.oa").getStringExtra("loginPassword"));
    }

    @Test
    public void backgroundRefreshSavesTheListsAndHomeShowsTheApps() {
        IndexActivity home = signIn();
        // Runs the refresh service the sign-in started, until both lists are saved in prefs.
        runRefresh();
        assertTrue(PrefsStore.getAppInstallList(app).contains("通讯录"));
        assertTrue(PrefsStore.getAppTypeList(app).contains("办公"));
        GridView grid = (GridView) home.findViewById(R.id.gridView1);
        // The home grid shows the two apps once the refresh has saved them.
        Loop.until(() -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void installedAppOpensWithItsSignInDataFromTheMorePage() {
        installed("com.example.contacts", "1.0");
        IndexActivity home = signIn();
        runRefresh();
        click(home, R.id.moreTv);
        GridView grid = (GridView) open(IndexActivityMore.class).findViewById(R.id.gridView1);
        // Position 1 on the more page is com.example.contacts; position 0 is the app reported as
        // id 1, version 2.0.
        grid.performItemClick(null, 1, 1);
        assertEquals("zhangsan", launched("com.example.contacts").getStringExtra("loginId"));
    }

    @Test
    public void failedDownloadFromTheMorePageClosesItsProgressDialog() throws Exception {
        IndexActivity home = signIn();
        runRefresh();
        click(home, R.id.moreTv);
        GridView grid = (GridView) open(IndexActivityMore.class).findViewById(R.id.gridView1);
        // The portal stops before the tap, so the download fails.
        portal.stop();
        try {
            grid.performItemClick(null, 0, 0);
            // The progress dialog is already up right after the tap.
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(progress instanceof ProgressDialog);
            Loop.until(() -> !progress.isShowing());
        } finally {
            // Restarting the portal here leaves a running server for stopStandIns to stop.
            portal = PortalServer.start();
        }
    }

    @Test
    public void installAndUninstallResultsAreReported() {
        IndexActivity home = signIn();
        runRefresh();
        click(home, R.id.moreTv);
        IndexActivityMore more = open(IndexActivityMore.class);
        GridView grid = (GridView) more.findViewById(R.id.gridView1);
        grid.performItemClick(null, 0, 0);
        // Tapping the app that is not installed downloads it and asks the system to install it
        // with this action.
        Intent install = started(i -> "android.intent.action.INSTALL_PACKAGE".equals(i.getAction()));
        // Delivers RESULT_OK to the more page as the install result.
        shadowOf(more).receiveResult(install, Activity.RESULT_OK, null);
        // The report names the app id (1) and version (2.0) together with the session token.
        Loop.until(() -> portal.reports().contains("installed 1 2.0 on " + app.getToken()));

        // a long press asks the system to uninstall the app
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        Intent uninstall = started(i -> Intent.ACTION_UNINSTALL_PACKAGE.equals(i.getAction()));
        // Position 1 is com.example.contacts, so the uninstall data is its package URI.
        assertEquals("package:com.example.contacts", uninstall.getDataString());
        shadowOf(more).receiveResult(uninstall, Activity.RESULT_OK, null);
        // The uninstall report carries that app's id, 2.
        Loop.until(() -> portal.reports().contains("uninstalled 2 on " + app.getToken()));
    }
}
