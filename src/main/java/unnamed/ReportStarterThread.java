package unnamed;

import android.content.Context;

/**
 * After a passed startup check, records the start of the session the server named as an event.
 */
final class ReportStarterThread {

    static Thread create(final Context context, final String sessionKey) {
        return new Thread("EMM-session") {
            @Override
            public void run() {
                AnalyticsManager.sendEvent("session", sessionKey);
            }
        };
    }
}
