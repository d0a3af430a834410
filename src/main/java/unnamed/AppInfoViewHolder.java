/*
 * Each holder registers with the DownloadManager singleton when it is constructed, so it receives
 * every download update. It refreshes only when the update's id matches its current AppInfo.
 * refreshView maps that app's download state to the button label, and the click handler uses the
 * same state codes to pause, install or start the download. createView must run before
 * refreshView, because it looks up the views that refreshView writes to.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnefen.portal.R;
import com.evnefen.portal.model.AppInfo;
import com.evnefen.portal.model.DownloadInfo;

/**
 * 应用列表的一行：名称、大小和下载按钮（下载、暂停、安装）
 */
public class AppInfoViewHolder extends ViewHolder<AppInfo> implements DownloadManager.DownloadListener {

	private TextView nameText;
	private TextView sizeText;
	private Button downloadButton;

	public AppInfoViewHolder() {
		DownloadManager.getInstance().addListener(this);
	}

	@Override
	public View createView() {
		View view = AppContextUtil.inflateView(R.layout.item_appinfo);
		nameText = (TextView) view.findViewById(R.id.txt_name);
		sizeText = (TextView) view.findViewById(R.id.txt_size);
		downloadButton = (Button) view.findViewById(R.id.btn_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager manager = DownloadManager.getInstance();
				DownloadInfo download = manager.getDownloadInfo(getData());
				// No DownloadInfo counts as state 0; paused (3) and failed (4) fall through to
				// startDownload just as 0 does.
				int state = download == null ? 0 : download.getState();
				if (state == 1 || state == 2) {
					manager.pauseDownload(getData());
				} else if (state == 5) {
					manager.installApk(getData());
				} else {
					manager.startDownload(getData());
				}
			}
		});
		return view;
	}

	@Override
	public void refreshView() {
		AppInfo info = getData();
		nameText.setText(info.getName());
		sizeText.setText(AppContextUtil.formatFileSize(info.getSize()));
		// 0 未下载, 1 等待下载, 2 下载中, 3 已暂停, 4 下载失败, 5 下载完成
		DownloadInfo download = DownloadManager.getInstance().getDownloadInfo(info);
		int state = download == null ? 0 : download.getState();
		if (state == 1 || state == 2) {
			// Math.max guards against a zero size, and 100L makes the product a long; 3,000,000 of
			// 12,000,000 bytes gives 25.
			long percent = download.getCurrentPosition() * 100L / Math.max(download.getSize(), 1);
			downloadButton.setText(AppContextUtil.getResources().getString(R.string.applist_progress, percent));
		} else if (state == 3) {
			downloadButton.setText(R.string.applist_paused);
		} else if (state == 4) {
			downloadButton.setText(R.string.applist_retry);
		} else if (state == 5) {
			downloadButton.setText(R.string.applist_install);
		} else {
			downloadButton.setText(R.string.applist_download);
		}
	}

	@Override
	public void onDownloadUpdate(DownloadInfo info) {
		if (getData() != null && getData().getId() == info.getId()) {
			refreshView();
		}
	}
}
