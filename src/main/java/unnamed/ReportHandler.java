/*
 * Runs on the main looper and carries out the UI steps that AnalyticsThread requests by message
 * code. Code 0 restarts verification, 3 dismisses alertDialog, and 4 hides the progress dialog and
 * keeps it hidden until the next 0. Codes 1, 2 and 5 only split or log.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ReportHandler extends Handler {
    final AnalyticsThread reportThread;
    
    ReportHandler(final AnalyticsThread reportThread, final Looper looper) {
        super(looper);
        this.reportThread = reportThread;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            case 0: {
                // The order matters: progressShowing must be true before showProgressDialog, or
                // the dialog would stay hidden after an earlier message 4. dialogWaiting is
                // cleared last, which lets showRetryDialog return into a loop that is already set
                // to verify again.
                this.reportThread.config.state = -1;
                AnalyticsThread.progressShowing = true;
                this.reportThread.running = true;
                this.reportThread.showProgressDialog();
                this.reportThread.dialogWaiting = false;
                EmmLogger.info("EMM", "case0");
                break;
            }
            case 1: {
                ((String)message.obj).split(",");
                EmmLogger.info("EMM", "case1");
                break;
            }
            case 2: {
                EmmLogger.info("EMM", "case2");
                break;
            }
            case 3: {
                if (this.reportThread.alertDialog != null) {
                    this.reportThread.alertDialog.dismiss();
                }
                EmmLogger.info("EMM", "case3");
                break;
            }
            case 4: {
                AnalyticsThread.progressShowing = false;
                if (this.reportThread.progressDialog != null) {
                    this.reportThread.progressDialog.dismiss();
                }
                EmmLogger.info("EMM", "case4");
                break;
            }
            case 5: {
                ((String)message.obj).split(";");
                EmmLogger.info("EMM", "case5");
                break;
            }
        }
    }
}
