/*
 * Collects text parameters and POSTs them as a URL-encoded UTF-8 form with 10-second connect and
 * read timeouts. Parameters are sent in insertion order. A repeated key keeps its first position
 * but takes its last value.
 */
package com.quamevex.utils;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs text parameters as a form; send returns the response body, or null on any failure.
 */
public class HttpPostUtils {
    private String m_url;
    /**
     * A LinkedHashMap keeps the form fields in the order they were added.
     */
    private Map<String, String> m_params = new LinkedHashMap<String, String>();

    public HttpPostUtils(String url) {
        m_url = url;
    }

    public void addTextParameter(String key, String value) {
        m_params.put(key, value);
    }

    public byte[] send() {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : m_params.entrySet()) {
                // The separator goes only between pairs, never before the first one.
                if (form.length() > 0) {
                    form.append('&');
                }
                // Each key and value is percent-encoded and a null value becomes empty; for
                // example, a=1, b=null and c="x y" give a=1&b=&c=x+y.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(m_url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("HttpPostUtils", "post " + m_url + " answered " + conn.getResponseCode());
                return null;
            }
            // readAll closes the response stream once the body has been read.
            return HttpUtils.readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.e("HttpPostUtils", "post " + m_url + " failed: " + e);
            return null;
        } finally {
            // disconnect runs on every path, including the early null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
