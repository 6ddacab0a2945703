/*
 * Maps a numeric type to an intent and starts it for a result under the caller's request code. The
 * types are the system camera, a gallery pick, location settings, the custom camera activity and
 * an APK install. What param means depends on the type: an output Uri for 0, a photo path for 4
 * and an APK file path for 5. It returns false for an unknown type or when no activity can handle
 * the intent.
 */
package com.myandroid.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.plugin.snapshot.CustomCamera;

import java.io.File;

public class ActivityUtils {
    // 0: 系统相机, 1: 相册选图, 3: 定位设置, 4: 自定义相机, 5: 安装APK
    public static boolean startActivity(Context context, int type, int requestCode, Object param) {
        Intent intent;
        switch (type) {
        case 0:
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, (Uri) param);
            break;
        case 1:
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            break;
        case 3:
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            break;
        case 4:
            intent = new Intent(context, CustomCamera.class);
            intent.putExtra(CustomCamera.CUSTOM_PHOTO_PATH, (String) param);
            break;
        case 5:
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File((String) param)), "application/vnd.android.package-archive");
            break;
        // Type 2 and any other value outside 0, 1, 3, 4 and 5 end here without starting anything.
        default:
            Log.e("ActivityUtils", "unknown type " + type);
            return false;
        }
        // The context must be an Activity, because startActivityForResult is reached through a
        // cast.
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e("ActivityUtils", "no activity for type " + type + ": " + e);
            return false;
        }
    }
}
