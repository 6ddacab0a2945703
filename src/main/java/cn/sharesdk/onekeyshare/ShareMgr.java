/*
 * Routes a screenshot share: when the IS_SDK_SHARE config is exactly "false" (also the default
 * when unset), it opens the ShareSDK one-key share panel for the image path; any other value hands
 * the path to FitfunSDK instead.
 */
package cn.sharesdk.onekeyshare;

import android.util.Log;

import com.plugin.config.PluginConfig;
import com.plugin.fitfun.FitfunSDK;
import com.unity3d.player.UnityPlayer;

public class ShareMgr {

	/*
	 * 屏幕截图分享：未开启sdk分享时直接用shareSdk一键分享，否则交给FitfunSDK分享
	 */
	public static void ScreenShotShare(String imagePath, String text) {
		if (PluginConfig.getConfig(PluginConfig.ConfigKey.IS_SDK_SHARE, "false").equals("false")) {

			// 关闭sso授权
			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();

			// imagePath是图片的本地路径
			oks.setImagePath(imagePath);
			oks.setText("share");
			
			Log.i("Fitfunsdk", "分享的参数:imagePath=" + imagePath + ",text=" + text
					+ ",传的text=分享");

			// 启动分享GUI
			oks.show(UnityPlayer.currentActivity);
		} else {
			FitfunSDK.ShowShare(imagePath);
		}
	}
}
