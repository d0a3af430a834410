package unnamed;

/**
 * One counted event waiting in AnalyticsThread.pendingEvents: sent as type;name;time;value[;[params]].
 */
final class EventRecord {
    String type;
    String time;
    String value;
    String params;
}
