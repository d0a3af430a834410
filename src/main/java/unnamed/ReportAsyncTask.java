package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Started with the analytics thread: records the app's launch as an event, which is reported once
 * the startup check has passed.
 */
final class ReportAsyncTask extends AsyncTask<Void, Void, Void> {
    private final String appId;

    ReportAsyncTask(Context context, String appId) {
        this.appId = appId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AnalyticsManager.sendEvent("launch", appId);
        return null;
    }
}
