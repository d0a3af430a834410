/*
 * An Apache SSLSocketFactory whose sockets come from its own TLS SSLContext rather than from the
 * parent's. That context has no key managers, and its only trust manager is
 * SocketSystemTrustManager, so server chains are checked against the platform's default store.
 * Layered sockets also get the parent's hostname verifier applied right after creation.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
	SSLContext sslContext;

	public TlsSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		super(keyStore);
		// No key managers are given, so sockets from this context send no client certificate.
		this.sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, new TrustManager[]{new SocketSystemTrustManager(this)},
				null);
	}

	@Override
	public final Socket createSocket() throws IOException {
		// Returns an unconnected socket. The parent factory connects it and runs the TLS handshake
		// later.
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; the autoClose flag is passed through, and the
		// host name is checked as the parent does.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
