package unnamed;

/**
 * The client certificate FileDownloader presents: the PKCS#12 data of the enrolment profile
 * (Base64) and its password.
 */
public final class ReportConfig {
	private String dataP12;
	private String password;

	public void setDataP12(String dataP12) {
		this.dataP12 = dataP12;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	String getDataP12() {
		return dataP12;
	}

	String getPassword() {
		return password;
	}
}
