/*
 * Stand-in for the ShareSDK core (sign-in and share services are not rebuilt here):
 * remembers that it was initialised, which the platforms need.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context sContext;

    public static void init(Context context, String appKey, String appSecret) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
