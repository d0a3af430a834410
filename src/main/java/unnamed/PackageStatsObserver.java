package unnamed;

import android.content.pm.IPackageStatsObserver;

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

}
