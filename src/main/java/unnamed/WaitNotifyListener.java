/*
 * Button listener that wakes one thread waiting on waitLock, holding the lock's monitor as notify
 * requires; it does nothing while the lock is null.
 */
package unnamed;

import android.content.DialogInterface;

final class WaitNotifyListener implements DialogInterface.OnClickListener {
    final DownloadDialog dialog;

    WaitNotifyListener(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (this.dialog.waitLock != null) {
            synchronized (this.dialog.waitLock) {
                this.dialog.waitLock.notify();
            }
        }
    }
}
