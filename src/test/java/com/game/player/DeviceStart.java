package com.game.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.plugin.config.PluginConfig;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.permisson.Permissions;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

/**
 * The start: the server stand-in, then the app under Robolectric as a device launches it, with
 * storage already allowed, through the language download to the game activity and FitfunSDK.initial.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStart {

    public static void main(String[] args) throws Exception {
        File config = new File(GameServer.CONFIG);
        // Serves the www folder in place, unlike Device.server, which serves a copy that tests may
        // add to.
        GameServer server = GameServer.start(config, new File(GameServer.DATA), new File(GameServer.WWW));
        Device.trustServer();
        System.out.println("server stand-in started on ports " + GameServer.portFromConfig(config, "language_url")
                + " (HTTP) and " + GameServer.portFromConfig(config, "sdk_url") + " (HTTPS)");
        // JUnitCore honours the class's RobolectricTestRunner annotation, so the test runs with
        // the Android environment.
        Result result = JUnitCore.runClasses(DeviceStart.class);
        result.getFailures().forEach(failure -> System.out.println("start failed: " + failure.getTrace()));
        server.stop();
        // The exit status is 0 only when every test passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Granting storage up front leaves the launcher no permission dialogs to wait on, so it
        // goes straight to the language download.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Permissions launcher = Robolectric.buildActivity(Permissions.class).setup().get();
        System.out.println("screen: " + launcher.getLocalClassName() + ", dialogs shown: " + ShadowDialog.getShownDialogs());
        // The launcher finishes once it has started the game activity, so its finishing marks the
        // end of the download step.
        Device.idleUntil("the language download", launcher::isFinishing);
        GamePlayerActivity game = Device.next(launcher, GamePlayerActivity.class);
        View content = game.findViewById(android.R.id.content);
        // The first child of the content view is printed with the two opening flags, so the output
        // shows which opening was configured and which view appeared.
        System.out.println("screen: " + game.getLocalClassName() + " showing "
                + ((android.view.ViewGroup) content).getChildAt(0).getClass().getSimpleName()
                + " (is_play_video=" + PluginConfig.getConfig("is_play_video", "false")
                + ", is_need_splash_sreen=" + PluginConfig.getConfig("is_need_splash_sreen", "false") + ")");
        Device.idleUntil("FitfunSDK.initial", () -> FitfunSDK.getInstance().getGameActivity() == game);
        // getSDKURL fills the pattern with the configured SDK host, which shows the address the
        // SDK will call.
        System.out.println("FitfunSDK.initial done: " + FitfunSDK.getInstance().getClass().getName()
                + ", SDK address " + FitfunSDK.getSDKURL("https://%s/") + ", channel " + FitfunSDK.getCurChannelId());
    }
}
