/*
 * Keeps one shared player per process, holding the AudioManager. The warning flag gates
 * startWarning, which plays the default alarm tone on the alarm stream. stopWarning stops that
 * tone and drops it.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

/**
 * DeviceAlerm: rings the device's alarm tone at full volume, over and over, until
 * DeviceCancelAlerm stops it.
 */
public final class WarningSoundPlayer {
	private static WarningSoundPlayer instance;
	private final AudioManager audioManager;
	private Ringtone ringtone;
	private boolean warning;

	private WarningSoundPlayer(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized WarningSoundPlayer getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps the cached instance from holding on to the
			// caller's context.
			instance = new WarningSoundPlayer(context.getApplicationContext());
		}
		return instance;
	}

	public void setWarning(boolean warning) {
		this.warning = warning;
	}

	public void setRingtoneMode() {
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	public void maximizeVolume() {
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
	}

	public synchronized void startWarning(Context context) {
		// Does nothing while the flag is off or a tone is already playing, so repeated calls never
		// start a second tone.
		if (!warning || (ringtone != null && ringtone.isPlaying())) {
			return;
		}
		Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		ringtone = RingtoneManager.getRingtone(context, tone);
		if (ringtone == null) {
			AppLog.writeLogFile("startWarning: no alarm tone");
			return;
		}
		ringtone.setStreamType(AudioManager.STREAM_ALARM);
		// setLooping exists only from API 28; on older devices the tone plays once for each
		// startWarning call.
		if (Build.VERSION.SDK_INT >= 28) {
			ringtone.setLooping(true);
		}
		ringtone.play();
	}

	public synchronized void stopWarning() {
		if (ringtone != null) {
			ringtone.stop();
			// Clearing the field makes the next startWarning build a fresh Ringtone.
			ringtone = null;
		}
	}
}
