package cn.qqtheme.framework.util;

import android.os.Environment;

/**
 * Stand-in for AndroidPicker's StorageUtils (cn.qqtheme.framework), which the Maven registry does
 * not serve.
 */
public class StorageUtils {

    /** 外部存储根目录 */
    public static String getExternalRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
