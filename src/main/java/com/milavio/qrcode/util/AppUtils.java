/*
 * Reads the installed version name of the calling app from the package manager.
 */
package com.milavio.qrcode.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppUtils {

    /**
     * 取得应用的版本名，取不到时返回空字符串
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives an empty string instead of an exception.
            return "";
        }
    }
}
