/*
 * A lazily created singleton that becomes the process-wide default uncaught-exception handler once
 * init runs. For each crash it logs the thread name and the package name. It then passes the crash
 * to whichever handler was the default before init.
 */
package com.plugin.crash;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // 已经是默认处理器时不再替换,否则会交给自己
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // Keeping the earlier handler lets the crash still go through that handler's normal
            // handling after it has been logged.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // mContext comes from init, which must run with a non-null context before this handler can
        // be installed.
        Log.e(TAG, "crash in thread " + thread.getName() + " of " + mContext.getPackageName(), ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
