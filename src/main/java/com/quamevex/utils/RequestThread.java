/*
 * Sends a POST with the collected text parameters on its own thread and turns the JSON reply into
 * a code, a message and an optional "role" array for the callback. SetParam calls must come before
 * start, because run reads the map once. A null body or unparsable JSON reaches the callback as
 * code 0, an empty message and a null array.
 */
package com.quamevex.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestThread extends Thread {
    private String m_url;
    /**
     * A later SetParam with the same key replaces the value, and send order follows HashMap
     * iteration, not insertion order.
     */
    private Map<String, String> m_params = new HashMap<String, String>();
    private RespCallBack m_callback = null;

    public interface RespCallBack {
        public void onCallBack(int code, String msg, JSONArray roleArr);
    }

    public RequestThread(String url, RespCallBack respCallBack) {
        m_url = url;
        m_callback = respCallBack;
    }

    public void SetParam(String key, String value) {
        m_params.put(key, value);
    }

    public void run() {
        HttpPostUtils post = new HttpPostUtils(m_url);
        Set<String> keys = m_params.keySet();
        for (String key : keys) {
            post.addTextParameter(key, m_params.get(key));
        }
        byte[] rescontent = post.send();
        // A null body means the post failed, so the callback gets code 0, an empty message and no
        // array.
        if (rescontent == null) {
            Log.e("FitfunSDK", "post 请求出错 " + m_url);
            if (m_callback != null) {
                m_callback.onCallBack(0, "", null);
            }
            return;
        }
        // The bytes are decoded with the platform default charset.
        String respText = new String(rescontent);
        // Without a callback, the response is not parsed at all.
        if (m_callback != null) {
            try {
                Log.e("FitfunSDK", respText);
                int code;
                JSONObject jsonObj = new JSONObject(respText);
                // A missing or null "code" counts as 0, the same value used for transport and
                // parse failures.
                if (jsonObj.isNull("code")) {
                    code = 0;
                }else {
                    code = jsonObj.getInt("code");
                }
                
                // For code 1, msg is "data" when present and "msg" otherwise. If both are absent,
                // getString throws and the catch reports code 0.
                if (code == 1){
                    String msg = "";
                    if (jsonObj.isNull("data")) {
                        msg = jsonObj.getString("msg");
                    }else {
                        msg = jsonObj.getString("data");
                    }
                    // optJSONArray gives null when "role" is absent or is not an array.
                    m_callback.onCallBack(code, msg, jsonObj.optJSONArray("role"));
                }else {
                    String msg = "";
                    // Other codes take "msg", or an empty string when it is absent.
                    if(jsonObj.isNull("msg")){
                        msg = "";
                    }else {
                        msg = jsonObj.getString("msg");
                    }
                    m_callback.onCallBack(code, msg, jsonObj.optJSONArray("role"));
                }
                
                
            } catch (JSONException e) {
                e.printStackTrace();
                m_callback.onCallBack(0, "", null);
            }
        }
    }
}
