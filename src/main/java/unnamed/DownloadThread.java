/*
 * Background thread that fetches the DownloadDialog's url with an HTTP GET and reports failures
 * back through the dialog's handler. It checks external storage, picks an HTTP client, sends the
 * request, and hands a 200 response to DownloadDialog.handleResponse. Every failure path posts
 * message -3 to the handler, and most of them also post a -2 message that carries user-facing
 * text.
 */
package unnamed;

import android.os.Environment;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownloadThread extends Thread {
    final DownloadDialog dialog;

    DownloadThread(DownloadDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public final void run() {
        try {
            // Without mounted external storage the download stops before any network work, after
            // posting the text message and then -3.
            if (!Environment.getExternalStorageState().equals("mounted")) {
                this.dialog.handler.sendMessage(this.dialog.handler.obtainMessage(
                        -2, "您的手机未安装SD卡!"));
                this.dialog.handler.sendEmptyMessage(-3);
                return;
            }
            // Null or non-http urls get their client from HttpClientFactory, while urls starting
            // with http, which includes https, use a DefaultHttpClient.
            if (this.dialog.url == null || !this.dialog.url.startsWith("http")) {
                this.dialog.httpClient = HttpClientFactory.createClient(this.dialog.context, this.dialog.url);
            } else {
                this.dialog.httpClient = new DefaultHttpClient();
            }
            HttpGet getRequest = new HttpGet(this.dialog.url);
            getRequest.setHeader("Connection", "Keep-Alive");
            getRequest.setHeader("Charset", "UTF-8");
            getRequest.setHeader("User-Agent", DownloadDialog.userAgent);
            EmmLogger.info("EMMDownloadDialog", "requestUrl: " + this.dialog.url);
            HttpResponse res = this.dialog.httpClient.execute(getRequest);
            int code = res.getStatusLine().getStatusCode();
            EmmLogger.info("EMMDownloadDialog", "responseCode: " + code);
            if (200 == code) {
                DownloadDialog.handleResponse(this.dialog, res);
            } else {
                this.dialog.handler.sendMessage(this.dialog.handler.obtainMessage(
                        -2, "连接失败,请重试!"));
                this.dialog.handler.sendEmptyMessage(-3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Message -3 is always sent here, but the text message and -4 follow only when the
            // dialog was not cancelled, so a cancelled download produces no error text.
            this.dialog.handler.sendEmptyMessage(-3);
            if (!this.dialog.cancelled) {
                this.dialog.handler.sendMessage(this.dialog.handler.obtainMessage(
                        -2, "下载出错,请重试!"));
                this.dialog.handler.sendEmptyMessage(-4);
            }
        }
    }
}
