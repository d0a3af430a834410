package unnamed;

import android.app.AlertDialog;

/**
 * Update prompt. A null or blank message falls back to default text. forceFlag "true" changes the
 * negative button's label. The dialog is not cancellable, so the verification thread stays in
 * wait() until a button is chosen. Both listeners get the wait lock, and the negative one
 * also gets forceFlag.
 */
final class UpdatePromptRunnable implements Runnable {
    final AnalyticsThread thread;
    private final String updateMessage;
    private final String forceFlag;
    private final String downloadUrl;
    private final Object waitLock;
    
    UpdatePromptRunnable(final AnalyticsThread thread, final String updateMessage, final String forceFlag, final String downloadUrl, final Object waitLock) {
        this.thread = thread;
        this.updateMessage = updateMessage;
        this.forceFlag = forceFlag;
        this.downloadUrl = downloadUrl;
        this.waitLock = waitLock;
    }
    
    @Override
    public final void run() {
        String updateMessage = this.updateMessage;
        if (updateMessage == null || updateMessage.trim().length() == 0) {
            updateMessage = "发现新版本,是否升级?";
        }
        String negativeText = "取消";
        if ("true".equals(this.forceFlag)) {
            negativeText = "退出";
        }
        new AlertDialog.Builder(this.thread.context).setMessage(updateMessage).setTitle("提示").setCancelable(false).setPositiveButton("更新", new UpdateClickListener(this, this.downloadUrl, this.waitLock)).setNegativeButton(negativeText, new ExitClickListener(this, this.waitLock, this.forceFlag)).show();
    }
}
