/*
 * Stores the chosen language kind in the default SharedPreferences under "languageKind" and
 * applies it to the app's resource configuration. Kinds take forms like "zh-rCN": a language code,
 * a dash, then "r" and a two-letter region. getLanguageKind returns "en-rUS" when nothing is
 * stored, and dynamicSetLanguage relies on that value when picking its string map.
 * changeAppLanguage reads the kind, builds a Locale, updates the resources of
 * CrashApplication.appContext and reports 1 or 0 through its callback.
 */
package com.plugin.language;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quamevex.utils.TextUtils;
import com.plugin.crash.CrashApplication;

import java.util.Locale;

public class switch_language {
    private static SharedPreferences preference;
    private static SharedPreferences.Editor editor;

    public interface changeLanguageCallBack {
        void onCallBack(int pos);

    }

    private static changeLanguageCallBack changeLanguageCallBack;

    /*更改app语言*/
    public static void changeAppLanguage(changeLanguageCallBack callBack) {
        changeLanguageCallBack = callBack;
        //获取当前应用语言
        String sysLanguage = getLanguageKind();
        // Without a callback the method only logs and leaves the configuration untouched.
        if (changeLanguageCallBack != null) {
            //判断语言是否为空
            if (!TextUtils.isEmpty(sysLanguage)) {
                Log.i("FitfunSDK","要切换的语言"+sysLanguage);
                try {
                    String Split[] = sysLanguage.split("-");
                    // For "zh-rTW" the split gives "zh" and "rTW", and substring(1, 3) drops the
                    // "r" to give "TW", producing Locale("zh", "TW").
                    Locale myLocale = new Locale(Split[0], Split[1].substring(1, 3));
                    Log.i("FitfunSDK","Split[0]="+Split[0]+",Split[1]"+Split[1].substring(1, 3));
                    //获取原语言
                    Configuration config = CrashApplication.appContext.getResources().getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        config.setLocale(myLocale);
                    } else {
                        config.locale = myLocale;
                    }
                    Resources resources = CrashApplication.appContext.getResources();//获得res资源对象
                    resources.updateConfiguration(config, resources.getDisplayMetrics());//应用新的语言信息
                } catch (Exception e) {
                    e.printStackTrace();
                }
                changeLanguageCallBack.onCallBack(1);
            } else {
                Log.i("FitfunSDK","要切换的语言为空");
                changeLanguageCallBack.onCallBack(0);
            }
        } else {
            Log.i("FitfunSDK","changeLanguageCallBack为空");
        }
    }

    /*更改app获取的语言KIND*/
    public static void setLanguageKind(String languageKind) {
        preference = PreferenceManager.getDefaultSharedPreferences(CrashApplication.appContext);
        editor = preference.edit();
        editor.putString("languageKind", languageKind);
        // commit writes synchronously, so a getLanguageKind call made right after this returns the
        // new value.
        editor.commit();
    }

    /*获取app获取的语言KIND*/
    public static String getLanguageKind() {
        preference = PreferenceManager.getDefaultSharedPreferences(CrashApplication.appContext);
        String languageKind = preference.getString("languageKind", "");
        if(languageKind.isEmpty()){
            languageKind="en-rUS";
            Log.i("FitfunSDK","本地默认的语言"+languageKind);
        }else{
            Log.i("FitfunSDK","切换的语言"+languageKind);
        }
        return languageKind;
    }
}
