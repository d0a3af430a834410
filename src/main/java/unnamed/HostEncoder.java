package unnamed;

import android.util.Base64;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.XMLPropertyListParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

/**
 * Encoding of the values the MDM client stores (the server address in the "app" preferences, the
 * contacts backup file): UTF-8 text in Base64. Also reads the licence out of a check-in answer.
 */
public final class HostEncoder {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF8);
	}

	/**
	 * The check-in answer is a plist dictionary; the licence is the string under the given key.
	 * Returns null when the answer holds none.
	 */
	public static String parseResponse(String response, String key) {
		try {
			NSDictionary root = (NSDictionary) XMLPropertyListParser.parse(new ByteArrayInputStream(response.getBytes(UTF8)));
			NSObject value = root.get(key);
			return value == null ? null : value.toString();
		} catch (Exception e) {
			AppLog.logException("parseResponse", e);
			return null;
		}
	}
}
