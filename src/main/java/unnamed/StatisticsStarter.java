package unnamed;

import android.content.Context;

/**
 * Makes sure the soft token the reports are filed under exists for this app key.
 */
final class StatisticsStarter {

    static void start(Context context, String appKey) {
        CommonUtils.getSoftToken(context, appKey, "app");
    }
}
