/*
 * Builds a new APK by applying a bsdiff patch to an old APK and writes the result to newApkPath.
 * The old APK and the patch are both read fully into memory first. It returns 0 on success and -1
 * after logging any failure.
 */
package com.cyletix.utils;

import android.util.Log;

import com.quamevex.utils.HttpUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import io.sigpipe.jbsdiff.Patch;

public class PatchUtils {
    /** 用bsdiff补丁从旧APK生成新APK,成功返回0 */
    public static int patch(String oldApkPath, String newApkPath, String patchPath) {
        try {
            byte[] oldApk = HttpUtils.readAll(new FileInputStream(oldApkPath));
            byte[] patch = HttpUtils.readAll(new FileInputStream(patchPath));
            // The output is opened only after both inputs have been read, so a missing input never
            // creates an output file.
            FileOutputStream out = new FileOutputStream(newApkPath);
            try {
                Patch.patch(oldApk, patch, out);
            } finally {
                // Closing in finally releases the file descriptor even when Patch.patch throws.
                out.close();
            }
            return 0;
        } catch (Exception e) {
            Log.e("PatchUtils", "patch " + oldApkPath + " with " + patchPath + " failed: " + e);
            return -1;
        }
    }
}
