/*
 * Robolectric tests that drive the shared QuaneDexSDK singleton. Each test first calls Host.start,
 * which starts the local server, builds an activity and initialises the SDK, so every test begins
 * with an initialised instance. The tests check the state codes initSDK leaves, the result codes
 * that register, login and the Facebook syncs pass to their callbacks, and the URLs built for each
 * environment. Replies arrive on the main looper, so the tests collect codes in lists and run the
 * looper through Host.idleUntil until the expected count is reached.
 */
package com.quanedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.quanedex.sdk.QuaneDexSDK.EnvMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class QuaneDexSDKTest {

	/**
	 * Base of the LIVE environment, whose host has no prefix; urlGettersFollowTheEnvironment shows
	 * that DEV and TEST add "dev" or "test" to it.
	 */
	private static final String LIVE = "https://webapi.vendor.example/webapi/";

	@Test
	public void initSdkRefusesMissingIdsEnvironmentOrContextAndNeedsNetwork() {
		Activity game = Host.start();
		QuaneDexSDK sdk = QuaneDexSDK.getInstance();
		// Each case leaves out exactly one input: cpId 0, gameId 0, a null environment or a null
		// context.
		Runnable[] refusals = {
			() -> sdk.initSDK(game, true, EnvMode.DEV, params(0, 3)),
			() -> sdk.initSDK(game, true, EnvMode.DEV, params(20001, 0)),
			() -> sdk.initSDK(game, true, null, params(20001, 3)),
			() -> sdk.initSDK(null, true, EnvMode.DEV, params(20001, 3)),
		};
		for (Runnable refusal : refusals) {
			// A valid init before every case means each refusal starts from 9004, so its 9003
			// cannot be left over from the previous case.
			sdk.initSDK(game, true, EnvMode.LIVE, params(20001, 3));
			assertEquals(9004, sdk.getSDKState());
			refusal.run();
			assertEquals(9003, sdk.getSDKState());
			// A refused init keeps the URLs of the preceding valid LIVE init, even when the
			// refused call asked for DEV.
			assertEquals(LIVE + "authentication", sdk.getLoginURL());
		}
		// With no active network, an otherwise valid init gives 9002 instead of 9004.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sdk.initSDK(game, true, EnvMode.LIVE, params(20001, 3));
		assertEquals(9002, sdk.getSDKState());
	}

	@Test
	public void emptyNameIsRefusedWithoutRequest() throws Exception {
		Activity game = Host.start();
		List<Integer> codes = new ArrayList<Integer>();
		List<String> messages = new ArrayList<String>();
		LoginParams login = new LoginParams();
		login.set_userName("");
		login.set_password("secret1");
		QuaneDexSDK.getInstance().login(game, login, (code, result) -> codes.add(code));
		RegisterParams register = new RegisterParams();
		register.set_userName("");
		register.set_password("secret1");
		QuaneDexSDK.getInstance().register(game, register, (code, result) -> {
			codes.add(code);
			messages.add(result.get_stateMessage());
		});
		// Both codes are already present before the looper runs, so both refusals happen inside
		// the calls: login gives 9002 and register gives 1003.
		assertEquals(Arrays.asList(9002, 1003), codes);
		assertFalse(messages.get(0).isEmpty());
		// Running the looper for another second checks that no late reply adds a third code.
		Host.idleFor(1000);
		assertEquals(2, codes.size());
	}

	@Test
	public void failedOrMismatchedRepliesEndInOneCallback() throws Exception {
		Activity game = Host.start();
		QuaneDexSDK sdk = QuaneDexSDK.getInstance();
		List<Integer> codes = new ArrayList<Integer>();
		RegisterParams register = new RegisterParams();
		register.set_userName(Host.freshName());
		register.set_password("secret1");
		LoginParams login = new LoginParams();
		login.set_userName(register.get_userName());
		login.set_password("secret1");
		try {
			// The fault is a JVM-wide system property, so it is cleared in finally to keep later
			// tests in the same JVM free of it.
			System.setProperty("standin.fault", "timestamp");
			sdk.register(game, register, (code, result) -> codes.add(code));
			// Waiting for the first reply keeps the property from changing while that request is
			// still pending.
			Host.idleUntil(() -> !codes.isEmpty());
			System.setProperty("standin.fault", "status");
			sdk.register(game, register, (code, result) -> codes.add(code));
			sdk.login(game, login, (code, result) -> codes.add(code));
			// Waiting for at least three codes lets an extra callback show up as a longer list in
			// the assertion below.
			Host.idleUntil(() -> codes.size() >= 3);
		} finally {
			System.clearProperty("standin.fault");
		}
		assertEquals(Arrays.asList(1002, 1003, 1003), codes);
	}

	@Test
	public void urlGettersFollowTheEnvironment() {
		Activity game = Host.start();
		QuaneDexSDK sdk = QuaneDexSDK.getInstance();
		// Indexed by ordinal, so there is one prefix per EnvMode constant, in declaration order;
		// LIVE at index 2 gets none.
		String[] prefixes = {"dev", "test", ""};
		for (EnvMode env : EnvMode.values()) {
			sdk.initSDK(game, true, env, params(20001, 3));
			String base = "https://" + prefixes[env.ordinal()] + "webapi.vendor.example/webapi/";
			// Ten getters share one base per environment; only the image URL ends in a slash.
			assertEquals(Arrays.asList(base + "authentication", base + "FacebookLogin", base + "registration",
					base + "GetProductList", base + "FacebookActivity/Init", base + "FacebookActivity/Like",
					base + "FacebookActivity/Share", base + "FacebookActivity/Invite", base + "FacebookActivity/Images/",
					base + "SyncSalesOrder"),
					Arrays.asList(sdk.getLoginURL(), sdk.getFacebookLoginURL(), sdk.getRegURL(), sdk.getProductURL(),
							sdk.getFacebookInitURL(), sdk.getFacebookLikeURL(), sdk.getFacebookShareURL(),
							sdk.getFacebookInviteURL(), sdk.getFacebookImageURL(), sdk.getSyncSalesOrderURL()));
		}
	}

	@Test
	public void registerWorksAfterLogoutAndExitGivesAFreshInstance() throws Exception {
		Activity game = Host.start();
		QuaneDexSDK old = QuaneDexSDK.getInstance();
		old.logout();
		Host.newAccount(game, "secret1");
		// exitSDK drops the singleton, so getInstance builds a new object that stays in state 9003
		// until initSDK is called again.
		old.exitSDK();
		QuaneDexSDK sdk = QuaneDexSDK.getInstance();
		assertNotSame(old, sdk);
		assertEquals(9003, sdk.getSDKState());
		sdk.initSDK(game, true, EnvMode.LIVE, params(20001, 3));
		Host.newAccount(game, "secret1");
	}

	@Test
	public void facebookActionsReachTheServerAndASecondLikeIsRefused() throws Exception {
		Host.start();
		QuaneDexSDK sdk = QuaneDexSDK.getInstance();
		// A fresh role keeps the first like from meeting an earlier run's like, so only the
		// repeated like below is refused.
		String role = Host.freshName();
		List<Integer> codes = new ArrayList<Integer>();
		SDKCallbackListener<SDKResult> collect = (code, result) -> codes.add(code);

		FacebookLikeParams like = new FacebookLikeParams();
		like.set_gameId("3");
		like.set_serverId("1");
		like.set_roleId(role);
		like.set_accountId("10001");
		like.set_fbUserId("fb100");
		like.set_token("fbtoken");
		sdk.syncFacebookLike(like, collect);
		Host.idleUntil(() -> codes.size() == 1);
		sdk.syncFacebookLike(like, collect);
		Host.idleUntil(() -> codes.size() == 2);

		FacebookShareParams share = new FacebookShareParams();
		share.set_gameId("3");
		share.set_serverId("1");
		share.set_roleId(role);
		share.set_accountId("10001");
		share.set_fbUserId("fb100");
		share.set_token("fbtoken");
		share.set_fbPostId("post1");
		sdk.syncFacebookShare(share, collect);
		Host.idleUntil(() -> codes.size() == 3);

		FacebookInviteParams invite = new FacebookInviteParams();
		invite.set_gameId("3");
		invite.set_serverId("1");
		invite.set_roleId(role);
		invite.set_accountId("10001");
		invite.set_fbUserId("fb100");
		invite.set_token("fbtoken");
		invite.set_fbInvited(2);
		sdk.syncFacebookInvite(invite, collect);
		Host.idleUntil(() -> codes.size() == 4);
		assertEquals(Arrays.asList(1001, 1003, 1001, 1001), codes);
	}

	/**
	 * Sets only cpId and gameId; initSDK refuses 0 in either.
	 */
	private static GameParams params(int cpId, int gameId) {
		GameParams params = new GameParams();
		params.setCpId(cpId);
		params.setGameId(gameId);
		return params;
	}
}
