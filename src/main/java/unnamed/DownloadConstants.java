/*
 * Holds the shared download folder path, fixed once when the interface is initialized.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public interface DownloadConstants {
	String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bj84" + File.separator + "download" + File.separator;
}
