/*
 * Receives the result of a capture or gallery activity and turns it into a Unity callback.
 * onReceiveEvent finds where the image is: the path the custom camera returns, the target path the
 * system camera wrote to, or the file behind a gallery Uri. It then copies that image to the
 * target path through ImageUtils.copyImage. It sends the confirm callback with the target path, or
 * the cancel callback when the result is not OK, the file is missing or the copy fails.
 */
package com.plugin.snapshot;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.myandroid.utils.ImageUtils;
import com.quamevex.utils.EventListener;
import com.plugin.unitymsg.PluginUnityMsg;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class SnapshotListener implements EventListener {
    private String m_file_full_path;
    private String m_listener_name;
    private String m_confirm_callback;
    private String m_cancel_callback;
    private boolean m_is_need_compress;
    private boolean m_is_custom_camera;

    public SnapshotListener(String file_full_path,String listener_name,
                            String confirm_callback,String cancel_callback,boolean needCompress, boolean isCustomCamera)
    {
        Log.e("Snapshot", "init   file_full_path:" + file_full_path);
        m_file_full_path = file_full_path;
        m_listener_name = listener_name;
        m_confirm_callback = confirm_callback;
        m_cancel_callback = cancel_callback;
        m_is_need_compress = needCompress;
        m_is_custom_camera = isCustomCamera;
    }

    @Override
    public void onReceiveEvent(int eventCode, int resultCode, Object evtData) {
        Log.e("Snapshot", "onReceiveEvent   eventCode:" + eventCode);
        // A non-OK result sends its code as text to the cancel callback, for example "0" for
        // RESULT_CANCELED or "2" when CustomCamera could not open the camera.
        if(resultCode != Activity.RESULT_OK) {
            String errorCode = String.valueOf(resultCode);
            PluginUnityMsg.SendUnityMessage(m_listener_name, m_cancel_callback,errorCode);
            return;
        }


        String image_full_path = "";
        // 0: 拍照, 1: 从相册选择
        if(eventCode == 0) {
            if (m_is_custom_camera) {
                // For the custom camera, evtData is the result Intent carrying the saved path
                // under CUSTOM_PHOTO_PATH.
                Intent cameraIntent = (Intent) evtData;
                image_full_path = cameraIntent.getStringExtra(CustomCamera.CUSTOM_PHOTO_PATH);
            }else {
                image_full_path = m_file_full_path;
            }
            Log.e("Snapshot", "onReceiveEvent   image_full_path:" + image_full_path);

        }else if(1 == eventCode) {
            Intent data = (Intent) evtData;
            // With no result Intent the method returns without any Unity callback.
            if (data == null) {
                Log.e("FitfunSDK", "evtData is null");
                return;
            }
            Uri selectedImage = data.getData();

            if (selectedImage != null &&
                    selectedImage.getScheme().compareTo("file") == 0) {
                image_full_path = selectedImage.toString().replace("file://", "");
            } else if (selectedImage != null) {

                Cursor cursor = UnityPlayer.currentActivity.getContentResolver().query(
                        data.getData(), null, null, null, null);
                if (cursor != null) {
                    // With no row or no _data column the path stays empty, which leads to the
                    // cancel callback below.
                    if (cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0) {
                        // _data 字段保存的是文件路径
                        image_full_path = cursor.getString(
                                cursor.getColumnIndex("_data")
                        );
                    }
                    cursor.close();
                }
            }

        }

        Log.e("SnapshotCallback", "m_file_full_path:" + m_file_full_path);
        Log.e("SnapshotCallback", "image_full_path:" + image_full_path);

        // An event code other than 0 or 1 also leaves the path empty; File("") does not exist, so
        // the cancel callback is sent.
        File imageFile = new File(image_full_path == null ? "" : image_full_path);
        if(imageFile==null||!imageFile.exists()){
            PluginUnityMsg.SendUnityMessage(m_listener_name, m_cancel_callback,"");
            return;
        }
        if(image_full_path != "" && image_full_path != null
                && ImageUtils.copyImage(image_full_path, m_file_full_path, m_is_need_compress, 640.0f, 640.0f )) {
            PluginUnityMsg.SendUnityMessage(m_listener_name, m_confirm_callback,m_file_full_path);
        }else {
            PluginUnityMsg.SendUnityMessage(m_listener_name, m_cancel_callback,"");
        }
    }
}
