/*
 * Connects a game to a platform SDK whose concrete subclass is loaded by name at runtime. The game
 * calls static entry points to forward activity lifecycle events and to request login, account
 * switch, charge, sharing and leaderboard actions, all of which go to that single instance.
 * Results go back to the game as tag, function and message triples through PluginUnityMsg. Login,
 * switch, charge and settings requests are packed into string arrays and run on the UI thread by
 * an inner Runnable, which checks them and stores the callback target before acting. initial must
 * run first, because it sets both the instance's activity and the static activity that the event,
 * toast and web helpers need.
 */
package com.plugin.fitfun;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.cyletix.utils.ResourceUtil;
import com.mob.MobSDK;
import com.quamevex.utils.TextUtils;
import com.plugin.config.PluginConfig;
import com.plugin.fitfun.activity.MallWebActivity;
import com.plugin.language.dynamicSetLanguage;
import com.plugin.permisson.insidePermission;
import com.plugin.systemtool.SystemTool;
import com.plugin.unitymsg.PluginUnityMsg;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Abstract base: a subclass supplies each platform-specific step through the abstract methods.
 * Static members hold the process-wide state, namely the activity, server id, SDK url and exit
 * callback.
 */
public abstract class FitfunSDK {
	// FITFUN_APP_KEY 是sdk的appkey
	// FITFUN_APP_SECRECT 是sdk的app secret
	public static final String FITFUN_APP_KEY = "YOUR_APP_KEY";
	public static final String FITFUN_APP_SECRECT = "YOUR_APP_SECRET";

	/**
	 * Reply target for exit(). SetExitCallback writes it before callExit runs, and it is static
	 * even though an instance method sets it.
	 */
	public static String m_exit_callback_object_tag;
	public static String m_exit_callback_function_name;
	private static String s_sdkUrl;

	/**
	 * Keys into m_user_info, written through updateUserInfo. freshUserInfo reads six of them.
	 */
	public static final String USER_INFO_ID = "USER_INFO_ID";
	public static final String USER_INFO_NAME = "USER_INFO_NAME";
	public static final String USER_INFO_LEVEL = "USER_INFO_LEVEL";
	public static final String USER_INFO_VIP_LEVEL = "USER_INFO_VIP_LEVEL";
	public static final String USER_INFO_BALANCE = "USER_INFO_BALANCE";
	public static final String USER_INFO_CREATE_ROLE_TIME = "USER_INFO_CREATE_ROLE_TIME";
	public static final String USER_INFO_CREATE_ROLE_TIME_CHUO = "USER_INFO_CREATE_ROLE_TIME_CHUO";
	public static final String USER_INFO_GUILD_NAME = "USER_INFO_GUILD_NAME";
	public static final String USER_INFO_SERVER_ID = "USER_INFO_SERVER_ID";
	public static final String USER_INFO_SERVER_NAME = "USER_INFO_SERVER_NAME";
	public static final String USER_INFO_ROLE_LEVEL_CHANGE_TIME_CHUO = "USER_INFO_ROLE_LEVEL_CHANGE_TIME_CHUO";

	private static FitfunSDK s_instance = null;
	/**
	 * Set by initial even when no subclass loads. toast, JumpWebURL, initThirdSDK and the fallback
	 * in exitApp read this copy, not m_game_activity.
	 */
	private static Activity s_gameActivity;
	/**
	 * Server id chosen by the game. A login request is answered with a toast instead of a login
	 * while it is null or empty.
	 */
	private static String s_ServerID;

	/**
	 * Creates the instance lazily by loading a class by name and calling its no-arg constructor
	 * through reflection. On any of the three caught failures it logs and returns null. s_instance
	 * then stays null, so every later call tries the load again.
	 */
	public static FitfunSDK getInstance() {
		if (s_instance == null) {
			try {
				s_instance = (FitfunSDK) Class.forName("com.sdk.fitfun.FitfunLove").newInstance();
				Log.e("FitfunSDK", "init_yes");
			} catch (InstantiationException e) {
				e.printStackTrace();
				Log.e("FitfunSDK", "init_error");
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Log.e("FitfunSDK", "init_error");
				return null;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.e("FitfunSDK", "init_error");
				return null;
			}
		}
		return s_instance;
	}

	/**
	 * The activity is handed to the instance before initialize(param), so the subclass can already
	 * use getGameActivity during setup. The static copy is assigned afterwards, so it stays unset
	 * if initialize throws.
	 */
	public static void initial(Activity activity, Bundle param) {
		try {
			if (FitfunSDK.getInstance() != null) {
				FitfunSDK.getInstance().setGameActivity(activity);
				FitfunSDK.getInstance().initialize(param);
			}
			FitfunSDK.s_gameActivity = activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when no subclass is loaded or setUserInfo throws, and otherwise returns
	 * setUserInfo's result.
	 */
	public static boolean updateUserInfo(String key, String value) {
		try {
			if (FitfunSDK.getInstance() != null) {
				return FitfunSDK.getInstance().setUserInfo(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void freshUserInfo() {
		try {
			if (FitfunSDK.getInstance() != null) {
				// Missing keys print as "null" through string concatenation, for example
				// "USER_INFO_NAME:null". The string is only logged; onUserInfoUpdate takes no
				// arguments.
				final String message = "USER_INFO_ID:" + getInstance().getUserInfo(USER_INFO_ID) + ",USER_INFO_NAME:"
				+ getInstance().getUserInfo(USER_INFO_NAME) + ",USER_INFO_LEVEL:"
				+ getInstance().getUserInfo(USER_INFO_LEVEL) + ",USER_INFO_GUILD_NAME:"
				+ getInstance().getUserInfo(USER_INFO_GUILD_NAME) + ",USER_INFO_SERVER_ID:"
				+ getInstance().getUserInfo(USER_INFO_SERVER_ID) + ",USER_INFO_SERVER_NAME:"
				+ getInstance().getUserInfo(USER_INFO_SERVER_NAME);

				Log.e(FitfunSDK.getInstance().getSDKTag(), "[onUserInfoUpdate]" + message);

				FitfunSDK.getInstance().onUserInfoUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This and the other lifecycle forwarders below do nothing without an instance and print
	 * exceptions instead of passing them to the activity.
	 */
	public static void onResume() {
		Log.e("FitfunSDK", "onResume");
		startResume();
	}

	private static void startResume() {
		try {
			if (FitfunSDK.getInstance() != null)
				FitfunSDK.getInstance().resume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onPause() {
		Log.e("FitfunSDK", "onPause");
		try {
			if (FitfunSDK.getInstance() != null)
				FitfunSDK.getInstance().pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSaveInstanceState(Bundle param) {
		try {
			if (FitfunSDK.getInstance() != null)
				FitfunSDK.getInstance().saveInstanceState(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onNewIntent(Intent intent) {
		try {
			if (FitfunSDK.getInstance() != null)
				FitfunSDK.getInstance().newIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (FitfunSDK.getInstance() != null) {
				FitfunSDK.getInstance().activityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onRestart() {
		try {
			if (getInstance() != null)
				FitfunSDK.getInstance().restart();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onStart() {
		try {
			if (getInstance() != null)
				FitfunSDK.getInstance().start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onStop() {
		try {
			if (FitfunSDK.getInstance() != null) {
				FitfunSDK.getInstance().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * System.exit(0) ends the process right after the subclass's destroy. Without an instance, the
	 * process is not exited here.
	 */
	public static void onDestroy() {
		try {
			if (FitfunSDK.getInstance() != null) {
				FitfunSDK.getInstance().destroy();
				System.exit(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void exit(String objectTag, String callbackName) {
		Log.i("Exit", "tag:" + objectTag + "  fun:" + callbackName);
		try {
			if (FitfunSDK.getInstance() != null) {
				FitfunSDK.getInstance().SetExitCallback(objectTag, callbackName);
				FitfunSDK.getInstance().callExit();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace(); // 这里再发一次回调
		}
		// An empty message tells the game's callback that the exit request was handled here.
		PluginUnityMsg.SendUnityMessage(objectTag, callbackName, "");
	}

	/**
	 * Without a subclass, finishing the stored activity is the only exit step taken.
	 */
	public static void exitApp() {
		if (FitfunSDK.getInstance() != null) {
			FitfunSDK.getInstance().ExitApp();
		} else {
			if (s_gameActivity != null)
				s_gameActivity.finish();
		}
	}

	/**
	 * Runs on the UI thread of s_gameActivity, so initial must have run first.
	 */
	public static void JumpWebURL(final String url) {
		s_gameActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(s_gameActivity, MallWebActivity.class);
				intent.putExtra("URL", url);
				// overridePendingTransition must follow startActivity to apply to this launch. The
				// anim ids are looked up by name through ResourceUtil.
				s_gameActivity.startActivity(intent);
				// 使用自定义的Activit启动动画
				s_gameActivity.overridePendingTransition(ResourceUtil.getAnimId(s_gameActivity, "zoomin"), ResourceUtil.getAnimId(s_gameActivity, "zoomout"));
			}
		});
	}

	/**
	 * Falls back to the "ChannelID" config entry, with a fixed default, when no subclass is loaded
	 * or getChannelId throws.
	 */
	public static String getCurChannelId() {
		try {
			if (FitfunSDK.getInstance() != null)
				return FitfunSDK.getInstance().getChannelId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PluginConfig.getConfig("ChannelID", "AND_00000001");
	}

	/**
	 * Read from PluginConfig on each call. The default matches FITFUN_APP_KEY.
	 */
	public static String getAppKey() {
		return PluginConfig.getConfig("AppKey", "YOUR_APP_KEY");
	}

	public static String getAppSecrect() {
		return PluginConfig.getConfig("AppSecrect", "YOUR_APP_SECRET");
	}
	
	private String AppKey;
	private String AppSecret;
	// 分享sdk
	private void initThirdSDK() {
		// Sharing is initialised only when the IS_SDK_SHARE entry is "false", which is also the
		// default, so a missing entry initialises it. This runs on every login request that
		// reaches showLogin, so MobSDK.init may be called several times.
		String is_sdk_share = PluginConfig.getConfig(PluginConfig.ConfigKey.IS_SDK_SHARE,"false");
		if (is_sdk_share.equals("false")) {
			AppKey = PluginConfig.getConfig("share_AppKey", "YOUR_SHARE_APP_KEY");
			AppSecret = PluginConfig.getConfig("share_AppSecret", "YOUR_SHARE_APP_SECRET");
			
			// shareSDK
			if (s_gameActivity != null) {
				// Uses the static activity, not m_game_activity.
				MobSDK.init(s_gameActivity,AppKey,AppSecret);
				Log.i("FitfunSDK", "shareSDK初始化完成，context=" + s_gameActivity);
			} else {
				Log.i("FitfunSDK", "shareSDK初始化时s_gameActivity为空");
			}
		}
	}

	protected abstract String getChannelId();

	protected abstract String getSDKTag();

	/**
	 * Runs through the subclass's constructor during reflection, so each loaded instance starts
	 * with the logout callback set to ledouApi.OnLogoutGame. In the shown code, setLogoutCallback
	 * is called only here.
	 */
	public FitfunSDK() {
		setLogoutCallback("ledouApi", "OnLogoutGame"); // 登出游戏时的回调
	}

	/**
	 * Stay empty until a login or charge request stores its target through the handler.
	 */
	protected String m_login_callback_object_tag = "";
	protected String m_login_callback_function_name = "";
	protected String m_charge_callback_object_tag = "";
	protected String m_charge_callback_function_name = "";
	protected String m_logout_callback_object_tag = "";
	protected String m_logout_callback_function_name = "";

	private Activity m_game_activity = null;
	private String m_open_id = "";
	private String m_game_id = "";
	private String m_session_id = "";
	private boolean m_bGuest = false;

	/**
	 * Plain HashMap written by setUserInfo and read by getUserInfo. Keys are usually the
	 * USER_INFO_* constants.
	 */
	private Map<String, String> m_user_info = new HashMap<String, String>();

	/**
	 * One queued SDK request. handleSdkEvent posts it to the UI thread, where it re-fetches the
	 * instance and dispatches on message_id.
	 */
	public class FitfunSDKHandle implements Runnable {
		public static final int MSG_SHOW_LOGIN = 1;
		public static final int MSG_SWITCH_ACCOUNT = 2;
		public static final int MSG_SHOW_CHARGE = 3;
		public static final int MSG_SHOW_CHARGE_WITH_PRICE = 4;
		public static final int MSG_SHOW_GAME_CENTER = 5;

		public FitfunSDKHandle(int message_id, String[] param) {
			message_id_ = message_id;
			message_param_list_ = param;
		}

		/**
		 * Exceptions from the handler are printed so they do not escape the UI-thread runnable.
		 */
		public void run() {
			try {
				handleMessage(message_id_, message_param_list_);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private int message_id_;
		private String[] message_param_list_;

		/**
		 * Array layout shared by all requests except the game-center one: [0] callback tag, [1]
		 * callback function, followed by request data. A wrong array length logs an error and
		 * drops the request.
		 */
		private void handleMessage(int message_id, String[] message_param_list) {
			FitfunSDK instance = FitfunSDK.getInstance();
			if (instance == null) {
				Log.e("FitfunSDK", "can't get the instance of class FitfunSDK");
				return;
			}

			switch (message_id) {
			case FitfunSDKHandle.MSG_SHOW_LOGIN:
				if (message_param_list == null || message_param_list.length != 3) {
					Log.e("FitfunSDK", "invalid params in showLogin");
					return;
				}
				// The callback is stored before the network and server checks, so a rejected
				// request still replaces the previous login target.
				instance.setLoginCallback(message_param_list[0], message_param_list[1]);

				// 当收到显示登录消息时,先检测网络连接是否已开启
				// ,没开启则提示,已开启则调取sdk准备登陆
				if (!SystemTool.isNetworkConnected()) {
					// 没连接网络,跳提醒
					FitfunSDK.showToastVew(dynamicSetLanguage.stringFormat(getGameActivity(), "NetworkConnected"));
				} else {
					// Example: if SetServerID was never called, getServerID() is null and the user
					// sees the toast instead of a login.
					if (TextUtils.isEmpty(getServerID())) {
						FitfunSDK.showToastVew("Choose a server");
					} else {
						// 预先获取卡的信息
						Log.i("FitfunSDK", "开始获取手机卡信息权限");
						try {
							Activity activity = FitfunSDK.getInstance().getGameActivity();
							// From API 23 on, READ_PHONE_STATE is a runtime permission, so its
							// status is checked first.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								// 当android版本大于6.0时
								Log.i("FitfunSDK", "开始获取手机卡信息的跳转");
								// 先检查有没有获取电话信息的权限
								int status = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE);
								if (status != PackageManager.PERMISSION_GRANTED) {
									Log.i("FitfunSDK", "开始请求：用户拒绝权限:" + android.Manifest.permission.READ_PHONE_STATE);
									// 如果没有权限，获取插入到游戏内的仅用来显示权限对话框的类
									Intent getPermisson = new Intent(activity, insidePermission.class);
									// 放入需要获取的权限
									getPermisson.putExtra("permission", android.Manifest.permission.READ_PHONE_STATE);
									// 不带切换动画
									getPermisson.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									// Starts the permission-dialog activity with the permission
									// name as the "permission" extra. Login is not shown on this
									// pass.
									activity.startActivity(getPermisson);
								} else {
									Log.i("FitfunSDK", "开始请求：用户同意权限:" + android.Manifest.permission.READ_PHONE_STATE);
									// Sharing setup runs before the subclass shows its login,
									// which receives the extra info from slot 2.
									initThirdSDK();
									instance.showLogin(message_param_list[2]);
                                    Log.i("FitfunSDK", "开始登录");
								}
							} else {
								initThirdSDK();
								instance.showLogin(message_param_list[2]);
								Log.i("FitfunSDK", "开始登录");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case FitfunSDKHandle.MSG_SWITCH_ACCOUNT:
				if (message_param_list == null || message_param_list.length != 3) {
					Log.e("FitfunSDK", "invalid params in switchAccount");
					return;
				}
				instance.setLoginCallback(message_param_list[0], message_param_list[1]);
				// No network or server-id check here. The stored callback receives the result of
				// the switch.
				instance.switchAccount(message_param_list[2]);
				break;
			case FitfunSDKHandle.MSG_SHOW_CHARGE:
				// The showCharge array has 5 slots. Only slots 0 to 3 are filled and read; slot 4
				// stays null.
				if (message_param_list == null || message_param_list.length != 5) {
					Log.e("FitfunSDK", "invalid params in showCharge");
					return;
				}
				instance.setChargeCallback(message_param_list[0], message_param_list[1]);
				// Slot 2 carries the open id supplied by the caller. The server id comes from the
				// static value, not from the array.
				instance.showCharge(message_param_list[2], getServerID(), message_param_list[3]);
				break;
			case FitfunSDKHandle.MSG_SHOW_CHARGE_WITH_PRICE:
				if (message_param_list == null || message_param_list.length != 6) {
					Log.e("FitfunSDK", "invalid params in showChargeWithPrice");
					return;
				}

				// 对价格参数的非法性进行检查,小数或整型才可以,不符合就不做任何操作
				if (isDecimal(message_param_list[4]) || isInteger(message_param_list[4])){
					// 转化到浮点型
					float price;
					try {
						// A string such as "." matches the isDecimal pattern, but parseFloat
						// rejects it. The catch then returns before any callback is stored.
						// Example: "12.5" passes both steps and gives 12.5f.
						price = Float.parseFloat(message_param_list[4]);
					} catch (NumberFormatException e){
						e.printStackTrace();
						return;
					}
					// 转化成功,继续下一步
					instance.setChargeCallback(message_param_list[0], message_param_list[1]);
					// Uses the instance's stored open id and the static server id, not values from
					// the array.
					instance.showChangeWithPrice(message_param_list[2], instance.getOpenID(), message_param_list[3], getServerID(), price);
				}
				break;
			case FitfunSDKHandle.MSG_SHOW_GAME_CENTER:
				// Needs no parameters; showSDKSetting passes null.
				instance.showSetting();
				break;
			}

		}
	}

	/**
	 * Only initial calls this. handleSdkEvent drops every request while it is unset.
	 */
	private void setGameActivity(Activity activity) {
		m_game_activity = activity;
	}

	public Activity getGameActivity() {
		return m_game_activity;
	}

	protected abstract void initialize(Bundle param);

	protected abstract void saveInstanceState(Bundle param);

	protected abstract void newIntent(Intent intent);

	protected abstract void activityResult(int requestCode, int resultCode, Intent data);

	public String getOpenID() {
		return m_open_id;
	}

	private void setLoginCallback(String callbackTag, String callbackFun) {
		m_login_callback_object_tag = callbackTag;
		m_login_callback_function_name = callbackFun;
	}

	private void setChargeCallback(String callbackTag, String callbackFun) {
		m_charge_callback_object_tag = callbackTag;
		m_charge_callback_function_name = callbackFun;
	}

	private void setLogoutCallback(String callbackTag, String callbackFun) {
		m_logout_callback_object_tag = callbackTag;
		m_logout_callback_function_name = callbackFun;
	}

	private void SetExitCallback(String callbackTag, String callbackFun) {
		m_exit_callback_object_tag = callbackTag;
		m_exit_callback_function_name = callbackFun;
	}

	protected abstract void showLogin(String extra);

	protected abstract void switchAccount(String extraInfo);

	/**
	 * If an earlier open id exists and differs from the new one, the new values are stored and
	 * logoutGame runs instead of Login. Example: with m_open_id "A", a callback for "B" sends the
	 * logout and clears m_open_id, so the next callback for "B" reaches Login. An empty or
	 * matching id logs in directly.
	 */
	public void loginCallbackHandle(String game_id, String open_id, String session_id, boolean bGuest, String mRoleId) {
		if (!TextUtils.isEmpty(m_open_id) && !m_open_id.equals(open_id)) { // 先检查不为空，刚启动时登录不用登出
			m_open_id = open_id;
			m_game_id = game_id;
			m_session_id = session_id;
			m_bGuest = bGuest;
			m_roleid = mRoleId;
			logoutGame();
		} else {
			m_open_id = open_id;
			m_game_id = game_id;
			m_session_id = session_id;
			m_bGuest = bGuest;
			m_roleid = mRoleId;
			Login();
		}
	}

	/**
	 * Returns false without sending anything if any of the four values is empty. Otherwise it
	 * sends "gameId,openId,sessionId,roleId", for example "g1,o1,s1,r1".
	 */
	protected boolean Login() {
		if (TextUtils.isEmpty(m_game_id) || TextUtils.isEmpty(m_open_id) || TextUtils.isEmpty(m_session_id) || TextUtils.isEmpty(m_roleid))
			return false;

		String msg = m_game_id + "," + m_open_id + "," + m_session_id + "," + m_roleid;

		if(m_bGuest) { //游客登录需要单独处理事件
			Log.e(getSDKTag(),
					"loginCallbackTag=" + m_login_callback_object_tag +
							",loginCallbackFun=OnLoginFinished_Guest"+
							",msg=" + msg);
			// Guests are reported to the fixed function OnLoginFinished_Guest on the stored login
			// tag, not to the stored login function.
			sendMessage(m_login_callback_object_tag, "OnLoginFinished_Guest", msg);
		}else {
			Log.e(getSDKTag(),
					"loginCallbackTag=" + m_login_callback_object_tag +
							",loginCallbackFun=" + m_login_callback_function_name +
							",msg=" + msg);
			//发送登录回执
			sendMessage(m_login_callback_object_tag, m_login_callback_function_name, msg);
		}

		return true;
	}

	/**
	 * Clears the open id so the next loginCallbackHandle goes straight to Login. It sends "1"
	 * where logoutGame sends "".
	 */
	public void ReLoginGame(){
		m_open_id = "";
		sendMessage(m_logout_callback_object_tag, m_logout_callback_function_name, "1");
	}

	public void logoutGame() {
		m_open_id = "";
		sendMessage(m_logout_callback_object_tag, m_logout_callback_function_name, "");
	}

	public boolean getGuest(){
		return m_bGuest;
	}

	protected abstract void showCharge(String openId, String server_id, String productId);

	protected abstract void showChangeWithPrice(String outOrderNo, String openId, String productId, String serverId,
                                                float price);

	protected abstract void showSetting();

	protected abstract void start();

	protected abstract void resume();

	protected abstract void pause();

	protected abstract void restart();

	protected abstract void stop();

	protected abstract void callExit();

	protected abstract void onUserInfoUpdate();

	protected abstract void destroy();

	protected abstract void hideFloatView();

	protected abstract void showFloatView();

	/**
	 * Sends "serverOrder,appOrder,productId" to the target stored by the last charge request.
	 * Exceptions are printed, not thrown.
	 */
	protected void chargeCallbackHandle(String serverOrder, String app_order, String productId) {
		try {
			String msg = serverOrder + "," + app_order + "," + productId;
			Log.e(getSDKTag(),
					"chargeCallbackTag=" + m_charge_callback_object_tag + ",chargeCallbackFun="
							+ m_charge_callback_function_name + ",msg=" + msg);
			sendMessage(m_charge_callback_object_tag, m_charge_callback_function_name, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void ExitApp();

	/**
	 * Every callback to the game in this class goes through this method, so a subclass can
	 * override it to redirect all of them.
	 */
	protected void sendMessage(String tag, String fun, String msg) {
		PluginUnityMsg.SendUnityMessage(tag, fun, msg);
	}

	/**
	 * Returns null for a null or empty key, and also for a key that was never set.
	 */
	public String getUserInfo(String key) {
		if (TextUtils.isEmpty(key))
			return null;
		return m_user_info.get(key);
	}

	/**
	 * Null values are stored as given. Returns true once put completes.
	 */
	protected boolean setUserInfo(String key, String value) {
		try {
			m_user_info.put(key, value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	protected abstract void showShare(String shareInfo);

	protected abstract void showGoogleGameDialog();

	public static void UnlockAchievement(String strId) {
		try {
			if (FitfunSDK.getInstance() != null)
				FitfunSDK.getInstance().unlockGoogleGameAchievements(strId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only digit strings pass. A value such as "99999999999" still passes but overflows int, so
	 * parseInt throws and the catch prints it.
	 */
	public static void SubmitLeaderBoardlevel(String strlevel, String strId) {
		if (!isInteger(strlevel))
			return;
		try {
			if (FitfunSDK.getInstance() != null)
				FitfunSDK.getInstance().submitGoogleGameLeaderBoardlevel(Integer.parseInt(strlevel), strId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void ShowGoogleGameService() {
		try {
			if (FitfunSDK.getInstance() != null)
				FitfunSDK.getInstance().showGoogleGameDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void ShowShare(String shareinfo) {
		try {
			if (FitfunSDK.getInstance() != null)
				FitfunSDK.getInstance().showShare(shareinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void unlockGoogleGameAchievements(String id);

	protected abstract void submitGoogleGameLeaderBoardlevel(int level, String id);

	protected abstract void setGameid(String server_id);

	/**
	 * Returns silently when no subclass loads. Otherwise it packs the arguments as tag, function,
	 * extra and queues them for the UI thread.
	 */
	public static void showLogin(String extraInfo, String callbackTag, String callbackFun) {
		if (FitfunSDK.getInstance() == null)
			return;
		String[] param_list = new String[3];
		param_list[0] = callbackTag;
		param_list[1] = callbackFun;
		param_list[2] = extraInfo;
		FitfunSDK.getInstance().handleSdkEvent(FitfunSDKHandle.MSG_SHOW_LOGIN, param_list);
	}

	public static void switchAccount(String extraInfo, String callbackTag, String callbackFun) {
		if (FitfunSDK.getInstance() == null)
			return;
		String[] param_list = new String[3];
		param_list[0] = callbackTag;
		param_list[1] = callbackFun;
		param_list[2] = extraInfo;
		FitfunSDK.getInstance().handleSdkEvent(FitfunSDKHandle.MSG_SWITCH_ACCOUNT, param_list);
	}

	/**
	 * 游戏调用
	 *
	 * @param openId
	 *            0
	 * @param productId
	 *            1
	 * @param callbackTag
	 *            2
	 * @param callbackFun
	 *            3
	 */

	public static void showCharge(String openId, String productId, String callbackTag, String callbackFun) {
		if (FitfunSDK.getInstance() == null)
			return;
		// Array order differs from the parameter order: callback tag and function come first, then
		// open id and product id.
		String[] param_list = new String[5];
		param_list[0] = callbackTag;
		param_list[1] = callbackFun;
		param_list[2] = openId;
		param_list[3] = productId;
		FitfunSDK.getInstance().handleSdkEvent(FitfunSDKHandle.MSG_SHOW_CHARGE, param_list);
	}

	/**
	 * 游戏调用
	 *
	 * @param outOrderNo
	 *            0
	 * @param productId
	 *            1
	 * @param realPrice
	 *            2
	 * @param callbackTag
	 *            3
	 * @param callbackFun
	 *            4
	 * @param Extra
	 *            5
	 */
	public static void showChangeWithPrice(String outOrderNo, String productId, String realPrice, String callbackTag, String callbackFun, String Extra) {
		if (FitfunSDK.getInstance() == null)
			return;
		// Slot 4 keeps the price as a string; the handler validates and parses it.
		String[] param_list = new String[6];
		param_list[0] = callbackTag;
		param_list[1] = callbackFun;
		param_list[2] = outOrderNo;
		param_list[3] = productId;
		param_list[4] = realPrice;
		param_list[5] = Extra;
		FitfunSDK.getInstance().handleSdkEvent(FitfunSDKHandle.MSG_SHOW_CHARGE_WITH_PRICE, param_list);
	}

	/**
	 * Sends a null parameter array, which the game-center case never reads.
	 */
	public static void showSDKSetting() {
		if (FitfunSDK.getInstance() == null) {
			return;
		}
		FitfunSDK.getInstance().handleSdkEvent(FitfunSDKHandle.MSG_SHOW_GAME_CENTER, null);
	}

	/**
	 * Requests are dropped silently when no game activity is set, so initial must come before any
	 * login or charge call.
	 */
	private void handleSdkEvent(int msg, String[] param_list) {
		if (getGameActivity() != null) {
			getGameActivity().runOnUiThread(new FitfunSDKHandle(msg, param_list));
		}
	}

	/**
	 * Stored statically before being passed on, so getServerID works even when no subclass loads.
	 */
	public static void SetServerID(String inputServerID) {
		s_ServerID = inputServerID;
		if (FitfunSDK.getInstance() != null)
			getInstance().setGameid(s_ServerID);
		Log.i("FitfunSDK", "ServerID = " + s_ServerID);
	}

	public static String getServerID() {
		return s_ServerID;
	}

	/**
	 * The raw value is kept only as a default. A SDK_URL config entry, when present, takes
	 * precedence for both setUrl and the log.
	 */
	public static void SetSDKURL(String inputUrl) {
		s_sdkUrl = inputUrl;
		if (FitfunSDK.getInstance() != null)
			getInstance().setUrl(PluginConfig.getConfig(PluginConfig.ConfigKey.SDK_URL, s_sdkUrl));
		Log.i("FitfunSDK", "SDKUrl = " + PluginConfig.getConfig(PluginConfig.ConfigKey.SDK_URL, s_sdkUrl));
	}

	/**
	 * The resolved prefix fills the format's placeholder. Example: format "%s/pay" with prefix P
	 * gives "P/pay". Returns null when the format is null or empty, or when no prefix resolves.
	 */
	public static String getSDKURL(String format) {
		String prefix = PluginConfig.getConfig(PluginConfig.ConfigKey.SDK_URL, s_sdkUrl);
		if (format == null || format.equals("") || prefix == null)
			return null;

		return String.format(format, prefix);
	}

	private String m_roleid;

	protected abstract void setUrl(String sdkUrl);

	protected abstract void fitfunSetAny(String key, String str);

	protected abstract String fitfunGetAny(String key, String str);

	public static void FitfunSetAny(String key, String str) {
		try {
			if (FitfunSDK.getInstance() != null)
				getInstance().fitfunSetAny(key, str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "unknow" when no subclass loads or fitfunGetAny throws.
	 */
	public static String FitfunGetAny(String key, String str) {
		try {
			if (FitfunSDK.getInstance() != null)
				return getInstance().fitfunGetAny(key, str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "unknow";
	}

	// 判断字符串是否为小数格式
	protected static boolean isDecimal(String str) {
		// Empty input is rejected here because the pattern below would match an empty string.
		if (str == null || "".equals(str)) {
			return false;
		}
		// Optional digits, an optional dot, then optional digits. "3.14", "3." and "." match; "-1"
		// and "1e5" do not.
		Pattern pattern = Pattern.compile("[0-9]*(\\.?)[0-9]*");
		return pattern.matcher(str).matches();
	}

	protected static boolean isInteger(String str) {
		if (str == null) {
			return false;
		}
		// One or more ASCII digits only, so signs, spaces and "" are rejected.
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}

	public static void showToastVew(final String msg) {
		if (!TextUtils.isEmpty(msg)) {
			// Null or empty text shows nothing. The toast is posted to the UI thread of the static
			// activity, so this is safe to call from the login handler or from other threads once
			// initial has run.
			s_gameActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(s_gameActivity, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

}
