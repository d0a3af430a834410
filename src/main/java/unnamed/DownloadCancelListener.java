/*
 * Dialog button listener that marks its DownloadDialog as cancelled, dismisses it, and then shows
 * the failure message through DownloadDialog.showFailure.
 */
package unnamed;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
    final DownloadDialog dialog;

    DownloadCancelListener(DownloadDialog downloadDialog) {
        this.dialog = downloadDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.cancelled = true;
        this.dialog.dismiss();
        DownloadDialog.showFailure(this.dialog, "\u4e0b\u8f7d\u5931\u8d25");
    }
}
