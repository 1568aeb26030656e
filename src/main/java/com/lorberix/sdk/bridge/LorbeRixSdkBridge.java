/*
 * Singleton that links the game's Unity side to a platform SDK and the game server. initSdk must
 * run first: it stores the context, wraps the given SdkBridgeInterface in a NativeBridgeHandler,
 * reads device identifiers and AndroidManifest meta-data (game id, sdk id, channel, URLs) and
 * initialises TPushBridge. Messages passed to sdkSendHandleMessage are queued on that handler and
 * dispatched to the SDK interface. Results go back to Unity by function name through
 * unitySendMessage: OnOtherParams and OnCDN from onCdn, OnLogin after loginSccess posts the SDK
 * login data to loginUrl, and OnLogout and OnExit from the SDK callbacks.
 */
package com.lorberix.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.lorberix.sdk.gpush.TPushBridge;
import com.lorberix.sdk.util.HttpListener;
import com.lorberix.sdk.util.HttpUtils;
import com.lorberix.sdk.util.Unity3dHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LorbeRixSdkBridge {
	/**
	 * Created lazily by getInstance; this one object holds all configuration read in initSdk.
	 */
	private static LorbeRixSdkBridge instance;

	private Context context;

	private NativeBridgeHandler nativeBridgeHandler;

	/**
	 * 游戏id 默认为101
	 */
	private int gameId = 101;
	/**
	 * sdk id 默认1000
	 */
	private int sdkId = 1000;

	/**
	 * CDN 文件夹
	 */
	private String cdnUrl = "cdn.studio.example/Release/";
	/**
	 * CDN外网服务器地址
	 */
	private String serverListUrl = "https://s.gameserver.example/game.php";
	/**
	 * 方舟服务器地址
	 */
	private String loginUrl = "https://s.gameserver.example/game.php";

	/**
	 * 游戏的包名
	 */
	private String packetName = "";

	/**
	 * 用户渠道id
	 */
	private String openAccountId = "";

	/**
	 * 第三方渠道id 需要在AndroidManifest.xml中 配置 LORBERIX_CHANNEL_ID
	 */
	private String channel = "";

	private String appVersion = "0";

	/**
	 * These stay "0" when reading the identifier throws. getDeviceInfo packs both into the extra
	 * parameter of the CDN and login requests.
	 */
	private String mac = "0";
	private String deviceId = "0";

	private LorbeRixSdkBridge() {

	}

	public static LorbeRixSdkBridge getInstance() {
		if (instance == null) {
			instance = new LorbeRixSdkBridge();
		}
		return instance;
	}

	/**
	 * initSdk
	 * 
	 * @param sdkBridgeInterface
	 *            Sdk接口实例对象
	 * @param context
	 *            游戏的Activity对象
	 */
	public void initSdk(SdkBridgeInterface sdkBridgeInterface, Context context) {
		// Kept for showMakeText and openDownloadUrl, which both do nothing while it is still null
		// before initSdk.
		this.context = context;
		packetName = context.getPackageName();

		// Until this handler exists, sdkSendHandleMessage only logs a warning and drops the
		// message.
		nativeBridgeHandler = new NativeBridgeHandler();
		nativeBridgeHandler.setSdkBridgeInterface(sdkBridgeInterface);
		// A null interface is allowed; the handler then still serves the download-url request but
		// ignores every other id.
		if (sdkBridgeInterface != null) {
			sdkBridgeInterface.onInitSdk(context);
		}

		PackageManager pm = context.getPackageManager();

		// Each identifier is read in its own try block, so a failure for one (missing service or
		// permission) leaves the other intact and keeps "0" for the failed one.
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo winfo = wifi.getConnectionInfo();
			mac = winfo.getMacAddress(); // 获取mac地址
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = mTelephonyMgr.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置unity3d监听
		Unity3dHelper.init((Activity) context);

		// 获取游戏Id 和 第三方的Id
		try {
			// If the manifest has no meta-data, info.metaData is null and the exception is caught
			// before any assignment, so gameId, sdkId, channel and both URLs keep their field
			// defaults.
			ApplicationInfo info = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			if (info.metaData.containsKey("LORBERIX_GID")) {
				// The current value is the fallback, so a key holding a non-integer leaves 101 in
				// place.
				gameId = info.metaData.getInt("LORBERIX_GID", gameId);
			} else {
				Log.w("LorbeRixSdkBridge",
						"can not find \"LORBERIX_GID\" in AndroidManifest.xml file!!");
			}

			if (info.metaData.containsKey("LORBERIX_SDKID")) {
				sdkId = info.metaData.getInt("LORBERIX_SDKID", sdkId);
			} else {
				Log.w("LorbeRixSdkBridge",
						"can not find \"LORBERIX_SDKID\" in AndroidManifest.xml file!!");
			}

			if (info.metaData.containsKey("LORBERIX_CHANNEL_ID")) {
				// get(...).toString() accepts numeric values too: a channel id stored as the
				// integer 25 becomes "25".
				channel = info.metaData.get("LORBERIX_CHANNEL_ID").toString();
			}

			// The login URL also becomes the server-list URL; LORBERIX_SERVER_LIST_URL is checked
			// afterwards and overrides it, so with only the login URL configured both requests go
			// to the same address.
			if (info.metaData.containsKey("LORBERIX_LOGIN_URL")) {
				loginUrl = info.metaData.getString("LORBERIX_LOGIN_URL");
				serverListUrl = loginUrl;
			}

			if (info.metaData.containsKey("LORBERIX_SERVER_LIST_URL")) {
				serverListUrl = info.metaData
						.getString("LORBERIX_SERVER_LIST_URL");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the package lookup fails, appVersion stays "0" in the CDN query.
		try {
			appVersion = context.getPackageManager().getPackageInfo(packetName,
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs last; TPushBridge's register, unRegister and local-notification calls return early
		// until this has stored a context.
		TPushBridge.getInstance().init(context);
	}

	/**
	 * Hands the notifications queued through message id 11 to the push service when the game shuts
	 * down.
	 */
	public void onDestroy() {
		// 注册本地消息
		TPushBridge.getInstance().registerLocatNotification();
	}

	/**
	 * 获取游戏id
	 * 
	 * @return
	 */
	public int getGameId() {
		return gameId;
	}

	/**
	 * 获取SdkId
	 * 
	 * @return
	 */
	public int getSdkId() {
		return sdkId;
	}

	/**
	 * 用户渠道id
	 */
	public String getOpenAccountId() {
		return openAccountId;
	}

	/**
	 * 设置cdn文件的目录
	 * 
	 * @param cdnUrl
	 */
	public void setCdn(String cdnUrl) {
		this.cdnUrl = cdnUrl;
	}

	/*
	 * 设置上报数据的渠道
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * sdk调用unity3d 函数接口
	 * 
	 * @param bridge
	 *            sendMessageid
	 */
	public void sdkSendHandleMessage(int bridge) {
		// Same as the three-argument form with arg1 0 and an empty payload.
		sdkSendHandleMessage(bridge, 0, "");
	}

	/**
	 * sdk调用unity3d 函数接口
	 * 
	 * @param bridge
	 *            sendMessageid
	 * @param param
	 *            参数
	 */
	public void sdkSendHandleMessage(int bridge, String param) {
		sdkSendHandleMessage(bridge, 0, param);
	}

	/**
	 * sdk调用unity3d 函数接口
	 * 
	 * @param bridge
	 *            sendMessageid
	 * @param arg1
	 *            arg1
	 * @param param
	 *            参数
	 */
	public void sdkSendHandleMessage(int bridge, int arg1, String param) {
		if (nativeBridgeHandler == null) {
			Log.w("LorbeRixSdkBridge", "please init LorbeRixSdkBridge");
		} else {
			nativeBridgeHandler.sendHandleMessage(bridge, arg1, param);
		}
	}

	/**
	 * 更新CDN服务器列表
	 */
	public void onCdn() {

		// onCdn emits two Unity messages in this order: OnOtherParams, then OnCDN.
		onOtherParams();

		// With the defaults and appVersion "1.2" this yields
		// <serverListUrl>?mt=gameinfo&gid=101&sdkid=1000&cdn=<cdnUrl>&appversion=1.2.
		String url = serverListUrl + "?mt=gameinfo&gid=" + gameId + "&sdkid="
				+ sdkId + "&cdn=" + cdnUrl + "&appversion=" + appVersion;
		// The default empty channel leaves the parameter out entirely.
		if (channel != null && !channel.equals("")) {
			url += "&channel=" + channel;
		}

		url += "&extra=" + getDeviceInfo();
		unitySendMessage("OnCDN", url);
	}

	private void onOtherParams() {
		JSONObject jsonObject = new JSONObject();

		// Storage paths are added only when external storage is mounted; otherwise the JSON
		// carries just packetName, gameId and sdkId.
		Boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		try {

			if (sdCardExist) {
				File dir = Environment.getExternalStorageDirectory();

				if (dir != null) {
					// 设置persistentDataPath
					jsonObject
							.put("persistentDataPath", dir.toString()
									+ "/Android/data/" + packetName + "/files");
					jsonObject.put("sdcardPath", dir.toString());
				}
			}

			jsonObject.put("packetName", packetName);
			jsonObject.put("gameId", gameId);
			jsonObject.put("sdkId", sdkId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		unitySendMessage("OnOtherParams", jsonObject.toString());
	}

	/**
	 * Reached from NativeBridgeHandler for message id 6 with arg1 10000. JSON without
	 * "downloadurl" is ignored, and malformed JSON is only printed.
	 */
	public void openDownloadUrl(String json) {
		if (context == null)
			return;

		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("downloadurl")) {
				String downloadUrl = obj.getString("downloadurl");
				Uri uri = Uri.parse(downloadUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注销退出回调
	 * 
	 * @param json
	 */
	public void logoutSuccess(String json) {
		unitySendMessage("OnLogout", json);
	}

	/**
	 * 登录成功回调用于SDK
	 * 
	 * @param info
	 *            返回信息
	 * @param openAccountId
	 *            用户渠道ID
	 */
	public void loginSuccess(String info, String openAccountId) {
		Map<String, String> map = new HashMap<String, String>();
		// The SDK's login info is sent to the server under the key sdkx_token.
		map.put("sdkx_token", info);
		loginSccess(map, openAccountId);
	}

	/**
	 * 登录成功 直接使用方舟登录接口的SDK
	 * 
	 * @param params
	 * @param openAccountId
	 *            用户渠道ID
	 */
	public void loginSccess(Map<String, String> params, String openAccountId) {
		// The account id is stored and used for push registration. Queued and scheduled local
		// notifications are cleared on each login.
		this.openAccountId = openAccountId;

		TPushBridge.getInstance().register(openAccountId);
		TPushBridge.getInstance().clearLocalNotifications();

		// The caller's map is modified in place; any existing mt, gid, sdkid, extra or channel
		// entries are overwritten.
		params.put("mt", "connect");
		params.put("gid", gameId + "");
		params.put("sdkid", sdkId + "");

		params.put("extra", getDeviceInfo());

		if (channel != null && !channel.equals("")) {
			params.put("channel", channel);
		}

		HttpUtils.postAsync(loginUrl, params, new HttpListener() {

			@Override
			public void onResponse(String result) {
				Log.d("LorbeRixSdkBridge", "login relust received");
				try {
					JSONObject obj = new JSONObject(result);
					// Both keys are required. Unity then receives {"channel": <sdkId>,
					// "access_token": ..., "userid": <uid>}, where channel carries the numeric
					// sdkId and not the channel string.
					if (obj.has("access_token") && obj.has("uid")) {
						String access_token = obj.getString("access_token");
						String uid = obj.getString("uid");

						JSONObject sdkInfo = new JSONObject();
						sdkInfo.put("channel", sdkId);
						sdkInfo.put("access_token", access_token);
						sdkInfo.put("userid", uid);

						unitySendMessage("OnLogin", sdkInfo.toString()); // 返给UNITY
					} else {
						// A reply without tokens and without errMsg gives the player no feedback.
						if (obj.has("errMsg")) {
							String errorMsg = obj.getString("errMsg");
							showMakeText(errorMsg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not JSON is shown raw as a toast.
					showMakeText(result);
				}
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	/**
	 * 退出游戏回调
	 * 
	 * @param json
	 */
	public void exitSuccess(String json) {
		unitySendMessage("OnExit", json);
	}

	/**
	 * Every Unity callback in this class goes through this single entry point, keyed by the Unity
	 * function name.
	 */
	public void unitySendMessage(String functionName, String data) {
		NativeBridge.unitySendMessage(functionName, data);
	}

	private void showMakeText(String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

	// 获取设备信息
	private String getDeviceInfo() {
		// When both reads failed this returns {"deviceId":"0","mac":"0"}.
		JSONObject obj = new JSONObject();
		try {
			obj.put("deviceId", deviceId);
			obj.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
