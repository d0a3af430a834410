/*
 * Retry button listener that restarts the download through the same static
 * DownloadDialog.startDownload call that the OK button uses.
 */
package unnamed;

import android.content.DialogInterface;

final class DownloadRetryListener implements DialogInterface.OnClickListener {
    final DownloadDialog dialog;

    DownloadRetryListener(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface d, int which) {
        DownloadDialog.startDownload(this.dialog);
    }
}
