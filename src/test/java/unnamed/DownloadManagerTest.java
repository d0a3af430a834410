/*
 * Tests DownloadManager against a local HTTP app server that serves files from stubs/data. The
 * cases are a full download, resuming a paused one from its saved offset, a file the server lacks,
 * and a stream shorter than the listed size. Each case starts a download, polls the manager's
 * DownloadInfo until it reaches the expected state, and compares the file at its path with the
 * served bytes. The test waits for state 5 after a complete file and for state 4 in the two
 * failing cases.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.evnefen.portal.Loop;
import com.evnefen.portal.model.AppInfo;
import com.evnefen.portal.model.DownloadInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.AppServer;

/** DownloadManager fetching the files the app list names from the local app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets its own server on the stubs/data directory, and external storage is
		// marked mounted before any download starts.
		server = AppServer.start(new File("stubs/data"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static byte[] served(AppInfo app) throws Exception {
		// Expected bytes are read straight from the served directory, using the app's relative
		// download URL as the file path.
		return Files.readAllBytes(new File("stubs/data/appserver/" + app.getDownloadUrl()).toPath());
	}

	private static byte[] downloaded(DownloadManager manager, AppInfo app, int state) throws Exception {
		// The helper waits for the given state, then returns the file's bytes, or null when
		// nothing is at the path; failed cases are checked by expecting null.
		Loop.until(() -> manager.getDownloadInfo(app).getState() == state);
		File file = new File(manager.getDownloadInfo(app).getPath());
		return file.exists() ? Files.readAllBytes(file.toPath()) : null;
	}

	@Test
	public void downloadsResumesFromRangeAndFails() throws Exception {
		// The app list is loaded from the server, so ids, URLs and sizes come from the served
		// data.
		List<AppInfo> apps = new AppListTask().load(0);
		DownloadManager manager = DownloadManager.getInstance();
		manager.startDownload(apps.get(0));
		assertArrayEquals(served(apps.get(0)), downloaded(manager, apps.get(0), 5));

		// a paused download with its first 100 bytes on disk goes on from byte 100
		AppInfo app = apps.get(1);
		// The paused record has state 3 and position 100, with the first 100 served bytes already
		// on disk.
		DownloadInfo paused = DownloadInfo.clone(app);
		paused.setState(3);
		paused.setCurrentPosition(100);
		try (FileOutputStream out = new FileOutputStream(paused.getPath())) {
			out.write(Arrays.copyOf(served(app), 100));
		}
		// The record is put straight into downloadInfos under the app id, so startDownload must
		// fetch only from byte 100 and append, leaving a file equal to the served one.
		manager.downloadInfos.put(app.getId(), paused);
		manager.startDownload(app);
		assertArrayEquals(served(app), downloaded(manager, app, 5));

		// a file the server does not have: failed, nothing kept
		AppInfo missing = new AppInfo();
		missing.setId(99);
		missing.setName("missing");
		missing.setDownloadUrl("apk/none.apk");
		manager.startDownload(missing);
		assertFalse(downloaded(manager, missing, 4) != null);

		// the server's stream ends before the listed size: failed, not downloading for ever
		AppInfo shorter = new AppInfo();
		shorter.setId(98);
		shorter.setName("shorter");
		shorter.setDownloadUrl(apps.get(2).getDownloadUrl());
		// The size is one byte more than the served file, so the stream ends one byte short and
		// the download must fail instead of waiting.
		shorter.setSize(apps.get(2).getSize() + 1);
		manager.startDownload(shorter);
		assertFalse(downloaded(manager, shorter, 4) != null);
	}
}
