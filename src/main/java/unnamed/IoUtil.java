package unnamed;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    /** Closes a stream, ignoring null and a failing close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
