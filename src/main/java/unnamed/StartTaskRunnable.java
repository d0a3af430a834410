/*
 * Posted to the main thread at the start of run(). It executes a ReportAsyncTask for the widget's
 * appId with no arguments.
 */
package unnamed;

final class StartTaskRunnable implements Runnable {
    final AnalyticsThread thread;
    
    StartTaskRunnable(final AnalyticsThread thread) {
        this.thread = thread;
    }
    
    @Override
    public final void run() {
        new ReportAsyncTask(this.thread.context, this.thread.widgetData.appId).execute(new Void[0]);
    }
}
