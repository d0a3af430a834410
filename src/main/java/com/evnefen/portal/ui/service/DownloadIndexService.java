/*
 * Service that, once created, fetches the installed-app list and then the app-type list, saves
 * each to PrefsStore, and stops itself after the second reply. onCreate starts an AsyncTask that
 * sets currentRequestType and sends the first request with the app token. Both replies arrive on
 * messageHandler, which reads currentRequestType to tell them apart. If the first reply's status
 * is ok, the handler saves the list and broadcasts an intent; either way it then switches the type
 * and sends the type request. The second reply saves the types and stops the service.
 */
package com.evnefen.portal.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evnefen.portal.MyApplication;

import java.util.HashMap;

import org.json.JSONException;

import unnamed.ApiRequests;
import unnamed.CommonUtil;
import unnamed.Logger;
import unnamed.PrefsStore;

//在service中加载的请求
public class DownloadIndexService extends Service {
    private static final MyDownloadRequest[] startPageRequests = {
            MyDownloadRequest.STARTPAGE};

    /**
     * Shared by the task and the handler. The empty start value matches neither handler branch, so
     * a message that arrives before the first request is only logged.
     */
    private String currentRequestType = "";

    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ("appTypeList".equals(currentRequestType)) {
                PrefsStore.saveAppTypeList(getApplicationContext(), msg.obj.toString());
                //关闭
                stopService(MyApplication.getInstance().getDownloadIntent());
            } else if ("appInstallList".equals(currentRequestType)) {
                try {
                    HashMap<String, Object> map = CommonUtil.parseJsonToMap(msg.obj.toString());
                    if ("ok".equals(CommonUtil.getMapString(map, "status"))) {
                        Logger.error("test2", msg.obj.toString());
                        PrefsStore.saveAppInstallList(getApplicationContext(), CommonUtil.getMapString(map, "appList"));

                        //发送广播
                        Intent intent = new Intent("com.evnefen.portal.downIndexDateInstall");
                        sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached whether the status was ok, not ok or unparsable, so the type list is
                // requested in every case.
                currentRequestType = "appTypeList";
                ApiRequests.queryAppTypes(getApplicationContext(), messageHandler, null);
            }
            Logger.error("test", "调用到service" + msg.obj.toString());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new AppInstallListTask().execute(startPageRequests[0]);
    }

    class AppInstallListTask extends AsyncTask<MyDownloadRequest, Integer, Integer> {

        @Override
        protected Integer doInBackground(MyDownloadRequest... params) {

            return loadAppList(params);
        }

        protected Integer loadAppList(MyDownloadRequest... params) {
            currentRequestType = "appInstallList";

            ApiRequests.queryInstalledApps(getApplicationContext(), MyApplication.getInstance().getToken(), messageHandler, null);
            return null;
        }
    }

    public enum MyDownloadRequest {
        STARTPAGE;
    }

}
