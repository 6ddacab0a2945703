/*
 * Hands a UnitySendMessage call to the Android main thread. SendUnityMessage can be called from
 * any thread: it wraps the target object name, method name and string parameter in an instance of
 * this Runnable and posts it to a Handler on the main looper. run then logs the call and forwards
 * it to Unity.
 */
package com.plugin.unitymsg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PluginUnityMsg implements Runnable {

    public static void SendUnityMessage(String objName, String funName, String param) {
        // 切到主线程发送
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new PluginUnityMsg(objName, funName, param));
    }

    /**
     * Protected, so callers outside the package and its subclasses go through SendUnityMessage and
     * the main-thread post.
     */
    protected PluginUnityMsg(String objName, String funName, String param) {
        m_objName = objName;
        m_funName = funName;
        m_param = param;
    }

    @Override
    public void run() {
        Log.e(m_funName, (m_funName + ":" + m_param));
        // Unity finds the GameObject by name and calls the named method with the single string
        // argument.
        UnityPlayer.UnitySendMessage(m_objName, m_funName, m_param);
    }

    private String m_objName;
    private String m_funName;
    private String m_param;

}
