/*
 * Loads a PNG from the app's assets once, in the constructor, then on each draw pass paints the
 * canvas white and stretches the image over the full canvas. If the asset cannot be opened, the
 * bitmap stays null and onDraw draws nothing after the superclass call.
 */
package com.plugin.splashscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws the splash image from the assets stretched over the whole view.
 */
@SuppressLint("DrawAllocation")
public class SplashScreenView extends View {

    /**
     * Path is relative to the APK's assets folder, as passed to AssetManager.open.
     */
    private static final String SPLASH_SCREEN_IMAGE_PATH = "fitfun_splash.png";

    // Members
    private Bitmap m_splash_image = null;               //闪屏Png资源
    private Rect m_screen_rect;     //原始屏幕

    private Rect SrcRect ;
    private Rect DesRect ;
    private int height;
    private int width;

    public SplashScreenView(Context context) {
        super(context);

        try {
            InputStream splash = context.getAssets().open(SPLASH_SCREEN_IMAGE_PATH);
            m_splash_image = BitmapFactory.decodeStream(splash);
            splash.close();
            // Width and height are kept only for the log line in onDraw; drawing does not use
            // them.
            height = m_splash_image.getHeight();
            width = m_splash_image.getWidth();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.i("FitfunSDK","闪屏Canvas："+canvas+"图片的宽："+width+"图片的高："+height);

        if (m_splash_image == null) {
            return;
        }

        //获取屏幕的大小
        m_screen_rect = new Rect();
        // The destination is rebuilt from the canvas size on every draw, so the image follows any
        // change in view size.
        m_screen_rect.set(0, 0, canvas.getWidth(), canvas.getHeight());

        ///绘制底部白色
        canvas.drawColor(Color.WHITE);

        // A null source rect takes the whole bitmap, and it is scaled to the destination without
        // keeping its aspect ratio, so a 720x1280 image on a 1080x1080 canvas is squashed
        // vertically.
        canvas.drawBitmap(m_splash_image, null, m_screen_rect, null);

    }

}
