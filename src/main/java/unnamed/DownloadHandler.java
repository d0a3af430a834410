/*
 * Drives a DownloadDialog from message codes. Every message first passes what to setProgress. Code
 * 100 posts -1 one second later, and -1 starts installApk. Code -2 toasts msg.obj as a String, -3
 * dismisses the dialog and -4 shows the failure message.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class DownloadHandler extends Handler {
    final DownloadDialog dialog;

    DownloadHandler(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.dialog.setProgress(msg.what);
        if (100 == msg.what) {
            sendEmptyMessageDelayed(-1, 1000);
        } else if (-1 == msg.what) {
            DownloadDialog.installApk(this.dialog);
        } else if (-2 == msg.what) {
            Toast.makeText(this.dialog.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
        } else if (-3 == msg.what) {
            this.dialog.dismiss();
        } else if (-4 == msg.what) {
            DownloadDialog.showFailure(this.dialog, "\u4e0b\u8f7d\u5931\u8d25");
        }
    }
}
