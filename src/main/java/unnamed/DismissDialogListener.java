/*
 * Handles the cancel button of the no-network dialog. It closes that dialog and, if one exists,
 * the thread's progress dialog, leaving the app running with verification stopped.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final ExitDialogRunnable confirmRunnable;
    
    DismissDialogListener(final ExitDialogRunnable confirmRunnable) {
        this.confirmRunnable = confirmRunnable;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
        if (this.confirmRunnable.thread.progressDialog != null) {
            this.confirmRunnable.thread.progressDialog.dismiss();
        }
    }
}
