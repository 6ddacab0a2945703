/*
 * Keeps the application Context in a static field for global access and, at creation, initializes
 * the crash handler and plugin config; getContext returns null until onApplicationCreate has run.
 */
package com.game.application;

import android.content.Context;

import com.plugin.config.PluginConfig;
import com.plugin.crash.CrashHandler;

public class GameApplication {

    // 应用的context
    private static Context s_context;

    /**
     * 应用创建时的初始化工作。
     */
    public static void onApplicationCreate(Context context) {
        s_context = context;
        // 初始化CrashHandler
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(context);
        PluginConfig.init(context);
    }

    public static Context getContext() {
        return s_context;
    }

}
