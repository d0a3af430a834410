package unnamed;

import android.content.DialogInterface;

final class RetryClickListener2 implements DialogInterface.OnClickListener {
    final UpdatePromptRunnable owner;
    private final Object extra;
    private final String title;

    RetryClickListener2(UpdatePromptRunnable owner, String title, Object extra) {
        this.owner = owner;
        this.title = title;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Closes this dialog first, then opens a new DownloadDialog with the same title and extra,
        // so a retry starts over.
        new DownloadDialog(this.owner.thread.context, this.title, this.extra).show();
    }
}
