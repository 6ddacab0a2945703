/*
 * Gates entry to GamePlayerActivity behind the storage permission. Once dynamicSetLanguage reports
 * success, initPermission forwards straight away when the device is below API 23 or read access is
 * already held. Otherwise it shows a localized, non-cancelable explanation whose confirm button
 * calls checkAndRequestPermissionStorage. That method stores the permission in a field, then
 * either asks the system directly or, when a rationale is due, goes through the handler to a
 * second dialog before asking. A result under the storage request code always ends in
 * startSplashActivity, whether the permission was granted or not.
 */
package com.plugin.permisson;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.game.player.GamePlayerActivity;
import com.plugin.language.dynamicSetLanguage;
import com.plugin.layout.AutoSplitTextView;

public class Permissions extends AppCompatActivity {

    private static final String TAG = "FitfunSDK";
    /**
     * Request code for the storage request; onRequestPermissionsResult only moves on to the game
     * when the result carries this code.
     */
    private static final int requestCodeStorage = 1;
    private String agree="请求权限回调：用户同意获取该系统权限";
    private String reject="请求权限回调：用户拒绝获取该系统权限";
    /**
     * Set by checkAndRequestPermissionStorage and read later by dialogStorage's button, so it must
     * be assigned before message 1 is sent.
     */
    private String permission;
    private AutoSplitTextView textView;

    /**
     * Bound to the main looper, so message 1 makes dialogStorage run on the UI thread in a later
     * loop pass rather than inside the calling click handler.
     */
    public Handler mhandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dialogStorage(permission);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set language
        dynamicSetLanguage.dynamicSet(Permissions.this, new dynamicSetLanguage.dynamicCallBack() {
            @Override
            public void onCallBack(int resultCode) {
                // Only result code 1 starts the permission flow; any other code leaves this
                // activity open with nothing shown.
                if(resultCode==1){
                    Log.i(TAG,"初始化获取语言返回成功，开始初始化权限显示");
                    initData();
                }
            }
        });
    }

    public void initData(){
        Log.i(TAG,"init1");
        initPermission();
    }

    private void initPermission(){
        if (isMarshmallow()) {
            // This value is only logged; the test below calls checkSelfPermission again.
            int checkSelfPermission= ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
            Log.i(TAG,"checkSelfPermission="+checkSelfPermission);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG,"开始请求：用户拒绝权限:"+Manifest.permission.READ_EXTERNAL_STORAGE);
                //顶部提示框
                AlertDialog.Builder builder = new AlertDialog.Builder(this, ResourceUtil.getStyleId(this,"permisssionAlertDialog"));
                builder.setTitle(dynamicSetLanguage.stringFormat(Permissions.this,"permission_hint"));
                builder.setMessage(dynamicSetLanguage.stringFormat(Permissions.this,"permission_explain_start")+dynamicSetLanguage.stringFormat(Permissions.this,"storage")+" . \n"+dynamicSetLanguage.stringFormat(Permissions.this,"permission_explain_end"));
                // Not cancelable, so the confirm button is the only way out, and it always
                // continues into the request.
                builder.setCancelable(false);
                builder.setPositiveButton(dynamicSetLanguage.stringFormat(Permissions.this,"confirm"),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                checkAndRequestPermissionStorage(Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                        }).show();
                Log.i(TAG,"dialog显示");
            } else{
                Log.i(TAG,"开始请求：用户同意权限:"+Manifest.permission.READ_EXTERNAL_STORAGE);
                // Read access is already granted, so no prompt is needed.
                startSplashActivity();
            }
        } else {
            //少于6.0的版本直接跳转
            startSplashActivity();
        }
    }

    private void startSplashActivity() {
        Intent intent = new Intent(Permissions.this, GamePlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back in the game does not
        // return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 logs and then always proceeds to the game, even after a denial; any other code
        // only logs and stays on this screen.
        switch (requestCode) {
            case requestCodeStorage:
                returnJudge(grantResults);
                startSplashActivity();
                break;
            default:
                returnJudge(grantResults);
                break;
        }
    }

    /**
     * Only the first entry is inspected, which for the storage request is READ_EXTERNAL_STORAGE.
     * An empty array counts as rejected, and below API 23 nothing is logged.
     */
    private void returnJudge(int[] grantResults){
        if (isMarshmallow()) {
            // 权限被用户同意
            if(grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.i(TAG,agree);
            }
            // 权限被用户拒绝
            else{
                Log.i(TAG,reject);
            }
        }
    }

    public void checkAndRequestPermissionStorage(String permissions) {
        permission = permissions;//记录当前请求的权限，要在回调中再次请求的时候用
        //判断用户首次安装后点击Deny是否勾选了 never ask again 禁止再次询问
        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(Permissions.this, permissions);
        if (shouldShow) {//首次安装后直接点击Deny不会禁止请求权限的框再次申请
            Log.i(TAG,"该权限是:" + permissions );
                mhandler.sendEmptyMessage(1);//handler向主线程发送信息
        } else {
            Log.i(TAG,"该权限是:" + permissions + ",调用系统的权限弹窗");
            // WRITE_EXTERNAL_STORAGE is asked together with the read permission under the same
            // code, so grantResults normally holds two entries.
            ActivityCompat.requestPermissions(Permissions.this, new String[]{permission,Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodeStorage);
        }
    }

    /**
     * API 23 is where runtime permission prompts begin; older versions grant permissions at
     * install time.
     */
    public boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The button reads the permission field, which checkAndRequestPermissionStorage set before
     * posting the message, and asks again for read and write storage.
     */
    public void dialogStorage(String permission) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, ResourceUtil.getStyleId(this,"permisssionAlertDialog"));
        builder.setMessage(dynamicSetLanguage.stringFormat(Permissions.this,"message_storage"));
        builder.setCancelable(false);
        builder.setPositiveButton(dynamicSetLanguage.stringFormat(Permissions.this,"confirm"),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                            ActivityCompat.requestPermissions(Permissions.this,
                                    new String[]{Permissions.this.permission,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCodeStorage);
                    }
                });
        builder.show();
    }
}
