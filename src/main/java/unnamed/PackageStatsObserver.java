/*
 * Receives package size results through the IPackageStatsObserver binder callback and copies the
 * data and cache sizes into the given InstalledApp.
 */
package unnamed;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

/**
 * 应用大小监听者
 */
public final class PackageStatsObserver extends IPackageStatsObserver.Stub {
    private InstalledApp listener = null;

    // ~ Constructor
    // ===============================================================

    /**
     * 构造函数
     *
     * @param listener
     *            观察者指定的要面向的应用列表监听者
     */
    public PackageStatsObserver(InstalledApp listener) {
        this.listener = listener;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        // On failure or null stats the listener's sizes are left as they were.
        if (succeeded && stats != null) {
            listener.dataSize = stats.dataSize;
            listener.cacheSize = stats.cacheSize;
        }
    }
}
