package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/**
 * Downloads the new version the update prompt offers, shows the progress, then asks the system to
 * install it. waitLock is the verification thread waiting for the user's answer; it is notified
 * when the user is done with this dialog.
 */
final class DownloadDialog extends ProgressDialog {
    static String userAgent = System.getProperty("http.agent");

    final Handler handler = new DownloadHandler(this);
    final String url;
    final Context context;
    final Object waitLock;
    HttpClient httpClient;
    boolean cancelled;
    private File apkFile;

    DownloadDialog(Context context, String url, Object waitLock) {
        super(context);
        this.context = context;
        this.url = url;
        this.waitLock = waitLock;
        setTitle("下载新版本");
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(100);
        setCancelable(false);
        setButton(DialogInterface.BUTTON_POSITIVE, "下载", new DownloadOkListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DownloadCancelListener(this));
    }

    /** A button press closes the dialog, so it is shown again while the download runs. */
    static void startDownload(DownloadDialog dialog) {
        dialog.cancelled = false;
        dialog.setProgress(0);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        new DownloadThread(dialog).start();
    }

    /** Saves the answer's body to the download folder, reporting progress 0 to 100. */
    static void handleResponse(DownloadDialog dialog, HttpResponse response) throws Exception {
        HttpEntity entity = response.getEntity();
        long length = entity.getContentLength();
        File dir = new File(DownloadConstants.downloadDir);
        dir.mkdirs();
        String name = dialog.url.substring(dialog.url.lastIndexOf('/') + 1);
        File file = new File(dir, name.length() == 0 ? "update.apk" : name);
        InputStream in = entity.getContent();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (dialog.cancelled) {
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                if (length > 0) {
                    dialog.handler.sendEmptyMessage((int) (done * 99 / length));
                }
            }
        } finally {
            IoUtil.closeQuietly(out);
            IoUtil.closeQuietly(in);
        }
        dialog.apkFile = file;
        dialog.handler.sendEmptyMessage(100);
    }

    /** Download complete: the system installer is asked to install the file. */
    static void installApk(DownloadDialog dialog) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(dialog.apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.context.startActivity(intent);
        new AlertDialog.Builder(dialog.context).setTitle("下载完成").setMessage("新版本已下载，请完成安装。")
                .setCancelable(false).setPositiveButton("确定", new WaitNotifyListener(dialog)).show();
    }

    static void showFailure(DownloadDialog dialog, String title) {
        new AlertDialog.Builder(dialog.context).setTitle(title).setMessage("是否重新下载?")
                .setCancelable(false).setPositiveButton("重试", new DownloadRetryListener(dialog))
                .setNegativeButton("取消", new WaitNotifyCancelListener(dialog)).show();
    }
}
