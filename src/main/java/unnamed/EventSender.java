package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an event into the report line "1;id;time;value" for AnalyticsThread to send. Until the
 * startup check has passed the lines are held back; flush hands them on.
 */
final class EventSender {
    private static final List<String> held = new ArrayList<String>();

    static void send(Context context, String id, String value, String appId, String appKey) {
        String line = "1;" + id + ";" + CommonUtils.getCurrentTime() + ";" + value;
        synchronized (held) {
            held.add(line);
        }
        if (AnalyticsThread.reportFinished) {
            flush();
        }
    }

    static void flush() {
        synchronized (held) {
            synchronized (AnalyticsManager.cachedEvents) {
                AnalyticsManager.cachedEvents.addAll(held);
            }
            held.clear();
        }
    }
}
