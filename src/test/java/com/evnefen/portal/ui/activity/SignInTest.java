/*
 * Drives sign-in, registration, password recovery, the account screens and the update offer
 * against the portal and management test servers. Most tests start from loginScreen or signIn and
 * then wait on the main looper for toasts, dialogs or started intents. Several tests record the
 * URLs of finished Volley-style requests to wait for a given call. Tests that stop the portal
 * start it again before the @After step stops it.
 */
package com.evnefen.portal.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnefen.portal.Loop;
import com.evnefen.portal.PortalScreens;
import com.evnefen.portal.R;
import com.evnefen.portal.model.NoticeModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PortalServer;
import unnamed.AppConfig;
import unnamed.EmmAuth;

/** Jobs 1 to 8 and 13: the portal screens against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends PortalScreens {

    @Test
    public void startOffersTheNewVersionDownloadsItInBlocksAndAsksToInstall() throws Exception {
        // By default the portal offers version 1.1.
        loginScreen();
        AlertDialog offer = prompt();
        assertEquals("发现新版本 1.1，是否更新？", shadowOf(offer).getMessage().toString());
        // On this dialog the negative button is the one that starts the download.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Once the download is done, an install request for the package archive is started.
        Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // A byte-for-byte match with the portal's file shows every block arrived and was written
        // in order.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/portal/portal.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedUpdateDownloadClosesItsProgressDialog() throws Exception {
        // Removes any portal.apk left in the app directory, so the click has to reach the network.
        new File(AppConfig.appDir, "portal.apk").delete();
        loginScreen();
        AlertDialog offer = prompt();
        // The portal stops after the offer is up but before the click, so the download fails.
        portal.stop();
        try {
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Waits for the progress dialog to appear before waiting for it to close.
            Loop.until(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            Loop.until(() -> !progress.isShowing());
        } finally {
            // Restarts the portal for stopStandIns.
            portal = PortalServer.start();
        }
    }

    @Test
    public void appVersionIsShownAndSentSoTheSameVersionIsNotOffered() {
        // The portal offers the same 1.0 that the login screen shows.
        portal.offerVersion("1.0");
        List<String> answered = new ArrayList<>();
        // Records the URL of every finished request.
        app.getRequestQueue().addRequestFinishedListener(request -> answered.add(request.getUrl()));
        LoginActivity login = loginScreen();
        assertEquals("版本号：1.0", ((TextView) login.findViewById(R.id.version)).getText().toString());
        // Waits for the version query to finish; otherwise assertNull could pass before the answer
        // arrives.
        Loop.until(() -> answered.stream().anyMatch(url -> url.endsWith("version/queryPortalVersion")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void signInWithTheSmsCodeReachesHomeWithTheNews() {
        IndexActivity home = signIn();
        ListView news = (ListView) home.findViewById(R.id.newslistview);
        Loop.until(() -> news.getAdapter() != null);
        // The first news row is the portal's first notice.
        assertEquals("门户上线通知", ((NoticeModel) news.getAdapter().getItem(0)).getTitle());
        // every news row is laid out, not only the first
        Loop.until(() -> news.getChildCount() == 2);
    }

    @Test
    public void wrongCodeTypedBeforeTheCodeIsSentDoesNotSignIn() {
        List<String> answered = new ArrayList<>();
        app.getRequestQueue().addRequestFinishedListener(request -> answered.add(request.getUrl()));
        LoginActivity login = loginScreen();
        type(login, R.id.loginname, USER);
        type(login, R.id.loginpwd, PASSWORD);
        click(login, R.id.login);
        Intent screen = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(LoginCodeActivity.class.getName()));
        // the stand-in answers nothing while the test holds it, so the send answer comes after the submit
        synchronized (portal) {
            // Launching inside the lock makes the wrong code get typed and submitted before the
            // send answer comes back.
            LoginCodeActivity code = launch(LoginCodeActivity.class, screen);
            type(code, R.id.newpwdedit2, "wrong");
            click(code, R.id.sumbit1);
        }
        // Two /verifycode/ requests are expected, the send and the check.
        Loop.until(() -> answered.stream().filter(url -> url.contains("/verifycode/")).count() == 2);
        toastSays("验证码错误");
        // Drains every started intent and fails if any one of them is the home screen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(IndexActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = loginScreen();
        type(login, R.id.loginname, USER);
        type(login, R.id.loginpwd, "654321");
        click(login, R.id.login);
        // The server's own message is shown as the toast.
        toastSays("用户名或密码错误");
    }

    @Test
    public void emptyUserNameIsRefused() {
        LoginActivity login = loginScreen();
        type(login, R.id.loginpwd, PASSWORD);
        click(login, R.id.login);
        // Refused before any request, with only the password filled in.
        toastSays("用户名不能为空");
    }

    @Test
    public void unreachablePortalShowsTheNetworkMessage() throws Exception {
        LoginActivity login = loginScreen();
        // The portal stops after the startup check, so only the sign-in request fails.
        portal.stop();
        type(login, R.id.loginname, USER);
        type(login, R.id.loginpwd, PASSWORD);
        click(login, R.id.login);
        toastSays("网络连接失败，请稍后重试");
        // Restarts the portal for stopStandIns.
        portal = PortalServer.start();
    }

    @Test
    public void expiredSessionLeadsBackToSignIn() throws Exception {
        IndexActivity home = signIn();
        portal.stop();
        // A restarted portal no longer knows the session, so the next request gets the timeout
        // answer.
        portal = PortalServer.start();
        click(home, R.id.tab_mycenter);
        open(MyAccountActivity.class);
        toastSays("登录超时，请重新登录");
        open(LoginActivity.class);
    }

    @Test
    public void registrationSignsTheNewUserInWithTheMdmClientOnAndHomeListsTheApps() {
        // debugEnabled is static, so the finally resets it for the tests that run after this one.
        AppConfig.debugEnabled = true;
        try {
            registerAndReachHome();
        } finally {
            AppConfig.debugEnabled = false;
        }
    }

    private void registerAndReachHome() {
        click(loginScreen(), R.id.registerTV);
        RegisterActivity register = open(RegisterActivity.class);
        click(register, R.id.readedeal);
        ClauseActivity clause = open(ClauseActivity.class);
        // The clause screen loads the registerUrl string into its web view.
        assertEquals(app.getString(R.string.registerUrl), shadowOf((android.webkit.WebView) clause.findViewById(R.id.web_info)).getLastLoadedUrl());

        String phone = "13900139000";
        type(register, R.id.loginname, phone);
        click(register, R.id.getCode);
        // Waits until the portal has recorded a code for the new number.
        Loop.until(() -> portal.codeFor(phone) != null);
        type(register, R.id.code, portal.codeFor(phone));
        type(register, R.id.loginpwd, "abcdef");
        type(register, R.id.loginpwd2, "abcdef");
        ((CheckBox) register.findViewById(R.id.checkBox1)).setChecked(true);
        click(register, R.id.register);
        // Registration leads straight to the home screen.
        GridView apps = (GridView) open(IndexActivity.class).findViewById(R.id.gridView1);
        runRefresh();
        // The home grid fills once the refresh has saved the lists.
        Loop.until(() -> apps.getAdapter().getCount() == 2);
    }

    @Test
    public void passwordRecoverySetsTheNewPassword() {
        click(loginScreen(), R.id.findkeyTv);
        FindkeyBackOneActivity stepOne = open(FindkeyBackOneActivity.class);
        type(stepOne, R.id.newpwdedit, USER);
        click(stepOne, R.id.getCode);
        // getCode becomes unclickable once the code has been sent.
        Loop.until(() -> !stepOne.findViewById(R.id.getCode).isClickable());
        type(stepOne, R.id.newpwdedit2, portal.codeFor(USER));
        click(stepOne, R.id.sumbit1);
        FindkeyBackTwoActivity stepTwo = open(FindkeyBackTwoActivity.class);
        type(stepTwo, R.id.newpwdedit, "newpass");
        type(stepTwo, R.id.newpwdedit2, "newpass");
        click(stepTwo, R.id.sumbit2);
        // Reaching the SMS-code screen with "newpass" shows that the new password took effect.
        signInFirstStep(checked(open(LoginActivity.class)), USER, "newpass");
    }

    @Test
    public void accountShowsTheUserAndChangesTheNickname() {
        click(signIn(), R.id.tab_mycenter);
        MyAccountActivity account = open(MyAccountActivity.class);
        TextView nick = (TextView) account.findViewById(R.id.txv2);
        // The nickname appears only after the account answer arrives.
        Loop.until(() -> "小张".equals(nick.getText().toString()));
        assertEquals("张三", ((TextView) account.findViewById(R.id.txv1)).getText().toString());

        click(account, R.id.usernameRL);
        EnterNameOrNickNameActivity edit = open(EnterNameOrNickNameActivity.class);
        type(edit, R.id.nickEditText1, "老张");
        click(edit, R.id.nicktv);
        // The editor finishes once the server accepts the new nickname.
        Loop.until(edit::isFinishing);
        // Pausing and resuming the account screen makes it show the new nickname.
        backTo(account);
        Loop.until(() -> "老张".equals(nick.getText().toString()));
    }

    @Test
    public void changedPasswordIsTheOneThatSignsInAndSignOutEndsTheManagementSignIn() {
        click(signIn(), R.id.tab_mycenter);
        // Waits until the management sign-in has stored a non-empty access token.
        Loop.until(() -> !"".equals(EmmAuth.getAccessToken(AppConfig.defaultCapacity, null, app)));
        String token = EmmAuth.getAccessToken(AppConfig.defaultCapacity, null, app);
        assertTrue(management.signedIn(token));
        click(open(MyAccountActivity.class), R.id.passwordChangeRL);
        ChangePassWordActivtiy change = open(ChangePassWordActivtiy.class);
        type(change, R.id.pwdedit, PASSWORD);
        type(change, R.id.newpwdedit, "secret7");
        type(change, R.id.newpwdedit2, "secret7");
        click(change, R.id.sumbit);
        toastSays("密码修改成功");
        click(open(MyAccountActivity.class), R.id.exit);
        // The negative button confirms the sign-out.
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Signing out ends the session on the management server.
        Loop.until(() -> !management.signedIn(token));

        // checked waits for the startup check on the reopened login screen.
        LoginActivity login = checked(open(LoginActivity.class));
        type(login, R.id.loginname, USER);
        type(login, R.id.loginpwd, PASSWORD);
        click(login, R.id.login);
        // The old password no longer signs in after the change.
        toastSays("用户名或密码错误");
    }

    @Test
    public void messageCentreListsTheMessages() {
        click(signIn(), R.id.tab_mycenter);
        click(open(MyAccountActivity.class), R.id.msgQueryRL);
        ListView messages = (ListView) open(MessageActivity.class).findViewById(R.id.newsnoticelistview);
        // The message centre shows more than one entry.
        assertTrue(messages.getAdapter().getCount() > 1);
        // no "load more" row: the footer stays collapsed
        View footer = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        // The last view is the footer, collapsed to a height of zero.
        assertEquals(0, footer.findViewById(R.id.xlistview_footer_content).getLayoutParams().height);
    }
}
