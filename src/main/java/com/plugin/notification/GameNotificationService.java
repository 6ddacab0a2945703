/*
 * Polls two web addresses from a background thread inside an Android service and shows the
 * returned text as a system notification. startNotificationService passes the config and message
 * addresses in the start intent. onStartCommand replaces any running poller with a new thread,
 * which reads its interval once from the config address and then repeatedly sleeps and fetches a
 * message. stopNotificationService sends a broadcast, and the receiver registered in onCreate
 * handles it by stopping the thread and clearing notifications. The thread reference is static, so
 * a stop affects the poller started most recently.
 */
package com.plugin.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.quamevex.utils.HttpUtils;
import com.unity3d.player.UnityPlayer;

public class GameNotificationService extends Service {

	/**
	 * Action string shared by stopNotificationService and the filter registered in onCreate.
	 */
	public static final String STOP_GAME_NOTIFICATION_SERVICE = "com.ledou.love.broadcast.stopnotification";
	private static boolean s_bEnableNotification = false;
	private static GameNotificationThread m_task;

	/**
	 * The extras named configURL and msgURL are the ones onStartCommand reads back.
	 */
	public static void startNotificationService(String configURL, String msgURL) {
		Log.e("GameNotification", "StartService");
		s_bEnableNotification = true;
		Intent intent = new Intent(UnityPlayer.currentActivity,
				GameNotificationService.class);
		intent.putExtra("configURL", configURL);
		intent.putExtra("msgURL", msgURL);
		UnityPlayer.currentActivity.startService(intent);
	}

	public static void stopNotificationService() {
		Log.e("GameNotification", "stopService");
		UnityPlayer.currentActivity.sendBroadcast(new Intent(STOP_GAME_NOTIFICATION_SERVICE));
	}

	private BroadcastReceiver gameBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("GameNotification", "close notification thread");
			// Stopping is cooperative: clearing _isRunning ends the loop only after its current
			// sleep and fetch, which can still post one more notification after the clear below.
			if (intent.getAction().equals(STOP_GAME_NOTIFICATION_SERVICE)) {
				if (m_task != null) {
					m_task._isRunning = false;
                    m_task = null;
				}
				clearNotification();
			}
		}
	};

	public class GameNotificationThread extends Thread {
		/**
		 * One minute in milliseconds, used whenever the config address is empty or its response
		 * cannot be parsed.
		 */
		private final int DEFAULT_INTERVAL = 60 * 1000;
		/**
		 * Volatile so that the loop sees the flag when the receiver or onStartCommand clears it
		 * from another thread.
		 */
		public volatile boolean _isRunning = true;
		private String _configURL = "";
		private String _msgURL = "";
		private int _interval = DEFAULT_INTERVAL;

		public GameNotificationThread(String configURL, String msgURL) {
			_configURL = configURL;
			_msgURL = msgURL;
		}

		@Override
		public void run() {
			// preprocess first
			_interval = getInterval(_configURL);

			// The interval is fetched before this check, so an empty msgURL still costs one config
			// request before the thread ends.
			if (_msgURL == null || _msgURL.length() == 0) {
				Log.e("Notification", "get msgURL failed, configURL is ["
						+ _configURL + "]");
				return;
			}

			while (_isRunning) {

				if (!s_bEnableNotification) {

					continue;
				}

				try {
					// Sleeps before each fetch, so the first message is requested one interval
					// after start, for example 60 seconds with the default.
					Thread.sleep(_interval);

					String msg = getWebMessage();
					if (msg != null && msg.length() > 0) {
						addNotification(msg);
					}
				} catch (InterruptedException e) {
					// An interrupt is only logged, and the loop continues while _isRunning stays
					// true.
					e.printStackTrace();
				}
			}

		}

		/**
		 * Returns milliseconds and falls back to DEFAULT_INTERVAL for an empty address and for a
		 * missing, short, non-0-prefixed or non-numeric response.
		 */
		private int getInterval(String configURL) {
			if (configURL == null || configURL.length() == 0)
				return DEFAULT_INTERVAL;

			String response = new HttpUtils().request(
					HttpUtils.enumHttpRequestMethod.enumHttpRequest_Get, configURL, "");

			if (response == null || response.length() < 8)
				return DEFAULT_INTERVAL;
			// Drops the first 2 and last 4 characters and turns each quote-colon-quote sequence
			// into a colon. For example, {"0":"5000"}xx becomes 0:5000, and the substring from
			// index 2 then gives 5000 milliseconds. A response shorter than 8 characters holds no
			// value and gives the default.
			response = response.substring(2, response.length() - 4)
					.replace("\":\"", ":");
			// The leading 0 acts as a success marker; after the rewrite the value starts at index
			// 2, past the 0 and the colon.
			if (!response.startsWith("0"))
				return DEFAULT_INTERVAL;

			response = response.substring(2);
			try {
				return Integer.parseInt(response);
			} catch (NumberFormatException e) {
				return DEFAULT_INTERVAL;
			}
		}

		/**
		 * Uses the same framing as getInterval, so {"0":"Hello"}xx yields Hello; a null result
		 * means there is no message and nothing is posted.
		 */
		private String getWebMessage() {
			String response = new HttpUtils().request(
					HttpUtils.enumHttpRequestMethod.enumHttpRequest_Get, _msgURL, "");
			if (response == null || response.length() < 8)
				return null;

			response = response.substring(2, response.length() - 4)
					.replace("\":\"", ":");
			if (!response.startsWith("0")) {
				return null;
			}

			response = response.substring(2);
			return response;
		}
	}

	@Override
	public void onCreate() {
		// Registering here, before any onStartCommand runs, lets the stop broadcast reach the
		// receiver while the service lives.
		registerReceiver(gameBroadCastReceiver, new IntentFilter(
				STOP_GAME_NOTIFICATION_SERVICE));
	}

	@Override
	public void onDestroy() {
		// Destroying the service ends the whole app process, including any polling thread.
		System.exit(0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.e("GameNotification", "onStartCommand");

		// A restart without the intent has no addresses to poll, so any running thread is kept.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Signals the previous poller to finish after its current sleep before a new one takes the
		// static slot.
		if (m_task != null) {
			m_task._isRunning = false;
		}
		m_task = new GameNotificationThread(
				intent.getStringExtra("configURL"),
				intent.getStringExtra("msgURL"));
		m_task.start();
		return super.onStartCommand(intent, flags, startId);
	}

	public void addNotification(String msg) {
		Notification.Builder builder = new Notification.Builder(this);

		// Add as notification
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Class gsActivityClass = null;
		try {
			// The tap target is looked up by name; if that class is absent, the catch returns
			// without posting anything.
			gsActivityClass = Class.forName("com.game.player.GamePlayerActivity");

			builder.setSmallIcon(getApplicationInfo().icon);
			builder.setContentTitle("通知");
			builder.setContentText(msg);
			builder.setWhen(System.currentTimeMillis());// 发送时间
			builder.setDefaults(Notification.DEFAULT_ALL);// 默认情况
			builder.setAutoCancel(true);// 点击通知条后自动消失

            Intent i = new Intent(this, gsActivityClass);
			// Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					i, PendingIntent.FLAG_ONE_SHOT);
			builder.setContentIntent(pendingIntent);

			Notification notification = builder.build();
			// The fixed id 1 makes each new message replace the previous notification instead of
			// adding another.
			manager.notify(1, notification);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return;
		}


	}

	public void clearNotification() {
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has posted, not only id 1.
		manager.cancelAll();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is driven only through
		// startService and the stop broadcast.
		return null;
	}

}
