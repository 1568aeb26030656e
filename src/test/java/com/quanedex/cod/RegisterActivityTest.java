/*
 * Robolectric tests for RegisterActivity, reached from LoginActivity's register button. They check
 * a password mismatch refused before any request, a taken name refused by the server, the back
 * button returning to LoginActivity, and a new account that signs in and whose saved password the
 * next login screen decrypts and signs in with on its own.
 */
package com.quanedex.cod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.quanedex.sdk.QuaneDexSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Test
	public void differentPasswordsAndTakenNameAreRefusedAndBackOpensLogin() throws Exception {
		Activity game = Host.start();
		String taken = Host.newAccount(game, "secret1");
		RegisterActivity register = open(game);
		type(register, Host.freshName(), "secret1", "secret2");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.error_password_notmatch), ShadowToast.getTextOfLatestToast());
		// No dialog appears, so the mismatch is caught without a request.
		assertNull(ShadowDialog.getLatestDialog());

		type(register, taken, "secret1", "secret1");
		register.findViewById(R.id.btn_register).performClick();
		// Input is disabled while the server checks the name and enabled again with its refusal.
		assertFalse(register.findViewById(R.id.txt_username).isEnabled());
		Host.idleUntil(() -> register.findViewById(R.id.txt_username).isEnabled());
		assertEquals("account name " + taken + " is already taken", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.unity("OnLogin").isEmpty());

		// Going back starts LoginActivity and finishes this screen.
		register.findViewById(R.id.btn_goback).performClick();
		Host.open(register, LoginActivity.class);
		assertTrue(register.isFinishing());
	}

	@Test
	public void newAccountSignsInAndTheNextLoginScreenSignsInWithIt() throws Exception {
		Activity game = Host.start();
		RegisterActivity register = open(game);
		type(register, Host.freshName(), "secret1", "secret1");
		register.findViewById(R.id.btn_register).performClick();
		// Registering signs in directly: one OnLogin whose userid equals the SDK's, and the screen
		// finishes.
		Host.idleUntil(() -> Host.unity("OnLogin").size() == 1);
		assertTrue(register.isFinishing());
		String userId = QuaneDexSDK.getInstance().getUserId();
		assertEquals(userId, new JSONObject(Host.unity("OnLogin").get(0)).getString("userid"));
		assertNotEquals("secret1", game.getSharedPreferences("USER_INFO", 0).getString("password", ""));

		// The login screen decrypts what the register screen saved: both must use the same key.
		Host.command(2, 0, "");
		LoginActivity login = Host.open(game, LoginActivity.class);
		assertEquals("secret1", LoginActivityTest.text(login, R.id.txt_password));
		// The login screen signs in without a click, giving a second OnLogin with the same user
		// id.
		Host.idleUntil(() -> Host.unity("OnLogin").size() == 2);
		assertEquals(userId, new JSONObject(Host.unity("OnLogin").get(1)).getString("userid"));
		assertTrue(login.isFinishing());
	}

	private static RegisterActivity open(Activity game) {
		Host.command(2, 0, "");
		LoginActivity login = Host.open(game, LoginActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		// LoginActivity finishes as soon as it starts the register screen.
		assertTrue(login.isFinishing());
		return Host.open(login, RegisterActivity.class);
	}

	private static void type(Activity screen, String name, String password, String confirm) {
		// Reuses LoginActivityTest.type, so both screens must share the name and password field
		// ids.
		LoginActivityTest.type(screen, name, password);
		((EditText) screen.findViewById(R.id.txt_confirm_password)).setText(confirm);
	}
}
