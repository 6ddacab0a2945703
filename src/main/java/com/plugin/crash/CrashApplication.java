/*
 * Application entry that stores itself in the static appContext, initialises xUtils through
 * x.Ext.init, and then passes the application to GameApplication.onApplicationCreate.
 */
package com.plugin.crash;

import android.app.Application;
import android.content.Context;

import com.game.application.GameApplication;

import org.xutils.x;

public class CrashApplication extends Application {
    // 应用的context
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        x.Ext.init(this);
        GameApplication.onApplicationCreate(this);
    }
}
