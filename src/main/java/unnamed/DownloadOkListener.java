/*
 * Dialog button listener that starts the download by passing the owning DownloadDialog to the
 * static DownloadDialog.startDownload method.
 */
package unnamed;

import android.content.DialogInterface;

final class DownloadOkListener implements DialogInterface.OnClickListener {
    final DownloadDialog dialog;

    DownloadOkListener(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        DownloadDialog.startDownload(this.dialog);
    }
}
