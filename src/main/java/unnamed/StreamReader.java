/*
 * Reads a stream to its end in 4 KB chunks and decodes all the bytes with the named charset. The
 * stream is left open for the caller to close.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamReader {
	public static String readString(InputStream inputStream, String charsetName)
			throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] data = new byte[4096];
		while (true) {
			int count = inputStream.read(data, 0, data.length);
			if (count == -1) {
				break;
			}
			outputStream.write(data, 0, count);
		}
		return new String(outputStream.toByteArray(), charsetName);
	}
}
