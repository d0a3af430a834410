/*
 * Handles the only button of the showExitMessage dialog. It kills the app's own process, so
 * acknowledging any such message ends the app.
 */
package unnamed;

import android.content.DialogInterface;

final class ExitAppListener implements DialogInterface.OnClickListener {
    final MessageDialogRunnable messageRunnable;
    
    ExitAppListener(final MessageDialogRunnable messageRunnable) {
        this.messageRunnable = messageRunnable;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        android.os.Process.killProcess(android.os.Process.myPid());
        dialogInterface.dismiss();
    }
}
