/*
 * Builds a TLS SSLContext that presents a client key from a Base64-encoded PKCS12 keystore. For
 * trust it uses either one CA certificate given as PEM text or, when none is given, the platform's
 * default store through SystemTrustManager. getInstance creates the single provider on its first
 * call.
 */
package unnamed;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class SslContextProvider {
	private static SslContextProvider instance = null;

	private SslContextProvider() {
	}

	public static SslContextProvider getInstance() {
		if (instance == null) {
			instance = new SslContextProvider();
		}
		return instance;
    }

    // Reads a PEM text, skipping the "--" marker lines, and decodes the Base64 body.
    private static byte[] readBase64Body(InputStream stream) throws IOException {
        BufferedReader reader = null;
        try {
	        StringBuilder builder = new StringBuilder();
	        reader = new BufferedReader(new InputStreamReader(stream));
	        while (true) {
		        String line = reader.readLine();
		        if (line == null) {
			        break;
		        }
		        // Lines such as "-----BEGIN CERTIFICATE-----" are dropped. The remaining lines are
		        // joined without line breaks before decoding.
		        if (!line.startsWith("--")) {
			        builder.append(line);
		        }
	        }
	        return Base64.decode(builder.toString(), Base64.DEFAULT);

        } finally {
	        if (reader != null) {
		        reader.close();
	        }

        }
    }

    public final SSLContext createSslContext(String keyStoreBase64, String password, String caCertificatePem) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The same password opens both the keystore and, in the factory below, its keys.
        keyStore.load(new ByteArrayInputStream(Base64.decode(keyStoreBase64.getBytes(), Base64.DEFAULT)), password.toCharArray());

        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
        keyManagerFactory.init(keyStore, password.toCharArray());

        final KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
        TrustManager trustManager;
        if (caCertificatePem != null) {
            byte[] certificateBytes = readBase64Body(new ByteArrayInputStream(caCertificatePem.getBytes()));
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificateBytes));
            // The certificate is stored under its subject distinguished name as the alias.
            String alias = certificate.getSubjectX500Principal().getName();
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so the store holds only this one
            // certificate.
            trustStore.load(null);
            trustStore.setCertificateEntry(alias, certificate);
            trustManager = new KeyStoreTrustManager(trustStore);
        } else {
            // When no PEM is given, server chains are checked against the platform's default
            // store.
            trustManager = new SystemTrustManager(this);
        }

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the context use its default source.
        sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
        return sslContext;
    }
}
