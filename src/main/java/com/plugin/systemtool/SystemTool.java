/*
 * Static helpers read app, device, network and memory facts and act on processes for the Unity
 * side. Every method reaches Android services through UnityPlayer.currentActivity, so that
 * activity must be set before any call. The methods share no state and can be called in any order.
 * Several return fallback strings instead of throwing: getLocalAppVersion gives "unknown" and
 * getProvidersName gives "unknow". Only isWifiConnected is an instance method; the rest are
 * static.
 */
package com.plugin.systemtool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quamevex.utils.TextUtils;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class SystemTool {

    /**
     * Returns the versionName from the package manager. Any exception, including a missing
     * package, yields "unknown".
     */
    public static String getLocalAppVersion() {
        String pkName = UnityPlayer.currentActivity.getPackageName();

        try {
            return UnityPlayer.currentActivity.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return "unknown";
    }

    /**
     * The dot is escaped because split takes a regex: "1.10.2" gives {"1","10","2"}, while an
     * unescaped "." would match every character and leave an empty array. Returns null when the
     * version is empty.
     */
    private static String[] getVersionCodes(String appVersion) {
        if (TextUtils.isEmpty(appVersion)) {
            return null;
        }
        try {
            return appVersion.split("\\.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain alias of getLocalAppVersion.
     */
    public static String getAppVersion() {
        return getLocalAppVersion();
    }

    //3. 系统版本
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    //4. 移动设备型号
    public static String getMobileModel() {
        return Build.MODEL;
    }

    //5. 移动设备品牌
    public static String getMobileBrand() {
        return Build.BRAND;
    }

    //6. 获取产品ID
    public static String getProductId() {
        return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    //7.获取运营商
    public static String getProvidersName() {
        // The fallback text is the literal "unknow", not the "unknown" used by getNetType, so
        // callers that compare strings must match it exactly.
        String ProvidersName = "unknow";
        TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return ProvidersName;
        }
        // A device with no telephony radio reports PHONE_TYPE_NONE and gets the fallback.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return ProvidersName;
        }
        // getSimOperator gives the SIM's MCC plus MNC. The prefix checks map codes under MCC 460
        // to names, so "46001" becomes "China UniCom" and any other code becomes "unknow".
        String IMSI = telephonyManager.getSimOperator();

        Log.e("getSimOperator", "getSimOperator : " + IMSI);

        if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46004") || IMSI.startsWith("46006")) {
            ProvidersName = "China Mobile";
        } else if (IMSI.startsWith("46001") || IMSI.startsWith("46005") || IMSI.startsWith("46007")) {
            ProvidersName = "China UniCom";
        } else if (IMSI.startsWith("46003")) {
            ProvidersName = "China TeleCom";
        } else {
            ProvidersName = "unknow";
        }
        return ProvidersName;
    }

    //8.获取网络类型
    public static String getNetType() {
        String str = "unknown";

        //1.判断是否WIFI
        //2.判断是否移动网络(GPRS)
        ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is tested first, so a device connected to both Wi-Fi and mobile data reports
        // "wifi".
        NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
            str = "wifi";
            return str;
        }

        NetworkInfo mMobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobileNetworkInfo != null && mMobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
            // Any connected mobile network is reported as "GPRS", whatever its generation.
            str = "GPRS";
            return str;
        }

        return str;
    }

    //9.APP堆
    /*
     *总共内存
     */
    public static long getTotalMemOfApp() {
        // This and the next two methods measure the app process's Java heap in bytes, not device
        // memory.
        return Runtime.getRuntime().totalMemory();
    }

    /*
     * 剩余内存
     */
    public static long getFreeMemOfApp() {
        return Runtime.getRuntime().freeMemory();
    }

    /*
     * 最大可用
     */
    public static long getMaxMemOfApp() {
        return Runtime.getRuntime().maxMemory();
    }

    //获得手机内存
    public static long getAvailMemory() { // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is the device-wide free memory in bytes, as reported by ActivityManager.
        return mi.availMem;
    }

    public static long getTotalMemory() {
        long totalMemory = 0;
        // Only the first line is read, e.g. "MemTotal:  3882924 kB". Splitting on whitespace puts
        // the number at index 1, giving 3882924 * 1024 bytes. The 1024L keeps the product in long.
        // An IOException returns 0.
        String dir = "/proc/meminfo";
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 8192);
            String memoryLine = br.readLine();
            // 第一行为 MemTotal，单位 kB
            totalMemory = Integer.parseInt(memoryLine.split("\\s+")[1]) * 1024L;
            br.close();
        } catch (IOException e) {
        }
        return totalMemory;
    }

    //清理内存
    public static void clearMemory() {
        //调用系统当前运行的进程
        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses(); //返回运行在设备上的程序进程列表
        if (appProcessInfos == null) {
            return;
        }

        String name = UnityPlayer.currentActivity.getPackageName(); //获取当前应用

        for (int i = 0; i < appProcessInfos.size(); i++) { //遍历当前运行的所有进程信息
            ActivityManager.RunningAppProcessInfo appProcessInfo = appProcessInfos.get(i); //单个进程属性信息
            String[] strs = appProcessInfo.pkgList;
            int id = appProcessInfo.importance; //等级
            // A larger importance value means less important, so every process that is not
            // foreground has each of its packages passed to killBackgroundProcesses.
            if (id > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (int j = 0; j < strs.length; j++) {
                    activityManager.killBackgroundProcesses(strs[j]); //杀死当前后台进程
                }
            }
        }
    }

    //10.获取手机唯一标识
    public static String GetDeviceID() {
        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity
                .getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so the hashCode calls
        // below never hit null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The high 64 bits come from the sign-extended hash of the Android ID. The low 64 bits OR
        // the device-id hash, shifted into the top 32 bits, with the SIM serial hash. The same
        // three inputs always give the same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    //12.获取当前包名
    public static String GetPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }

    //13.获取IMEI
    public static String GetImei() {
        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.
                getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever TelephonyManager.getDeviceId reports, unchanged.
        return tm.getDeviceId();
    }

    //14.判断当前网络是否可用
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            // Only the active network is checked, and it counts when it is available, not only
            // when it is connected.
            return activeNetInfo.isAvailable();
        }
        return false;
    }

    //15.判断Wifi是否可用
    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWiFiNetworkInfo != null) {
            return mWiFiNetworkInfo.isAvailable();
        }
        return false;
    }

    //16.重新启动游戏
    public static void RestartApp() {
        Intent intent = UnityPlayer.currentActivity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(UnityPlayer.currentActivity.getBaseContext().getPackageName());
        // The flag is set on the app's own launch intent, so starting it brings the launcher
        // activity back to the top of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Same result as GetImei; both names exist side by side.
     */
    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Always returns the constant 10.
     */
    public static float getFloatValue() {
        return 10f;
    }
}
