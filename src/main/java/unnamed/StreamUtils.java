/*
 * Reads a stream fully through a 1 KB buffer and decodes it with the platform's default charset. A
 * null stream returns an empty string. Otherwise the stream is closed through its buffered
 * wrapper, even when reading fails.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
	public static String readToString(InputStream inputStream)
			throws IOException {
		String str;
		if (inputStream == null) {
			str = "";
		} else {
			BufferedInputStream bufferedInputStream = null;
			try {
				bufferedInputStream = new BufferedInputStream(inputStream);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				while (true) {
					int read = bufferedInputStream.read(buffer);
					if (read < 0) {
						break;
					}
					baos.write(buffer, 0, read);
				}
				str = baos.toString();
			} finally {
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
			}
		}
		return str;
	}
}
