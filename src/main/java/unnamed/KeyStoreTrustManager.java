/*
 * Builds the platform's default trust manager from the given key store and hands every client and
 * server chain check to it unchanged. Trust therefore follows that store's certificates, and with
 * a null store the factory falls back to the system's default trust store.
 */
package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts only the certificates of the given store.
 */
final class KeyStoreTrustManager implements X509TrustManager {

	private final X509TrustManager delegate;

	KeyStoreTrustManager(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		X509TrustManager found = null;
		// If the factory returns more than one X509 manager, the last one in the array wins.
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				found = (X509TrustManager) manager;
			}
		}
		// A factory without any X509 manager fails construction here, so delegate is never null
		// once an instance exists.
		if (found == null) {
			throw new KeyStoreException("No X509TrustManager for the key store");
		}
		delegate = found;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		delegate.checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
