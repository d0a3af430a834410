/*
 * Performs blocking HTTP and HTTPS exchanges with one server: string or file bodies are POSTed and
 * the answer is read back as UTF-8 text, and GET answers are streamed into a file. Each call first
 * goes through open, which resets responseCode, sets 20-second timeouts and may install a
 * client-certificate socket factory. post and download then store the status in responseCode,
 * which the caller reads afterwards with getResponseCode.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The MDM client's HTTP calls to its server: plist messages, forms, file upload and download. Over
 * https the client certificate of the ReportConfig is presented when it has one.
 */
public final class FileDownloader {
	private final ReportConfig config;
	/**
	 * Status of the latest exchange on this instance. It stays -1 when connecting fails or no
	 * status has been read yet, and each call overwrites it.
	 */
	private int responseCode = -1;

	public FileDownloader(ReportConfig config) {
		this.config = config;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/** Posts a plist message; returns the answer's body. */
	public String sendXml(String url, String xml) throws Exception {
		return post(url, "text/xml; charset=UTF-8", new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/** Posts "a=1&b=2" as a form; returns the answer's body. */
	public String postForm(String url, String params) throws Exception {
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8",
				new ByteArrayInputStream(params.getBytes("UTF-8")));
	}

	/** Posts the file's bytes; returns the answer's body. */
	public String upload(String url, File file) throws Exception {
		// The file stream is closed here even when post throws, because post and copy only read
		// the body stream and never close it.
		FileInputStream in = new FileInputStream(file);
		try {
			return post(url, "application/octet-stream", in);
		} finally {
			in.close();
		}
	}

	/** Saves the answer to a GET in the file when it is 200. */
	public void download(String url, File target) throws Exception {
		HttpURLConnection connection = open(url);
		try {
			responseCode = connection.getResponseCode();
			// Any other status returns normally and leaves target unwritten. For example, a 404
			// only shows up as getResponseCode() == 404.
			if (responseCode == 200) {
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(target);
				try {
					copy(in, out);
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			connection.disconnect();
		}
	}

	private String post(String url, String contentType, InputStream body) throws Exception {
		HttpURLConnection connection = open(url);
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			try {
				copy(body, out);
			} finally {
				out.close();
			}
			// Reading the status is what sends the request. The body was written and closed just
			// before, so the server has the whole message by this point.
			responseCode = connection.getResponseCode();
			// From 400 upward, getInputStream would throw, so the error stream is read instead. A
			// 500's body therefore comes back as a string rather than an exception.
			InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			// getErrorStream can be null when the server sent no body, and that case yields "".
			if (in == null) {
				return "";
			}
			try {
				return StreamReader.readString(in, "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		// Reset before connecting, so a failure here or before getResponseCode leaves -1 instead
		// of the previous call's code.
		responseCode = -1;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		// The default TLS setup is replaced only for https URLs with non-empty PKCS#12 data. Plain
		// http or a missing certificate keeps the platform's socket factory.
		if (connection instanceof HttpsURLConnection && config != null && !TextUtils.isEmpty(config.getDataP12())) {
			// A null password becomes an empty char array. The same array both opens the store and
			// unlocks its keys.
			char[] password = config.getPassword() == null ? new char[0] : config.getPassword().toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(new ByteArrayInputStream(Base64.decode(config.getDataP12(), Base64.DEFAULT)), password);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			// Null trust managers and a null random source make SSLContext use the platform
			// defaults. The server is therefore judged by the system trust store, while only the
			// client key comes from the config.
			ssl.init(keyManagers.getKeyManagers(), null, null);
			((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
		}
		return connection;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Copies until end of stream in 8192-byte chunks and closes neither stream, so each caller
		// closes its own.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
