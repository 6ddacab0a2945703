/*
 * Checks that JumpWebURL starts MallWebActivity with the zoomin and zoomout transitions and that
 * the activity's WebView loads the given URL. Also checks that ShareMgr.ScreenShotShare prints its
 * share parameters under the OnekeyShare prefix.
 */
package com.plugin.fitfun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.sharesdk.onekeyshare.ShareMgr;

import com.game.player.Device;
import com.game.player.GamePlayerActivity;
import com.plugin.fitfun.activity.MallWebActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebAndShareTest {

    @Test
    public void webPageOpensWithTheZoomAnimations() throws Exception {
        GamePlayerActivity game = Device.launch();
        FitfunSDK.JumpWebURL("http://localhost:8180/mall.html");
        // Robolectric only records the started activity, so its intent is taken here and used to
        // build the activity below.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(game.getResources().getIdentifier("zoomin", "anim", game.getPackageName()),
                shadowOf(game).getPendingTransitionEnterAnimationResourceId());
        assertEquals(game.getResources().getIdentifier("zoomout", "anim", game.getPackageName()),
                shadowOf(game).getPendingTransitionExitAnimationResourceId());
        MallWebActivity web = Robolectric.buildActivity(MallWebActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content view.
        WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8180/mall.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void screenShotIsSharedWithTheShareSheet() throws Exception {
        Device.launch();
        // Called first so that the later call returns only the lines printed by the share.
        Device.printed("");
        ShareMgr.ScreenShotShare("/sdcard/shot.png", "look");
        // The printed line shows the text, the image path and that single sign-on is off.
        assertEquals(List.of("text=share image=/sdcard/shot.png sso=off"), Device.printed("OnekeyShare "));
    }
}
