/*
 * Downloads a JSON document of localized strings, builds one string map per supported language and
 * serves lookups from the map chosen for the stored language kind. dynamicSet shows a loading
 * dialog and starts an asynchronous xUtils GET. On success the body is parsed into languageMap,
 * judegLanguage selects eventValues and the callback receives 1. On error a non-cancelable dialog
 * offers only a button that exits the process, and onFinished closes the loading dialog. All state
 * is static, so stringFormat works only after judegLanguage has set eventValues.
 */
package com.plugin.language;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.cyletix.utils.ResourceUtil;
import com.myandroid.utils.initDialog;
import com.plugin.config.PluginConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class dynamicSetLanguage {
    private  static ProgressDialog init_dialog;
    private static Context context;
    /**
     * Fallback address used when PluginConfig supplies no language_url value.
     */
    private static String dynamicSetURL = "http://lang.example/cdn/android/lang/language.json";
    private static Map<String,String> eventValues;
    private static  JSONObject jsonObjects;
    /**
     * Set to 1 by a successful download and cleared by judegLanguage once it has called back, so a
     * later direct call to judegLanguage switches maps without firing the callback again.
     */
    private static int initValue;
    private static dynamicCallBack dynamicCallBacks;
    public interface dynamicCallBack {
        void onCallBack(int pos);

    }

    private static Map<String,String> enValue,thValue,cnValue,twValue,russianValue,turkeyValue;

    /**
     * Built from the six named fields while they are still null, so it starts as six null slots;
     * onSuccess fills the array slots, never the named fields. Slot order matches languageName and
     * the switch cases in judegLanguage.
     */
    private static Map[] languageMap={enValue,thValue,cnValue,twValue,russianValue,turkeyValue};
    /**
     * Top-level JSON keys, one per languageMap slot, in the same index order.
     */
    private static String[]languageName={"en","th","cn","tw","ru","tr"};

    /*动态设置语言*/
    public static  void dynamicSet(final Context context, dynamicCallBack dynamicCallBack){
        // Kept static because the asynchronous callbacks below read the context and callback after
        // this method has returned.
        dynamicSetLanguage.context=context;
        dynamicSetLanguage.dynamicCallBacks =dynamicCallBack;
        RequestParams entity = new RequestParams();
        entity.setUri(PluginConfig.getConfig("language_url", dynamicSetURL));

        if(context!=null){
            // A dialog left from an earlier call is shown again; onFinished nulls the field, so
            // the next call after a finished request builds a new one.
            if(init_dialog==null){
                init_dialog = new initDialog(context, ResourceUtil.getStyleId(context,"loading_dialog"),"","");
                init_dialog.show();
            }else{
                init_dialog.show();
            }
        }

        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                 try {
                     // Marked before parsing so judegLanguage knows it is running after a fresh
                     // download and should call back.
                     initValue=1;
                     jsonObjects=new JSONObject(result);
                     Log.i("FitfunSDK","初始化获取语言："+String.valueOf(jsonObjects));
                     for(int i=0;i<languageName.length;i++) {
                         // optJSONObject yields null for a missing block. That language then
                         // reports 0 and the loop continues, so a document with only "en" and "cn"
                         // calls back 0 four times and then 1 from judegLanguage.
                         if (jsonObjects.optJSONObject(languageName[i])!= null) {
                             languageMap[i]=new HashMap<>();
                             getJsonData(languageMap[i], jsonObjects.optJSONObject(languageName[i]));
                         }else{
                             dynamicCallBacks.onCallBack(0);
                             Log.i("FitfunSDK","初始化获取语言"+languageName[i]+"为null");
                         }
                     }
                     //开始判断
                     judegLanguage();
                } catch (JSONException e) {
                  // Reached when the body is not valid JSON; judegLanguage is then never run,
                  // leaving eventValues as it was.
                  e.printStackTrace();
                  dynamicCallBacks.onCallBack(0);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("FitfunSDK","初始化获取语言返回失败，异常:"+ex+"isOnCallback:"+isOnCallback);
                Log.i("FitfunSDK","请确认网络正常,再重启游戏!");
                // The dialog cannot be dismissed by back or outside touch, so its confirm button,
                // which ends the process, is the only way out.
                AlertDialog.Builder dialog =new AlertDialog.Builder(context,ResourceUtil.getStyleId(context,"permisssionAlertDialog"));
                dialog.setMessage(ResourceUtil.getString(context,"start_message"));
                dialog.setCancelable(false);
                dialog.setPositiveButton(ResourceUtil.getString(context,"start_confirm"), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                dialog.show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                // Runs once the request has ended, and clears the field so dynamicSet creates a
                // fresh dialog next time.
                if(init_dialog!=null){
                    init_dialog.dismiss();
                    init_dialog=null;
                }
                Log.i("FitfunSDK","初始化获取语言返回完成");
            }
        });
    }

    /*解析json对象*/
    private static void getJsonData(Map<String,String> languageMap, JSONObject json){
        // getString throws on the first missing key and the catch keeps whatever was stored before
        // it, so a block lacking "storage" keeps only the twelve entries above that line.
        try {
            languageMap.put("facebooktext",json.getString("facebooktext"));
            languageMap.put("googlektext",json.getString("googlektext"));
            languageMap.put("visitortext",json.getString("visitortext"));
            languageMap.put("please_wait",json.getString("please_wait"));
            languageMap.put("verify_login",json.getString("verify_login"));
            languageMap.put("NetworkConnected",json.getString("NetworkConnected"));
            languageMap.put("role_page",json.getString("role_page"));
            languageMap.put("loginGame",json.getString("loginGame"));
            languageMap.put("roleGrade",json.getString("roleGrade"));
            languageMap.put("roleId",json.getString("roleId"));
            languageMap.put("Return",json.getString("Return"));
            languageMap.put("permission_hint",json.getString("permission_hint"));
            languageMap.put("storage",json.getString("storage"));
            languageMap.put("camera",json.getString("camera"));
            languageMap.put("audio",json.getString("audio"));
            languageMap.put("phone",json.getString("phone"));
            languageMap.put("location",json.getString("location"));
            languageMap.put("permission_explain_start",json.getString("permission_explain_start"));
            languageMap.put("permission_explain_end",json.getString("permission_explain_end"));
            languageMap.put("confirm",json.getString("confirm"));

            languageMap.put("message_storage",json.getString("message_storage"));
            languageMap.put("message_camera",json.getString("message_camera"));
            languageMap.put("message_audio",json.getString("message_audio"));
            languageMap.put("message_phone",json.getString("message_phone"));
            languageMap.put("message_location",json.getString("message_location"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*开始判断语言*/
    public static void judegLanguage(){
        Log.i("FitfunSDK","开始判断语言");
        // If the stored kind matches no case, or its language block was missing from the download,
        // eventValues is an empty map and every lookup returns null.
        eventValues=new HashMap<String, String>();
        // getLanguageKind falls back to "en-rUS" when nothing is stored, so without a saved choice
        // the English map is used.
        switch (switch_language.getLanguageKind()){
            case "en-rUS"://美国
                eventValues=languageMap[0];
                Log.i("FitfunSDK","判断语言完成：US ===》"+eventValues);
                break;
            case "th-rTH"://泰国
                eventValues=languageMap[1];
                Log.i("FitfunSDK","判断语言完成：THAI ===》"+eventValues);
                break;
            case "zh-rCN"://中国
                eventValues=languageMap[2];
                Log.i("FitfunSDK","判断语言完成：CN ===》"+eventValues);
                break;
            case "zh-rTW"://台湾
                eventValues=languageMap[3];
                Log.i("FitfunSDK","判断语言完成：TW ===》"+eventValues);
                break;
            case "ru-rRU"://俄罗斯
                eventValues=languageMap[4];
                Log.i("FitfunSDK","判断语言完成：russian ===》"+eventValues);
                break;
            case "tr-rTR"://土耳其
                eventValues=languageMap[5];
                Log.i("FitfunSDK","判断语言完成：turkey ===》"+eventValues);
                break;
        }
        if (eventValues == null) {
            eventValues = new HashMap<String, String>();
        }
        // Fires the success callback only once per download, not on later direct calls.
        if (initValue==1){
            dynamicCallBacks.onCallBack(1);
            initValue =0;
        }
    }

    /*读取当前语言对应的文本*/
    public static  String stringFormat(Context context,String s){
        // Returns null for a key absent from the selected map; the context argument is not used.
        return eventValues.get(s);
    }


}
