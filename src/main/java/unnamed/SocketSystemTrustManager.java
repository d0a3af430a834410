/*
 * An X509TrustManager for TlsSocketFactory that passes every client and server chain check to the
 * platform's default trust manager. The lookup is repeated on each check, so nothing is cached
 * between handshakes. If the lookup fails, the handshake ends with a CertificateException.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SocketSystemTrustManager implements X509TrustManager {
	final TlsSocketFactory socketFactory;

	SocketSystemTrustManager(TlsSocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}

	// Checks certificate chains against the platform's default trust store.
	private static X509TrustManager systemTrustManager() throws CertificateException {
		try {
			// Calling init with a null KeyStore selects the platform's default trust store. The
			// first X509TrustManager found is used.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		systemTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		systemTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
