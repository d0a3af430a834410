/*
 * Keeps one download record per app id, runs each download as a DownloadTask on the shared
 * TaskExecutor, and reports changes to registered listeners on the UI thread. The state codes are
 * 0 not downloaded, 1 waiting, 2 downloading, 3 paused, 4 failed and 5 finished, and every state
 * change is also saved in SharedPrefsHelper under the app id. Pausing only sets the shared record
 * to 3, which the running task notices after its next read.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.evnefen.portal.model.AppInfo;
import com.evnefen.portal.model.DownloadInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载管理类
 */
public class DownloadManager implements DownloadConstants {

	/**
	 * Built eagerly when the class loads, so the storage check and directory creation in the
	 * constructor run once, on the first thread that touches the class.
	 */
	private static DownloadManager instance = new DownloadManager();
	ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();
	Map<Long, DownloadInfo> downloadInfos = new HashMap<Long, DownloadInfo>();
	Map<Long, DownloadTask> downloadTasks = new ConcurrentHashMap<Long, DownloadTask>();

	private DownloadManager() {

		String status = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			ToastUtil.show("\u672a\u68c0\u6d4b\u5230sd\u5361");
		} else {
			File dir = new File(downloadDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	/**
	 * 开始下载
	 *
	 * @param appInfo
	 */
	public void startDownload(AppInfo appInfo) {
		DownloadInfo info = downloadInfos.get(appInfo.getId());
		if(info == null) {
			info = DownloadInfo.clone(appInfo);
			downloadInfos.put(appInfo.getId(), info);
		}
		// Only a not-downloaded, paused or failed record starts a new task; a record that is
		// waiting, downloading or finished is left alone, so repeated start calls during a
		// download do nothing.
		int state = info.getState();

		// 0 未下载, 3 已暂停, 4 下载失败
		if (state == 0 || state == 3 || state == 4) {
			DownloadTask task = new DownloadTask(info);
			// 1 等待下载
			info.setState(1);
			SharedPrefsHelper.putInt(""+info.getId(), 1);
			notifyListeners(info);
			downloadTasks.put(info.getId(), task);
			TaskExecutor.getInstance().execute(task);
		}
	}

	/**
	 * 暂停下载
	 *
	 * @param appInfo
	 */
	public void pauseDownload(AppInfo appInfo) {
		// Expects startDownload to have run for this id, since the record is read here but never
		// created.
		DownloadInfo info = downloadInfos.get(appInfo.getId());
		// UI改变状态为暂停中
		info.setState(3);
		SharedPrefsHelper.putInt(""+info.getId(), 3);
		notifyListeners(info);
		// remove only drops a task still queued; one already running instead sees state 3 after
		// its next read and stops.
		TaskExecutor.getInstance().cancel(downloadTasks.get(info.getId()));
		downloadTasks.remove(info.getId());
	}

	/**
	 * 安装apk
	 *
	 * @param appInfo
	 */
	public void installApk(AppInfo appInfo) {
		DownloadInfo info = downloadInfos.get(appInfo.getId());
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + info.getPath()), "application/vnd.android.package-archive");
		AppContextUtil.getContext().startActivity(intent);
	}

	/**
	 * 添加监听器
	 *
	 * @param listener
	 */
	public void addListener(DownloadListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 通知观察者
	 */
	public void notifyListeners(final DownloadInfo info) {
		// Hands the live record to the UI thread, so listeners see its values when the runnable
		// runs, which may be newer than at the call.
		AppContextUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener listener : listeners) {
					listener.onDownloadUpdate(info);
				}
			}
		});
	}

	public DownloadInfo getDownloadInfo(AppInfo appInfo) {
		return downloadInfos.get(appInfo.getId());
	}

	/**
	 * 下载监听接口类
	 */
	public interface DownloadListener {
		public void onDownloadUpdate(DownloadInfo info);
	}

	/**
	 * 下载任务类
	 */
	class DownloadTask implements Runnable {

		private DownloadInfo info;

		public DownloadTask(DownloadInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			// 2 下载中
			info.setState(2);
			SharedPrefsHelper.putInt(""+info.getId(), 2);
			notifyListeners(info);

			File file = new File(info.getPath());
			String url = null;
			// Resume only when the file on disk is exactly as long as the recorded position; e.g.
			// paused at 40960 bytes with a 40960-byte file requests range=40960 and appends.
			if (file.exists() && file.length() == info.getCurrentPosition()) {
				// 已下载的大小和临时文件大小一致，从此处继续下载
				url = "http://127.0.0.1:8090/download?name=" + info.getDownloadUrl() + "&range=" + info.getCurrentPosition();
				SharedPrefsHelper.putIntInto("Download", ""+info.getId(), info.getCurrentPosition());
			} else {
				// 从头开始下载 边下边存
				file.delete();
				info.setCurrentPosition(0);
				url = "http://127.0.0.1:8090/download?name=" + info.getDownloadUrl();
				SharedPrefsHelper.putIntInto("Download", ""+info.getId(), 0);
			}

			HttpHelper.HttpResult result = HttpHelper.fetch(url);
			if (result == null || result.getContent() == null) {
				// 请求失败
				if (result != null) {
					result.release();
				}
				fail(file);
				downloadTasks.remove(info.getId());
				return;
			}

			BufferedOutputStream bos = null;
			try {
				// 开始下载
				InputStream is = result.getContent();
				bos = new BufferedOutputStream(new FileOutputStream(file, true));
				byte[] buffer = new byte[8192];
				int offset;
				while ((offset = is.read(buffer)) != -1) {
					// Checked after each read, so the chunk read just after a pause is dropped
					// without advancing currentPosition, keeping file length equal to the position
					// for the next resume.
					if (info.getState() != 2) {
						break;
					}
					bos.write(buffer, 0, offset);
					bos.flush();
					info.setCurrentPosition(info.getCurrentPosition() + offset);
					notifyListeners(info);
				}
			} catch (IOException e) {
				e.printStackTrace();
				fail(file);
			} finally {
				result.release();
				IoUtil.closeQuietly(bos);
			}

			// Finished only if the length equals the expected size and nothing changed the state;
			// e.g. size 5000 but a stream ending at 4096 in state 2 falls to fail.
			if (file.length() == info.getSize() && info.getState() == 2) {
				// 下载完成了
				info.setState(5);
				SharedPrefsHelper.putInt(""+info.getId(), 5);
				notifyListeners(info);
			} else if (info.getState() == 3) {
				SharedPrefsHelper.putInt(""+info.getId(), 3);
				notifyListeners(info);
			} else if (info.getState() == 2) {
				// 数据流提前结束，文件不完整
				fail(file);
			}

			downloadTasks.remove(info.getId());
		}

		/**
		 * 下载失败
		 */
		public void fail(File file) {
			// Deleting the file and resetting the position to 0 sends the next start down the
			// restart branch.
			info.setState(4);
			SharedPrefsHelper.putInt(""+info.getId(), 4);
			notifyListeners(info);
			file.delete();
			info.setCurrentPosition(0);
		}
	}
}
