/*
 * Shows the stored list of installed apps in a grid and handles each one's lifecycle: a tap either
 * downloads and installs its APK, or checks the installed version with the server and then
 * launches the app with login data; a long press uninstalls it. Downloads run on a DownloadThread
 * that splits the file into four parallel DownloadBlock parts and posts progress to
 * progressHandler, which starts the system installer at 100%. Installer and uninstaller results
 * return through onActivityResult and are reported to the server. Replies to checkUpdate,
 * reportAppVersion and unInstallApp all reach responseHandler, which picks its branch from the
 * requestType field set just before each request, so the last request started decides how a reply
 * is read.
 */
package com.evnefen.portal.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evnefen.portal.R;
import com.evnefen.portal.model.AppInforInstallModel;
import com.evnefen.portal.ui.view.MyGridView;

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

import unnamed.AppConfig;
import unnamed.ApiRequests;
import unnamed.AppInstallAdapter;
import unnamed.CommonUtil;
import unnamed.DownloadBlock;
import unnamed.Logger;
import unnamed.PrefsStore;

public class IndexActivityMore extends BaseActivity {
	private MyGridView gridView;
	private List<AppInforInstallModel> appList = new ArrayList<AppInforInstallModel>();
	private AppInforInstallModel selectedApp;//点击事件中选择的app
	private String appId;
	private String appType;
	private String pkgName;
	private String curVersion;
	/**
	 * Map form of the latest reply in responseHandler; the update dialog's buttons read it later,
	 * when they are clicked.
	 */
	private HashMap<String, Object> responseData;
	/**
	 * Set just before each server request; responseHandler uses it to decide what the incoming
	 * reply answers.
	 */
	private String requestType;
	/**
	 * Shared by downloadApk and progressHandler, which rebuilds the APK path from it once the
	 * download reaches 100%.
	 */
	private String fileName;
	/**
	 * Replaced on every download and touched from both the UI thread and DownloadThread.
	 */
	private ProgressDialog progressDialog;
	DownloadThread downloadThread;
	private String pkgUrl;
	String[] slots = new String[]{"","",""};
	
	/**
	 * onRequestResult ignores every result unless this is "loginVerifyRole"; it is set before each
	 * queryLoginVerifyRole call and never cleared here.
	 */
	private String pendingAction = "";
	/**
	 * Set to 1 only on the pre-4.0 install path, which returns no installer result.
	 */
	int installState = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActivity(R.layout.activity_indexinstallmore);
	}
	
	@Override
	protected void initViews() {
		initTitleBar("已安装应用", true);
		gridView=(MyGridView) findViewById(R.id.gridView1);
	}

	@Override
	protected void initData() {
		// An empty stored string means no list, so appList stays the empty list and the grid shows
		// nothing.
		if(!"".equals(PrefsStore.getAppInstallList(currentActivity))){
			appList = JSON.parseArray(PrefsStore.getAppInstallList(currentActivity), AppInforInstallModel.class);
		}
		AppInstallAdapter adapter=new AppInstallAdapter(0, IndexActivityMore.this, appList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//判断是否已安装
				
				selectedApp = appList.get(position);
				appType = selectedApp.getPkgName();
				curVersion = selectedApp.getCurVersion();
				appId = selectedApp.getAppId();
				pkgName = selectedApp.getPkgName();
				// Null when the package is not installed or has no launchable activity.
				Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
				
				// Items with an empty or null package name do nothing when tapped.
				if(!"".equals(pkgName) && pkgName != null){
					// Downloads when the app is missing or no user is logged in; otherwise the
					// installed version is checked first.
					if(intent==null || "".equals(PrefsStore.getLoginUserName(currentActivity))){
						String url = selectedApp.getPkgUrl();
						fileName = CommonUtil.getFileName(url);
						downloadApk(url,fileName);
					}else {//已安装，检查是否可用
						//进行获取版本号操作
						String versionName;
						try {
							// The installed version name is sent to the server; if the package has
							// vanished meanwhile, the exception is swallowed and the tap has no
							// effect.
							versionName = getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0).versionName;
							requestType = "checkUpdate";
							ApiRequests.checkUpdate(currentActivity,  app.getToken(), appId, versionName, responseHandler, null);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						
					}
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				//长按卸载，卸载结果在onActivityResult中上报
				selectedApp = appList.get(position);
				appId = selectedApp.getAppId();
				pkgName = selectedApp.getPkgName();
				// EXTRA_RETURN_RESULT makes the uninstaller return RESULT_OK on success, and
				// requestCode 3 routes that to the uninstall report in onActivityResult.
				Intent uninstall = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + pkgName));
				uninstall.putExtra(Intent.EXTRA_RETURN_RESULT, true);
				startActivityForResult(uninstall, 3);
				return true;
			}
		});
	}

	@Override
	protected void onRequestResult(int id, int responseCode, String msg) {
		if("loginVerifyRole".equals(pendingAction)){
			try {
				JSONObject json = new JSONObject(msg);
				// "000000" is the success code; any other errorNo takes the error branch below.
				if("000000".equals(json.getString("errorNo"))){
					// Starts as an empty object, so a reply without "data" still yields empty
					// loginId and loginPassword extras.
					JSONObject data = new JSONObject();
					HashMap map = CommonUtil.jsonToMap(json);
					if(map.containsKey("data")){
						data =new JSONObject(json.getString("data"));
					}
					// The install state is checked again because the app may have been removed
					// since the tap.
					Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
					if(!"".equals(pkgName) && pkgName != null){
						if(intent==null || "".equals(PrefsStore.getLoginUserName(currentActivity))){
							String url = selectedApp.getPkgUrl();
							fileName = CommonUtil.getFileName(url);
							downloadApk(url,fileName);
						}else {//已安装，带上登录信息启动应用
							HashMap params = CommonUtil.jsonToMap(data);
							intent.putExtra("loginUser", PrefsStore.getLoginUserName(currentActivity));
							if(params.containsKey("loginId")){
								intent.putExtra("loginId", params.get("loginId").toString());
							}else {
								intent.putExtra("loginId", "");
							}
							if(params.containsKey("loginPassword")){
								intent.putExtra("loginPassword", params.get("loginPassword").toString());
							}else {
								intent.putExtra("loginPassword", "");
							}
							CommonUtil.startAppByScheme(currentActivity, intent, params, pkgName);
						}
					}
				}else{
					// The error branch passes the app's identity to OtherLoginActivity so it has
					// what it needs to continue for this app.
					extras = new Bundle();
					extras.putString("appType", appType);
					extras.putString("packageName", pkgName);
					extras.putString("appUrl", selectedApp.getPkgUrl());
					// L10009 opens the login screen silently, 99099 shows the message and then
					// opens it, and any other code only shows the message.
					if("L10009".equals(json.getString("errorNo"))){
						jumpToActivityWithExtras(OtherLoginActivity.class, extras, false);
					}else if("99099".equals(json.getString("errorNo"))){
						showLongToast(json.getString("errorMsg"));
						jumpToActivityWithExtras(OtherLoginActivity.class, extras, false);
					}else {						
						showLongToast(json.getString("errorMsg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRequestError(int id, int responseCode, String msg) {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * 接收下载线程发送的消息，更新进度条
	 */
	@SuppressLint("HandlerLeak")
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 100L forces long arithmetic: 30,000,000 bytes times 100 would overflow an int. For
			// 15,000,000 of 30,000,000 bytes this sets 50. fileSize is never zero here, because
			// run returns before polling when the length is zero or less.
			progressDialog.setProgress((int) (msg.getData().getInt("size") * 100L
					/ msg.getData().getInt("fileSize")));

			// With max fixed at 100, this turns progress back into a percentage, e.g. 50/100 gives
			// 0.5 and then 50.
			float res =   (float)progressDialog.getProgress()/progressDialog.getMax();
			
			int progress=  (int) (res*100);

			// Installation starts only when the percentage reaches exactly 100, which the last
			// poll after every block completes is meant to produce.
			if (progress == 100) {
				Toast.makeText(IndexActivityMore.this,
						"下载完成！", Toast.LENGTH_LONG).show();

				String apkPath = AppConfig.appDir
						+ fileName;

				//判断版本，兼容4.0
				int currentapiVersion=Integer.parseInt(Build.VERSION.SDK);
				// Below API 14 the helper installs with no result returned, so no version report
				// follows.
				if(currentapiVersion<Build.VERSION_CODES.ICE_CREAM_SANDWICH){//直接调用系统安装
					CommonUtil.installApk(apkPath,currentActivity);
					installState = 1;
				}else{
					// requestCode 1 sends the installer's result to onActivityResult, which
					// reports curVersion on RESULT_OK.
					Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
					install.setData(Uri.fromFile(new File(AppConfig.appDir + fileName)));
					install.putExtra( Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);//标记为非未知来源
					install.putExtra(Intent.EXTRA_RETURN_RESULT, true);//需要知道安装结果
					install.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, getApplicationInfo().packageName);
					startActivityForResult(install, 1);
				}
				
				progressDialog.dismiss();
			}
			progressDialog.setProgress(progress);
		};
	};	

	/**
	 * 下载文件
	 * 
	 * @param url 下载地址
	 * @param fileName 保存的文件名
	 */
	private void downloadApk(final String url,final String fileName) {
		String dirstr = AppConfig.appDir;
		File dirPath = new File(dirstr);
		// 判断文件夹是否存在,如果不存在则创建文件夹
		if (!dirPath.exists()) {
			// mkdir creates only the last directory level, so the parent of appDir must already
			// exist.
			dirPath.mkdir();
		}

		String filePath= dirstr + fileName ;
		// Stored so progressHandler opens the same file this download writes.
		this.fileName = fileName;
		Logger.info(currentActivity, "download file  path:"+filePath);
		File file = new File(filePath);
		/* 显示进度框 */
		showProgressDialog();
		progressDialog.setProgress(0);
		// The file is fetched as four parts in parallel.
		downloadThread = new DownloadThread(url, 4, filePath);
		downloadThread.start();
	}
	
	class DownloadThread extends Thread {
		private int threadCount;
		private String filePath;
		private String url;
		private int blockSize ;
		public DownloadThread(String url, int threadCount, String filePath) {
			this.url = url;
			this.threadCount = threadCount;
			this.filePath = filePath;
		}

		public void run() {
			DownloadBlock[] downloadBlocks = new DownloadBlock[threadCount];
			boolean downloaded = false;

			URL urlServer;
			try {
				urlServer = new URL(url);
				Logger.info(currentActivity, "download file http path:"+url);
				URLConnection connection = urlServer.openConnection();
				// getContentLength returns -1 when the server sends no length; that case exits
				// here, and the finally block closes the dialog.
				int fileSize = connection.getContentLength();
				if (fileSize <= 0) {
					System.out.println("读取文件失败");
					return;
				}
				progressDialog.setMax(100);

				// Ceiling division so the parts cover the whole file, e.g. 10 bytes over 4 parts
				// gives 10 % 4 = 2, so the block size is 10 / 4 + 1 = 3.
				blockSize = (fileSize % threadCount) == 0 ? 
						(fileSize / threadCount) : 
							((fileSize / threadCount) + 1);

				Logger.info(currentActivity, "fileSize:" + fileSize + "  blockSize:" +blockSize);

				File file = new File(filePath);

				for (int threadId = 0; threadId < downloadBlocks.length; threadId++) {
					downloadBlocks[threadId] = new DownloadBlock(urlServer,
							file, blockSize, (threadId + 1));
					downloadBlocks[threadId].setName("Thread:" + threadId);
					downloadBlocks[threadId].start();
				}

				boolean finished = false;

				int downloadedAllSize = 0;
				// Polls once a second; a message is sent on every pass, including the one that
				// finds all parts complete, so the handler always receives the final total.
				while (!finished) {
					finished = true;

					downloadedAllSize = 0;
					for (int i = 0; i < downloadBlocks.length; i++) {
						downloadedAllSize += downloadBlocks[i].getDownloadSize();
						if (!downloadBlocks[i].isComplete()) {
							finished = false;
						}
					}

					// A fresh Message is needed each pass, because a sent Message cannot be queued
					// again.
					Message msg = new Message();

					msg.getData().putInt("size", downloadedAllSize);
					msg.getData().putInt("fileSize", fileSize);
					progressHandler.sendMessage(msg); // 向主线程（UI线程）发送消息
												// 更新下载进度

					Thread.sleep(1000); // 休息1秒后再读取下载进度
				}

				Logger.info(currentActivity, " all of downloadSize:" + downloadedAllSize);
				// Success requires the summed part sizes to reach the full content length.
				downloaded = downloadedAllSize >= fileSize;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// 没有下全（取不到大小、出错或有块失败）时关掉下载框，它不能取消
				if (!downloaded) {
					progressDialog.dismiss();
				}
			}
		}
		
	}


private void showProgressDialog(){
	progressDialog = new ProgressDialog(this);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	// The dialog cannot be dismissed by the user; it closes only at 100% or from the thread's
	// finally block.
	progressDialog.setCancelable(false);
	progressDialog.setCanceledOnTouchOutside(false);
	progressDialog.setMax(100);
	// 设置ProgressDialog 提示信息
	progressDialog.setTitle("提示");
	progressDialog.setMessage("下载中，请稍后");
	progressDialog.show();
}

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	// Only a successful install is reported; a cancelled or failed install sends nothing.
    	if(requestCode == 1){  
	        if (resultCode == RESULT_OK) {
	        	requestType = "reportAppVersion";
				ApiRequests.reportAppVersion(currentActivity, app.getToken(), appId, curVersion, responseHandler, null);
	        }
    	} else if(requestCode == 3){  	
    		if (resultCode == RESULT_OK) {
    			//调用后台卸载接口，上报卸载结果
    			requestType = "uninstall";	
    			// Unlike the other calls, this passes the app's request queue.
    			ApiRequests.unInstallApp(currentActivity, app.getToken(), appId, responseHandler, app.getRequestQueue() );
    		}
	    }
    }
    
    private Handler responseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Replies of type TYPE_3 are shown to the user as plain text instead of being parsed.
			String response = msg.obj.toString();
			if (msg.what == ApiRequests.TYPE_3) {
				showLongToast(response);
			} else {
				try {
					JSONObject resp = new JSONObject(response);
					responseData = CommonUtil.jsonToMap(resp);
					if("reportAppVersion".equals(requestType)){
						if("ok".equals(resp.getString("status"))){
						    Logger.error(currentActivity, response);
					 	    startService(app.getDownloadIntent());
						}
					}else if("uninstall".equals(requestType)){
						if("ok".equals(resp.getString("status"))){
						    Logger.error(currentActivity, response);
						    startService(app.getDownloadIntent());
						}
					}else if("checkUpdate".equals(requestType)){
						// A "fail" status skips the dialog and goes straight to login
						// verification; any other status shows the update prompt.
						if("fail".equals(CommonUtil.getMapString(responseData, "status"))){
							Intent i = new Intent(AppConfig.cancelReceiverAction);
			                i.putExtra("id",PrefsStore.getLoginUserName(currentActivity));
			                i.putExtra("text","测试成功过去到值了");
			                sendBroadcast(i);
			                
			                pendingAction = "loginVerifyRole";
			                ApiRequests.queryLoginVerifyRole(currentActivity, pkgName, loginAwareHandler, app.getRequestQueue());
						}else {
							DialogInterface.OnClickListener btnClick =new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
					            	// Downloads from the pkgUrl in the reply that opened this
					            	// dialog.
					            	pkgUrl = responseData.get("pkgUrl").toString();
					    				fileName = CommonUtil.getFileName(pkgUrl);
					    				downloadApk(pkgUrl,fileName);		
					    			dialog.dismiss();
					            }
					        }; 
					            
					        DialogInterface.OnClickListener btnClickFalse = new DialogInterface.OnClickListener() {  
					        	  
					            @Override  
					            public void onClick(DialogInterface dialog, int which) {
					            	// When forceUpdate is "true", cancelling only closes the
					            	// dialog, so the app is not launched until it is updated.
					            	if("true".equals(CommonUtil.getMapString(responseData,"forceUpdate"))){
					            		dialog.dismiss();  
					            	}else {
					            		Intent i = new Intent(AppConfig.cancelReceiverAction);
						                i.putExtra("id",PrefsStore.getLoginUserName(currentActivity));
						                i.putExtra("text","测试成功过去到值了");
						                sendBroadcast(i);
						                //进入登陆
						                pendingAction="loginVerifyRole";
						                ApiRequests.queryLoginVerifyRole(currentActivity, pkgName, loginAwareHandler, app.getRequestQueue());
						                
							            dialog.dismiss();
					            	}
					                  
					            }  
					        };
					            
					        // The dialog cannot be cancelled, so the user must choose between
					        // updating and the cancel path.
					        new AlertDialog.Builder(currentActivity).setNegativeButton("确定", btnClick)
					                .setNeutralButton("取消", btnClickFalse)
					                .setCancelable(false)
					                .setTitle("提示")
					                .setMessage(responseData.get("widgetUpdateHints").toString())
					                .show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
    
	@Override
	protected boolean shouldInterceptResponse(int requestCode, int responseCode,
			String msg) {
		// Returning false lets every response through to the normal result handling.
		return false;
	}

	@Override
	protected void onRequestStart(int id) {
		
	}
	
}
