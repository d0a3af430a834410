/*
 * Handles the exit button of the retry dialog. Killing the app's process also ends the
 * verification thread that is polling in showRetryDialog.
 */
package unnamed;

import android.content.DialogInterface;

final class KillAppRetryListener implements DialogInterface.OnClickListener {
    final RetryDialogRunnable retryRunnable;
    
    KillAppRetryListener(final RetryDialogRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
