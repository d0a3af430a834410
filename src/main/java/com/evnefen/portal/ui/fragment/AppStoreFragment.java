/*
 * App store list with open and download actions. onResume sends a search for the typeFlag and
 * softToken1 arguments, and requestHandler turns an "ok" reply into a new AppStoreAdapter. A row
 * whose package has a launch intent gets "打开": its click stores launchIntent, packageName and
 * appUrl in fields and sends checkLoginRole. responseHandler then reads those fields to start the
 * app with login extras, fall back to a download, or open OtherLoginActivity. Other rows get "获取",
 * which downloads straight away. DownloadThread splits the file into four DownloadBlocks, and
 * progressHandler installs the APK when progress reaches 100.
 */
package com.evnefen.portal.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evnefen.portal.MyApplication;
import com.evnefen.portal.R;
import com.evnefen.portal.model.AppInforModel;
import com.evnefen.portal.ui.activity.AppStoreDetailsActivity;
import com.evnefen.portal.ui.activity.OtherLoginActivity;
import com.evnefen.portal.ui.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppConfig;
import unnamed.DownloadBlock;
import unnamed.ImageLoaderHelper;
import unnamed.Logger;
import unnamed.CommonUtil;
import unnamed.PrefsStore;

public class AppStoreFragment extends Fragment {

	private View rootView;
	private XListView listView;
	private List<AppInforModel> appList;
	private AppStoreAdapter adapter;
	/**
	 * Set only by an "打开" click and read later in responseHandler; while it is null, a successful
	 * role check downloads appUrl instead of launching.
	 */
	private Intent launchIntent;
	private String typeFlag,softToken,appUrl,packageName;
	DownloadThread downloadThread;
	/**
	 * Set by downloadFile once the path passes the directory check; progressHandler reads it to
	 * find the APK to install, so it tracks only the most recent download.
	 */
	private String fileName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_appstore, container, false);

		listView = (XListView) rootView.findViewById(R.id.applistview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Arguments are read at click time, so the fragment must have been created with a
				// bundle holding softToken1.
				typeFlag = getArguments().getString("typeFlag");
				softToken = getArguments().getString("softToken1");
				Intent intent = new Intent(getActivity(),
						AppStoreDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The index is shifted by one: tapping list position 1 opens appList entry 0, so
				// position 0 is not expected to be an app row.
				bundle.putString("subId", appList.get(position - 1).getAppId());
				bundle.putString("softToken", softToken);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sent on every resume, so the list is rebuilt each time the user returns to this
		// fragment.
		ApiRequests.searchApps(getActivity(),
				getArguments().getString("typeFlag"),
				getArguments().getString("softToken1"), 100, requestHandler,
				null);

	}

	protected Handler requestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String resJson = msg.obj.toString();
			int resultCode = msg.what;
			// msg.what carries the result code and msg.obj the response text, which must be
			// non-null here.
			if (resultCode != ApiRequests.REQUEST_ERROR) {
				try {
					JSONObject resObj = new JSONObject(resJson);
					if ("ok".equals(resObj.getString("status"))) {
						// Only an "ok" status replaces the list; any other status keeps the
						// current adapter, and parse errors are only printed.
						appList = JSON.parseArray(resObj.getString("appList"),
								AppInforModel.class);
						adapter = new AppStoreAdapter(getActivity(), appList);
						listView.setAdapter(adapter);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logger.info("test", "requestHandler" + resJson);
			} else {
				Logger.info("test", "requestHandler" + resJson + "what="
						+ resultCode);
			}
		}

	};
	private Handler responseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String resJson = msg.obj.toString();
			int resultCode = msg.what;
			if (resultCode != ApiRequests.REQUEST_ERROR) {
				try {
					JSONObject resObj = new JSONObject(resJson);
					HashMap<String, Object> result = CommonUtil
							.jsonToMap(resObj);
					// "000000" is the success code; the reply is expected to carry errorNo.
					if ("000000".equals(result.get("errorNo").toString())) {
						// A missing data object becomes an empty JSONObject, so lookups below find
						// no keys and the extras fall back to empty strings.
						JSONObject data = result.containsKey("data") ? new JSONObject(
								resObj.getString("data"))
								: new JSONObject();
						HashMap<String, Object> resultData = CommonUtil
								.jsonToMap(data);
						if (launchIntent != null) {
							// Before launching, broadcasts AppConfig.cancelReceiverAction with the
							// stored login user name as id.
							Intent cancelIntent = new Intent(
									AppConfig.cancelReceiverAction);
							cancelIntent.putExtra("id", PrefsStore.getLoginUserName(getActivity().getApplicationContext()));
							cancelIntent.putExtra("text", "测试成功过去到值了");
							getActivity().sendBroadcast(cancelIntent);

							launchIntent.putExtra("loginUser",
									PrefsStore.getLoginUserName(getActivity()));
							if(resultData.containsKey("loginId")){
								launchIntent.putExtra("loginId", resultData.get("loginId")
										.toString());
							}else{
								launchIntent.putExtra("loginId", "");
							}
							if(resultData.containsKey("loginPassword")){
								launchIntent.putExtra("loginPassword", resultData
										.get("loginPassword").toString());
							}else{
								launchIntent.putExtra("loginPassword", "");
							}

							
							startActivity(launchIntent);
						} else {
							// Reached when the role check succeeds but no launch intent was
							// stored; downloads the appUrl saved by the click.
							downloadFile(appUrl,CommonUtil.getFileName(appUrl));
						}
					} else {
						Bundle bundle = new Bundle();
						// Both appType and packageName carry the package name that the click
						// stored.
						bundle.putString("appType", packageName);
						bundle.putString("packageName", packageName);
						bundle.putString("appUrl", appUrl);
						// L10009 opens OtherLoginActivity silently; 99099 shows errorMsg first and
						// then opens it; any other code only shows errorMsg.
						if ("L10009".equals(resObj.getString("errorNo"))) {
							openActivity(OtherLoginActivity.class, bundle, false);
						} else if ("99099".equals(resObj.getString("errorNo"))) {
							showToast(resObj.getString("errorMsg"));
							openActivity(OtherLoginActivity.class, bundle, false);

						} else {
							showToast(resObj.getString("errorMsg"));
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(resJson);
			}
		}

	};
	private ProgressDialog progressDialog;

	/**
	 * Inner class, so its listeners write the fragment's launchIntent, packageName and appUrl and
	 * call the fragment's downloadFile.
	 */
	public class AppStoreAdapter extends BaseAdapter {
		private List<AppInforModel> appList = new ArrayList<AppInforModel>();
		private Context context;
		protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading().cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		public AppStoreAdapter(Context context, List<AppInforModel> appList) {
			this.context = context;
			this.appList = appList;
		}

		@Override
		public int getCount() {
			return appList.size();
		}

		@Override
		public Object getItem(int position) {
			return appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and its ViewHolder is kept in the tag; recycled rows reuse
			// the holder and are rebound below.
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = LayoutInflater.from(context).inflate(
						R.layout.item_appinfor_adapter, null);
				holder.icon = (ImageView) contentView
						.findViewById(R.id.newsimage);
				holder.descriptionView = (TextView) contentView
						.findViewById(R.id.newsInfor);
				holder.actionButton = (Button) contentView
						.findViewById(R.id.newstime);
				holder.titleView = (TextView) contentView
						.findViewById(R.id.newstitle);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			holder.descriptionView.setText(Html.fromHtml((appList.get(position)
					.getDescription())));
			holder.titleView.setText(appList.get(position).getName());
			if (appList.get(position).getIconLoc() != null) {
				ImageLoaderHelper.displayImageSimple(holder.icon, appList
						.get(position).getIconLoc());

			}
			// Returns null when the package is not installed or has no launcher entry, which
			// selects the "获取" branch.
			Intent appLaunchIntent = getActivity()
					.getPackageManager()
					.getLaunchIntentForPackage(appList.get(position).getPkgName());
			if (appLaunchIntent != null) {
				holder.actionButton.setText("打开");
				// The listener is set again on every bind, because a recycled row may now show an
				// app with a different install state.
				holder.actionButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// All three fields are filled before the request is sent, because
						// responseHandler reads them when the reply arrives.
						launchIntent = getActivity()
								.getPackageManager()
								.getLaunchIntentForPackage(
										appList.get(position).getPkgName());
						packageName = appList.get(position).getPkgName();
						appUrl = appList.get(position).getPkgUrl();
						ApiRequests.checkLoginRole(getActivity().getApplicationContext(),
								appList.get(position).getPkgName(),
								responseHandler, MyApplication.getInstance()
										.getRequestQueue(), false);

					}
				});
			} else {
				holder.actionButton.setText("获取");
				holder.actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						downloadFile(appList.get(position).getPkgUrl(),
								CommonUtil.getFileName(appList.get(position)
										.getPkgUrl()));

					}
				});
			}

			return contentView;
		}

		class ViewHolder {
			ImageView icon;
			TextView titleView;
			Button actionButton;
			TextView descriptionView;
		}

	}

	String[] fileUrls = { "", "", "" };

	// 文件下载保存方法
	private void downloadFile(String url, String  fileName) {
		String path = null;
		String dir = AppConfig.appDir;
		// SDcard目录创建
		File file = new File(dir);

		if (!file.exists()) {
			file.mkdir();
		}

		// Plain concatenation, so AppConfig.appDir has to end with a separator.
		path = dir + fileName;
		File cacheFile = new File(path);
		// Rejects file names that resolve outside the download directory, such as one containing
		// "../".
		if (!isInsideDir(file, cacheFile)) {
			Logger.info(getActivity(), "download file  path not in download dir:" + path);
			return;
		}
		this.fileName = fileName;
		Logger.info(getActivity(), "download file  path:" + path);
		// An existing file at the path counts as a finished download and is installed without
		// fetching.
		if (!cacheFile.exists()) {
			showProgressDialog();
			progressDialog.setProgress(0);
			// Four blocks are fetched in parallel into the same file.
			downloadThread = new DownloadThread(url, 4, path);
			downloadThread.start();
		} else {
			CommonUtil.installApk(path, getActivity());
		}
	}

	private static boolean isInsideDir(File dir, File target) {
		try {
			// Canonical paths resolve ".." and symbolic links before the comparison.
			String base = dir.getCanonicalPath();
			String child = target.getCanonicalPath();
			// The trailing separator stops a sibling such as "apps2" from matching the base
			// "apps". An IOException counts as outside, which blocks the download.
			return child.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void showProgressDialog() {
		// A new dialog is made for each download. It cannot be cancelled, and its max of 100 makes
		// progress a percentage.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMax(100);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("下载中，请稍后");
		progressDialog.show();
	}

	/**
	 * show Toast
	 * 
	 * @param Str
	 */
	private void showToast(String Str) {
		Toast.makeText(getActivity(), Str, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("HandlerLeak")
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// long arithmetic keeps the percentage correct for large files
			progressDialog.setProgress((int) ((long) msg.getData().getInt("size") * 100
					/ msg.getData().getInt("fileSize")));
			// With max 100, this gives back the same value: 75 / 100 * 100 = 75.
			float result = (float) (progressDialog.getProgress())
					/ progressDialog.getMax() * 100;
			int progress = (int) result;
			// The install is triggered only when the downloaded total reaches fileSize exactly,
			// giving 100.
			if (progress == 100) {
				showToast("下载完成！");
				CommonUtil.installApk(AppConfig.appDir+fileName,
						getActivity());
				 progressDialog.dismiss();
			}
			progressDialog.setProgress(progress);

		}
	};

	// 下载失败: 关闭进度框并提示
	private void downloadFailed() {
		// Posted to progressHandler because it is called from the download thread but touches the
		// dialog.
		progressHandler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				showToast("下载失败！");
			}
		});
	}

	class DownloadThread extends Thread {
		private String url;// 目标文件的url
		private int threadCount; // 开启的线程数目
		private String filePath;// 存放下载到本地文件的路径
		private int blockSize; // 划分为数据块,每个线程负责一个数据块的下载

		/**
		 * The count sets both how many DownloadBlocks are started and how many parts the size is
		 * split into.
		 */
		public DownloadThread(String url, int threadCount, String filePath) {
			this.url = url;
			this.threadCount = threadCount;
			this.filePath = filePath;
		}

		@Override
		public void run() {

			DownloadBlock[] blocks = new DownloadBlock[threadCount];

			try {
				URL httpurl = new URL(url);
				Logger.info(AppStoreFragment.this.getActivity(), "download file"+" http path:" + url);

				// 建立连接
				URLConnection conn = httpurl.openConnection();
				// 得到连接文件的大小
				int fileSize = conn.getContentLength();
				// 若未获取得文件大小,返回
				if (fileSize <= 0) {
					System.out.println("读取文件失败");
					downloadFailed();
					return;
				} else {
					progressDialog.setMax(100);
				}
				// 计算每个线程要下载的数据段的大小(平均分后+1)
				blockSize = ((fileSize % threadCount) == 0) ? (fileSize / threadCount)
						: (fileSize / threadCount + 1);
				Logger.info(AppStoreFragment.this.getActivity(), "fileSize:" + fileSize
						+ "  blockSize:" + blockSize);
				File file = new File(filePath);
				// 开启多个线程分别下载各自数据段,直至全部下载完成
				for (int threadId = 0; threadId < blocks.length; threadId++) {
					// Block numbers start at 1.
					blocks[threadId] = new DownloadBlock(httpurl, file,
							blockSize, threadId + 1);

					// 设置各自线程的线程名
					blocks[threadId].setName("Thread:" + threadId);
					// 开启线程下载相关数据
					blocks[threadId].start();
				}

				// 监督已下载的数据
				boolean isAllFinished = false;
				int downloadedAllSize = 0;
				while (!isAllFinished) {
					// Each pass assumes completion and recomputes the total from zero; any
					// unfinished block clears the flag for another pass.
					isAllFinished = true;
					// 设置true，若未完成 下面代码会重新设置false，再次循环

					downloadedAllSize = 0;
					for (int threadId = 0; threadId < blocks.length; threadId++) {
						downloadedAllSize += blocks[threadId]
								.getDownloadSize(); // 下载进度累加
						if (!blocks[threadId].isComplete()) {
							isAllFinished = false;
						}

					}

					Message msg = new Message();
					msg.getData().putInt("size", downloadedAllSize);
					msg.getData().putInt("fileSize", fileSize);
					// One progress message per pass, about once a second; the pass that finds
					// every block complete still reports the final total.
					progressHandler.sendMessage(msg);
					Thread.sleep(1000);

				}

				Logger.info(AppStoreFragment.this.getActivity(), " all of downloadSize:" + downloadedAllSize);
				// 有数据块下载失败: 删除不完整的文件
				if (downloadedAllSize < fileSize) {
					file.delete();
					downloadFailed();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				downloadFailed();
			} catch (IOException e) {
				e.printStackTrace();
				downloadFailed();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	public void openActivity(Class<?> pClass, Bundle bundle,
			boolean finishCurrent) {
		Intent intent = new Intent(getActivity(), pClass);
		// FLAG_ACTIVITY_NEW_TASK is added, and the bundle becomes the intent's extras.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
