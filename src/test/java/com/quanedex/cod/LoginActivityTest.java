/*
 * Robolectric tests for LoginActivity, opened after Host.command(2, 0, ""). They cover the local
 * input checks, a wrong and then a right password checked by the server, remembering the user and
 * auto-login kept in the USER_INFO preferences with the password encrypted by DesUtils under
 * LoginActivity.seed, and Facebook login. Each sign-in must show up as one JSON message in
 * Host.unity("OnLogin"); type and text are package-visible because RegisterActivityTest reuses
 * them.
 */
package com.quanedex.cod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.utils.DesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void inputChecksStopBeforeAnyRequest() {
		Activity game = Host.start();
		Host.command(2, 0, "");
		LoginActivity login = Host.open(game, LoginActivity.class);
		refused(login, "", "secret1", R.string.error_no_username_pwd);
		// Names of 5 and 21 characters are refused while 6 and 20 pass, so names must be 6 to 20
		// long; passwords of 5 and 21 are refused and 20 is accepted.
		refused(login, "abcde", "secret1", R.string.error_username_less6);
		refused(login, "abcdefghijklmnopqrstu", "secret1", R.string.error_username_more20);
		refused(login, "abcdefghijklmnopqrst", "abcde", R.string.error_password_less6);
		refused(login, "abcdef", "abcdefghijklmnopqrstu", R.string.error_password_more20);
		// The missing network is reported only once both fields are valid, so input is checked
		// before connectivity.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		refused(login, "abcdef", "abcdefghijklmnopqrst", R.string.error_no_internet_connection);
		// The Facebook button checks the network too: exactly one new toast, and no screen, dialog
		// or OnLogin message follows.
		int shown = ShadowToast.shownToastCount();
		login.findViewById(R.id.btn_facebook_login).performClick();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(login.getString(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(Host.unity("OnLogin").isEmpty());
	}

	@Test
	public void wrongPasswordShowsServerMessageThenSignInReachesUnity() throws Exception {
		Activity game = Host.start();
		// Returns the name of an account created with this password, which the second attempt
		// signs in with.
		String name = Host.newAccount(game, "secret1");
		Host.command(2, 0, "");
		LoginActivity login = Host.open(game, LoginActivity.class);
		type(login, name, "secret2");
		login.findViewById(R.id.btn_login).performClick();
		// Input is disabled while the request runs and enabled again when the answer arrives, so
		// waiting on it waits for the server.
		assertFalse(login.findViewById(R.id.txt_username).isEnabled());
		Host.idleUntil(() -> login.findViewById(R.id.txt_username).isEnabled());
		// The toast is the server's message text, and a failed sign-in leaves the screen open.
		assertEquals("wrong account name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		type(login, name, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		Host.idleUntil(() -> !Host.unity("OnLogin").isEmpty());
		JSONObject sent = new JSONObject(Host.unity("OnLogin").get(0));
		assertEquals(1008, sent.getInt("channel"));
		assertEquals(QuaneDexSDK.getInstance().getUserId(), sent.getString("userid"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void rememberedUserIsRestoredAndAutoLoginSignsInUntilLogout() throws Exception {
		Activity game = Host.start();
		String name = Host.newAccount(game, "secret1");
		Host.command(2, 0, "");
		LoginActivity login = Host.open(game, LoginActivity.class);
		type(login, name, "secret1");
		login.findViewById(R.id.chk_remember).performClick();
		login.findViewById(R.id.btn_login).performClick();
		Host.idleUntil(() -> Host.unity("OnLogin").size() == 1);
		SharedPreferences saved = game.getSharedPreferences("USER_INFO", 0);
		// With remember ticked, the stored password is not plain text but decrypts back to it
		// under LoginActivity.seed; RegisterActivityTest relies on the same key.
		assertNotEquals("secret1", saved.getString("password", ""));
		assertEquals("secret1", new DesUtils(LoginActivity.seed).decrypt(saved.getString("password", "")));

		Host.command(2, 0, "");
		login = Host.open(game, LoginActivity.class);
		// Reopening restores both fields but leaves auto-login unticked and input enabled, so no
		// sign-in starts by itself yet.
		assertEquals(name, text(login, R.id.txt_username));
		assertEquals("secret1", text(login, R.id.txt_password));
		assertFalse(((CheckBox) login.findViewById(R.id.chk_autologin)).isChecked());
		assertTrue(login.findViewById(R.id.txt_username).isEnabled());
		login.findViewById(R.id.chk_autologin).performClick();
		login.findViewById(R.id.btn_login).performClick();
		Host.idleUntil(() -> Host.unity("OnLogin").size() == 2);

		Host.command(2, 0, "");
		LoginActivity auto = Host.open(game, LoginActivity.class);
		// With auto-login saved, the next screen disables input at once and signs in without a
		// click, giving the third OnLogin.
		assertFalse(auto.findViewById(R.id.txt_username).isEnabled());
		Host.idleUntil(() -> Host.unity("OnLogin").size() == 3);
		assertTrue(auto.isFinishing());

		// After this command the saved auto-login flag is off while the remembered password stays,
		// and the screen waits for input again.
		Host.command(3, 0, "");
		login = Host.open(game, LoginActivity.class);
		assertEquals("secret1", text(login, R.id.txt_password));
		assertFalse(saved.getBoolean("isAutoLogin", true));
		assertTrue(login.findViewById(R.id.txt_username).isEnabled());
	}

	@Test
	public void facebookLoginSignsInThroughQuaneDex() throws Exception {
		Activity game = Host.start();
		Host.command(2, 0, "");
		LoginActivity login = Host.open(game, LoginActivity.class);
		login.findViewById(R.id.btn_facebook_login).performClick();
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(CallbackManager.ACTION_LOGIN, started.intent.getAction());
		// The login request is started for a result with the Facebook SDK's own request code.
		assertEquals(CallbackManager.LOGIN_REQUEST_CODE, started.requestCode);

		JSONObject profile = new JSONObject().put("id", "fb100").put("name", "Ann Lee").put("first_name", "Ann")
				.put("last_name", "Lee").put("email", "ann@mail.example").put("timezone", 8).put("locale", "en_US")
				.put("link", "https://www.facebook.com/fb100").put("verified", true).put("gender", "female")
				.put("updated_time", "2016-04-21T08:15:30+0000").put("token_for_business", "biz100");
		Intent answer = new Intent().putExtra(CallbackManager.EXTRA_USER_ID, "fb100")
				.putExtra(CallbackManager.EXTRA_TOKEN, "fbtoken").putExtra(CallbackManager.EXTRA_PROFILE, profile.toString());
		// The answer's user id, token and profile are used to sign in; only the presence of userid
		// in the OnLogin message is checked.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, answer);
		Host.idleUntil(() -> !Host.unity("OnLogin").isEmpty());
		assertTrue(new JSONObject(Host.unity("OnLogin").get(0)).has("userid"));
		assertTrue(login.isFinishing());
	}

	private static void refused(LoginActivity login, String name, String password, int message) {
		type(login, name, password);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(message), ShadowToast.getTextOfLatestToast());
		// Input stays enabled after a refusal, showing that no request was started.
		assertTrue(login.findViewById(R.id.txt_username).isEnabled());
	}

	/**
	 * Package-visible so RegisterActivityTest can fill the same two fields.
	 */
	static void type(Activity screen, String name, String password) {
		((EditText) screen.findViewById(R.id.txt_username)).setText(name);
		((EditText) screen.findViewById(R.id.txt_password)).setText(password);
	}

	static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}
}
