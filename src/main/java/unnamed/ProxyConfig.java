package unnamed;

/**
 * The manual proxy of a Wi-Fi payload. The platform's proxy settings take no credentials, so only
 * the host and port are kept.
 */
public final class ProxyConfig {
	public final String host;
	public final int port;

	public ProxyConfig(String host, int port, String userName, String password) {
		this.host = host;
		this.port = port;
	}
}
