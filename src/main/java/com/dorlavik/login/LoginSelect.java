/*
 * Shows a login dialog with Facebook, Google and guest buttons whose layout and views are found by
 * name at runtime. A click records the chosen login type in the loginDate singleton. A guest
 * click, or a social platform whose stored authorization is valid, reports at once through
 * LoginCallBack. Otherwise ShareSDK's user fetch starts and paListener reports once it completes.
 * Status 1 carries an Intent with channel name and user id extras, status 2 means guest with no
 * data, and the dialog dismisses itself after each report.
 */
package com.dorlavik.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import com.cyletix.utils.ResourceUtil;
import com.plugin.language.dynamicSetLanguage;
import com.sdk.fitfun.bean.loginDate;

import java.util.HashMap;

public class LoginSelect extends Dialog implements android.view.View.OnClickListener{
	private Activity mcontext;
	/**
	 * Intent extra keys that the OnCallback receiver reads for status 1.
	 */
	public static final String CHANNEL_NAME = "channelname";
    public static final String USER_ID = "userid";
    private Button facebookButton;
	private Button googleButton;
	private Button guestButton;
	private LoginCallBack callback;
	/**
	 * Receives the login result: 1 with an Intent holding CHANNEL_NAME and USER_ID, or 2 with null
	 * data for a guest.
	 */
	public interface LoginCallBack{
		public void OnCallback(int status,Intent data);
	}
	/**
	 * Back and touching outside are disabled so the user must pick one of the three login options.
	 */
	public LoginSelect(Activity context,int style,LoginCallBack callback){
		super(context,style);
		setOwnerActivity(context);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		this.mcontext = context;
		this.callback = callback;
	}
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout must contain views named facebook_button, google_button and guest_button;
		// otherwise findViewById returns null and the setText calls below throw
		// NullPointerException.
		setContentView(ResourceUtil.getLayoutId(mcontext, "sign_in_activity"));
		facebookButton = (Button) findViewById(ResourceUtil.getId(mcontext, "facebook_button"));
			googleButton = (Button) findViewById(ResourceUtil.getId(mcontext, "google_button"));
			guestButton = (Button) findViewById(ResourceUtil.getId(mcontext, "guest_button"));
			facebookButton.setText(dynamicSetLanguage.stringFormat(mcontext, "facebooktext"));
			googleButton.setText(dynamicSetLanguage.stringFormat(mcontext, "googlektext"));
			guestButton.setText(dynamicSetLanguage.stringFormat(mcontext, "visitortext"));
			facebookButton.setOnClickListener(this);
			googleButton.setOnClickListener(this);
			guestButton.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		// Ids are resolved again on every click and compared with the clicked view, so these names
		// must match the ones used in onCreate.
		if(v.getId() == ResourceUtil.getId(mcontext, "facebook_button"))
		{
			loginDate.getInstance().setLoginType("Facebook");
			Platform plat = ShareSDK.getPlatform(Facebook.NAME);
			if(plat != null){
				// With valid stored authorization the user id comes from the platform's local db;
				// if that id is null nothing is reported and the dialog stays open.
				if(plat.isAuthValid()){
					String userId = plat.getDb().getUserId();
					if(userId != null){
						Log.e("FitfunSDK", "onAutoLogin   " + plat.getName());
						Intent intent = new Intent();
						intent.putExtra(CHANNEL_NAME, plat.getName());
						intent.putExtra(USER_ID, userId);
						callback.OnCallback(1,intent);
						dismiss();
					}
				}
				else{
					// The listener is set before showUser so the fetched account result reaches
					// paListener.
					plat.setPlatformActionListener(paListener);
					plat.SSOSetting(false);
					plat.showUser(null);
				}
			}
		}
		else if(v.getId() == ResourceUtil.getId(mcontext, "google_button"))
		{
			loginDate.getInstance().setLoginType("Google");
			Platform plat = ShareSDK.getPlatform(GooglePlus.NAME);	
			if(plat != null){
				if(plat.isAuthValid()){
					String userId = plat.getDb().getUserId();
					if(userId != null){
						Log.e("FitfunSDK", "onAutoLogin   " + plat.getName());
						Intent intent = new Intent();
						intent.putExtra(CHANNEL_NAME, plat.getName());
						intent.putExtra(USER_ID, userId);
						callback.OnCallback(1,intent);
						dismiss();
					}
				}
				else{
					plat.setPlatformActionListener(paListener);
					plat.SSOSetting(false);
					plat.showUser(null);
				}
			}
		}
		else if(v.getId() == ResourceUtil.getId(mcontext, "guest_button"))
		{
			loginDate.getInstance().setLoginType("Guest");
			// Guest login needs no platform call and reports status 2 with no Intent.
			callback.OnCallback(2,null);
			dismiss();
		}
	}
	/**
	 * Shared by both platform buttons; the channel name comes from whichever platform completed.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		
		public void onError(Platform platform, int action, Throwable error) {
			// Errors are only logged, leaving the dialog open so the user can pick another option.
			Log.e("FitfunSDK", "onError   "+error);
		}
		
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> hashMap) {
			Log.e("FitfunSDK", "onComplete   "+platform.getName());
			// A completed fetch without a stored user id is logged and ignored, and the dialog
			// stays open.
			if(platform.getDb().getUserId() == null){
				Log.e("FitfunSDK", "userid is null ");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra(CHANNEL_NAME, platform.getName());
			intent.putExtra(USER_ID,platform.getDb().getUserId());
			callback.OnCallback(1,intent);
			dismiss();
		}
		
		public void onCancel(Platform platform, int action) {
			Log.e("FitfunSDK", "onCancel   "+platform.getName());
		}
	};
}
