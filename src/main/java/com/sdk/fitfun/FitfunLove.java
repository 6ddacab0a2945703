/*
 * Connects a game to a login and payment backend and to in-app billing through IabHelper. Login
 * starts in showLogin, whose selection dialog reports to callback; callback signs and sends a
 * channel or guest login request whose reply reaches loginCallback, which posts message 1 to
 * mhandler. mhandler then either opens merge_Activity to pick a role or finishes login with
 * loginCallbackHandle. Payment runs showChangeWithPrice to get an order id, orderidlisten to
 * launch the billing flow, mPurchaseFinishedListener to consume and report the purchase, and
 * buyCallBack for the reply. initialize must run first, since it builds mHelper and sets
 * iap_is_ok; destroy releases mHelper.
 */
package com.sdk.fitfun;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;

import com.dorlavik.login.LoginSelect;
import com.cyletix.utils.ResourceUtil;
import com.google.play.util.IabHelper;
import com.google.play.util.IabResult;
import com.google.play.util.Inventory;
import com.google.play.util.Purchase;
import com.quamevex.utils.MD5Utils;
import com.quamevex.utils.RequestThread;
import com.quamevex.utils.TextUtils;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.fitfun.activity.merge_Activity;
import com.plugin.fitfun.bean.mergeData;
import com.plugin.language.dynamicSetLanguage;
import com.plugin.language.switch_language;
import com.plugin.systemtool.SystemTool;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FitfunLove extends FitfunSDK {
	/**
	 * Sent as channelid in every login and order request and included in their MD5 signatures;
	 * getChannelId returns it.
	 */
	private static String ChannelID = "AND_10000001";// 渠道ID

	/**
	 * Set to true on the guest path and false on the channel path; mhandler passes false to
	 * loginCallbackHandle either way.
	 */
	private static boolean bGuest;

	private String gameid;
	/**
	 * Sent as appId and placed first in every signed string built here.
	 */
	private String appid = "1001";
	private String m_price;
	private String m_productid;
	private String m_productDesc;

	/**
	 * Order id from the order reply; passed to launchPurchaseFlow as developer payload and later
	 * sent back as developerPayload when the purchase is reported.
	 */
	private String m_orderid;
	private String sign;
	private ProgressDialog logindialog = null;
	/**
	 * Purchase waiting to be consumed, set by the purchase listener or the inventory query;
	 * consumeProduct falls back to queryOrder when it is null.
	 */
	private Purchase mPurchase = null;
	private JSONArray roleArray;

	/**
	 * addPublicParameter writes into this thread, so it must be assigned before that call.
	 */
	private RequestThread validateThread;
	/**
	 * Reused for both the order request and the purchase report, so it holds whichever request was
	 * started last.
	 */
	private RequestThread payThread;

	/**
	 * Format templates with a %s slot, passed through FitfunSDK.getSDKURL before use; initialize
	 * calls SetSDKURL before any request can be built.
	 */
	private static final String VALIDATE_URL = "https://%s/webservice/obtain-account.fhtml";// 登录验证接口地址
	private static final String VISITOR_URL = "https://%s/webservice/visitor.fhtml";// 游客登录
	private static final String ORDERID_URL = "https://%s/webservice/orderinvoker.fhtml";// 下单接口地址
	private static final String GOOGLE_ORDER_URL = "https://%s/webservice/google_order.fhtml";

	/**
	 * Turns true only in the billing setup callback, so orders placed before setup completes, or
	 * after a failed setup, never launch a purchase flow.
	 */
	private boolean iap_is_ok = false;
	// Google Play 公钥
    private static String BASEPUBLICKEY64="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApQ0oSg9Sy8xb88UoXNPvrtetM7aWgDb5L8N5VE2dshNyNF35n2s2ROG/4jTspTuZ+bjHTWKV1IRfhzetXQ28DOi0ujzvA/cqSrAGmMUrUz6i5iR/USYQaT0sRs7MPc+6PQgl/QM/awLL3zv7BwNiZfs1uJdAjsu5XzuurX2/yQCThTZsWw+2podjHem6khUYkKqm/cU/aowFUUK8APlA6AuvbwI4GhULaPCCj6G8OBpclPMK1oExGAWLMLRcdv0YfA10DDO+eUClZY+0KpR5dtQsJfYuqL4b0MMWtj5d3L0+9jDHs/bdanLLJyjGxp0s8HErc6c7j5oYlxR6lrFmpQIDAQAB";
	/**
	 * Null before initialize and after destroy; each billing listener checks it and returns early
	 * when null.
	 */
	private IabHelper mHelper;
	/**
	 * Request code for launchPurchaseFlow; activityResult hands results to mHelper, which matches
	 * them against it.
	 */
	static final int RC_REQUEST = 10001;

	/**
	 * Evaluated once at construction and appended as the final "#secret=" element of the login and
	 * order signatures.
	 */
	private String APP_SECRET = getAppSecrect();
	/**
	 * Shared by the login and order callbacks, each of which overwrites it with the reply it
	 * parses.
	 */
	private JSONObject jo;
	private String openid;
	private String sessionid;

	// 查询库存回调，存在未消耗的购买时将其消耗掉
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Checks only the SKU now in m_productid, so unconsumed purchases of other products are
		// left alone; consumption results go to mConsumeFinishedListener.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(getSDKTag(), "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				Log.e(getSDKTag(), "Failed to query inventory: mHelper is null");
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(getSDKTag(), "Failed to query inventory: " + result);
				return;
			}

			Log.d(getSDKTag(), "Query inventory was successful.");

			mPurchase = inventory.getPurchase(m_productid);
			Log.i(getSDKTag(), m_productid);

			try {
				if (mPurchase != null) {
					// 消耗物品
					mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);

				} else {
					Log.i("FitfunSDK", "调查询接口时mPurchase对象为null");
				}
			} catch (IabHelper.IabAsyncInProgressException e) {

				Log.i("FitfunSDK", "调用消耗托管的商品接口异常");
				e.printStackTrace();
			}
		}
	};


	// 登录回调
	private RequestThread.RespCallBack loginCallback = new RequestThread.RespCallBack() {
		@Override
		public void onCallBack(int code, String resp, JSONArray roles) {
			if (code == 1) {// 登录游戏接口
				Log.i("FitfunSDK", "登录成功,msg=" + resp);
				try {
					jo = new JSONObject(resp);
					openid = jo.getString("openid");
					sessionid = jo.getString("sessionid");
					gameid = jo.getString("gameid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				roleArray = roles;
				mhandler.sendEmptyMessage(1);
			} else {
				// Closes the wait dialog opened by message 2 and shows the server's message to the
				// player.
				if (merge_logindialog != null) {
					merge_logindialog.dismiss();
				}
				showToastVew(resp);
			}

		}
	};

	// 方式选择界面回调
	LoginSelect.LoginCallBack callback = new LoginSelect.LoginCallBack() {
		@Override
		public void OnCallback(int code, Intent intent) {
			String imei = SystemTool.GetDeviceID();
			mhandler.sendEmptyMessage(2);
			if (code == 1) {// 使用渠道SDK登录

				Bundle b = intent.getExtras();
				String channelname = b.getString("channelname");
				if (channelname.equals(Facebook.NAME)) {
				} else if (channelname.equals(GooglePlus.NAME)) {
				}
				String uid = b.getString("userid");
				// The fields are joined with "#" in a fixed order with the secret last, for
				// example
				// "appId=1001#channelid=AND_10000001#gameid=<server>#imei=<imei>#uid=<uid>#secret=<secret>",
				// and then hashed; renaming or reordering any field changes the digest.
				sign = MD5Utils.getMD5OfString("appId=" + appid + "#channelid=" + ChannelID + "#gameid="
						+ getServerID() + "#imei=" + imei + "#uid=" + uid + "#secret=" + APP_SECRET);
				// Built only for the log below; the request receives each value separately through
				// SetParam.
				String loginparam = "&imei=" + imei + "&gameid=" + getServerID() + "&channelid="
						+ ChannelID + "&uid=" + uid + "&sign=" + sign;

				Log.i("FitfunSDK", "LoginData:" + loginparam);

				bGuest = false;
				validateThread = new RequestThread(FitfunSDK.getSDKURL(VALIDATE_URL), loginCallback);
				validateThread.SetParam("imei", imei);
				validateThread.SetParam("gameid", getServerID());
				validateThread.SetParam("channelid", ChannelID);
				validateThread.SetParam("uid", uid);
				validateThread.SetParam("lang", getLang());
				validateThread.SetParam("sign", sign);
				// Must run after validateThread is reassigned above and before start, or the
				// device fields would go to the previous thread.
				addPublicParameter();
				validateThread.start();

			} else if (code == 2) {// 游客，使用SDK登录方式

				// The guest signature has the same layout as the channel one, minus the uid field.
				sign = MD5Utils.getMD5OfString("appId=" + appid + "#channelid=" + ChannelID + "#gameid="
						+ getServerID() + "#imei=" + imei + "#secret=" + APP_SECRET);
				String loginparam = "&imei=" + imei + "&gameid=" + getServerID() + "&channelid="
						+ ChannelID + "&sign=" + sign;

				Log.i("FitfunSDK", "visitorLoginData:" + loginparam);

				bGuest = true;
				validateThread = new RequestThread(FitfunSDK.getSDKURL(VISITOR_URL), loginCallback);
				validateThread.SetParam("imei", imei);
				validateThread.SetParam("gameid", getServerID());
				validateThread.SetParam("channelid", ChannelID);
				validateThread.SetParam("lang", getLang());
				validateThread.SetParam("sign", sign);
				addPublicParameter();
				validateThread.start();
			}
		}
	};

	public static ProgressDialog merge_logindialog;


	@SuppressLint("HandlerLeak")
	public Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (roleArray != null) {
					Log.i("FitfunSDK", "有多角色数据：" + roleArray);
					try {
						// Any role count other than one fills merge_Activity's static lists and
						// opens it so the player can choose; exactly one role completes login
						// straight away.
						if (roleArray.length() != 1) {
							// Clearing first stops roles from an earlier login from mixing with
							// this one.
							if (merge_Activity.id != null) {
								merge_Activity.id.clear();
								merge_Activity.name.clear();
								merge_Activity.grade.clear();
								merge_Activity.sex.clear();
							}
							JSONObject obj;
							for (int i = 0; i < roleArray.length(); i++) {
								obj = (JSONObject) roleArray.opt(i);
								merge_Activity.id.add(obj.getString("roleid"));
								merge_Activity.name.add(obj.getString("rolename"));
								merge_Activity.grade.add(obj.getString("level"));
								merge_Activity.sex.add(obj.getString("sex"));
							}
							Intent intent = new Intent(getGameActivity(), merge_Activity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Bundle b = new Bundle();
							b.putString("gameid", gameid);
							b.putString("openids", openid);
							b.putString("sessionid", sessionid);
							b.putBoolean("bGuest", false);// 多角色合区界面接口的用户类型必然是false，游客登陆不可能有多角色
							intent.putExtras(b);
							getGameActivity().startActivity(intent);

						} else {
							if (merge_logindialog != null) {
								merge_logindialog.dismiss();
							}
							Log.i("FitfunSDK", "多角色数据为1");
							JSONObject obj = (JSONObject) roleArray.opt(0);
							String roleid = obj.getString("roleid");
							// Stored so that addRoleId can send this role with later payments.
							mergeData.getInstance().setRoleId(roleid);

							Log.i("FitfunSDK", "login success" + ",gameid=" + gameid + ",openid="
									+ openid + ",sessionid=" + sessionid + ",bGuest=" + false
									+ ",roleId=" + roleid);

							// 现在使用的是不兼容旧版的登录成功回调，所以游客登录下用户类型一律解析为false。

							loginCallbackHandle(gameid, openid, sessionid, false, roleid);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Log.i("FitfunSDK", "无多角色数据");
					if (merge_logindialog != null) {
						merge_logindialog.dismiss();
					}
					Log.i("FitfunSDK", "login success openid=" + openid + " sessionid=" + sessionid
							+ " gameid=" + gameid);
					// With no role array, the role id "0" is reported, the same default that
					// addRoleId sends.
					loginCallbackHandle(gameid, openid, sessionid, false, "0");

				}
				break;
			case 2:
				// The dialog is created once, kept in a static field and reused; handing it to
				// mergeData lets other code dismiss it.
				if (merge_logindialog == null) {
					merge_logindialog = ProgressDialog.show(getGameActivity(),
							dynamicSetLanguage.stringFormat(getGameActivity(), "please_wait") + "...",
							dynamicSetLanguage.stringFormat(getGameActivity(), "verify_login") + "...");
				} else {
					merge_logindialog.show();
				}
				mergeData.getInstance().setLoginDialog(merge_logindialog);
				break;

			default:
				break;
			}
		}
	};




	@Override
	protected String getSDKTag() {
		return "FitfunSDK";
	}

	@Override
	protected String getChannelId() {
		return ChannelID;
	}

	@Override
	protected void ExitApp() {
		getGameActivity().finish();
	}

	@Override
	protected void callExit() {

		// Forwards the exit to the game through the registered callback object and function name,
		// with an empty payload.
		sendMessage(m_exit_callback_object_tag,
				m_exit_callback_function_name, "");
	}

	/**
	 * 添加公用参数
	 * */
	private void addPublicParameter() {
		validateThread.SetParam("appId", appid);
		validateThread.SetParam("platform", "1");
		validateThread.SetParam("brand", SystemTool.getMobileBrand());
		validateThread.SetParam("model", SystemTool.getMobileModel());
		validateThread.SetParam("network", SystemTool.getNetType());
		validateThread.SetParam("version", SystemTool.getAppVersion());
		validateThread.SetParam("osversion", SystemTool.getOSVersion());

		Log.d("FitfunSDK", "appId" + appid + "," + "gameid: " + getServerID() + "," + "imei: "
				+ SystemTool.GetDeviceID() + "," + "channelid: " + getChannelId() + "," + "sign: "
				+ sign + "," + "手机品牌:" + SystemTool.getMobileBrand() + "," + "手机型号:"
				+ SystemTool.getMobileModel() + "," + "手机网络:" + SystemTool.getNetType() + ","
				+ "游戏版本:" + SystemTool.getAppVersion() + "," + "手机系统版本:"
				+ SystemTool.getOSVersion());
	}

	@Override
	protected void showLogin(String gameInfo) {
		// The dialog style is looked up by resource name, and the player's choice goes to
		// callback.
		LoginSelect dlg = new LoginSelect(getGameActivity(), ResourceUtil.getStyleId(
				getGameActivity(), "ft_dialog_select"), callback);
		dlg.show();
	}

	// 切换账号
	@Override
	protected void switchAccount(String switchinfo) {
		FitfunSDK.getInstance().ReLoginGame();
	}

	@Override
	protected void setUrl(String url) {
	}

	@Override
	protected void setGameid(String gameid) {
	}

	@Override
	protected void showChangeWithPrice(String outOrderNo, String openId,
			String productId, String serverId, float price) {
		// The product id serves as both the billing SKU and the description.
		m_productid = productId;
		m_productDesc = productId;

		// "##0.00" always prints at least one integer digit and exactly two decimals: 0.99f gives
		// "0.99" and 5f gives "5.00". The same string goes into both the signature and the amount
		// field, so they agree.
		DecimalFormat df = new DecimalFormat("##0.00");
		m_price = df.format(price);
		Log.i("FitfunSDK", "showChangeWithPrice，m_price=" + m_price);

		// Signed field order here is amount, appId, channelid, gameid, openid, productid, then
		// secret.
		String md5sign = MD5Utils.getMD5OfString("amount=" + m_price + "#appId=" + appid
				+ "#channelid=" + ChannelID + "#gameid=" + getServerID() + "#openid="
				+ getOpenID() + "#productid=" + m_productid + "#secret=" + APP_SECRET);
		// Used only in the log below.
		String payparam = "&openid=" + getOpenID() + "&gameid=" + getServerID() + "&amount="
				+ m_price + "&sign=" + md5sign + "&productid=" + m_productid + "&channelid="
				+ ChannelID;

		Log.e("FitfunSDK", "Payparam: " + payparam);

		payThread = new RequestThread(FitfunSDK.getSDKURL(ORDERID_URL), orderidlisten);
		payThread.SetParam("appId", appid);
		payThread.SetParam("openid", getOpenID());
		payThread.SetParam("gameid", getServerID());
		payThread.SetParam("amount", m_price);
		payThread.SetParam("sign", md5sign);
		payThread.SetParam("productid", m_productid);
		payThread.SetParam("channelid", ChannelID);

		// Writes to payThread, so it must come after the assignment above and before start.
		addRoleId();

		payThread.start();
	}

	// 获取语言信息*****************************************************************************
	private String getLang() {
		String language = "";
		String languagekind = switch_language.getLanguageKind();
		if (languagekind == "en-rUS") {
			language = "en";
		} else if (languagekind == "th-rTH") {
			language = "th";
		} else if (languagekind == "zh-rCN") {
			language = "cn";
		} else {
			language = "en";
		}
		return language;
	}

	/**
	 * 添加角色ID（支付接口）
	 */
	private void addRoleId() {
		// The role id comes from mergeData, which mhandler fills at login; when it is empty, "0"
		// is sent.
		String roleid = mergeData.getInstance().getRoleId();

		if (!TextUtils.isEmpty(roleid)) { // 获取到角色id，则传递该角色ID（不是多角色情况下，则传递该用户登录时所返回的角色ID即可）
			payThread.SetParam("roleid", roleid);
		} else { // 没有角色ID，则默认传递为“0”
			roleid = "0";
			payThread.SetParam("roleid", "0");
		}
		Log.i("FitfunSDK", "支付时的roleid=" + roleid);
	}

	// 调用订单接口
	private RequestThread.RespCallBack orderidlisten = new RequestThread.RespCallBack() {
		@Override
		public void onCallBack(int code, String resp, JSONArray roles) {
			if (code == 1) {
				try {

					jo = new JSONObject(resp);
					m_orderid = jo.getString("orderid");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (iap_is_ok && mHelper != null) {
					Log.e("FitfunSDK", "提示:当前地区支持Google支付，开始去Google支付");

					try {
						// m_orderid becomes the purchase's developer payload, which
						// mPurchaseFinishedListener sends back to the server.
						mHelper.launchPurchaseFlow(getGameActivity(), m_productid, RC_REQUEST,
								mPurchaseFinishedListener, m_orderid);
					} catch (IabHelper.IabAsyncInProgressException e) {
						Log.e("FitfunSDK", "Google Play支付发生异常");
						e.printStackTrace();
					}
				} else {
					Log.e("FitfunSDK",
							"提示:Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
				}

			}
		}
	};

	@Override
	protected void showSetting() {
	}

	@Override
	protected void restart() {
	}

	// 显示悬浮窗
	@Override
	protected void showFloatView() {
	}

	// 隐藏悬浮窗
	@Override
	protected void hideFloatView() {
	}

	@Override
	protected void showCharge(String openId, String serverId, String productId) {
	}

	@Override
	protected void start() {
	}

	@Override
	protected void resume() {
	}

	@Override
	protected void pause() {
	}

	@Override
	protected void stop() {
	}

	@Override
	protected void onUserInfoUpdate() {
		Log.d(getSDKTag(), "onUserInfoUpdate接口调用");
	}

	@Override
	protected void saveInstanceState(Bundle outState) {
	}

	@Override
	protected void newIntent(Intent intent) {
	}

	@Override
	protected void activityResult(int requestCode, int resultCode, Intent data) {
		Log.d(getSDKTag(), "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null) {
			Log.d(getSDKTag(), "onActivityResult: mHelper is null");
			return;
		}
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(getSDKTag(), "onActivityResult not handled by IABUtil.");
		} else {
			Log.d(getSDKTag(), "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		FitfunSDK.SetSDKURL("sdk-service.example:8180");
		Log.d(getSDKTag(), "Creating IAB helper.");

		mHelper = new IabHelper(getGameActivity(), BASEPUBLICKEY64);

		if (mHelper != null) {

			// enable debug logging (for a production application, you should
			// set this to false).
			mHelper.enableDebugLogging(true);

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				public void onIabSetupFinished(IabResult result) {
					Log.d(getSDKTag(), "Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						Log.e(getSDKTag(), "Problem setting up in-app billing: " + result);
						return;
					}
					iap_is_ok = true;

					Log.d(getSDKTag(), "Setup successful. Querying inventory.");
				}
			});
		}

	}

	// ***************************************Google购买逻辑(开始)********************************************************

	/**
	 * 查询订单(Google支付专用)
	 */
	private void queryOrder() {
		if (iap_is_ok && mHelper != null) {
			getGameActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						Log.d(getSDKTag(), "查询Google订单时异常");
						e.printStackTrace();
					}
				}
			});

		} else {
			Log.e(getSDKTag(),
					"Google Play初始化失败,无法查询当前未完成订单，请确定您所在地区支持Google Play支付或重启游戏再试！");
		}

	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// On failure with response 7, consumption is attempted so the product can be bought again.
		// On success, consumption is queued on the UI thread, so the report request below is
		// started before the consume runs.
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			Log.d(getSDKTag(), "Purchase finished: " + result + ", purchase: " + purchase);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				Log.e(getSDKTag(), "Error purchasing: mHelper is null");
				return;
			}

			if (result.isFailure()) {
				Log.e(getSDKTag(), "Error purchasing: " + result);

				// 当支付时，已经拥有该商品时，需要调用队列查询，并把驳回订单消耗掉
				Log.e(getSDKTag(), "ErrorResponse=" + result.getResponse());
				if (result.getResponse() == 7) {
					consumeProduct();
				}
				return;
			}

			// 更新购买信息
			mPurchase = purchase;
			consumeProduct();// 只有商品称已经完美了去把它消耗掉
			Log.d(getSDKTag(), "Purchase successful.");

			// This local sign hides the field of the same name; it signs appId, productId,
			// packageName, orderToken and secret in that order.
			String sign = MD5Utils.getMD5OfString("appId=" + appid + "#productId="
					+ purchase.getSku() + "#packageName=" + purchase.getPackageName()
					+ "#orderToken=" + purchase.getToken() + "#secret=" + getAppSecrect());
			// Replaces the order request held in payThread, whose work has already finished by
			// this point.
			payThread = new RequestThread(FitfunSDK.getSDKURL(GOOGLE_ORDER_URL), buyCallBack);
			payThread.SetParam("appId", appid);
			payThread.SetParam("productId", purchase.getSku());
			payThread.SetParam("packageName", purchase.getPackageName());
			payThread.SetParam("orderToken", purchase.getToken());
			payThread.SetParam("developerPayload", purchase.getDeveloperPayload());
			payThread.SetParam("sign", sign);
			payThread.SetParam("lang", getLang());
			payThread.start();

		}
	};

	// 回调地址回调
	RequestThread.RespCallBack buyCallBack = new RequestThread.RespCallBack() {
		@Override
		public void onCallBack(int code, String msg, JSONArray roles) {
			Log.i("FitfunSDK", "发放道具回调,code=" + code + "   msg+" + msg);
			if (code == 1) {
				Log.i("FitfunSDK", "购买成功，服务端已发道具");
			}
		}
	};

	// 消耗托管过的商品接口
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// The outcome is only logged; mPurchase is not cleared afterwards.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(getSDKTag(), "Consumption finished. Purchase: " + purchase + ", result: "
					+ result);

			if (result.isSuccess()) {
				Log.d(getSDKTag(), "Consumption successful. Provisioning.");

			} else {
				Log.e(getSDKTag(), "Consumption Error while consuming: " + result);
			}
		}
	};

	// 消耗商品
	private void consumeProduct() {
		getGameActivity().runOnUiThread(new Runnable() {
			public void run() {
				Log.i("FitfunSDK", "开始调用consumeProduct接口");
				if (mPurchase != null) {
					try {
						mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						Log.i("FitfunSDK", "调用消耗托管的商品接口异常");
						e.printStackTrace();
					}
				} else {
					queryOrder();// 没有购买对象时，查询未完成的订单
				}
			}
		});

	}

	@Override
	protected void destroy() {
		if (mHelper != null)
			mHelper.disposeWhenFinished();
		mHelper = null;
	}

	// ***************************************Google购买逻辑(结束)********************************************************

	Handler handler = new Handler();

	// 验证超时，关闭验证loading
	Runnable verifyTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Log.e("FitfunSDK", "验证超时关闭");
			if (logindialog != null) {
				logindialog.dismiss();
				logindialog = null;
				Log.i("FitfunSDK", "关闭验证loading");
			} else {
				Log.i("FitfunSDK", "无验证loading");
			}
		}
	};

	// 验证成功，关闭验证loading
	Runnable verifySuccessRunnable = new Runnable() {
		@Override
		public void run() {
			Log.e("FitfunSDK", "验证成功关闭");
			if (logindialog != null) {
				logindialog.dismiss();
				logindialog = null;
				Log.i("FitfunSDK", "关闭验证loading");
			} else {
				Log.i("FitfunSDK", "无验证loading");
			}
		}
	};

	/**
	 * Builds logindialog on the UI thread; each call replaces the reference without dismissing a
	 * dialog that is still open.
	 */
	private void showProgressDialog(final String text) {
		getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("FitfunSDK", "开始验证");
				logindialog = ProgressDialog.show(getGameActivity(), "", text);
			}
		});
	}

	@Override
	protected void fitfunSetAny(String key, String anyInfo) {
		if (key.equals("ChangeLanguage")) {
			Log.i("FitfunSDK", "切换app语言");
			switch (anyInfo) {
			case "HW_CN":
				switch_language.setLanguageKind("zh-rCN");
				dynamicSetLanguage.judegLanguage();
				break;
			case "HW_TW":
				switch_language.setLanguageKind("zh-rTW");
				dynamicSetLanguage.judegLanguage();
				break;
			case "HW_THAI":
				switch_language.setLanguageKind("th-rTH");
				dynamicSetLanguage.judegLanguage();
				break;
			case "HW_TURKEY":
				switch_language.setLanguageKind("tr-rTR");
				dynamicSetLanguage.judegLanguage();
				break;
			case "HW_RUSSIA":
				switch_language.setLanguageKind("ru-rRU");
				dynamicSetLanguage.judegLanguage();
				break;
			case "HW":
				switch_language.setLanguageKind("en-rUS");
				dynamicSetLanguage.judegLanguage();
				break;
			}
		}
	}

	/**
	 * These hold the same values as the case labels in fitfunSetAny.
	 */
	private final String FitfunLanguageTypeEnglish = "HW";
	private final String FitfunLanguageTypeChinese = "HW_CN";
	private final String FitfunLanguageTypeTraditional = "HW_TW";
	private final String FitfunLanguageTypeThai = "HW_THAI";
	private final String FitfunLanguageTypeTurkey = "HW_TURKEY";
	private final String FitfunLanguageTypeRussian = "HW_RUSSIA";

	@Override
	protected String fitfunGetAny(String key, String anyInfo) {
		return null;
	}

	@Override
	protected void showGoogleGameDialog() {

	}

	@Override
	protected void unlockGoogleGameAchievements(String achievementId) {

	}

	@Override
	protected void submitGoogleGameLeaderBoardlevel(int level, String leaderid) {

	}

	@Override
	protected void showShare(String info) {
	}

}
