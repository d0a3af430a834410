/*
 * Reports whether external storage is mounted and how many bytes on it are free.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 提供与外部存储相关的操作
 */

public class StorageUtil {

    /**
     * 检查外部存储器是否已挂载
     */
    public static boolean isExternalStorageMounted() {
        // Any exception from the state query is printed and reported as not mounted.
        boolean isMounted = false;
        try {
            String state = Environment.getExternalStorageState();
            boolean result = state.equals(Environment.MEDIA_MOUNTED);
            isMounted = result;
        } catch (Exception e) {
            e.printStackTrace();
            isMounted = false;
        }
        return isMounted;
    }

    /**
     * 获取sd卡的可用存储空间（以字节为单位）
     */
    public static long getAvailableSpaceMb() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Both StatFs values are widened to long as they are stored; the product is worked out in
        // double and then cut back to long by the cast.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Dividing and then multiplying by 1024 cancels out, e.g. 1000 blocks of 4096 give 4096000
        // bytes.
        double space = (((double) availableBlocks * (double) blockSize) / 1024) * 1024;
        long availableSpaceMb = (long) space;
        return availableSpaceMb;
    }


}
