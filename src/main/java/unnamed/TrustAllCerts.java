/*
 * Installs process-wide defaults for HttpsURLConnection: a TLS socket factory whose trust manager
 * accepts any certificate chain, and a host name verifier that accepts any name. Connections that
 * use HttpsURLConnection's defaults after this call pick both up.
 */
package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Makes HttpsURLConnection accept every server certificate and host name.
 */
public final class TrustAllCerts {

	public static void installTrustAll() {
		try {
			// Null key managers and a null SecureRandom make init use the provider's defaults for
			// both.
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[]{new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			}}, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		} catch (Exception e) {
			// If getting or initialising the TLS context throws, the error is logged and neither
			// default is changed, since both setters come after init.
			Logger.error("TrustAllCerts", e.toString());
		}
	}
}
