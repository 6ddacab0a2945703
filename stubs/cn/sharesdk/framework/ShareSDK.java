/*
 * Stand-in for ShareSDK's platform registry (sign-in services are not rebuilt here):
 * one Platform per name, available once MobSDK has been initialised.
 */
package cn.sharesdk.framework;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

    public static synchronized Platform getPlatform(String name) {
        if (MobSDK.getContext() == null) {
            return null;
        }
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}
