/*
 * Runs the login screen. On creation it either forwards straight to IndexActivity when a top
 * activity is stored, or builds the view and starts the auth and MDM clients. A login tap
 * validates the fields, copies the auth client's session id into AppConfig, preferences and the
 * app, then posts the credentials. The reply is routed through the shared requestType field; on
 * success it saves driver and user data and opens LoginCodeActivity for SMS verification. Each
 * resume also asks for the portal version and may offer an APK that DownloadThread fetches in four
 * parallel blocks into a .tmp file, while downloadHandler shows progress and renames and installs
 * the file at 100%.
 */
package com.evnefen.portal.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnefen.portal.MyApplication;
import com.evnefen.portal.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsListener;
import unnamed.ApiRequests;
import unnamed.AppConfig;
import unnamed.CommonUtil;
import unnamed.CommonUtils;
import unnamed.DownloadBlock;
import unnamed.Logger;
import unnamed.MDMListener;
import unnamed.MDMManager;
import unnamed.PostRequester;
import unnamed.PrefsStore;
import unnamed.StatusListener;

public class LoginActivity extends BaseActivity implements StatusListener,
		MDMListener {
	private EditText loginNameEdit, passwordEdit;
	private TextView versionText;
	private AnalyticsListener authClient;
	private MDMManager mdmClient;
	/**
	 * Names the request whose reply onRequestResult expects. Each request through
	 * loginAwareHandler sets it just before sending, so a later request replaces it and a reply
	 * still pending is then read by the newer branch.
	 */
	private String requestType = "";
	/**
	 * Set from the version reply and read later by the update dialog's confirm button, after
	 * onRequestResult has returned.
	 */
	private String downloadUrl;
	/**
	 * Kept for downloadHandler, which rebuilds both the .tmp path and the final path from it when
	 * progress reaches 100.
	 */
	private String downloadFileName;
	private ProgressDialog progressDialog;
	DownloadThread downloadThread ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-empty stored top activity means the login layout is never built. This activity
		// hands off to IndexActivity with flag "Login" and finishes.
		if (PrefsStore.getTopActivity(MyApplication.getInstance()) != null
				&& ! "".equals(PrefsStore.getTopActivity(MyApplication.getInstance()))) {
			Intent i = new Intent(MyApplication.getInstance(), IndexActivity.class);
			i.putExtra("flag", "Login");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}else{
			initActivity(R.layout.activity_login);
			initClients();
		}
	}

	/**
	 * Creates the auth client with this activity as its status callback, and the MDM manager with
	 * this activity as a listener. onClick calls it again whenever the session id is still null.
	 */
	private void initClients() {
		authClient = AnalyticsListener.create(this, AppConfig.defaultCapacity,
				AppConfig.appKey, 0);
		authClient.setCallback(LoginActivity.this);
		authClient.init(LoginActivity.this, AppConfig.appKey,
				AppConfig.defaultCapacity, AppConfig.defaultCode, false);
		
		mdmClient = MDMManager.getInstance(MyApplication.getInstance());
		mdmClient.init(AppConfig.defaultCapacity, AppConfig.appKey, getResources().getString(R.string.mdm_host), false, null);
		mdmClient.addListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// 验证手机号，和密码，然后获取验证码，跳到验证码验证页面登录。
			if (authClient.getSessionId() == null) {
				initClients();
				showLongToast("呀！系统开小差了，请稍候重试");
				break;
			}
			// validateLoginInput returns an empty string when both fields pass, otherwise the
			// message to show; the else branch runs it a second time to get that message.
			if ("".equals(validateLoginInput())) {
				app.setClient(authClient);
				// The session id is copied to AppConfig.baseUrl, the soft-token preference and the
				// app token before requestLogin, which also embeds it in appCanUrl.
				AppConfig.baseUrl = authClient.getSessionId();
				PrefsStore.saveSoftToken(currentActivity,
						authClient.getSessionId());
				app.setToken(authClient.getSessionId());
				requestLogin();
				startService(app.getDownloadIntent());
			} else {
				showLongToast(validateLoginInput());
			}
			break;
		case R.id.findkeyTv:
			jumpToActivity(FindkeyBackOneActivity.class, false);
			break;
		case R.id.registerTV:
			// Register opens even with a null session id, after reinitialising the clients. Only
			// when a session exists are the clients and token handed to the app first.
			if (authClient.getSessionId() == null) {
				initClients();
				jumpToActivity(RegisterActivity.class, false);
				break;
			}
			app.setClient(authClient);
			app.setMdmClient(mdmClient);
			AppConfig.baseUrl = authClient.getSessionId();
			PrefsStore.saveSoftToken(currentActivity,
					authClient.getSessionId());
			app.setToken(authClient.getSessionId());
			jumpToActivity(RegisterActivity.class, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		setTopTitle(getResources().getString(R.string.login));
		findViewById(R.id.registerTV).setOnClickListener(this);
		findViewById(R.id.findkeyTv).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		loginNameEdit = (EditText) findViewById(R.id.loginname);
		passwordEdit = (EditText) findViewById(R.id.loginpwd);
		versionText = (TextView)findViewById(R.id.version);
	}

	@Override
	protected void initData() {
		// Prefills the last saved login name; onRequestResult updates it after a successful login
		// by a different user.
		if (!"".equals(PrefsStore.getLoginUserName(currentActivity))) {
			loginNameEdit
					.setText(PrefsStore.getLoginUserName(currentActivity));
		}
		//版本号
		versionText.setText("版本号："+CommonUtils.getAppVersionName(this));

	}

	@Override
	protected void onResume() {
		super.onResume();
		//请求版本更新
		requestType = "queryPortalVersion";
		ApiRequests.queryPortalVersion(currentActivity, loginAwareHandler, app.getRequestQueue());
		
	}

	/**
	 * Builds the credential JSON and posts it to baseUrl + "login/in". loginName has spaces
	 * stripped while userName keeps the raw text: an input of "ab c" sends loginName "abc" and
	 * userName "ab c". A JSONException only prints its trace, and nothing is sent.
	 */
	private void requestLogin() {
		JSONObject json = new JSONObject();
		try {
			json.put("loginName", loginNameEdit.getText().toString().replace(" ", ""));
			json.put("password", passwordEdit.getText().toString());
			json.put("loginType", "authType:AuthUserNameAndPwd");
			json.put("domainName", getResources().getString(R.string.domain));
			// appCanUrl is baseurl_appIn + "login/" + the session id.
			json.put("appCanUrl", getResources().getString(R.string.baseurl_appIn) +
					"login" +"/"+ authClient.getSessionId());
			json.put("userName", loginNameEdit.getText().toString());
			requestType = "login";
			new PostRequester(currentActivity, json, getResources().getString(R.string.baseUrl)+"login/in",loginAwareHandler , app.getRequestQueue(), "", true, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first failing message, or an empty string when the name is non-empty and the
	 * password has at least six characters. A five-character password fails and a six-character
	 * one passes.
	 */
	private String validateLoginInput() {
		// 1，验证用户名
		if ("".equals(loginNameEdit.getText())
				|| loginNameEdit.getText().length() == 0) {
			return "用户名不能为空";
		}
		// 2，验证密码
		if (passwordEdit.getText().length() < 6) {
			return "密码最少（六位）";
		}
		return "";
	}


	@Override
	protected void onRequestStart(int requestCode) {

	}

	@Override
	protected void onRequestResult(int requestCode, int statusCode,
            String resonse) {
		// Replies are told apart only by requestType, not by requestCode or statusCode.
		if ("login".equals(requestType)) {
			try {
				JSONObject json = new JSONObject(resonse);
				// "000000" in errorNo marks success; any other value shows the server's errorMsg.
				if ("000000".equals(json.getString("errorNo"))) {
					// data and appUser arrive as JSON text inside strings, so each is parsed
					// again.
					JSONObject data = new JSONObject(json.getString("data"));
					JSONObject appUser = new JSONObject(data.getString("appUser"));
					// These reads keep no values, but getString throws JSONException when a key is
					// missing. Handling then ends in the catch, before isDriver, the user or the
					// login name are saved and before navigation.
					appUser.getString("accessToken");
					appUser.getString("username");
					appUser.getString("accessToken");
					appUser.getString("uniqueField");
					appUser.getString("mobileUserId");
					appUser.getString("userId");
					appUser.getString("domainId");
					appUser.getString("identityValidation");
					appUser.getString("domainName");
					appUser.getString("personUuid");
					appUser.getString("orgName");
					CommonUtil.jsonToMap(data.getJSONObject("clpUser"));
                    // isDriver is read from the clpUser object after it is converted to a map, and
                    // it is stored in preferences.
                    String isDriver = CommonUtil.getMapString(CommonUtil.jsonToMap(data.getJSONObject("clpUser")), "isDriver");
                    PrefsStore.saveIsDriver(currentActivity, isDriver);
                    authClient.saveUser(appUser.getString("username"),appUser.getString("username"));
					// The MDM login runs only when AppConfig.debugEnabled is set.
					if (AppConfig.debugEnabled) {
						mdmClient.login();
					}
					// The name is compared with spaces removed, matching what requestLogin sent.
					// Only a changed user triggers the broadcast on myReceiverAction and the
					// update of the saved name.
					if (!PrefsStore.getLoginUserName(currentActivity).equals(  
							loginNameEdit.getText().toString().replace(" ", ""))) {
						//登录用户变更时发送广播
						final Intent intent = new Intent(AppConfig.myReceiverAction);
						intent.putExtra("text", "测试成功过去到值了");
						sendBroadcast(intent);
						//保存最后登录的用户信息
						PrefsStore.saveLoginUserName(currentActivity,
								loginNameEdit.getText().toString().replace(" ", ""));
					}
					app.setMdmClient(mdmClient);
					Bundle bundle = new Bundle();
					bundle.putString("phone", loginNameEdit.getText().toString().replace(" ", ""));
					// The phone extra is the space-stripped login name, which LoginCodeActivity
					// sends the SMS code to.
					jumpToActivityWithExtras(LoginCodeActivity.class,bundle, false);
 
				} else {
					showLongToast(json.getString("errorMsg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if  ("queryPortalVersion".equals(requestType)){
			try {
				Logger.error(currentActivity, "qingqiudaole");
				JSONObject json = new JSONObject(resonse);
				if ("000000".equals(json.getString("errorNo"))) {
					// appUrl is kept in a field because the dialog buttons run later.
					downloadUrl = json.getJSONObject("data").getString("appUrl");
					Logger.error(currentActivity, downloadUrl);
					// As in the login branch, these reads only matter by throwing into the catch
					// when a key is missing.
					json.getJSONObject("data").getString("appVersion");
					json.getJSONObject("data").getString("versionDesc");
					// force "0" gives an optional update with confirm and cancel, and "1" a forced
					// one with confirm only. Neither dialog can be cancelled, and any other value
					// shows nothing.
					if ("0".equals(json.getJSONObject("data").getString("force"))) {
						new AlertDialog.Builder(currentActivity).setNegativeButton("确定", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                      // The local file name is derived from the URL by
		                      // CommonUtil.getFileName.
		                      downloadFile(downloadUrl,CommonUtil.getFileName(downloadUrl));
		                    }
		                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                       //取消可以直接使用把
		                    }
		                }).setCancelable(false).setTitle("提示").setMessage(
		                        json.getJSONObject("data").getString("versionDesc")).show();
					}else if("1".equals(json.getJSONObject("data").getString("force"))){
						new AlertDialog.Builder(currentActivity).setNegativeButton("确定", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                      downloadFile(downloadUrl,CommonUtil.getFileName(downloadUrl));
		                    }
		                }).setCancelable(false).setTitle("提示").setMessage(
		                        json.getJSONObject("data").getString("versionDesc")).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if ("sendVerifyCode".equals(requestType)) {
			try {
				JSONObject json = new JSONObject(resonse);
				if ("000000".equals(json.getString("errorNo"))) {
					Bundle bundle = new Bundle();
					bundle.putString("phone", loginNameEdit.getText().toString().replace(" ", ""));
					jumpToActivityWithExtras(LoginCodeActivity.class,bundle, false);
				} else {
					// On failure the code is requested again with the same requestType, so this
					// branch runs once more for each failing reply.
					requestType = "sendVerifyCode";
					ApiRequests.sendVerifyCode(currentActivity, loginNameEdit.getText().toString().replace(" ", ""), loginAwareHandler, app.getRequestQueue());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRequestError(int requestCode, int statusCode,
            String resonse) {
	}

	@Override
	protected boolean shouldInterceptResponse(int requestCode, int statusCode,
            String resonse) {
		return false;
	}


	@Override
	public void onSessionStart(String paramString) {
	
		
	}

	@Override
	public void onSessionEnd(String paramString) {
		
		
	}

	@Override
	public void onTestMessage(String debugMessage) {
		Logger.debug("test",debugMessage);
	}

	@Override
	public void onRetry(String paramString) {
	
		
	}

	@Override
	public void onCancel(String res) {
	}

	@Override
	public void onTimeout(String paramString) {
		
		
	}
	@Override
	public void onReset(String paramString) {
		
		
	}

	@Override
	public void onWarning(String paramString) {
		
		
	}

	@Override
	public void onComplete() {
		
		
	}

	@Override
	public void onUpdate(String paramString) {
		
		
	}

	@Override
	public void onDismiss(String paramString) {
		
		
	}
	
	/**
	 * Installs at once if appDir + fileName already exists. Otherwise it shows the progress
	 * dialog, removes any stale .tmp and starts a four-block DownloadThread writing to it. The
	 * path is joined without a separator, so appDir needs its trailing one.
	 */
	private void downloadFile(String downloadUrl, String fileName) {
		File downFile;
		String archiveFilePath = AppConfig.appDir;
		downFile = new File(archiveFilePath);
		// mkdir creates only the last directory level, so the parent directories must already
		// exist.
		if (!downFile.exists())
			downFile.mkdir();
		String savePath = archiveFilePath + fileName;
		downloadFileName = fileName;
		Logger.info(currentActivity, "download file  path:" + savePath);
		File file = new File(savePath);
		if (!file.exists()) {
			showDownloadDialog();
			progressDialog.setProgress(0);
			//先下到 .tmp，下完才改名，中断留下的半个文件不会被当成完整的包安装
			new File(savePath + ".tmp").delete();
			// The completed .tmp is renamed to the final name in downloadHandler, not here.
			downloadThread = new DownloadThread(downloadUrl, 4, savePath + ".tmp");
			downloadThread.start();			
		} else {
			CommonUtil.installApk(savePath, currentActivity);//file exists;
		}
	}
	/**
	 * 下载框
	 */
	private void showDownloadDialog(){
		// Back and outside touches are ignored, so the dialog closes only through downloadHandler
		// at 100% or DownloadThread's finally block.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMax(100);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("下载中，请稍后");
		progressDialog.show();
	}
	/**
	 * Sizes the remote file, splits it across threadCount DownloadBlock workers writing to
	 * savePath, and polls them once a second, posting progress to downloadHandler.
	 */
	class DownloadThread extends Thread {
		private String downloadUrl;
		private int threadCount;
		private String savePath;
		private int blockSize;

		public DownloadThread(String downloadUrl, int threadCount,
				String savePath) {
			this.downloadUrl = downloadUrl;
			this.threadCount = threadCount;
			this.savePath = savePath;
		}

		@Override
		public void run() {
			DownloadBlock[] downloadArray = new DownloadBlock[threadCount];
			boolean downloaded = false;
			try {
				URL downUrl = new URL(downloadUrl);
				Logger.info(currentActivity, "download file http path:"
						+ downloadUrl);
				int fileSize = downUrl.openConnection().getContentLength();
				// A length of zero or less, for example one the server does not report, skips the
				// download; finally then dismisses the dialog.
				if (fileSize <= 0) {
					System.out.println("读取文件失败");
				} else {
					// 设置ProgressDialog 大小
					progressDialog.setMax(100);

					// Rounds up so the blocks cover the whole file: 10 bytes over 4 threads gives
					// blockSize 3, while 12 bytes gives exactly 3.
					if (fileSize % threadCount == 0) {
						blockSize = fileSize / threadCount;
					} else {
						blockSize = fileSize / threadCount + 1;
					}

					Logger.info(currentActivity, "fileSize:" + fileSize
							+ "  blockSize:" + blockSize);
					File file = new File(savePath);
					for (int i = 0; i < downloadArray.length; i++) {
						// Each block gets the shared file, the block size and a 1-based block
						// number.
						downloadArray[i] = new DownloadBlock(downUrl, file,
								blockSize, (i + 1));
						downloadArray[i].setName("Thread:" + i);
						downloadArray[i].start();
					}
					int downloadedAllSize = 0;
					boolean allFinishedFlag = false;
					// Polls until every block reports complete, recomputing the total from zero on
					// each pass. A message is sent on the final pass too, so the handler sees the
					// last total.
					while (!allFinishedFlag) {
						allFinishedFlag = true;
						downloadedAllSize = 0;
						for (int i = 0; i < downloadArray.length; i++) {
							downloadedAllSize += downloadArray[i]
									.getDownloadSize();
							if (!downloadArray[i].isComplete()) {
								allFinishedFlag = false;
							}
						}
						Message msg = new Message();
						msg.getData().putInt("size", downloadedAllSize);// 已经下载大小
						msg.getData().putInt("fileSize", fileSize);// 整个文件大小
						downloadHandler.sendMessage(msg);
						// An InterruptedException from this sleep leaves downloaded false.
						Thread.sleep(1000);
						
					}
					Logger.info(currentActivity, " all of downloadSize:"
							+ downloadedAllSize);
					// A finished but short total, such as from a failed block, counts as not
					// downloaded.
					downloaded = downloadedAllSize >= fileSize;
				}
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

	/**
	 * The Handler is created during activity construction, so it delivers messages on the main
	 * thread, where the dialog can be updated.
	 */
	@SuppressLint("HandlerLeak")
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 接受消息
					// 展示下载进度
			progressDialog.setProgress((int) (msg.getData().getInt("size") * 100L
					/ msg.getData().getInt("fileSize")));
			
			// With max 100, result * 100 maps the percentage back to itself, so progress is 100
			// only once size reaches fileSize.
			float result = (float) progressDialog.getProgress()
					/ progressDialog.getMax();
			
            int progress = (int) (result * 100);
            if(progress==100){
            	Toast.makeText(LoginActivity.this, "下载完成！", Toast.LENGTH_LONG).show();
            	// The .tmp is renamed to the final name before it is installed.
            	new File(AppConfig.appDir+downloadFileName+".tmp").renameTo(new File(AppConfig.appDir+downloadFileName));
            	CommonUtil.installApk(AppConfig.appDir+downloadFileName, currentActivity);
            	progressDialog.dismiss();
            }
			progressDialog.setProgress(progress);
		}
	};

	@Override
	public void onMessage(String msg) {
		Logger.info(currentActivity, msg);
	}

	@Override
	public void onCheckState(String msg) {
		Logger.info(currentActivity, msg);
	}

	@Override
	public void onLoginSuccess() {
		Logger.info(currentActivity, "登录");
	}

	@Override
	public void onResult(int state, String msg) {
		Logger.error(currentActivity, "i=" + state + "s=" + msg);

	}

	@Override
	public void onAction(String action) {
		Logger.info(currentActivity, action);
	}

	@Override
	public void onNotify(String msg) {
		 Logger.info(currentActivity, msg);
	}

	@Override
	public void onError(int code, String err) {
		Logger.error(currentActivity, "i=" + code + "事件：    " + err);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onBackPressed() {
		// backPressCount and exitHandler come from BaseActivity. The first press warns and
		// schedules an empty message to exitHandler after 3000 ms; the second exits all activities
		// through activityManager.
		backPressCount++;
		if (backPressCount == 1) {
			showShortToast("再按一次返回退出");
			exitHandler.sendEmptyMessageDelayed(0, 3000);
		} else if (backPressCount == 2) {
			activityManager.exitAll(this, exitHandler);
		}
	}

}
