/*
 * Downloads either a patch or a complete APK on its own thread, then hands the result to the
 * installer, reporting progress and errors to the Unity object "CAutoUpdate". When m_update_type
 * is "update", the patch is saved as m_temp_file_path plus "update.patch" and PatchUtils.patch
 * applies it to the installed APK, writing to m_temp_file_path. Any other type downloads straight
 * to m_temp_file_path. After "WaitforInstall" is sent, ActivityUtils.startActivity is called with
 * that path. If it returns true, the EventDispather listeners are replaced with one that reports a
 * result.
 */
package com.plugin.autoupdate;

import android.util.Log;

import com.cyletix.utils.ApkUtils;
import com.cyletix.utils.PatchUtils;
import com.myandroid.utils.ActivityUtils;
import com.quamevex.utils.EventDispather;
import com.quamevex.utils.EventListener;
import com.quamevex.utils.HttpUtils;
import com.plugin.systemtool.SystemTool;
import com.plugin.unitymsg.PluginUnityMsg;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UpdateThread extends Thread {
	private String m_httpUrl;
	private String m_update_type;
	private String m_temp_file_path;
	
	public UpdateThread(String http_url, String type, String temp_file_path) {
		super();
		m_httpUrl = http_url;
		m_update_type = type;
		m_temp_file_path = temp_file_path;
	}
	
	@Override
	public void run() {
		// Each download progress value is forwarded to Unity as its decimal string.
		HttpUtils.HttpDownloadProgressMsg progressMsg = new HttpUtils.HttpDownloadProgressMsg() {
			@Override
			public void OnProgress(float progress) {
				PluginUnityMsg.SendUnityMessage("CAutoUpdate", "DownloadProgress", String.valueOf(progress));
			}
		};
		
		String pkgName = UnityPlayer.currentActivity.getApplicationInfo().packageName;
		// The installed APK path is the base that the patch is applied to; its size and the
		// available memory are only logged.
		String sourcePath = ApkUtils.getSourceApkPath(UnityPlayer.currentActivity, pkgName);
		long availMem = SystemTool.getAvailMemory();
		File f = new File(sourcePath);
		if (f.exists()) {
			Log.e("AutoUpdate", "File Size : " + f.length());
		}
		
		Log.e("AutoUpdate", "availMem : " + availMem);

		if (m_update_type.equals("update")) {
			Log.e("AutoUpdate", "DownloadPath:" + m_httpUrl);
									
			// The file name is appended directly to m_temp_file_path, with no separator added.
			String updatePkgPath = m_temp_file_path + "update.patch";
			Log.e("AutoUpdate", "updatePkgPath:" + updatePkgPath);
			
			HttpUtils http = new HttpUtils();
			boolean downloadResult = http.download(m_httpUrl, updatePkgPath, progressMsg);		
			if (!downloadResult) {
				PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "5");
				Log.e("AutoUpdate", "download failed");
				return;
			} 
			
			PluginUnityMsg.SendUnityMessage("CAutoUpdate", "WaitforInstall", "");
			
			// Any nonzero result from PatchUtils.patch is reported as error "6" and stops before
			// installation.
			if (PatchUtils.patch(sourcePath, m_temp_file_path, updatePkgPath) != 0) {
				PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "6");
				Log.e("AutoUpdate", "PatchUtils failed");
				return;
			}		
		} else {
			HttpUtils http = new HttpUtils();
			// For a full package, the downloaded file itself is what gets installed.
			boolean downloadResult = http.download(m_httpUrl, m_temp_file_path, progressMsg);		
			if (!downloadResult) {
				PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "5");
				Log.e("AutoUpdate", "download failed");
				return;
			} 
		}
		
		PluginUnityMsg.SendUnityMessage("CAutoUpdate", "WaitforInstall", "");
		
		// 安装
		if (ActivityUtils.startActivity(UnityPlayer.currentActivity, 5, 4, m_temp_file_path)) {
			// Clearing first leaves this as the only listener, registered under 4, the same value
			// passed to startActivity.
			EventDispather.getInstance().clearAllRegisterListener();
			EventDispather.getInstance().registerListener(new EventListener() {

				@Override
				public void onReceiveEvent(int code, int result, Object data) {
					Log.e("APK_INSTALL", "resultCode : " + result);
					PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "8");
				}
			}, 4);
		}
	}
}
