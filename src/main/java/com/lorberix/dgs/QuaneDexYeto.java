/*
 * Connects the game's bridge to the QuaneDex SDK. onInitSdk keeps the context and initialises the
 * SDK from the application's manifest meta-data, and onLogout tears the SDK down and repeats that
 * initialisation. Login, pay and the Facebook screen are started on the Unity activity, and the
 * login callback reports success back to LorbeRixSdkBridge. onReport caches the server, role id
 * and role name, which onPay and onUserInterface read, so a report should come before those calls.
 * Logout and exit answer Unity with JSON carrying the bridge's sdk id.
 */
package com.lorberix.dgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;

import com.lorberix.sdk.bridge.LorbeRixSdkBridge;
import com.lorberix.sdk.bridge.SdkBridgeInterface;
import com.lorberix.sdk.util.Unity3dHelper;
import com.quanedex.cod.FacebookActivity;
import com.quanedex.cod.LoginActivity;
import com.quanedex.cod.PayActivity;
import com.quanedex.sdk.GameParams;
import com.quanedex.sdk.LoginResult;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.SDKCallbackListener;
import com.quanedex.sdk.SDKCallbackListenerNullException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QuaneDex渠道的SdkBridgeInterface实现
 */
public class QuaneDexYeto implements SdkBridgeInterface {

	/**
	 * Also the log tag the bridge tests filter on, so renaming it breaks their log assertions.
	 */
	private static final String TAG = "QuaneDexYeto";

	/**
	 * AndroidManifest.xml 中 application 的 meta-data
	 */
	public static final String META_CPID = "QUANEDEX_CPID"; // int
	public static final String META_GAMEID = "QUANEDEX_GAMEID"; // int
	public static final String META_ENV = "QUANEDEX_ENV"; // DEV, TEST 或 LIVE

	/**
	 * 上报数据(onReport)的JSON键名
	 */
	public static final String KEY_SERVER_ID = "serverid";
	public static final String KEY_ROLE_ID = "roleid";
	public static final String KEY_ROLE_NAME = "rolename";

	/**
	 * 支付(onPay)的JSON键名, extension 可省略
	 */
	public static final String KEY_GAME_ORDER_ID = "gameorderid";
	public static final String KEY_PRODUCT_ID = "productid";
	public static final String KEY_PRODUCT_NAME = "productname";
	public static final String KEY_PRICE = "price";
	public static final String KEY_EXTENSION = "extension";

	/**
	 * 用户界面消息中的下载地址请求, 由NativeBridgeHandler处理
	 */
	private static final int UI_DOWNLOAD_URL = 10000;

	/**
	 * Created on the first getInstance call; that one object holds the login listener and the
	 * cached role for the whole process.
	 */
	private static QuaneDexYeto instance;

	/**
	 * Set by onInitSdk and reused by every later initQuaneDex, including the one in onLogout;
	 * initQuaneDex casts it to Activity.
	 */
	private Context context;

	// 游戏上报的角色
	private String serverId = "";
	/**
	 * Each starts as "" so pay and Facebook screens opened before any report get empty extras, not
	 * null; onReport replaces only the keys a report contains.
	 */
	private String roleId = "";
	private String roleName = "";

	private QuaneDexYeto() {
	}

	public static QuaneDexYeto getInstance() {
		if (instance == null) {
			instance = new QuaneDexYeto();
		}
		return instance;
	}

	/**
	 * 登录、注册、Facebook登录成功的回调
	 */
	private SDKCallbackListener<LoginResult> loginListener = new SDKCallbackListener<LoginResult>() {
		@Override
		public void callback(int code, LoginResult result) {
			// Only code 1001 counts as success; any other code returns silently, so the bridge is
			// never told and Unity gets no OnLogin.
			if (code != 1001) {
				return;
			}
			try {
				// 用户id从服务器返回中取
				String accountId = result.get_loginData().getJSONObject("data")
						.getString("account_id");
				LorbeRixSdkBridge.getInstance().loginSuccess(
						result.get_accessToken(), accountId);
			} catch (JSONException e) {
				Log.e(TAG, "no account_id in login result", e);
			}
		}
	};

	public SDKCallbackListener<LoginResult> getLoginListener() {
		return loginListener;
	}

	@Override
	public void onInitSdk(Context context) {
		this.context = context;
		initQuaneDex();
	}

	private void initQuaneDex() {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			GameParams gameParams = new GameParams();
			// Bundle.getInt yields 0 for an absent key; with no meta-data at all, metaData is null
			// and the resulting exception lands in the catch below.
			gameParams.setCpId(info.metaData.getInt(META_CPID));
			gameParams.setGameId(info.metaData.getInt(META_GAMEID));
			// Debug mode follows the APK's debuggable flag, not a meta-data entry.
			boolean debugMode = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			// EnvMode.valueOf accepts only an exact constant name, case included; any other or
			// missing value throws, and init ends in the log.
			QuaneDexSDK.getInstance().initSDK((Activity) context, debugMode,
					QuaneDexSDK.EnvMode.valueOf(info.metaData.getString(META_ENV)),
					gameParams);
		} catch (Exception e) {
			// Failures are only logged: the SDK stays uninitialised and Unity is told nothing.
			Log.e(TAG, "QuaneDex init failed, check " + META_CPID + ", "
					+ META_GAMEID + " and " + META_ENV + " in AndroidManifest.xml", e);
		}
	}

	@Override
	public void onLogin() {
		Activity activity = Unity3dHelper.getActivity();
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	@Override
	public void onLogout() {
		// 登出后 exitSDK 并重新初始化
		try {
			// If logout throws, exitSDK is skipped, but the re-init and the OnLogout message below
			// still run.
			QuaneDexSDK.getInstance().logout();
			QuaneDexSDK.getInstance().exitSDK();
		} catch (SDKCallbackListenerNullException e) {
			Log.e(TAG, "QuaneDex logout failed", e);
		}
		// The tests expect a different, initialised QuaneDexSDK instance after this call, with its
		// base request object already set.
		initQuaneDex();
		LorbeRixSdkBridge.getInstance().logoutSuccess(channelJson());

		Activity activity = Unity3dHelper.getActivity();
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("logout", true); // 关闭自动登录
		activity.startActivity(intent);
	}

	@Override
	public void onExit() {
		try {
			QuaneDexSDK.getInstance().exitSDK();
		} catch (SDKCallbackListenerNullException e) {
			Log.e(TAG, "QuaneDex exit failed", e);
		}
		LorbeRixSdkBridge.getInstance().exitSuccess(channelJson());
	}

	@Override
	public void onPay(String itemJson) {
		try {
			// A missing gameorderid, productid, productname or price throws here, so no pay screen
			// opens; getDouble also accepts a numeric string such as "0.99".
			JSONObject item = new JSONObject(itemJson);
			Activity activity = Unity3dHelper.getActivity();
			Intent intent = new Intent(activity, PayActivity.class);
			intent.putExtra("gameorderid", item.getString(KEY_GAME_ORDER_ID));
			intent.putExtra("accountid", LorbeRixSdkBridge.getInstance().getOpenAccountId());
			intent.putExtra("serverid", serverId);
			intent.putExtra("roleid", roleId);
			intent.putExtra("rolename", roleName);
			intent.putExtra("productid", item.getString(KEY_PRODUCT_ID));
			intent.putExtra("productname", item.getString(KEY_PRODUCT_NAME));
			intent.putExtra("price", item.getDouble(KEY_PRICE));
			intent.putExtra("extension", item.optString(KEY_EXTENSION));
			activity.startActivity(intent);
		} catch (JSONException e) {
			Log.e(TAG, "bad pay json: " + itemJson, e);
		}
	}

	@Override
	public void onReport(String reportInfoJson) {
		try {
			JSONObject report = new JSONObject(reportInfoJson);
			// Absent keys fall back to the current value, so partial reports merge: after
			// s7/r9/Hero, {"roleid":"r2"} leaves serverid s7 and rolename Hero. A non-string value
			// is stored as text, so 9 becomes "9".
			serverId = report.optString(KEY_SERVER_ID, serverId);
			roleId = report.optString(KEY_ROLE_ID, roleId);
			roleName = report.optString(KEY_ROLE_NAME, roleName);
		} catch (JSONException e) {
			Log.e(TAG, "bad report json: " + reportInfoJson, e);
		}
	}

	@Override
	public void onLogData(int id, String str) {
		Log.d(TAG, "onLogData id:" + id + " str:" + str);
	}

	@Override
	public void onUserInterface(int type, String typeParams) {
		// Only this type is skipped; any other type, whatever typeParams holds, opens the Facebook
		// screen.
		if (type == UI_DOWNLOAD_URL) {
			return;
		}
		Activity activity = Unity3dHelper.getActivity();
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtra("serverid", serverId);
		intent.putExtra("roleid", roleId);
		intent.putExtra("accountid", LorbeRixSdkBridge.getInstance().getOpenAccountId());
		activity.startActivity(intent);
	}

	@Override
	public void onKeyDown(int keyCode) {
		// Only the back key exits; other key codes are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onExit();
		}
	}

	@Override
	public void onGameStart() {
		Log.d(TAG, "onGameStart");
	}

	/**
	 * Builds the JSON by hand; an sdk id of 1008 gives {"channel":1008}.
	 */
	private String channelJson() {
		return "{\"channel\":" + LorbeRixSdkBridge.getInstance().getSdkId() + "}";
	}
}
