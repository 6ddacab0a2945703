/*
 * Looks up the file path of an installed package's APK through the package manager, returning null
 * and printing the stack trace when no such package is installed.
 */
package com.cyletix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtils {
    /** 已安装APK的路径,找不到时返回null */
    public static String getSourceApkPath(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
