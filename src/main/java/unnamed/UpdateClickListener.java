package unnamed;

import android.content.DialogInterface;

final class UpdateClickListener implements DialogInterface.OnClickListener {
    final UpdatePromptRunnable owner;
    private final Object waitLock;
    private final String downloadUrl;

    UpdateClickListener(UpdatePromptRunnable owner, String downloadUrl, Object waitLock) {
        this.owner = owner;
        this.downloadUrl = downloadUrl;
        this.waitLock = waitLock;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Closes the prompt first, then opens a new DownloadDialog for the URL, which notifies the
        // wait lock once the user is done with it.
        new DownloadDialog(this.owner.thread.context, this.downloadUrl, this.waitLock).show();
    }
}
