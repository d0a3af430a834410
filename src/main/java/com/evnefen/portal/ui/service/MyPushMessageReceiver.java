/*
 * Receives push intents and logs the content and custom body of received notifications and
 * messages. When a notification is opened, it logs the notification id instead. Each of these
 * three actions passes the extras to handleExtras; any other action is only logged as unhandled.
 */
package com.evnefen.portal.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.Logger;

/**
 * 自定义推送消息处理BroadcastReceiver
 */
public class MyPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        // Received notifications and received messages log the same two extras and differ only in
        // the action string.
        if("cn.appcan.push.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())){
            Logger.info("EMMPushSDK", "[MyPushMessageReceiver] （SDK已经自动处理了的）推送下来的消息内容（一般对应展示的通知栏的内容，与后台推送的title对应）: " + bundle.getString("EXTRA_CONTENT"));

            Logger.info("EMMPushSDK", "[MyPushMessageReceiver] （SDK已经自动处理了的）接收到推送下来的自定义消息（是隐藏参数，与后台推送的body对应）: "+bundle.getString("EXTRA_CUSTOM_BODY"));

            handleExtras(context, bundle);

        } else if("cn.appcan.push.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Logger.info("EMMPushSDK", "[MyPushMessageReceiver] 接收到推送下来的消息内容（一般对应展示的通知栏的内容，与后台推送的title对应）: " + bundle.getString("EXTRA_CONTENT"));

            Logger.info("EMMPushSDK", "[MyPushMessageReceiver] 接收到推送下来的自定义消息（是隐藏参数，与后台推送的body对应）: "+bundle.getString("EXTRA_CUSTOM_BODY"));

            handleExtras(context, bundle);

        } else if("cn.appcan.push.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Logger.info("EMMPushSDK", "[MyPushMessageReceiver] 点击打开推送下来的通知的事件");

            // getInt returns 0 when the id extra is absent.
            Logger.info("EMMPushSDK", "[MyPushMessageReceiver] 点击打开推送下来的通知的事件通知栏的ID: " + bundle.getInt("EXTRA_NOTIFICATION_ID"));

            handleExtras(context, bundle);

        } else {
            // A null action is logged as the text null.
            Logger.info("EMMPushSDK", "[MyPushMessageReceiver] Unhandled intent - " + intent.getAction());
        }

    }

    // 处理应用自定义的消息参数
    private void handleExtras(Context context, Bundle bundle) {
    }

}
