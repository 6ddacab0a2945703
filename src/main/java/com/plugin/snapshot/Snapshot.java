/*
 * Static entry points, called from Unity, for getting a photo from the camera or the gallery and
 * for cutting a square crop with a thumbnail. The two capture methods make sure the target
 * directory exists and start a capture activity through ActivityUtils. When that start succeeds,
 * they replace any pending EventDispather listener with a SnapshotListener, which later copies the
 * chosen image to the target path and calls back into Unity. SnapShotCamera first needs the camera
 * permission and picks one of two capture paths by free memory. ClipShot works synchronously on
 * files and reports success only through its return value.
 */
package com.plugin.snapshot;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.myandroid.utils.ActivityUtils;
import com.quamevex.utils.EventDispather;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.permisson.insidePermission;
import com.plugin.systemtool.SystemTool;
import com.plugin.unitymsg.PluginUnityMsg;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Snapshot {


    public static void SnapShotCamera(String camera_file_full_path, String listener_name ,
                                     String cancel_callback,String confirm_callback,String needCompress) {

        Log.i("FitfunSDK", "开始获取相机权限");
        // Without the permission the request goes to another activity and this shot is cancelled,
        // so the camera never opens before the user has answered.
        if (!judgePermission()) {
            PluginUnityMsg.SendUnityMessage(listener_name, cancel_callback, "");
            return;
        }

        // 确保目录存在
        File file = new File(camera_file_full_path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Above 104857600 bytes (100 MiB) free, the file Uri is passed and the listener gets
        // isCustomCamera false; otherwise the plain path is passed with isCustomCamera true.
        Log.i("SnapShotCamera", "AvailMemory:" + SystemTool.getAvailMemory());
        // 可用内存,单位：字节
        if (SystemTool.getAvailMemory() > 100 * 1024 * 1024) {
            // 系统相机
            boolean bRet = ActivityUtils.startActivity(UnityPlayer.currentActivity,
                    0, 0, Uri.fromFile(file));
            // Only a started activity gets a listener; clearing first leaves a single pending
            // listener, registered under 0, the value SnapshotListener handles as a camera result.
            if(bRet) {
                EventDispather.getInstance().clearAllRegisterListener();
                // needCompress must be exactly "true"; any other text, including null or "True",
                // turns compression off.
                EventDispather.getInstance().registerListener(new SnapshotListener(camera_file_full_path,
                        listener_name, confirm_callback, cancel_callback,"true".equals(needCompress), false),
                        0);
            }
        }
        else {
            // 内存不足时使用自定义相机
            boolean bRet = ActivityUtils.startActivity(UnityPlayer.currentActivity,
                    4, 0, camera_file_full_path);
            if(bRet) {
                EventDispather.getInstance().clearAllRegisterListener();
                EventDispather.getInstance().registerListener(new SnapshotListener(camera_file_full_path,
                        listener_name, confirm_callback, cancel_callback,"true".equals(needCompress), true),
                        0);
            }
        }

    }
    /**
     * Returns true when the camera permission is held or the device is below Android 6.0, where
     * permissions are granted at install. Otherwise it opens insidePermission with the permission
     * name in the "permission" extra and returns false at once, without waiting for an answer.
     */
    private static boolean judgePermission(){
        Activity activity=FitfunSDK.getInstance().getGameActivity();
        // 版本判断--android6.0以后需要权限请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("FitfunSDK", "开始获取相机权限的跳转");
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.i("FitfunSDK", "开始请求：用户拒绝权限:" + Manifest.permission.CAMERA);
                Intent intent = new Intent(activity, insidePermission.class);
                intent.putExtra("permission",Manifest.permission.CAMERA);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                return false;
            }else {
                Log.i("FitfunSDK", "开始请求：用户同意权限:" + Manifest.permission.CAMERA);
            }
        }
        return true;
    }

    public static void SnapShotLibrary(String select_file_full_path,String listener_name,String cancel_callback,String confirm_callback,String needCompress) {

        // 确保目录存在
        File file = new File(select_file_full_path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // 从相册选择图片
        boolean bRet = ActivityUtils.startActivity(UnityPlayer.currentActivity,
                1, 1, null);
        // Registered under 1, which SnapshotListener handles as a gallery pick; the target path is
        // where the picked image gets copied.
        if(bRet) {
            EventDispather.getInstance().clearAllRegisterListener();
            EventDispather.getInstance().registerListener(new SnapshotListener(select_file_full_path,
                    listener_name, confirm_callback, cancel_callback,"true".equals(needCompress), true),
                    1);
        }
    }

    public static boolean ClipShot(String cClipFilePath, String cSaveFilePath, String cThumbFilePath,
                                String cLeft, String cTop, String cWidth, String cHeight) {
        boolean bResult = false;
        // Parsing happens outside the try, so a non-numeric argument throws NumberFormatException
        // to the caller rather than returning false.
        int clipLeft = Integer.parseInt(cLeft);
        int clipTop = Integer.parseInt(cTop);
        int clipWidth = Integer.parseInt(cWidth);
        int clipHeight = Integer.parseInt(cHeight);

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the image size without loading pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cClipFilePath, options);

            // The rectangle is clamped to the image edges, then made square with side min(width,
            // height). Example: a 1000x800 image with left 200, top 100 and 900x900 requested
            // clamps to 800x700 and crops 700x700 from (200, 100).
            if (clipLeft + clipWidth > options.outWidth) {
                clipWidth = options.outWidth - clipLeft;
            }
            if (clipTop + clipHeight > options.outHeight) {
                clipHeight = options.outHeight - clipTop;
            }
            if (clipWidth > clipHeight) {
                clipWidth = clipHeight;
            }

            Bitmap sourceBitmap = BitmapFactory.decodeFile(cClipFilePath);
            Bitmap clippedBitmap = Bitmap.createBitmap(sourceBitmap, clipLeft, clipTop, clipWidth, clipWidth);
            File destFile = new File(cSaveFilePath);

            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(destFile));
            clippedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            // Set once the crop is written, but an exception while writing the thumbnail resets
            // it, so true means both files were written.
            bResult = true;

            // The thumbnail is the crop scaled to 128x128 with filtering.
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(clippedBitmap, 128, 128, true);
            File destFile_thumb = new File(cThumbFilePath);
            BufferedOutputStream bos_thumb = new BufferedOutputStream(
                    new FileOutputStream(destFile_thumb));
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos_thumb);
            bos_thumb.flush();
            bos_thumb.close();
        } catch (Exception e) {
            bResult = false;
        }


        return bResult;
    }
}
