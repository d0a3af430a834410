/*
 * Handles the exit button of the no-network dialog. It terminates the app's own process at once,
 * just as the retry dialog's exit button does.
 */
package unnamed;

import android.content.DialogInterface;

final class KillProcessListener implements DialogInterface.OnClickListener {
    final ExitDialogRunnable confirmRunnable;
    
    KillProcessListener(final ExitDialogRunnable confirmRunnable) {
        this.confirmRunnable = confirmRunnable;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
