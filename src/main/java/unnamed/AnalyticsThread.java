/*
 * Verifies the app with a server at startup, then uploads analytics records on a background
 * thread, with config.state choosing the work for each loop pass. State -1 posts device header
 * info, applies the returned settings and, on success, sets state to the server's strategy. States
 * 0 to 3 drain pending events into one string, merge it with the copy cached in the "app"
 * preferences under "reportData", and then either post it or cache it again. Data that is rejected
 * or held back is appended to that cache. UI steps run on the main thread through ReportHandler
 * and runOnUiThread dialogs, and two of those dialogs block this thread until the user answers.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.platform.emmnative.WWidgetData;

public final class AnalyticsThread extends Thread {
    /**
     * Cleared by handler message 4 and set by message 0. showProgressDialog shows the dialog only
     * while this and progressEnabled are both true, so after a message 4 the dialog stays hidden
     * until the next retry.
     */
    public static boolean progressShowing;
    /**
     * Starts false in the static block, and showProgressDialog does nothing but log unless it is
     * true.
     */
    public static boolean progressEnabled;
    /**
     * Set to true once verification has been accepted, just before the success settings are
     * applied.
     */
    public static boolean reportFinished;
    /**
     * Counts automatic verification retries after an empty server response and is shared by all
     * instances. Once it reaches 3, the next empty response shows the retry dialog instead, and
     * RetryClickListener resets it to 0.
     */
    static int retryCount;
    public static final int updateAlertLayoutId;
    
    static {
        updateAlertLayoutId = Config.getLayoutId("plugin_emm_update_alert_layout");
        AnalyticsThread.reportFinished = false;
        AnalyticsThread.progressEnabled = false;
        AnalyticsThread.progressShowing = true;
        AnalyticsThread.retryCount = 0;
    }
    
    public Context context;
    Dialog progressDialog;
    private String startupReportUrl;
    private String errorReportUrl;
    private String eventReportUrl;
    /**
     * Makes state 0 send the previously cached data only on its first pass for this instance. It
     * is set even when that send fails.
     */
    public boolean startupDone;
    /**
     * Holds keyed records that collectReportData drains under this map's own monitor. The part of
     * a key before its first ';' is written out as the event id.
     */
    Map pendingEvents;
    WWidgetData widgetData;
    AnalyticsManager config;
    /**
     * Polled each second by showRetryDialog while it blocks, and only ReportHandler message 0
     * clears it.
     */
    boolean dialogWaiting;
    private boolean waitingForUser;
    /**
     * Loop condition of run(). It is written both by this thread and by ReportHandler on the main
     * thread, which is how a retry restarts a loop that had set it to false.
     */
    boolean running;
    Handler handler;
    /**
     * These are the message codes that ReportHandler treats as dismiss-alert (3) and
     * dismiss-progress (4).
     */
    int dismissAlertMessage;
    int dismissProgressMessage;
    AlertDialog.Builder alertBuilder;
    AlertDialog alertDialog;
    
    public AnalyticsThread(final Context context, final AnalyticsManager config, final WWidgetData widgetData) {
        this.context = null;
        this.startupReportUrl = null;
        this.errorReportUrl = null;
        this.eventReportUrl = null;
        this.startupDone = false;
        this.pendingEvents = null;
        this.config = null;
        this.dialogWaiting = false;
        this.waitingForUser = false;
        // Bound to the main looper, so messages sent from this background thread are handled on
        // the UI thread, where dialogs may be touched.
        this.handler = new ReportHandler(this, Looper.getMainLooper());
        this.dismissAlertMessage = 3;
        this.dismissProgressMessage = 4;
        this.alertBuilder = null;
        this.alertDialog = null;
        this.context = context;
        this.config = config;
        this.pendingEvents = new HashMap();
        // Each URL is the configured report host plus a fixed path. The soft token is appended per
        // request, not here.
        this.startupReportUrl = String.valueOf(Config.getString("widget_startup_report_host")) + "/widgetStartup/postData/";
        this.errorReportUrl = String.valueOf(Config.getString("widget_startup_report_host")) + "/anError/byFile/";
        this.eventReportUrl = String.valueOf(Config.getString("widget_startup_report_host")) + "/anEvent/byFile/";
        this.widgetData = widgetData;
        this.setName("AppCan-Analytics");
    }
    
    // Returns the server status; data that was not accepted is cached for the next attempt
    private String parseReportStatus(final String data, final String response) {
        // An empty or null response caches the data and returns null, and so does a response whose
        // JSON lacks "status". A "success" status returns without caching, and any other status
        // caches the data and returns that status. Example: {"status":"fail"} appends data to the
        // cache and returns "fail".
        String status = null;
        if (response != null && response.length() > 0) {
            try {
                final String parsedStatus = new JSONObject(response).getString("status");
                status = parsedStatus;
                if ("success".equals(parsedStatus)) {
                    return parsedStatus;
                }
                this.cacheReportData(data);
                return parsedStatus;
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                this.cacheReportData(data);
                return status;
            }
        }
        // Callers pass a null response on purpose to move data into the cache without sending it.
        this.cacheReportData(data);
        return status;
    }
    
    private void showExitMessage(final String message) {
        // The progress dialog is dismissed first so it does not cover the message. If the thread
        // is no longer running or the context is not an Activity, dismissing it is all that
        // happens. The loop keeps going afterwards, so with state left at -2 the thread just idles
        // until the process is killed.
        this.handler.sendEmptyMessage(4);
        if (this.running && this.context instanceof Activity) {
            ((Activity)this.context).runOnUiThread(new MessageDialogRunnable(this, message));
        }
    }
    
    /**
     * Appends to the "reportData" string in the "app" preferences with no separator, relying on
     * each record already ending in "\r". Null or empty data is skipped. Example: a cached "a\r"
     * plus "b\r" gives "a\rb\r". commit() writes synchronously before returning.
     */
    private void cacheReportData(final String data) {
        if (!TextUtils.isEmpty(data)) {
            final SharedPreferences sharedPreferences = this.context.getSharedPreferences("app", 0);
            final String oldData = sharedPreferences.getString("reportData", "");
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            EmmLogger.debug("debug", "oldData + data == " + oldData + data);
            editor.putString("reportData", String.valueOf(oldData) + data);
            editor.commit();
        }
    }
    
    /**
     * Drains three sources into one string of "\r"-terminated records and empties what it used, so
     * a drained record is not returned twice. Returns "" when nothing is pending.
     */
    private String collectReportData() {
        final StringBuilder sb = new StringBuilder();
        // cachedEvents is locked while its raw lines are copied and cleared, so an entry added by
        // another thread is either copied now or left for the next call.
        synchronized (AnalyticsManager.cachedEvents) {
            if (AnalyticsManager.cachedEvents.size() != 0) {
                for (final String event : (List<String>) AnalyticsManager.cachedEvents) {
                    // Raw lines from cachedEvents get a "\r" terminator here, matching the other
                    // record formats built below.
                    sb.append(event).append("\r");
                }
                AnalyticsManager.cachedEvents.clear();
            }
        }
        // Pair each sent event with its pending record and emit the combined line
        for (int i = 0; i < this.config.sentEvents.size(); ++i) {
            // A match needs sentEvent[0] to equal pendingEvent[1]. Both entries are then removed
            // and one line "0;p0;p1;p2;s2;p3;s1;p4" is written. Example: sent {"e1","t2","v"} and
            // pending {"x","e1","t1","y","z"} give "0;x;e1;t1;v;y;t2;z\r". Unmatched entries stay
            // in both lists for a later call.
            final String[] sentEvent = (String[]) this.config.sentEvents.get(i);
            int j = 0;
            while (j < this.config.pendingEvents.size()) {
                final String[] pendingEvent = (String[]) this.config.pendingEvents.get(j);
                if (sentEvent[0].equals(pendingEvent[1])) {
                    this.config.pendingEvents.remove(j);
                    this.config.sentEvents.remove(i);
                    sb.append(0).append(";").append(pendingEvent[0]).append(";").append(pendingEvent[1]).append(";").append(pendingEvent[2]).append(";").append(sentEvent[2]).append(";").append(pendingEvent[3]).append(";").append(sentEvent[1]).append(";").append(pendingEvent[4]).append("\r");
                    break;
                }
                ++j;
            }
        }
        // Each map entry becomes "type;id;time;value", plus ";[params]" when params is non-empty.
        // The id is the key up to its first ';', so key "login;42" writes "login". The map is
        // cleared inside the same lock, so a record added meanwhile is not lost.
        synchronized (this.pendingEvents) {
            for (final String key : (Set<String>) this.pendingEvents.keySet()) {
                final EventRecord eventRecord = (EventRecord) this.pendingEvents.get(key);
                sb.append(eventRecord.type).append(";").append(key.split(";")[0]).append(";").append(eventRecord.time).append(";").append(eventRecord.value);
                if (eventRecord.params != null && eventRecord.params.length() > 0) {
                    sb.append(";").append("[").append(eventRecord.params).append("]");
                }
                sb.append("\r");
            }
            this.pendingEvents.clear();
        }
        return sb.toString();
    }
    
    // Shows the retry dialog and blocks until the handler clears dialogWaiting
    private void showRetryDialog() {
        // Returns at once when the context is not an Activity. Otherwise the dialog is posted to
        // the UI thread and this thread polls every second. The dialog's exit button kills the
        // process, and its retry button sends message 0, which clears dialogWaiting and restarts
        // verification. An interrupt is only logged and polling goes on.
        if (this.context instanceof Activity) {
            ((Activity)this.context).runOnUiThread(new RetryDialogRunnable(this));
            if (!this.dialogWaiting) {
                this.dialogWaiting = true;
            }
            while (this.dialogWaiting) {
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Stores the time of the last successful daily send, in the getCurrentTime format that state 2
     * parses back.
     */
    private void saveReportTime() {
        final SharedPreferences.Editor editor = this.context.getSharedPreferences("app", 0).edit();
        editor.putString("reportTime", CommonUtils.getCurrentTime());
        editor.commit();
    }
    
    /**
     * Reads and clears the cache in one step, returning "" when nothing was cached. If the send
     * that follows is rejected, parseReportStatus puts the data back.
     */
    private String takeCachedReportData() {
        final SharedPreferences sharedPreferences = this.context.getSharedPreferences("app", 0);
        final String cachedData = sharedPreferences.getString("reportData", "");
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("reportData", "");
        editor.commit();
        return cachedData;
    }
    
    public final void showProgressDialog() {
        EmmLogger.info("EMMAnalyticsThread", "initProgressDialog");
        // The dialog is created on the first call and reused afterwards. It is shown only when
        // both static flags are true; otherwise this just logs. ReportHandler message 0 calls it
        // on the main thread.
        if (AnalyticsThread.progressEnabled && AnalyticsThread.progressShowing) {
            if (this.progressDialog == null) {
                final View inflate = LayoutInflater.from(this.context).inflate(Config.getLayoutId("plugin_emm_shieldlayer_layout"), null);
                ((TextView)inflate.findViewById(Config.getViewId("mam_progress_dialog_text"))).setText("验证App有效性");
                System.out.println("initProgressDialog===============");
                this.progressDialog = new LoadingDialog(this.context);
                this.progressDialog.setContentView(inflate);
                final Window window = this.progressDialog.getWindow();
                final WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.alpha = 0.8f;
                window.setAttributes(attributes);
                this.progressDialog.setCancelable(true);
            }
            this.progressDialog.show();
            return;
        }
        EmmLogger.info("EMMAnalyticsThread", "closeProgressDialog");
    }
    
    @Override
    public final void run() {
        // 10 is Process.THREAD_PRIORITY_BACKGROUND, which keeps this loop below UI work.
        android.os.Process.setThreadPriority(10);
        // ReportAsyncTask starts on the main thread before the first loop pass.
        this.handler.post(new StartTaskRunnable(this));
        this.running = true;
        try {
            // Each pass picks its work from config.state: -1 verifies, and 0 to 3 are upload
            // strategies. Any other value, including -2 while verification is settled, only sleeps
            // a second. An exception that escapes the inner handlers ends the thread, such as the
            // InterruptedException from the root-check sleep or a ParseException in state 2.
            while (this.running) {
                switch (this.config.state) {
                    default: {
                        try {
                            Thread.sleep(1000L);
                            continue;
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                            continue;
                        }
                    }
                    case -1: {
                        EmmLogger.debug("debug", "analyticsAgent.m_strategy == " + this.config.state);
                        // Without a network, the progress dialog is hidden, an exit-or-cancel
                        // dialog is shown, and the loop ends with state still at -1.
                        if (!AnalyticsManager.isNetworkAvailable(this.context)) {
                            final Context context = this.context;
                            this.handler.sendEmptyMessage(4);
                            if (context instanceof Activity) {
                                ((Activity)context).runOnUiThread(new ExitDialogRunnable(this, context));
                            }
                            this.running = false;
                            continue;
                        }
                        // -2 marks verification as under way. Paths that only show an exit message
                        // leave it there, so later passes fall to the default branch and sleep
                        // until the process is killed or a retry sets -1 again.
                        this.config.state = -2;
                        // The same header string is the POST body, and it is also handed to
                        // saveUpdateConfig together with the tokened URL.
                        final String headerInfo = AnalyticsManager.buildHeaderInfo(this.context, this.widgetData);
                        final String startupUrl = String.valueOf(this.startupReportUrl) + CommonUtils.getSoftToken(this.context, AnalyticsManager.appKey, "app");
                        
                        final String response = HttpClientFactory.post(headerInfo, startupUrl, this.context);
                        
                        // In debugMode, a rooted device gets the exit message, and the process is
                        // killed 5 s later whether or not the button is pressed.
                        if (AnalyticsManager.debugMode) {
                            final boolean rooted = DeviceManager.getInstance(this.context).isRooted();
                            if (rooted) {
                                this.showExitMessage("本应用仅适用于未Root机，即将关闭。");
                                Thread.sleep(5000L);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                
                                final ReportResponse updateInfo = CommonUtils.parseUpdateInfo(response);
                                CommonUtils.saveUpdateConfig(this.context, updateInfo, headerInfo, startupUrl, this.widgetData);
                                // An "error" status ends verification without success. A real
                                // error message shows the generic errorStatusMessage when
                                // autoSendEnabled is set and is only logged otherwise. A missing
                                // or literal "error" message shows exit_message_appid instead.
                                // Either way, state stays at -2.
                                if ("error".equals(updateInfo.status)) {
                                    if (!TextUtils.isEmpty(updateInfo.errorMessage) && !updateInfo.errorMessage.equalsIgnoreCase("error")) {
                                        if (AnalyticsManager.autoSendEnabled) {
                                            this.showExitMessage(DialogStrings.errorStatusMessage);
                                        }
                                        else {
                                            Log.w("EMM MainWidgetReport", "Verify Cancelled ===Error Network");
                                        }
                                        continue;
                                    }
                                    else {
                                        this.showExitMessage(Config.getString("exit_message_appid"));
                                        continue;
                                    }
                                }
                                else {
                                    // With certificateRequired, a "patch" update is only logged. A
                                    // full update with a download URL shows the prompt and blocks
                                    // below.
                                    if (AnalyticsManager.certificateRequired) {
                                        if ("patch".equals(updateInfo.updateType)) {
                                            EmmLogger.error("EMMAnalyticsThread", "Native EMM is not support patch update!");
                                        }
                                        else if (!TextUtils.isEmpty(updateInfo.downloadUrl)) {
                                            final String updateMessage = updateInfo.updateMessage;
                                            final String downloadUrl = updateInfo.downloadUrl;
                                            final String forceFlag = updateInfo.forceFlag;
                                            if (this.running && this.context instanceof Activity) {
                                                ((Activity)this.context).runOnUiThread(new UpdatePromptRunnable(this, updateMessage, forceFlag, downloadUrl, this));
                                            }
                                            // Wait until the user has answered the update prompt
                                            synchronized (this) {
                                                // The thread holds this object's monitor, hides the
                                                // progress dialog and waits. UpdatePromptRunnable
                                                // hands this same object to both button listeners,
                                                // and the loop resumes only after a notify on it. An
                                                // InterruptedException here goes to the catch below
                                                // and takes the retry path.
                                                this.waitingForUser = true;
                                                this.handler.sendEmptyMessage(4);
                                                this.wait();
                                            }
                                        }
                                    }
                                    // Success settings are applied unless pageTrackingEnabled is
                                    // set and the code is "000". That combination shows
                                    // serverMessage instead, or exit_message_server when the
                                    // message is empty or "error", and leaves state at -2.
                                    if (!AnalyticsManager.pageTrackingEnabled || !"000".equals(updateInfo.code)) {
                                        AnalyticsThread.reportFinished = true;
                                        Log.i("EMMAnalyticsThread", "report finish");
                                        // The listener call, event flush, statistics start and
                                        // ReportStarterThread launch all run before the settings
                                        // below are stored.
                                        this.config.getListener().onReport("", 0);
                                        // These settings go to the "saveData" preferences, while
                                        // appid goes to "app".
                                        final SharedPreferences sharedPreferences = this.context.getSharedPreferences("saveData", 0);
                                        EventSender.flush();
                                        final WWidgetData widgetData = this.widgetData;
                                        final Context appContext = this.context;
                                        final String sessionKey = updateInfo.sessionKey;
                                        StatisticsStarter.start(appContext, widgetData.appKey);
                                        final SharedPreferences.Editor editor = appContext.getSharedPreferences("app", 0).edit();
                                        editor.putString("appid", widgetData.appId);
                                        editor.commit();
                                        ReportStarterThread.create(appContext, sessionKey).start();
                                        // appParam is stored as "" when session tracking is off.
                                        if (!AnalyticsManager.sessionTrackingEnabled) {
                                            updateInfo.appParam = "";
                                        }
                                        sharedPreferences.edit().putString("appParam", updateInfo.appParam).commit();
                                        if (!TextUtils.isEmpty(updateInfo.disablePlugins)) {
                                            try {
                                                // disablePlugins is a JSON array of objects with a
                                                // "name" field, and the names become
                                                // widgetData.disabledPlugins. Example:
                                                // [{"name":"a"},{"name":"b"}] gives {"a","b"}. A
                                                // parse error is only logged, and the raw string is
                                                // still saved.
                                                final JSONArray jsonArray = new JSONArray(updateInfo.disablePlugins);
                                                AnalyticsManager.widgetData.disabledPlugins = new String[jsonArray.length()];
                                                for (int i = 0; i < jsonArray.length(); ++i) {
                                                    AnalyticsManager.widgetData.disabledPlugins[i] = jsonArray.getJSONObject(i).getString("name");
                                                }
                                            }
                                            catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            final SharedPreferences.Editor pluginsEditor = sharedPreferences.edit();
                                            pluginsEditor.putString("disablePlugins", updateInfo.disablePlugins);
                                            pluginsEditor.commit();
                                        }
                                        if (!TextUtils.isEmpty(updateInfo.disableWindows)) {
                                            try {
                                                // Entries containing ':' lose every colon and go to
                                                // disabledWindowPatterns, while the rest go to
                                                // disabledWindows. Example: "main,detail:,a:b" gives
                                                // windows {"main"} and patterns {"detail","ab"},
                                                // since split drops the trailing empty item. Each
                                                // array is replaced only when its list is non-empty,
                                                // so an old value otherwise stays.
                                                final String[] entries = updateInfo.disableWindows.split(",");
                                                final StringBuilder windowNames = new StringBuilder();
                                                final StringBuilder markedWindowNames = new StringBuilder();
                                                final String[] array = entries;
                                                for (int length = entries.length, j = 0; j < length; ++j) {
                                                    final String entry = array[j];
                                                    if (entry.contains(":")) {
                                                        markedWindowNames.append(entry.replaceAll(":", ""));
                                                        markedWindowNames.append(",");
                                                    }
                                                    else {
                                                        windowNames.append(entry);
                                                        windowNames.append(",");
                                                    }
                                                }
                                                if (windowNames.length() > 0) {
                                                    AnalyticsManager.widgetData.disabledWindows = windowNames.toString().split(",");
                                                }
                                                if (markedWindowNames.length() > 0) {
                                                    AnalyticsManager.widgetData.disabledWindowPatterns = markedWindowNames.toString().split(",");
                                                }
                                            }
                                            catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            final SharedPreferences.Editor windowsEditor = sharedPreferences.edit();
                                            windowsEditor.putString("disableWindows", updateInfo.disableWindows);
                                            windowsEditor.commit();
                                        }
                                        // When clearLibFlag is "true", CommonUtils.clearDirectory
                                        // is called with the app's data directory and its lib
                                        // subdirectory.
                                        if ("true".equals(updateInfo.clearLibFlag)) {
                                            final String appDir = "/data/data/" + this.context.getPackageName();
                                            CommonUtils.clearDirectory(new File(appDir), appDir, String.valueOf(appDir) + "/lib");
                                        }
                                        // spaceStatus combines two bits: storageFlag "000" gives 2
                                        // (otherwise 1), then networkFlag "000" adds 8 (otherwise
                                        // 4). Example: storage "000" and network "1" give 2|4 = 6.
                                        // The widget table row for this appId is updated only when
                                        // the value changes.
                                        int spaceStatus = "000".equals(updateInfo.storageFlag) ? 2 : 1;
                                        if ("000".equals(updateInfo.networkFlag)) {
                                            spaceStatus |= 0x8;
                                        }
                                        else {
                                            spaceStatus |= 0x4;
                                        }
                                        // The server's "000" stores cacheFlag 0. Anything else,
                                        // including null, stores 1.
                                        if ("000".equals(updateInfo.cacheFlag)) {
                                            AnalyticsManager.widgetData.cacheFlag = 0;
                                        }
                                        else {
                                            AnalyticsManager.widgetData.cacheFlag = 1;
                                        }
                                        if (AnalyticsManager.widgetData.spaceStatus != spaceStatus) {
                                            AnalyticsManager.widgetData.spaceStatus = spaceStatus;
                                            final String updateSql = "UPDATE widget SET spaceStatus = " + spaceStatus + " WHERE appId = '" + AnalyticsManager.widgetData.appId + "'";
                                            final DatabaseHelper databaseHelper = new DatabaseHelper(this.context);
                                            databaseHelper.open();
                                            databaseHelper.execSQL(updateSql);
                                            databaseHelper.close();
                                        }
                                        // An empty strategy defaults to 0. A non-numeric one makes
                                        // Integer.valueOf throw, which the catch below turns into
                                        // the retry path. The value becomes config.state, so 0 to
                                        // 3 pick an upload case and any other number just sleeps.
                                        if (TextUtils.isEmpty(updateInfo.strategy)) {
                                            updateInfo.strategy = "0";
                                        }
                                        EmmLogger.info("EMM", "status == " + updateInfo.status);
                                        this.config.lastErrorCode = 0;
                                        // With deviceInfoEnabled off, the loop ends after
                                        // verification and this thread does no uploads.
                                        if (AnalyticsManager.deviceInfoEnabled) {
                                            this.config.state = Integer.valueOf(updateInfo.strategy);
                                            this.running = true;
                                        }
                                        else {
                                            this.running = false;
                                        }
                                    }
                                    else if (!TextUtils.isEmpty(updateInfo.serverMessage) && !updateInfo.serverMessage.equalsIgnoreCase("error")) {
                                        this.showExitMessage(updateInfo.serverMessage);
                                        continue;
                                    }
                                    else {
                                        this.showExitMessage(Config.getString("exit_message_server"));
                                        continue;
                                    }
                                }
                            }
                            catch (Exception ex) {
                                // Any failure while applying the response is written to the log
                                // file and stops the loop. With autoSendEnabled, the thread then
                                // blocks in the retry dialog. A retry's message 0 sets running and
                                // state -1 again, so the loop carries on after the sleep below.
                                ex.printStackTrace();
                                CommonUtils.writeLog(ex.getMessage());
                                this.running = false;
                                if (AnalyticsManager.autoSendEnabled) {
                                    this.showRetryDialog();
                                }
                                else {
                                    Log.w("EMMAnalyticsThread", "Verify Cancelled ===Error Network");
                                }
                            }
                        }
                        else {
                            // An empty response hides the progress dialog and stops the loop, then
                            // up to three silent retries follow. Message 0, handled on the main
                            // thread, sets running back to true and state to -1, and the loop
                            // condition is next checked only after the 5 s sleep below. Example:
                            // retryCount values 0, 1 and 2 retry silently, and the fourth empty
                            // response shows the retry dialog.
                            this.running = false;
                            EmmLogger.info("EMM", "startReport res == " + response);
                            this.handler.sendEmptyMessage(4);
                            EmmLogger.info("EMMAnalyticsThread", "retry times == " + AnalyticsThread.retryCount);
                            if (AnalyticsThread.retryCount < 3) {
                                this.handler.sendEmptyMessage(0);
                                ++AnalyticsThread.retryCount;
                            }
                            else if (AnalyticsManager.autoSendEnabled) {
                                this.showRetryDialog();
                            }
                            else {
                                Log.w("EMMAnalyticsThread", "Verify Cancelled ===Error Network");
                            }
                        }
                        // The crash log is sent after every verification attempt. Its token uses
                        // widgetData.appKey instead of AnalyticsManager.appKey.
                        this.handler.sendEmptyMessage(4);
                        // The crash log is sent only when one exists, and the response is only
                        // logged.
                        final String crashLog = AnalyticsManager.readCrashLog();
                        if (!TextUtils.isEmpty(crashLog)) {
                            final String errorResponse = HttpClientFactory.post(crashLog, String.valueOf(this.errorReportUrl) + CommonUtils.getSoftToken(this.context, this.widgetData.appKey, "app"), this.context);
                            EmmLogger.info("EMM", "error res == " + errorResponse);
                        }
                        try {
                            Thread.sleep(5000L);
                            continue;
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                            continue;
                        }
                    }
                    case 0: {
                        // State 0 sends the cached data once per instance. On every later pass,
                        // collected events are only moved into the cache, so new records wait for
                        // a later instance whose startupDone is still false.
                        if (!this.startupDone) {
                            final String cachedData = this.takeCachedReportData();
                            if (TextUtils.isEmpty(cachedData)) {
                                try {
                                    Thread.sleep(1000L);
                                }
                                catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                                // With nothing cached, the thread still waits a second and marks
                                // the start-up send as done.
                                this.startupDone = true;
                                continue;
                            }
                            final String response = HttpClientFactory.post(cachedData, String.valueOf(this.eventReportUrl) + CommonUtils.getSoftToken(this.context, AnalyticsManager.appKey, "app"), this.context);
                            // A rejected send puts the data back in the cache, but startupDone
                            // stays true, so this state does not try to send it again.
                            this.parseReportStatus(cachedData, response);
                            EmmLogger.debug("debug", "REPORT_STRATEGY_START res == " + response);
                            this.running = true;
                            this.startupDone = true;
                        }
                        
                        // Collected events go straight into the cache every 5 s.
                        this.parseReportStatus(this.collectReportData(), null);
                        
                        try {
                            Thread.sleep(5000L);
                            continue;
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                            continue;
                        }
                    }
                    case 1: {
                        // In the real-time strategy, newly collected records come first, followed
                        // by the older cache. With nothing to send it polls every second.
                        // Otherwise it posts everything and waits 5 s, and a rejected batch goes
                        // back into the cache whole.
                        final String reportData = String.valueOf(this.collectReportData()) + this.takeCachedReportData();
                        if (reportData == null || reportData.length() == 0) {
                            try {
                                Thread.sleep(1000L);
                                continue;
                            }
                            catch (InterruptedException ex) {
                                ex.printStackTrace();
                                continue;
                            }
                        }
                        else {
                            final String response = HttpClientFactory.post(reportData, String.valueOf(this.eventReportUrl) + CommonUtils.getSoftToken(this.context, AnalyticsManager.appKey, "app"), this.context);
                            this.parseReportStatus(reportData, response);
                            EmmLogger.debug("debug", "REPORT_STRATEGY_REALTIME res == " + response);
                            try {
                                Thread.sleep(5000L);
                                continue;
                            }
                            catch (InterruptedException ex) {
                                ex.printStackTrace();
                                continue;
                            }
                        }
                    }
                    // In the daily strategy, the data is drained on every pass and is then either
                    // sent or put straight back. A stored reportTime exists only after a send
                    // answered with "success".
                    case 2: {
                        // Both times come from CommonUtils.getCurrentTime and are parsed in its
                        // format.
                        final String lastReportTime = this.context.getSharedPreferences("app", 0).getString("reportTime", null);
                        final String reportData = String.valueOf(this.collectReportData()) + this.takeCachedReportData();
                        if (reportData == null || reportData.length() == 0) {
                            try {
                                Thread.sleep(1000L);
                                continue;
                            }
                            catch (InterruptedException ex) {
                                ex.printStackTrace();
                                continue;
                            }
                        }
                        // The first daily send goes out immediately; a refused one is tried again
                        // after 5 s.
                        if (lastReportTime == null) {
                            final String response = HttpClientFactory.post(reportData, String.valueOf(this.eventReportUrl) + CommonUtils.getSoftToken(this.context, AnalyticsManager.appKey, "app"), this.context);
                            if ("success".equals(this.parseReportStatus(reportData, response))) {
                                this.saveReportTime();
                            }
                            EmmLogger.debug("debug", "REPORT_STRATEGY_DAILY res == " + response);
                            try {
                                Thread.sleep(5000L);
                                continue;
                            }
                            catch (InterruptedException ex) {
                                ex.printStackTrace();
                                continue;
                            }
                        }
                        // The send happens only when more than 86,400,000 ms (24 h) have passed
                        // since the last success, so a gap of exactly 24 h still caches. Example:
                        // a last success 23 h ago puts the data back and logs a null response. A
                        // reportTime that does not parse throws ParseException, which ends the
                        // thread.
                        final String currentTime = CommonUtils.getCurrentTime();
                        final java.text.SimpleDateFormat timeFormat = new java.text.SimpleDateFormat("yyyy-M-d H:m:s");
                        final Date lastReportDate = timeFormat.parse(lastReportTime);
                        String response;
                        // Send at most once a day, otherwise keep the data cached
                        if (timeFormat.parse(currentTime).getTime() - lastReportDate.getTime() > 86400000L) {
                            response = HttpClientFactory.post(reportData, String.valueOf(this.eventReportUrl) + CommonUtils.getSoftToken(this.context, AnalyticsManager.appKey, "app"), this.context);
                            // Only "success" moves reportTime forward, so a refused daily send is
                            // tried again on the next pass 5 s later.
                            if ("success".equals(this.parseReportStatus(reportData, response))) {
                                this.saveReportTime();
                            }
                        }
                        else {
                            this.cacheReportData(reportData);
                            response = null;
                        }
                        EmmLogger.debug("debug", "REPORT_STRATEGY_DAILY res == " + response);
                        try {
                            Thread.sleep(5000L);
                            continue;
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                            continue;
                        }
                    }
                    // In the WIFI strategy, posting happens only when the network type is "WIFI".
                    // On any other network, collected events are moved to the cache every 5 s and
                    // go out with the next WIFI pass.
                    case 3: {
                        if ("WIFI".equals(CommonUtils.getNetworkType(this.context))) {
                            final String reportData = String.valueOf(this.collectReportData()) + this.takeCachedReportData();
                            if (TextUtils.isEmpty(reportData)) {
                                try {
                                    Thread.sleep(5000L);
                                    continue;
                                }
                                catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                    continue;
                                }
                            }
                            final String response = HttpClientFactory.post(reportData, String.valueOf(this.eventReportUrl) + CommonUtils.getSoftToken(this.context, AnalyticsManager.appKey, "app"), this.context);
                            this.parseReportStatus(reportData, response);
                            EmmLogger.debug("debug", "REPORT_STRATEGY_WIFI res == " + response);
                            try {
                                Thread.sleep(5000L);
                                continue;
                            }
                            catch (InterruptedException ex) {
                                ex.printStackTrace();
                                continue;
                            }
                        }
                        else {
                            this.parseReportStatus(this.collectReportData(), null);
                            try {
                                Thread.sleep(5000L);
                                continue;
                            }
                            catch (InterruptedException ex) {
                                ex.printStackTrace();
                                continue;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Reached by any exception not handled inside a case. It is written to the log file
            // and run() returns, which ends the thread for good.
            ex.printStackTrace();
            CommonUtils.writeLog(ex.getMessage());
            return;
        }
    }
}
