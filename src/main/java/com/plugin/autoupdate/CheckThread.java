/*
 * Runs on its own thread to decide whether the installed app is older than a supplied target
 * version, and reports the outcome to the Unity object "CAutoUpdate" through PluginUnityMsg. run
 * first checks both version strings and treats an exact match as up to date. Otherwise it splits
 * each string on dots and compares three-part versions numerically, part by part. When the target
 * is newer, it builds an APK location under the download URL, asks HttpUtils for that file's size
 * and sends a "CheckResult" message. Each failure path sends "UpdateError" with its own numeric
 * code.
 */
package com.plugin.autoupdate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.myandroid.utils.MiscUtils;
import com.quamevex.utils.HttpUtils;
import com.plugin.systemtool.SystemTool;
import com.plugin.unitymsg.PluginUnityMsg;
import com.unity3d.player.UnityPlayer;

public class CheckThread extends Thread {
	/**
	 * Target version string, expected as dot-separated numbers such as "2.5.7"; run treats it as
	 * the newer version.
	 */
	private String m_versionName;
	private String m_httpUrl;	
	/**
	 * Base location onto which gotoDownloadCompleteFile appends the APK folder and file name.
	 */
	private String m_downloadUrl;
	public CheckThread(String http_url, String downloadUrl, String versionName) {
		super();
		m_httpUrl = http_url;
		m_downloadUrl = downloadUrl;
		m_versionName = versionName;
	}
	
	@Override
	public void run() {	
		// 获取版本号比较
		String newVersion = m_versionName;
		// An empty target version is reported as error "1" before anything else is read.
		if (TextUtils.isEmpty(newVersion)) {
			// 服务器版本号获取失败
			PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "1");	
			return;
		}

		String pkgName = UnityPlayer.currentActivity.getApplicationInfo().packageName;
		String curVersion = SystemTool.getAppVersion();
		
		// SystemTool.getAppVersion supplies the installed version, and an empty result means error
		// "2".
		if (TextUtils.isEmpty(curVersion)) {
			// 当前版本号获取失败
			PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "2");	
			return;
		}
		
		// Exact string equality is only a shortcut. "1.2.3" against "1.2.03" is not equal here,
		// but the numeric comparison below finds them equal and sends UpdateFinish "1" instead of
		// "0".
		if (curVersion.equals(newVersion)) {
			// 版本已经最新
			PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateFinish", "0");
			return;
		}else{
			Log.i("com.game.player.GamePlayerVersionUpdate", "curVersion :" + curVersion + ", latestVersion : " + newVersion);
		}
		
		String[] curVersionCodes;
		String[] lastVersionCodes;
		try {
			curVersionCodes = getVersionCodes(curVersion);
			lastVersionCodes = getVersionCodes(newVersion);
			
			Log.i("com.game.player.GamePlayerVersionUpdate", "CurVersion:" + curVersionCodes);
			Log.i("com.game.player.GamePlayerVersionUpdate", "LastVersion:" + lastVersionCodes);		
		} catch (Exception e) {
			e.printStackTrace();
			// 版本号解析出现异常
			PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "3");
			return;
		} 		
			
		if (curVersionCodes != null && lastVersionCodes != null) {
			
			// Only three-part versions are compared: "1.2" against "1.2.3" gives length 2 and
			// error "4".
			if (curVersionCodes.length == 3 && lastVersionCodes.length == 3) {
				
				// isNeedUpdate returns true only when the target is numerically newer, so an older
				// target also counts as finished.
				if (!isNeedUpdate(curVersionCodes, lastVersionCodes)) {
					// 版本已经更新
					PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateFinish", "1");
				} else {
					gotoDownloadCompleteFile(lastVersionCodes);
				}					
			} else {
				Log.e("AutoUpdate", "CurVersionCodes len : " + curVersionCodes.length);
				// 版本号数据有问题
				PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "4");	
			}
		} else {
			// 版本号解析出现异常
			PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "4");	
		}			
	}
	
	/**
	 * Compares the parts as integers from the most significant one, and the first part that
	 * differs decides. Current 1.9.0 against 1.10.0 stops at 9 < 10 and returns true, where string
	 * order would say the opposite. If every part is equal the result stays false. A non-numeric
	 * part throws NumberFormatException, which sends error "4" and returns false, so run then also
	 * sends UpdateFinish "1".
	 */
	private boolean isNeedUpdate(String[] curVersionCodes, String[]lastVersionCodes) {		
		boolean result = false;
		try {
			for (int i = 0; i < 3; ++i) {
				Integer lastCode = Integer.valueOf(lastVersionCodes[i]);
				Integer curCode = Integer.valueOf(curVersionCodes[i]);
				if (curCode < lastCode) {
					result = true;
					break;
				} else if (curCode > lastCode) {
					result = false;
					break;
				}
			}	
		} catch (NumberFormatException e) {
			result = false;
			PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "4");
		}
		return result;
	} 
	
	private void gotoDownloadCompleteFile(String[] lastVersionCodes) {
		// apk 获取地址
		// downloadurl/apk/large.small/large_small_fix.apk	
		String fileName = String.format("%s_%s_%s.apk", lastVersionCodes[0], lastVersionCodes[1], lastVersionCodes[2] );
		String path = String.format("apk/%s.%s", lastVersionCodes[0], lastVersionCodes[1]);
		
		String downLoadPath = MiscUtils.praseFileFullPath(m_downloadUrl, path);
		downLoadPath = MiscUtils.praseFileFullPath(downLoadPath, fileName);
				
		int resLen = new HttpUtils().getDownloadFileSize(downLoadPath);

		// A negative size is taken to mean the file is unavailable, and is reported as error "5".
		if (resLen < 0) {
			PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "5");
			return;
		}
		else {
			// The fields are joined with '&' as "full&<size>&<url>", so the url is always the last
			// field.
			PluginUnityMsg.SendUnityMessage("CAutoUpdate", "CheckResult", "full" + "&" + resLen + "&" + downLoadPath);
		}
	}	
	
	private void gotoDownloadUpdatePatch(String[] curVersionCodes, String[] lastVersionCodes) {
		// patch 获取地址
		// downloadurl/update/large.small/large_small_fix-large_small_upd.patch
		String fileName = String.format("%s_%s_%s-%s_%s_%s.patch", curVersionCodes[0], curVersionCodes[1], curVersionCodes[2], lastVersionCodes[0], lastVersionCodes[1], lastVersionCodes[2]  );
		String path = String.format("update/%s.%s", lastVersionCodes[0], lastVersionCodes[1]);
		
		String downLoadPath = MiscUtils.praseFileFullPath(m_downloadUrl, path);
		downLoadPath = MiscUtils.praseFileFullPath(downLoadPath, fileName);
		Log.e("AutoUpdate", "DownloadPath:" + downLoadPath);
		
		int resLen = new HttpUtils().getDownloadFileSize(downLoadPath);
		
		if (resLen < 0) {
			PluginUnityMsg.SendUnityMessage("CAutoUpdate", "UpdateError", "5");
			return;
		}
		else {
			PluginUnityMsg.SendUnityMessage("CAutoUpdate", "CheckResult", "update" + "&" + resLen + "&" + downLoadPath);
		}
	}
	
	
	private String getLatestVersionName(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		HttpUtils httpReq = new HttpUtils();
		return httpReq.request(HttpUtils.enumHttpRequestMethod.enumHttpRequest_Get, url, "");
	}
	
	private String getCurVersionName(String pkgName) {
		if (TextUtils.isEmpty(pkgName)) {
			return null;
		}
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(pkgName, 0);
			if (pkgInfo == null) {
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}		
		return pkgInfo.versionName;		
	}
	
	/**
	 * Returns null for empty input. The dot is escaped because split takes a regular expression,
	 * where a bare "." matches every character and leaves an empty array.
	 */
	private String[] getVersionCodes(String version) {
		if (TextUtils.isEmpty(version)) {
			return null;
		}
		try{
			return version.split("\\.");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
