/*
 * Builds Apache HttpClient instances and offers a UTF-8 POST helper and a reachability probe.
 * configure stores static state that createClient reads. With debug on, createHttpsClient loads a
 * PKCS12 keystore from the configured path, caches it by file name, and uses TlsSocketFactory.
 * Otherwise createClientFor builds an https client around an empty keystore, or a plain default
 * client. Any failure while building falls back to a plain DefaultHttpClient. If configure has not
 * set a path and password before a debug call, building throws inside the try block and the
 * fallback client is returned.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Tool Use: To get a HttpClient instance
 */
public final class HttpClientFactory {
	private static String keyPassword = null;
	private static String certPath = null;
	private static boolean debugEnabled = false;

	/**
	 * Maps the last segment of a certificate path to its loaded keystore. The map is static, and
	 * no code removes entries.
	 */
	private static HashMap keyStoreCache = new HashMap();

	private static HttpClient createHttpsClient(Context context) {
		DefaultHttpClient client;
		InputStream inputStream = null;
		try {
			final BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// The 20-second connect and read timeouts and the 8 KB buffer apply only on this path;
			// createClientFor sets none of them.
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
			HttpClientParams.setRedirecting(params, true);

			// The key runs from the last occurrence of character code 47 to the end of the path.
			// If that character is absent, substring(-1) throws and the fallback client is used.
			int lastSlash = certPath.lastIndexOf(47);
			String cacheKey = certPath.substring(lastSlash);
			KeyStore keyStore = (KeyStore) HttpClientFactory.keyStoreCache.get(cacheKey);
			if (keyStore == null) {
				// The static path is overwritten with the stripped form and kept for later calls.
				// Stripping leaves the last segment unchanged, so the cache key stays the same.
				if (certPath.startsWith("file:///android_asset/")) {
					HttpClientFactory.certPath  = certPath.substring("file:///android_asset/".length());
					inputStream = context.getAssets().open(certPath);
				} else if (certPath.startsWith("file:///sdcard")) {
					HttpClientFactory.certPath  = certPath.substring(7);
					inputStream = new FileInputStream(certPath);
				} else {
					inputStream = new FileInputStream(certPath);
				}
				keyStore = KeyStore.getInstance("pkcs12");
				// A null password throws here, which leads to the fallback client.
				keyStore.load(inputStream, keyPassword.toCharArray());
				HttpClientFactory.keyStoreCache.put(cacheKey, keyStore);
			}

			final SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			final SSLSocketFactory socketFactory = new TlsSocketFactory(keyStore);
			// The parent factory applies this verifier to https host names.
			socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			registry.register(new Scheme("https", socketFactory, 443));
			final ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, registry);
			client = new DefaultHttpClient(connManager, params);
		} catch(Exception e) {
			AppLog.logException("getHttpsClient", e);
			// The fallback client uses the library's default scheme registry and none of the
			// settings above.
			client = new DefaultHttpClient();
		} finally {
			// The stream is non-null only when the keystore was loaded during this call; a cache
			// hit opens nothing.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return client;
	}

	/**
	 * On the debug path the url is passed only to validateUrl, which at most logs. The client
	 * itself is built from the configured certificate.
	 */
	public static HttpClient createClient(final Context context, final String url) {
		if (HttpClientFactory.debugEnabled) {
			validateUrl(url);
			return createHttpsClient(context);
		}
		return createClientFor(url);
	}

	private static HttpClient createClientFor(String url) {
		DefaultHttpClient defaultHttpClient;
		try {
			// A null or empty url, or one not starting with the lowercase "https", gets a plain
			// default client.
			if (!TextUtils.isEmpty(url)) {
				if (url.startsWith("https")) {
					validateUrl(url);
					KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
					// Loading with null creates an empty keystore of the platform's default type.
					keyStore.load(null, null);
					final BasicHttpParams params = new BasicHttpParams();
					HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(params, "UTF-8");
					final SchemeRegistry registry = new SchemeRegistry();
					registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					final SSLSocketFactory socketFactory = new TlsSocketFactory(keyStore);
					socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
					registry.register(new Scheme("https", socketFactory, 443));
					final ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, registry);
					defaultHttpClient = new DefaultHttpClient(connManager, params);
				} else {
					defaultHttpClient = new DefaultHttpClient();
				}
			} else {
				defaultHttpClient = new DefaultHttpClient();
			}
		} catch (Exception e) {
			AppLog.logException("getHttpClient", e);
			defaultHttpClient = new DefaultHttpClient();
		}
		return defaultHttpClient;
	}

	/**
	 * Must run before createClient is called with debug on, because createHttpsClient reads the
	 * path and password set here.
	 */
	public static void configure(boolean debugEnabled,String password,String path) {
		HttpClientFactory.debugEnabled = debugEnabled;
		HttpClientFactory.keyPassword = password;
		HttpClientFactory.certPath = path;
	}

	/**
	 * Posts body as UTF-8 text and returns the answer's body, or null when the server cannot be
	 * reached or does not answer 200.
	 */
	public static String post(String body, String url, Context context) {
		try {
			HttpPost request = new HttpPost(url);
			// A null body is sent as an empty string.
			request.setEntity(new StringEntity(body == null ? "" : body, "UTF-8"));
			// Every call builds a new client, so connections are not reused between posts.
			HttpResponse response = createClient(context, url).execute(request);
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			AppLog.logException("post", e);
			return null;
		}
	}

	/**
	 * Used when the system reports no active network: the report host is tried directly.
	 */
	public static boolean isAvailable() {
		Socket socket = new Socket();
		try {
			URL host = new URL(Config.getString("widget_startup_report_host"));
			// Makes a 3-second TCP connect to the configured host. When the URL has no port, the
			// scheme's default is used, e.g. 443 for https. A bad URL or a failed connect returns
			// false.
			socket.connect(new InetSocketAddress(host.getHost(), host.getPort() > 0 ? host.getPort() : host.getDefaultPort()), 3000);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void validateUrl(String url) {
		try {
			URL parsedUrl = new URL(url);
			int port = parsedUrl.getPort();
			if (port <= 0) {
				AppLog.writeLogFile("port is illegal: " + port);
			} else {
                parsedUrl.getProtocol().equals("");
            }
		} catch (MalformedURLException e) {
            e.printStackTrace();
		}
    }
}
