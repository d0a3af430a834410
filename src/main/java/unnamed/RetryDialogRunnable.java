/*
 * Builds the failed-verification dialog on the UI thread, and the dialog cannot be cancelled. Its
 * exit button kills the process and its retry button restarts verification, and only these two end
 * showRetryDialog's polling.
 */
package unnamed;

import android.app.AlertDialog;

final class RetryDialogRunnable implements Runnable {
    final AnalyticsThread thread;
    
    RetryDialogRunnable(final AnalyticsThread thread) {
        this.thread = thread;
    }
    
    @Override
    public final void run() {
        new AlertDialog.Builder(this.thread.context).setMessage(DialogStrings.retryMessage).setTitle(DialogStrings.retryTitle).setCancelable(false).setPositiveButton(DialogStrings.exitButtonText, new KillAppRetryListener(this)).setNegativeButton(DialogStrings.retryButtonText, new RetryClickListener(this)).show();
    }
}
