/*
 * Full-screen activity that shows a live camera preview and saves one photo as a JPEG to the path
 * given in the CUSTOM_PHOTO_PATH extra. The surface callbacks own the camera: surfaceCreated
 * releases any camera still held, opens one and starts the preview, and surfaceDestroyed stops and
 * releases it. A tap on the shooting button sets JPEG parameters and a picture size, then
 * takePicture hands the bytes to onPictureTaken, which writes the file, sets the result and
 * finishes. The caller gets RESULT_OK with the path in the same extra, RESULT_CANCELED if writing
 * fails, or RESULT_OPEN_CAMERA_FAILED if the camera cannot be opened.
 */
package com.plugin.snapshot;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CustomCamera extends Activity implements Camera.PictureCallback, SurfaceHolder.Callback, View.OnClickListener{
    public static final String CUSTOM_PHOTO_PATH = "custom_photo_path";
    public static final String CUSTOM_PHOTO_REQUEST_CODE = "requestCode";
    /**
     * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell an open failure
     * apart.
     */
    public static final int RESULT_OPEN_CAMERA_FAILED = 2;
    private String m_photo_full_path;
    private Camera m_hardware_camera;
    private SurfaceHolder m_surface_holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("CustomCamera", "onCreate");

        m_hardware_camera = null;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕始终点亮

        // Layout and view ids are looked up by name in the app's package at run time, so
        // camera_activity, camera_surface and camera_btn_shooting must exist there.
        int resId = getResources().getIdentifier("camera_activity","layout",this.getPackageName());
        setContentView(resId);

        Intent evt = getIntent();
        m_photo_full_path = evt.getStringExtra(CUSTOM_PHOTO_PATH);

        resId = getResources().getIdentifier("camera_surface","id",this.getPackageName());
        SurfaceView surface_view = (SurfaceView) findViewById(resId);
        m_surface_holder = surface_view.getHolder();
        // Camera setup waits for surfaceCreated, because the preview needs a ready surface.
        m_surface_holder.addCallback(this);
        m_surface_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        resId = getResources().getIdentifier("camera_btn_shooting","id",this.getPackageName());
        findViewById(resId).setOnClickListener(this);
        Log.e("CustomCamera", "onCreate finish");
    }

    @Override
    public void onPictureTaken(byte[] data,Camera camera) {
        // data holds JPEG bytes, since takePicture passes this object as the JPEG callback; it is
        // decoded and re-encoded at quality 100 into the target path.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Log.e("CustomCamera", "onPictureTaken file_full_path:" + m_photo_full_path);
        File file = new File(m_photo_full_path);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            bos.flush();
            bos.close();
            bitmap.recycle();
            Intent data_out = new Intent();
            data_out.putExtra(CUSTOM_PHOTO_PATH, m_photo_full_path);
            // The path goes back under the same extra key it arrived in, which SnapshotListener
            // reads for a custom-camera result.
            setResult(RESULT_OK, data_out);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            e.printStackTrace();
        }
        m_hardware_camera.stopPreview();

        finish();
    }

    @Override
    public void onClick(View v) {
        Log.e("OnClick", "view id:" + v.getId());
            // Hiding the button stops a second tap while a picture is pending.
            v.setVisibility(View.INVISIBLE);
            Log.e("CustomCamera", "OnClick camera_btn_shooting");
            if (m_hardware_camera != null) {
                Camera.Parameters parameters = m_hardware_camera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);
                // Rotation 90 applies to the saved JPEG, matching the 90-degree preview rotation
                // set in surfaceCreated.
                parameters.setRotation(90);
                parameters.setJpegQuality(100);

                Camera.Size cameraSize = getCameraSize(parameters);
                if (cameraSize == null) {
                    return;
                }
                parameters.setPictureSize(cameraSize.width, cameraSize.height);
                Log.e("CustomCamera", "picture sizeW:" + cameraSize.width + ", sizeH:" + cameraSize.height);

                m_hardware_camera.setParameters(parameters);

                // Only the JPEG callback is supplied; the shutter and raw callbacks are null.
                m_hardware_camera.takePicture(null, null, this);

            }
        Log.e("CustomCamera", "OnClick");
    }

    /**
     * Starts from the current picture size and, when it is not square, skips supported sizes of
     * the other orientation or with a long side over 1080, keeping the widest that beats the
     * current width. Example: current 640x480 among 1280x720, 1024x768 and 800x600 skips 1280x720,
     * takes 1024x768 and keeps it over 800x600. If nothing qualifies, the current size comes back
     * unchanged.
     */
    private Camera.Size getCameraSize(Camera.Parameters param) {
        if (param == null) {
            return null;
        }
        //pictureSize 图片大小指的是照相时摄像头捕获的图片大小，设置了该参数后将拍摄出不同大小的图片。
        List<Camera.Size> imageSizes = param.getSupportedPictureSizes();
        Camera.Size result = param.getPictureSize();
        for(Camera.Size s : imageSizes) {
            if(
                    ((result.width < result.height)
                    &&
                    ((s.width > s.height) || (s.height > 1080)))
                    ||
                    ((result.width > result.height)
                    &&
                    ((s.width < s.height) || (s.width > 1080)))
                    ) {
                continue;
            }
            if(s.width > result.width) {
                result = s;
            }
        }
        return result;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("CustomCamera", "surfaceCreated");
        //打开照相机
        if (m_hardware_camera != null) {
            m_hardware_camera.stopPreview();
            m_hardware_camera.release();
            m_hardware_camera = null;
        }

        try {
            m_hardware_camera = Camera.open();
        }catch (Exception e) {
            e.printStackTrace();
            m_hardware_camera = null;
            // An open failure ends the activity with RESULT_OPEN_CAMERA_FAILED and no data.
            setResult(RESULT_OPEN_CAMERA_FAILED, null);
            finish();
            return;
        }

        try {
            int heightPixels = this.getResources().getDisplayMetrics().heightPixels;
            int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
            Log.e("setFixedSize", String.format("w:%d, h:%d ",widthPixels,heightPixels));
            holder.setFixedSize(widthPixels, heightPixels);
            holder.setSizeFromLayout();

            m_hardware_camera.setPreviewDisplay(holder);

            m_hardware_camera.setDisplayOrientation(90);

            m_hardware_camera.startPreview();

        } catch (IOException e) {
            // If the preview cannot attach, the camera is released and left null, so later taps do
            // nothing.
            m_hardware_camera.release();
            m_hardware_camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("CustomCamera", "surfaceChanged width:" + width + ", height:" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("CustomCamera", "surfaceDestroyed");
        // Releasing here frees the camera for other apps and for the next surfaceCreated.
        if (m_hardware_camera != null) {
            m_hardware_camera.stopPreview();
            m_hardware_camera.release();
            m_hardware_camera = null;
        }
    }

}
