/*
 * Extends the Unity activity and picks an intro from plugin config: a video takes priority,
 * otherwise a timed splash screen or none. Every path ends in showGameActivity, which initializes
 * FitfunSDK with the state saved from onCreate and keeps the screen on. Lifecycle callbacks, new
 * intents and activity results are forwarded to FitfunSDK, and results also go to EventDispather.
 * copyPlayerPrefs moves integer, float and string preferences from named stores into the store
 * named after the package.
 */
package com.game.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;

import com.cyletix.utils.ResourceUtil;
import com.quamevex.utils.EventDispather;
import com.plugin.config.PluginConfig;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.splashscreen.SplashScreenView;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

public class GamePlayerActivity extends UnityPlayerActivity {

    // 默认的splash停留时间
    private static final long DEFAULT_DELAY_MILLIS = 3000L;
    /**
     * Kept from onCreate because FitfunSDK initialization can happen later, after the video ends
     * or the splash delay passes.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        Log.i("FitfunSDK", "成功跳转");
        // The splash value is lowercased before comparison, so "FALSE" also skips it; any other
        // value, such as "no", shows the splash.
        String needSplash = PluginConfig.getConfig(PluginConfig.ConfigKey.IS_NEED_SPLASH_SCREEN,
                "false");
        // Only "true" in any letter case plays the video, and that overrides the splash setting
        // entirely.
        String playVideo = PluginConfig.getConfig("is_play_video", "false")
                .toLowerCase();

        // 检测是否需要播放开场video
        if (playVideo.equals("true")) {
            playVideo();
        }
        else if (needSplash.toLowerCase().equals("false")) {
            // 不需要splash screen直接进游戏
            showGameActivity();
        } else {
            // 显示splash screen
            showSplashActivity();
        }

    }

    private void playVideo() {
        setContentView(ResourceUtil.getLayoutId(this, "main_activity"));
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Screen size is stored in static fields on the view class, read by MyVideoView
        // when measuring, so it must be set before inflating the layout.
        MyVideoView.WIDTH = metric.widthPixels;
        MyVideoView.HEIGHT = metric.heightPixels;

        MyVideoView videoView = (MyVideoView) findViewById(ResourceUtil.getId(
                this, "videoview"));
        // Addresses the raw resource named video inside this package by its numeric id.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/"
                + ResourceUtil.getRawId(this, "video"));
        // 隐藏媒体控制条
        MediaController mc = new MediaController(this);
        mc.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mc);
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.requestFocus();
        // Game initialization waits until the video finishes playing.
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showGameActivity();
            }
        });
    }

    /**
     * 展示splash界面，在超时时间后跳转到游戏页面
     */
    private void showSplashActivity() {

        setContentView(new SplashScreenView(this));

        // 从配置里获取超时时间
        long splashScreenDelayMillisLong = DEFAULT_DELAY_MILLIS;
        try {
            String splashScreenDelayMillis = Long.toString(splashScreenDelayMillisLong);
            splashScreenDelayMillis = PluginConfig.getConfig(PluginConfig.ConfigKey.SPLASH_SCREEN_DELAY_MILLIS, splashScreenDelayMillis);
            splashScreenDelayMillisLong = Long.valueOf(splashScreenDelayMillis);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // A Handler created here posts to this thread's looper, so showGameActivity runs on the UI
        // thread after the delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGameActivity();
            }
        }, splashScreenDelayMillisLong);

    }

    /**
     * 展示游戏界面
     */
    private void showGameActivity() {

        Log.i("FitfunSDK", "UnityPlayerActivity跳转成功");
        // Reached from exactly one intro path per onCreate; savedInstanceState is null on a fresh
        // launch.
        FitfunSDK.initial(this, savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    // 将PlayerPrefs数据从旧位置copy到新位置
    protected static void copyPlayerPrefs(Context context, String[] prefNames) {

        // 新的位置
        SharedPreferences destSharedPreferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        // Copying runs only while the destination store is empty, so existing data is never
        // overwritten and later calls return here once anything has been copied.
        Map<String, ?> map = destSharedPreferences.getAll();

        // 如果新位置的数据不为空，就不copy了
        if (!map.isEmpty()) {
            return;
        }

        // 老位置的数据不为空，将老位置上的数据copy到新位置上
        SharedPreferences.Editor destSharedPreferencesEditor = destSharedPreferences
                .edit();
        // Sources are read in array order into one editor, so if two stores share a key the later
        // store's value wins.
        for (String prefName : prefNames) {

            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    prefName, Context.MODE_PRIVATE);
            map = sharedPreferences.getAll();
            if (!map.isEmpty()) {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    Object obj = entry.getValue();
                    // Exact class checks copy only Integer, Float and String values; Boolean, Long
                    // and string-set entries are passed over.
                    if (obj.getClass() == Integer.class) {
                        int result = ((Integer) obj).intValue();
                        destSharedPreferencesEditor.putInt(entry.getKey(),
                                result);
                    } else if (obj.getClass() == Float.class) {
                        float result = ((Float) obj).floatValue();
                        destSharedPreferencesEditor.putFloat(entry.getKey(),
                                result);
                    } else if (obj.getClass() == String.class) {
                        String result = ((String) obj);
                        destSharedPreferencesEditor.putString(entry.getKey(),
                                result);
                    }
                }
                // commit writes synchronously and runs once per non-empty source, each time saving
                // every entry put so far.
                destSharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * Each lifecycle callback lets UnityPlayerActivity run first and then notifies FitfunSDK.
     */
    protected void onDestroy() {
        super.onDestroy();
        FitfunSDK.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FitfunSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FitfunSDK.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FitfunSDK sees the result first, then the Unity base activity, then EventDispather.
        FitfunSDK.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        EventDispather.getInstance().dispatherMsg(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        // FitfunSDK receives the new intent before the base activity handles it.
        FitfunSDK.onNewIntent(paramIntent);
        super.onNewIntent(paramIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        FitfunSDK.onSaveInstanceState(paramBundle);
    }

    protected void onRestart() {
        super.onRestart();
        FitfunSDK.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FitfunSDK.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FitfunSDK.onStop();
    }
}
