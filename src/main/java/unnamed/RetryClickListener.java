/*
 * Handles the retry button. It resets retryCount to 0 so that three more silent retries are
 * allowed, then sends message 0, which restarts verification and releases showRetryDialog.
 */
package unnamed;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final RetryDialogRunnable retryRunnable;
    
    RetryClickListener(final RetryDialogRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
        AnalyticsThread.retryCount = 0;
        this.retryRunnable.thread.handler.sendEmptyMessage(0);
    }
}
