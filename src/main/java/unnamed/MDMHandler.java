/*
 * Turns numbered messages posted to the manager's handler into listener callbacks or screen
 * launches, on the handler's thread. The what field picks the case: 0 onResult, 1 onLoginSuccess,
 * 2 the message screen via the manager, 3 onMessage, 4 onAction, 5 onNotify, 6 and 7 the
 * check-code flow, 8 onError. It reads the manager's context and listener list directly, so
 * listeners added later receive subsequent messages. Unmatched what values do nothing.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.sytavik.wbpalmstar.platform.mdmnative.mdm.MDMServiceActivity;

final class MDMHandler extends Handler {
    /**
     * Shared with MDMManager: the listener list and context are read from it at dispatch time, not
     * copied.
     */
    final MDMManager manager;

    MDMHandler(MDMManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // obj is cast to String in most cases, so a message carrying another object type throws
        // ClassCastException.
        if (message.what == 0) {
            for (int i = 0; i < manager.listeners.size(); i++) {
                ((MDMListener) manager.listeners.get(i)).onResult(message.arg1,
                        (String) message.obj);
            }
        } else if (message.what == 1) {
            AppLog.info("MDM", "login");
            for (int i = 0; i < manager.listeners.size(); i++) {
                ((MDMListener) manager.listeners.get(i)).onLoginSuccess();
            }
        } else if (message.what == 2) {
            manager.startMdmActivity((String) message.obj);
        } else if (message.what == 3) {
            for (int i = 0; i < manager.listeners.size(); i++) {
                ((MDMListener) manager.listeners.get(i)).onMessage((String) message.obj);
            }
        } else if (message.what == 4) {
            for (int i = 0; i < manager.listeners.size(); i++) {
                ((MDMListener) manager.listeners.get(i))
                        .onAction((String) message.obj);
            }
        } else if (message.what == 5) {
            for (int i = 0; i < manager.listeners.size(); i++) {
                ((MDMListener) manager.listeners.get(i))
                        .onNotify((String) message.obj);
            }
        } else if (message.what == 6) {
            // 是否显示授权码
            String isInFormation = (String) message.obj;
            // "1" opens the code input screen, "0" and "2" are forwarded to listeners, and any
            // other value, null included, is ignored.
            if ("1".equals(isInFormation)) {
                manager.showCheckCodeInput();
            } else if ("0".equals(isInFormation)) {
                for (int i = 0; i < manager.listeners.size(); i++) {
                    ((MDMListener) manager.listeners.get(i))
                            .onCheckState(isInFormation);
                }
            } else if("2".equals(isInFormation)){
                for (int i = 0; i < manager.listeners.size(); i++) {
                    ((MDMListener) manager.listeners.get(i))
                            .onCheckState(isInFormation);
                }
            }
        } else if (message.what == 7) {
            // 判断授权结果
            String result = (String) message.obj;
            // Only "1" counts as success. Any other result, null included, opens the code screen
            // with action 6.
            if ("1".equals(result)) {
                for (int i = 0; i < manager.listeners.size(); i++) {
                    ((MDMListener) manager.listeners.get(i))
                            .onCheckState("1");
                }
            } else {
                // 启动授权码页面
                Intent intent = new Intent(manager.context, MDMServiceActivity.class);
                intent.putExtra("action", 6);
                // NEW_TASK is needed because manager.context is the application context, not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                manager.context.startActivity(intent);
            }
        } else if (message.what == 8) {
            for (int i = 0; i < manager.listeners.size(); i++) {
                ((MDMListener) manager.listeners.get(i)).onError(message.arg1,
                        (String) message.obj);
            }

        }
    }

}
