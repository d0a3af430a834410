/*
 * Shows the text passed to showExitMessage on the UI thread. The dialog cannot be cancelled, so
 * the user's only way out is the button that kills the process.
 */
package unnamed;

import android.app.AlertDialog;

final class MessageDialogRunnable implements Runnable {
    final AnalyticsThread thread;
    private final String message;
    
    MessageDialogRunnable(final AnalyticsThread thread, final String message) {
        this.thread = thread;
        this.message = message;
    }
    
    @Override
    public final void run() {
        new AlertDialog.Builder(this.thread.context).setMessage(this.message).setCancelable(false).setPositiveButton("退出应用", new ExitAppListener(this)).show();
    }
}
