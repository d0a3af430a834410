/*
 * Snapshots one installed package: its name, label, version strings and system flag, taken from a
 * PackageInfo, plus cache and data sizes. The constructor starts a size query by reflectively
 * calling getPackageSizeInfo with a PackageStatsObserver built for this object. cacheSize and
 * dataSize start at 0 and change only through that observer.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public final class InstalledApp {

    /**
     * The owner's context supplies the package manager for the label and the size query.
     */
    final DeviceManager owner;

    public PackageStatsObserver sizeObserver;

    public long cacheSize;

    public long dataSize;

    public boolean isChecked;

    public PackageInfo packageInfo;
    public String packageName;
    public String label;
    public String versionCode;
    public String versionName;
    public boolean isSystemApp;


    public InstalledApp(DeviceManager owner, PackageInfo info) {
        this.owner = owner;
        this.cacheSize = 0;
        this.dataSize = 0;
        this.isChecked = false;
        // These placeholders are overwritten below. versionName can still end up null for a
        // package that declares none.
        this.packageName = "unidentified";
        this.label = "unidentified";
        this.versionCode = "unidentified";
        this.versionName = "unidentified";
        this.isSystemApp = true;
        this.packageInfo = info;
        this.packageName = info.packageName;
        this.label = info.applicationInfo.loadLabel(owner.context.getPackageManager()).toString();
        this.versionCode = String.valueOf(info.versionCode);
        this.versionName = info.versionName;
        this.sizeObserver = new PackageStatsObserver(this);

        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
            // System application
            this.isSystemApp = true;
        } else {
            // Installed by user
            this.isSystemApp = false;
        }
        this.isChecked = false;

        PackageManager pm = owner.context.getPackageManager();
        Method getPackageSizeInfo;
        try {
            // The method is looked up by reflection because it is not in the public PackageManager
            // API. Any failure is printed and leaves the sizes at 0.
            getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pm, this.packageName, this.sizeObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
