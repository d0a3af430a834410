/*
 * Runs on the UI thread when verification finds no network. It shows a dialog that cannot be
 * cancelled, whose exit button kills the process and whose cancel button only closes this dialog
 * and the progress dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

final class ExitDialogRunnable implements Runnable {
    final AnalyticsThread thread;
    private final Context context;
    
    ExitDialogRunnable(final AnalyticsThread thread, final Context context) {
        this.thread = thread;
        this.context = context;
    }
    
    @Override
    public final void run() {
        new AlertDialog.Builder(this.context).setMessage(DialogStrings.noNetworkMessage).setTitle(DialogStrings.noNetworkTitle).setCancelable(false).setPositiveButton(DialogStrings.exitButtonText, new KillProcessListener(this)).setNegativeButton(DialogStrings.cancelButtonText, new DismissDialogListener(this)).show();
    }
}
