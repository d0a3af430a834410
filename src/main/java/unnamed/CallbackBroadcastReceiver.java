/*
 * Turns MDM result broadcasts into messages on the owning MdmCallbackController's handler. Each
 * recognised action maps to a fixed what code from 0 to 8, with a string extra in obj and, for two
 * actions, an integer in arg1. Messages are handled on the handler's looper thread, not inside
 * onReceive.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Forwards MDM callback broadcasts to the controller's handler as messages.
 */
final class CallbackBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Read on every broadcast, so its handler must already be set; MdmCallbackController sets it
	 * before registering this receiver.
	 */
	final MdmCallbackController controller;

	CallbackBroadcastReceiver(MdmCallbackController controller){
		this.controller=controller;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLog.writeLogFile("CallbackBroadcastReceiver onReceive: " + action);
		// Any exception, such as a null action or a missing or non-numeric status or opId extra,
		// is caught below and only printed, so that broadcast yields no message.
		try {
			if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.cbOnCrossChanged")) {
				// What 0: the status "1" with msg "ok" arrives as arg1 1 and obj "ok".
				Message msg = controller.handler.obtainMessage(0);
				msg.arg1 = Integer.parseInt(intent
						.getStringExtra("status"));
				msg.obj = intent.getStringExtra("msg");
				msg.sendToTarget();
			} else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.cbLogin")) {
				controller.handler.obtainMessage(1).sendToTarget();
			} else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.exit")) {
				Message msg = controller.handler.obtainMessage(2);
				msg.obj = intent.getStringExtra("msg");
				msg.sendToTarget();
			} else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.cbBackupContacts")) {
				Message msg = controller.handler.obtainMessage(3);
				msg.obj = intent.getStringExtra("isSuccess");
				msg.sendToTarget();
			} else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.cbRestoreContacts")) {
				Message msg = controller.handler.obtainMessage(4);
				msg.obj = intent.getStringExtra("isSuccess");
				msg.sendToTarget();
			} else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.cbRestoreContacts")) {
				Message msg = controller.handler.obtainMessage(4);
				msg.obj = intent.getStringExtra("isSuccess");
				msg.sendToTarget();
			} else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.isRestrictMEM")) {
				// isRestrictMEM and checkIsNeedVerifyCode both read the isRestricted extra, as
				// what 5 and 6.
				Message msg = controller.handler.obtainMessage(5);
				msg.obj = intent.getStringExtra("isRestricted");
				msg.sendToTarget();
			} else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.checkIsNeedVerifyCode")) {
				Message msg = controller.handler.obtainMessage(6);
				msg.obj = intent.getStringExtra("isRestricted");
				msg.sendToTarget();
			} else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.checkVerifyCode")) {
				Message msg = controller.handler.obtainMessage(7);
				msg.obj = intent.getStringExtra("isSuccess");
				msg.sendToTarget();
			}else if (action.equals("org.sytavik.wbpalmstar.plugin.uexMDM.eventTirgger")) {
				Message msg = controller.handler.obtainMessage(8);
				// Parsed before obj is set, so an invalid opId leaves the obtained message unsent.
				msg.arg1 = Integer.parseInt(intent.getStringExtra("opId"));
				msg.obj = intent.getStringExtra("isSuccess");
				msg.sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
