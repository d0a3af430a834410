/*
 * Creates a CallbackBroadcastReceiver bound to itself and registers it on the application context
 * for nine MDM callback actions, so results reach the supplied handler as messages. Call
 * unregister when done; isUnregistered reports whether that has happened.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

public final class MdmCallbackController {

	/**
	 * Package-private so the receiver can post messages to it.
	 */
	Handler handler;
	/**
	 * @see CallbackBroadcastReceiver
	 */
	private CallbackBroadcastReceiver receiver = null;
	private Context context;

	public MdmCallbackController(Context ctx, Handler handler) {
		this.handler = handler;
		receiver = new CallbackBroadcastReceiver(this);
		// Registration and the later unregister go through this same application context.
		context = ctx.getApplicationContext();
		Log.d("mdmFlowerController", "callbackHandler create, register broadcast");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.cbOnCrossChanged");
		intentFilter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.cbLogin");
		intentFilter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.exit");
		intentFilter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.cbRestoreContacts");
		intentFilter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.cbBackupContacts");
		intentFilter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.isRestrictMEM");
		intentFilter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.checkIsNeedVerifyCode");
		intentFilter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.checkVerifyCode");
		intentFilter.addAction("org.sytavik.wbpalmstar.plugin.uexMDM.eventTirgger");
		// only this app (its MDM service process) sends these results
		context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	public final void unregister() {
		// The null check lets unregister be called repeatedly; Android throws
		// IllegalArgumentException when a receiver is unregistered twice.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	public final boolean isUnregistered(){
		return receiver == null;
	}
}
