/*
 * Update-prompt button listener. It cancels the dialog and wakes one thread waiting on the shared
 * lock; when forceFlag is exactly "true", it then kills the app's own process.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Process;

final class ExitClickListener implements DialogInterface.OnClickListener {
    final UpdatePromptRunnable owner;
    private final Object lock;
    private final String forceFlag;

    ExitClickListener(UpdatePromptRunnable owner, Object lock, String forceFlag) {
        this.owner = owner;
        this.lock = lock;
        this.forceFlag = forceFlag;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // notify must run while holding the same lock, or it throws IllegalMonitorStateException.
        synchronized (this.lock) {
            this.lock.notify();
        }
        if ("true".equals(this.forceFlag)) {
            Process.killProcess(Process.myPid());
        }
    }
}
