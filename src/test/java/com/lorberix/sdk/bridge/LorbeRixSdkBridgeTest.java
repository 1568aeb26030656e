/*
 * Drives LorbeRixSdkBridge and QuaneDexYeto together under Robolectric. Host.start brings up a
 * game activity with the SDK set up, Host.command sends numbered game commands, and Host.unity
 * lists, in order, what Unity was sent for a function name. As the assertions show, 2 logs in, 3
 * logs out, 4 pays, 5 reports the role, 6 asks for a user interface, 7 exits, 8 marks game start,
 * 9 logs data and 10 passes a key. The bridge is a process-wide singleton, so a test that changes
 * its settings puts them back.
 */
package com.lorberix.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorberix.dgs.QuaneDexYeto;
import com.quanedex.cod.FacebookActivity;
import com.quanedex.cod.LoginActivity;
import com.quanedex.cod.PayActivity;
import com.quanedex.sdk.LoginResult;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.RegisterParams;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class LorbeRixSdkBridgeTest {

	private final LorbeRixSdkBridge bridge = LorbeRixSdkBridge.getInstance();

	/**
	 * Pops the next started intent and checks that it targets the given screen; each call consumes
	 * one intent.
	 */
	private static Intent started(Activity game, Class<?> screen) {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void initSdkReadsManifestAndOnCdnReportsIt() throws Exception {
		Activity game = Host.start();
		assertEquals(9004, QuaneDexSDK.getInstance().getSDKState());
		assertEquals(3, QuaneDexSDK.getInstance().getGameId());
		assertEquals("quanedex.cod", game.getSharedPreferences("QUANEDEX_FB_INFO", 0).getString("fb_pageid", null));

		bridge.onCdn();
		JSONObject other = new JSONObject(Host.unity("OnOtherParams").get(0));
		assertEquals("com.quanedex.cod", other.getString("packetName"));
		assertEquals(105, other.getInt("gameId"));
		assertEquals(1008, other.getInt("sdkId"));
		assertTrue(Host.unity("OnCDN").get(0).startsWith("https://s.gameserver.example/game.php?mt=gameinfo"
				+ "&gid=105&sdkid=1008&cdn=cdn.studio.example/Release/&appversion=1.0&channel=quanedex&extra={"));

		bridge.setCdn("cdn.other.example/Test/");
		// An empty channel drops the channel parameter from the URL altogether.
		bridge.setChannel("");
		bridge.onCdn();
		String url = Host.unity("OnCDN").get(1);
		// Restored right after the URL is captured and before the asserts, so a failing assert
		// cannot leave the shared singleton changed.
		bridge.setCdn("cdn.studio.example/Release/");
		bridge.setChannel("quanedex");
		assertTrue(url, url.contains("&cdn=cdn.other.example/Test/&appversion=1.0&extra={"));
		assertFalse(url, url.contains("channel="));
	}

	@Test
	public void loginAndLogoutCommandsOpenTheLoginScreen() {
		Activity game = Host.start();
		Host.command(2, 0, "");
		// A plain login leaves auto-login on, so there is no logout extra.
		assertFalse(started(game, LoginActivity.class).hasExtra("logout"));

		// Kept to show that logout replaces the SDK object instead of reusing it.
		QuaneDexSDK before = QuaneDexSDK.getInstance();
		Host.command(3, 0, "");
		assertEquals(Arrays.asList("{\"channel\":1008}"), Host.unity("OnLogout"));
		assertTrue(started(game, LoginActivity.class).getBooleanExtra("logout", false));
		assertNotSame(before, QuaneDexSDK.getInstance());
		assertTrue(QuaneDexSDK.getInstance().isInitSDK());
		assertNotNull(QuaneDexSDK.getInstance().getBaseRequestObject());
	}

	@Test
	public void loginSuccessSendsOnLoginForAnIssuedToken() throws Exception {
		String accountId = Host.login(Host.start());
		JSONObject login = new JSONObject(Host.unity("OnLogin").get(0));
		assertEquals(1008, login.getInt("channel"));
		assertFalse(login.getString("access_token").isEmpty());
		assertEquals(accountId, login.getString("userid"));
		assertEquals(accountId, bridge.getOpenAccountId());
	}

	@Test
	public void withoutManifestUrlsServerListAndLoginUseHttps() throws Exception {
		Activity game = Host.start();
		Bundle meta = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
		meta.remove("LORBERIX_LOGIN_URL");
		meta.remove("LORBERIX_SERVER_LIST_URL");
		// A fresh bridge from the private constructor reads the meta-data again with the URL
		// entries removed, instead of using the already initialised singleton.
		Constructor<LorbeRixSdkBridge> constructor = LorbeRixSdkBridge.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		LorbeRixSdkBridge defaults = constructor.newInstance();
		defaults.initSdk(QuaneDexYeto.getInstance(), game);
		defaults.onCdn();
		assertTrue(Host.unity("OnCDN").get(0).startsWith("https://s.gameserver.example/game.php?mt=gameinfo"));

		RegisterParams params = new RegisterParams();
		params.set_userName(Host.freshName());
		params.set_password("secret1");
		// A one-element array, because the lambda can only capture effectively final locals; the
		// callback fills it, and idleUntil waits for that.
		LoginResult[] registered = {null};
		QuaneDexSDK.getInstance().register(game, params, (code, result) -> registered[0] = result);
		Host.idleUntil(() -> registered[0] != null);
		// Login goes through the default URLs; the test passes once any OnLogin arrives.
		defaults.loginSuccess(registered[0].get_accessToken(), QuaneDexSDK.getInstance().getUserId());
		Host.idleUntil(() -> !Host.unity("OnLogin").isEmpty());
	}

	@Test
	public void loginSuccessShowsTheServerErrorForAnUnknownToken() {
		Host.start();
		// A token the server never issued: the server's error text must appear as a toast, and
		// nothing may reach Unity.
		bridge.loginSuccess("never-issued", "42");
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("invalid sdkx_token", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.unity("OnLogin").isEmpty());
	}

	@Test
	public void payAndUserInterfaceCarryTheReportedRoleAndAccount() throws Exception {
		Activity game = Host.start();
		String accountId = Host.login(game);
		// The report sets the role that the pay and Facebook intents below must carry.
		Host.command(5, 0, "{\"serverid\":\"s7\",\"roleid\":\"r9\",\"rolename\":\"Hero\"}");

		Host.command(4, 0, "{\"gameorderid\":\"o-1\",\"productid\":\"gem_100\",\"productname\":\"100 Gems\","
				+ "\"price\":0.99,\"extension\":\"ext\"}");
		Intent pay = started(game, PayActivity.class);
		assertEquals("o-1", pay.getStringExtra("gameorderid"));
		assertEquals(accountId, pay.getStringExtra("accountid"));
		assertEquals("s7", pay.getStringExtra("serverid"));
		assertEquals("r9", pay.getStringExtra("roleid"));
		assertEquals("Hero", pay.getStringExtra("rolename"));
		assertEquals("gem_100", pay.getStringExtra("productid"));
		assertEquals("100 Gems", pay.getStringExtra("productname"));
		// Delta 0 makes this an exact compare; 0.99 passes through the JSON and the extra
		// unchanged.
		assertEquals(0.99, pay.getDoubleExtra("price", 0), 0);
		assertEquals("ext", pay.getStringExtra("extension"));

		Host.command(6, 0, "");
		Intent facebook = started(game, FacebookActivity.class);
		assertEquals("s7", facebook.getStringExtra("serverid"));
		assertEquals("r9", facebook.getStringExtra("roleid"));
		assertEquals(accountId, facebook.getStringExtra("accountid"));
	}

	@Test
	public void userInterfaceDownloadUrlOpensTheBrowserOnly() {
		Activity game = Host.start();
		Host.command(6, 10000, "{\"downloadurl\":\"https://download.example/game.apk\"}");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://download.example/game.apk"), intent.getData());
		// Only the view intent is started for type 10000; no Facebook screen follows it.
		assertNull(shadowOf(game).getNextStartedActivity());

		// Without a download URL, nothing is started at all.
		Host.command(6, 10000, "{}");
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void exitAndBackKeySendOnExit() {
		Host.start();
		Host.command(7, 0, "");
		Host.command(10, KeyEvent.KEYCODE_BACK, "");
		Host.command(10, KeyEvent.KEYCODE_MENU, "");
		// Exit and the back key each send one OnExit; the menu key sends none, hence exactly two.
		assertEquals(Arrays.asList("{\"channel\":1008}", "{\"channel\":1008}"), Host.unity("OnExit"));
	}

	@Test
	public void gameStartAndLogDataReachTheChannel() {
		Host.start();
		Host.command(8, 0, "");
		Host.command(9, 3, "level loaded");
		StringBuilder logged = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuaneDexYeto")) {
			logged.append(item.msg).append('\n');
		}
		// Checks exact text and order, so changing QuaneDexYeto's Log.d formats breaks this.
		assertEquals("onGameStart\nonLogData id:3 str:level loaded\n", logged.toString());
	}
}
