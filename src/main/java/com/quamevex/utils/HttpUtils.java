/*
 * Thin GET, HEAD and download helpers over HttpURLConnection. Each opens its connection through
 * open with 10-second connect and read timeouts and disconnects in finally. They report failure
 * through their return value rather than by throwing: null, -1 or false. The static readAll drains
 * and closes any stream and is also used by the patch, image and POST helpers.
 */
package com.quamevex.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final String TAG = "HttpUtils";

    public enum enumHttpRequestMethod {
        enumHttpRequest_Get
    }

    public interface HttpDownloadProgressMsg {
        void OnProgress(float progress);
    }

    /** 返回响应正文,失败时返回null */
    public String request(enumHttpRequestMethod method, String url, String params) {
        HttpURLConnection conn = null;
        try {
            // params is appended as given, without encoding; for example, "h/p?x=1" with "y=2"
            // becomes "h/p?x=1&y=2", and "h/p" with "y=2" becomes "h/p?y=2".
            String fullUrl = TextUtils.isEmpty(params) ? url : url + (url.contains("?") ? "&" : "?") + params;
            conn = open(fullUrl, "GET");
            // A status other than 200 gives null without logging; only IOExceptions are logged.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "request " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 返回文件长度,失败时返回-1 */
    public int getDownloadFileSize(String url) {
        HttpURLConnection conn = null;
        try {
            // HEAD fetches only the headers, so the size is known without transferring the body.
            conn = open(url, "HEAD");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            // getContentLength gives -1 when the server sends no length or when the length exceeds
            // the int range.
            return conn.getContentLength();
        } catch (IOException e) {
            Log.e(TAG, "size of " + url + " failed: " + e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 下载到path,进度为0到1,成功返回true */
    public boolean download(String url, String path, HttpDownloadProgressMsg progressMsg) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, "GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // total stays -1 when the length is unknown, which turns off both the progress reports
            // and the final size check.
            int total = conn.getContentLength();
            File file = new File(path);
            // getParentFile is null for a bare file name, which is then created in the working
            // directory.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Progress is the fraction of bytes read so far; for example, 8192 bytes of
                    // 32768 reports 0.25.
                    if (progressMsg != null && total > 0) {
                        progressMsg.OnProgress((float) done / total);
                    }
                }
            } finally {
                // Both streams are closed even when a read or write fails partway.
                out.close();
                in.close();
            }
            // With a known length the download succeeds only if the file on disk has exactly that
            // many bytes; with an unknown length, finishing the read loop is enough.
            return total < 0 || file.length() == total;
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Nothing is sent here; the request goes out when the caller first asks for the response code.
     */
    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod(method);
        return conn;
    }

    /**
     * Reads until the end of the stream into memory and closes the stream even on failure, so the
     * caller must not use in afterwards.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
