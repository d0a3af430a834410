/*
 * Runs an Apache HttpClient GET with retries and wraps the response in an HttpResult; get and
 * fetch build the same request. After a failure, execute tries again until the client's own retry
 * handler declines, then returns null. HttpResult opens the body stream lazily and only for status
 * codes below 300, getText reads it whole as UTF-8 and caches the text, and release aborts the
 * request, closes the stream and closes expired connections. getText releases by itself; otherwise
 * the caller has to call release once done with the stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * http请求工具类
 */
public class HttpHelper {


	private static HttpClient httpClient = null;

	/**
	 * 请求
	 *
	 * @param url 请求路径
	 * @return HttpResult
	 */
	public static HttpResult get(String url) {

		HttpGet getRequest = new HttpGet(url);
		return execute(url, getRequest);
	}

	/**
	 * 执行
	 *
	 * @param url     path
	 * @param request HttpRequestBase
	 * @return HttpResult
	 */
	private static HttpResult execute(String url, HttpRequestBase request) {

		DefaultHttpClient client = (DefaultHttpClient) HttpClientFactory.createClient(null, url);

		final SyncBasicHttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());

		HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
		int retryCount = 0;
		boolean retry = true;

		while (retry) {
			try {
				HttpResponse response = client.execute(request, httpContext);
				if (response == null) {
					continue;
				}
				return new HttpResult(response, client, request);
			} catch (Exception e) {
				// The retry handler only accepts an IOException, so every failure is wrapped in
				// one; the count rises each time, e.g. the third failure asks with count 3.
				IOException cause = new IOException(e.getMessage());
				retry = retryHandler.retryRequest(cause, ++retryCount, httpContext);
				Logger.error("HttpHelper", e.toString());
			}
		}
		return null;
	}

	public static HttpResult fetch(String url) {
		HttpGet getRequest = new HttpGet(url);
		return execute(url, getRequest);
	}

	/**
	 * http请求返回对象
	 */
	public static class HttpResult {

		private HttpResponse response;
		private HttpRequestBase request;
		private InputStream content;
		private HttpClient client;
		private String text;

		public HttpResult(HttpResponse response, HttpClient client, HttpRequestBase request) {
			this.response = response;
			this.client = client;
			this.request = request;
		}

		public int getStatusCode() {
			return response.getStatusLine().getStatusCode();
		}

		public String getText() {
			// Returns cached text only when it is non-empty; after the first read the connection
			// is released, so this text is the only way to get the body again.
			if (!StringUtil.isEmpty(text)) {
				return text;
			}

			InputStream content = getContent();
			if (content != null) {
				ByteArrayOutputStream baos = null;
				try {
					baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int count;
					while ((count = content.read(buffer)) != -1) {
						baos.write(buffer, 0, count);
					}

					byte[] data = baos.toByteArray();
					text = new String(data, "utf-8");
				} catch (Exception e) {
					Logger.error("HttpHelper", e.toString());
				} finally {
					IoUtil.closeQuietly(baos);
					release();
				}
			} else {
				release();
			}
			return text;
		}

		public InputStream getContent() {
			// The stream is opened once and then reused; a status of 300 or more, or any error
			// opening the entity, leaves it null, e.g. a 404 yields null.
			if (content == null && getStatusCode() < 300) {
				HttpEntity httpentity = response.getEntity();
				try {
					content = httpentity.getContent();
				} catch (Exception e) {
					Logger.error("HttpHelper", e.toString());
				}
			}
			return content;
		}

		public void release() {
			if (request != null) {
				request.abort();
			}
			IoUtil.closeQuietly(content);
			if (client != null) {
				client.getConnectionManager().closeExpiredConnections();
			}
		}
	}

}
