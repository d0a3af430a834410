package org.sytavik.wbpalmstar.platform.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.evnefen.portal.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.PushIntervalTask;
import unnamed.StreamUtils;

/**
 * Push client. On each timer tick it asks the push server (setting push_server_url) for this
 * device's messages and hands each one to the app as a broadcast: a "notification" message is
 * also shown in the status bar, and tapping it sends the "opened" broadcast. PushIntervalTask
 * moves the polling interval out while nothing arrives.
 */
public class PushService extends Service {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.appcan.push.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.appcan.push.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.appcan.push.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
	public static final String EXTRA_CUSTOM_BODY = "EXTRA_CUSTOM_BODY";
	public static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";

	private static final String TAG = "PushService";
	private static final String CHANNEL_ID = "push";
	/** 2 min: the first polling interval, the one PushIntervalTask steps out from. */
	private static final long FIRST_INTERVAL = 120000L;

	private volatile Timer timer;
	private volatile long interval = FIRST_INTERVAL;
	/** True when the last poll brought nothing: only then does the interval leave 2 min. */
	private volatile boolean backoff;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		interval = FIRST_INTERVAL;
		restartTimer(this);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	public static void onTimerTick(PushService service) {
		service.poll();
	}

	public static boolean isIntervalBackoffEnabled(PushService service) {
		return service.backoff;
	}

	public static long getInterval(PushService service) {
		return service.interval;
	}

	public static void setInterval(PushService service, long interval) {
		service.interval = interval;
	}

	/** Timer periods are fixed, so a new interval needs a new timer. */
	public static void restartTimer(PushService service) {
		Timer old = service.timer;
		if (old != null) {
			old.cancel();
		}
		Timer timer = new Timer();
		timer.schedule(new PushIntervalTask(service), service.interval, service.interval);
		service.timer = timer;
	}

	private void poll() {
		JSONArray messages = fetch();
		backoff = messages.length() == 0;
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.optJSONObject(i);
			if (message != null) {
				deliver(message);
			}
		}
	}

	/** The messages the server holds for this device; none when it cannot be reached. */
	private JSONArray fetch() {
		HttpURLConnection conn = null;
		try {
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			URL url = new URL(getString(R.string.push_server_url) + "?deviceId=" + URLEncoder.encode(deviceId, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.error(TAG, "push server answered " + conn.getResponseCode());
				return new JSONArray();
			}
			return new JSONObject(StreamUtils.readToString(conn.getInputStream())).getJSONArray("messages");
		} catch (IOException e) {
			Logger.error(TAG, "push server not reached: " + e);
		} catch (JSONException e) {
			Logger.error(TAG, "push server answer not understood: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return new JSONArray();
	}

	private void deliver(JSONObject message) {
		int id = message.optInt("id");
		String content = message.optString("title");
		String body = message.optString("body");
		if ("notification".equals(message.optString("type"))) {
			showNotification(id, content, body);
			sendBroadcast(pushIntent(ACTION_NOTIFICATION_RECEIVED, id, content, body));
		} else {
			sendBroadcast(pushIntent(ACTION_MESSAGE_RECEIVED, id, content, body));
		}
	}

	private Intent pushIntent(String action, int id, String content, String body) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_CONTENT, content);
		intent.putExtra(EXTRA_CUSTOM_BODY, body);
		intent.putExtra(EXTRA_NOTIFICATION_ID, id);
		return intent;
	}

	private void showNotification(int id, String content, String body) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		PendingIntent opened = PendingIntent.getBroadcast(this, id,
				pushIntent(ACTION_NOTIFICATION_OPENED, id, content, body),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(content)
				.setContentIntent(opened)
				.setAutoCancel(true);
		manager.notify(id, builder.getNotification());
	}
}
