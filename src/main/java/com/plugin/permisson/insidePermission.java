/*
 * Shows an explanation and a runtime prompt for one permission named by the launching intent's
 * "permission" extra, then closes. onCreate passes that name to initPermission, which picks a
 * localized label for camera, audio, fine location or phone state. It then shows a non-cancelable
 * dialog whose confirm button calls checkAndRequestPermission. From there explainPermission either
 * requests directly or, when a rationale is due, routes through the main-looper handler to
 * dialogs, whose confirm button makes the request. The permission field carries the name across
 * these steps, and every result closes the activity.
 */
package com.plugin.permisson;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cyletix.utils.ResourceUtil;
import com.plugin.language.dynamicSetLanguage;

public class insidePermission extends AppCompatActivity {

    private String state;
    /**
     * Used both as the handler message code and as the permission request code; the two uses
     * travel through separate channels.
     */
    private static final int requestCodesDefault =1024;
    private String permission;
    private String messages;
    private static final String TAG = "FitfunSDK";
    /**
     * Runs dialogs on the UI thread in a later loop pass after explainPermission posts
     * requestCodesDefault.
     */
    public Handler mhandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == requestCodesDefault) {
                dialogs(permission);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, since a switch on a null String throws NullPointerException.
        initPermission(getIntent().getStringExtra("permission"));
    }

    public void initPermission(String permissions){
        // Stored so explainPermission, the handler and both request methods can reach the name
        // after this method returns.
        permission=permissions;
        // Maps the permission to the label spliced into the dialog text; for any other name, state
        // keeps its earlier value.
        switch (permissions) {
            case "android.permission.CAMERA":
                state= dynamicSetLanguage.stringFormat(insidePermission.this,"camera");
                break;
            case "android.permission.RECORD_AUDIO":
                state=dynamicSetLanguage.stringFormat(insidePermission.this,"audio");
                break;
            case "android.permission.ACCESS_FINE_LOCATION":
                state=dynamicSetLanguage.stringFormat(insidePermission.this,"location");
                break;
            case "android.permission.READ_PHONE_STATE":
                state=dynamicSetLanguage.stringFormat(insidePermission.this,"phone");
                break;
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, ResourceUtil.getStyleId(this,"permisssionAlertDialog"));
        builder.setTitle(dynamicSetLanguage.stringFormat(insidePermission.this,"permission_hint"));
        builder.setMessage(dynamicSetLanguage.stringFormat(insidePermission.this,"permission_explain_start")+state+" . \n"+
                dynamicSetLanguage.stringFormat(insidePermission.this,"permission_explain_end"));
        // Not cancelable, so confirm is the only way forward.
        builder.setCancelable(false);
        builder.setPositiveButton(dynamicSetLanguage.stringFormat(insidePermission.this,"confirm"),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                checkAndRequestPermission(permissions);
            }
        }).show();

    }

    public void checkAndRequestPermission(String permissions) {
        // The status is only logged; explainPermission runs even if the permission is already
        // granted.
        int checkSelfPermission= ContextCompat.checkSelfPermission(this,permissions);
        Log.i(TAG,"checkSelfPermission="+checkSelfPermission);
        explainPermission();
    }


    private void explainPermission() {
            //判断用户首次安装后点击Deny是否勾选了 never ask again 禁止再次询问
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(insidePermission.this, permission);
            if (shouldShow) {//首次安装后直接点击Deny不会禁止请求权限的框再次申请
                Log.i(TAG,"该权限是:" + permission );
                mhandler.sendEmptyMessage(requestCodesDefault);//handler向主线程发送信息
            } else {
                systemDialogStart();
            }
    }

    private void systemDialogStart(){
        Log.i(TAG,"该权限是:" + permission + ",调用系统的权限弹窗");
        // Only the single named permission is requested, so grantResults[0] is its result.
        ActivityCompat.requestPermissions(insidePermission.this, new String[]{permission}, requestCodesDefault);
    }

    /**
     * Makes the same request as systemDialogStart, reached from the confirm button of the
     * rationale dialog.
     */
    private void systemDialogSecond(){
        Log.i(TAG,"该权限是:" + permission + ",调用系统的权限弹窗");
        ActivityCompat.requestPermissions(insidePermission.this, new String[]{permission}, requestCodesDefault);
    }


    public void dialogs(String permissions) {

        Log.i(TAG,"permissions="+permissions);
        // There is no default branch, so an unmatched name leaves messages at its previous value.
        switch (permissions) {
            case "android.permission.CAMERA":
                messages=dynamicSetLanguage.stringFormat(insidePermission.this,"message_camera");
                break;

            case "android.permission.RECORD_AUDIO":
                messages=dynamicSetLanguage.stringFormat(insidePermission.this,"message_audio");
                break;

            case "android.permission.ACCESS_FINE_LOCATION":
                messages=dynamicSetLanguage.stringFormat(insidePermission.this,"message_location");
                break;

            case "android.permission.READ_PHONE_STATE":
                messages=dynamicSetLanguage.stringFormat(insidePermission.this,"message_phone");
                break;
        }
        Log.i(TAG,"messages="+messages);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ResourceUtil.getStyleId(this,"permisssionAlertDialog"));
        builder.setMessage(messages);
        builder.setCancelable(false);
        builder.setPositiveButton(dynamicSetLanguage.stringFormat(insidePermission.this,"confirm"),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                            systemDialogSecond();
                    }
                });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every outcome finishes the activity, also below API 23, where the compat request
        // delivers the result at once.
        if (isMarshmallow()) {
            // 权限被用户同意
            if(grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.i(TAG,"请求权限回调：用户同意获取该系统权限");
                finish();
            }
            // 权限被用户拒绝
            else{
                Log.i(TAG,"请求权限回调：用户拒绝获取该系统权限");
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Checks for API 23, the level where runtime permission prompts start.
     */
    public boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
