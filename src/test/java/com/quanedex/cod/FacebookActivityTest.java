/*
 * Robolectric tests for FacebookActivity, the screen for like, share and invite. open sends the
 * role data and the open command to Host, then opens the screen; the login, share and invite
 * screens it starts are answered by feeding results back through its shadow, and outcomes are read
 * from the latest toast and the QUANEDEX_FB_INFO preferences.
 */
package com.quanedex.cod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;

import com.facebook.CallbackManager;
import com.quanedex.sdk.QuaneDexSDK;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest {

	private Activity game;
	/**
	 * Holds the image names, share URL, invite link and liked flag that the assertions compare
	 * with what the screen shows and stores.
	 */
	private SharedPreferences fbInfo;

	@Before
	public void setUp() {
		game = Host.start();
		fbInfo = game.getSharedPreferences("QUANEDEX_FB_INFO", 0);
	}

	@Test
	public void likeShareAndInviteReachServer() {
		// A nanoTime role id gives each run a role that has never liked, so the first like is
		// recorded rather than refused.
		FacebookActivity fb = open("s7", "r" + System.nanoTime());
		Set<String> slides = new HashSet<String>();
		ViewGroup slider = fb.findViewById(R.id.slider);
		for (int i = 0; i < slider.getChildCount(); i++) {
			// Each slide's content description is its image URL; comparing as a set ignores slide
			// order but needs exactly the three URLs built from the base URL and the saved image
			// names.
			slides.add(slider.getChildAt(i).getContentDescription().toString());
		}
		String images = QuaneDexSDK.getInstance().getFacebookImageURL();
		assertEquals(Set.of(images + fbInfo.getString("like_imageName", ""), images + fbInfo.getString("share_imageName", ""),
				images + fbInfo.getString("invite_imageName", "")), slides);
		ImageView firstSlide = (ImageView) slider.getChildAt(0);
		Host.idleUntil(() -> firstSlide.getDrawable() != null);

		like(fb);
		Host.idleUntil(() -> "like recorded".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fbInfo.getBoolean("isLiked", false));
		// On the same screen a second touch still starts a login, and the server now answers that
		// the role already liked.
		like(fb);
		Host.idleUntil(() -> "this role has already liked".equals(ShadowToast.getTextOfLatestToast()));

		fb.findViewById(R.id.btnShare).performClick();
		// Share goes straight to the share screen without a login step, with shared_url as its
		// content URL.
		IntentForResult share = shadowOf(fb).getNextStartedActivityForResult();
		assertEquals(CallbackManager.ACTION_SHARE, share.intent.getAction());
		assertEquals(fbInfo.getString("shared_url", ""), share.intent.getStringExtra(CallbackManager.EXTRA_CONTENT_URL));
		// An OK result with a post id is reported to the server, whose reply appears as a toast.
		shadowOf(fb).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_POST_ID, "p1"));
		Host.idleUntil(() -> "share recorded".equals(ShadowToast.getTextOfLatestToast()));
		fb.findViewById(R.id.btnShare).performClick();
		share = shadowOf(fb).getNextStartedActivityForResult();
		shadowOf(fb).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
		assertEquals(fb.getString(R.string.msg_share_canceled), ShadowToast.getTextOfLatestToast());

		fb.findViewById(R.id.btnInvite).performClick();
		// Invite first starts a login; only once that is answered does the invite screen start,
		// with request code 10000 and applinkurl as its link.
		logIn(fb);
		IntentForResult invite = shadowOf(fb).getNextStartedActivityForResult();
		assertEquals(CallbackManager.ACTION_INVITE, invite.intent.getAction());
		assertEquals(10000, invite.requestCode);
		assertEquals(fbInfo.getString("applinkurl", ""), invite.intent.getStringExtra(CallbackManager.EXTRA_APPLINK_URL));
		shadowOf(fb).receiveResult(invite.intent, Activity.RESULT_OK, new Intent());
		Host.idleUntil(() -> "invite recorded".equals(ShadowToast.getTextOfLatestToast()));

		fb.findViewById(R.id.btnClose).performClick();
		assertTrue(fb.isFinishing());

		// Once liked, the next screen's like button starts no login.
		fb = open("s7", "r" + System.nanoTime());
		Intent lastStarted = shadowOf(fb).peekNextStartedActivity();
		touchLike(fb);
		assertSame(lastStarted, shadowOf(fb).peekNextStartedActivity());
	}

	@Test
	public void missingRoleClosesScreenAfterTwoSeconds() {
		// An empty role id is refused with a toast as soon as the screen opens.
		FacebookActivity fb = open("s7", "");
		assertEquals(fb.getString(R.string.msg_svrid_roleid_isempty), ShadowToast.getTextOfLatestToast());
		// At 1900 ms the screen is still open and 100 ms later it is finishing, so it closes
		// within the last 100 ms of the two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(fb.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(fb.isFinishing());
	}

	@Test
	public void emptyShareContentAndInviteLinkAreRefused() {
		// commit writes synchronously, so the screen opened next already sees the share fields and
		// invite link removed.
		fbInfo.edit().remove("shared_url").remove("shared_image").remove("shared_content").remove("applinkurl").commit();
		FacebookActivity fb = open("s7", "r" + System.nanoTime());
		fb.findViewById(R.id.btnShare).performClick();
		assertEquals(fb.getString(R.string.msg_shared_content_isempty), ShadowToast.getTextOfLatestToast());
		fb.findViewById(R.id.btnInvite).performClick();
		assertEquals(fb.getString(R.string.msg_invite_content_isempty), ShadowToast.getTextOfLatestToast());
		// Neither refusal starts anything, not even the login that invite otherwise asks for
		// first.
		assertNull(shadowOf(fb).getNextStartedActivity());
	}

	@Test
	public void descriptionAndPageButtonsWorkAfterRecreation() {
		// HTML with a percent sign, a hash and non-ASCII text must reach the WebView unchanged.
		fbInfo.edit().putString("activity_desc", "<p>50% off for the #1 guild, 活动</p>").commit();
		Host.command(5, 0, "{\"serverid\":\"s7\",\"roleid\":\"r" + System.nanoTime() + "\",\"rolename\":\"Ann\"}");
		Host.command(6, 0, "");
		FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, shadowOf(game).getNextStartedActivity()).setup().recreate().get();
		fb.findViewById(R.id.btnDesc).performClick();
		FacebookActivityDesc desc = Host.open(fb, FacebookActivityDesc.class);
		WebView page = desc.findViewById(R.id.webViewDesc);
		assertEquals("<p>50% off for the #1 guild, 活动</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
		desc.findViewById(R.id.btnClose).performClick();
		assertTrue(desc.isFinishing());

		fb.findViewById(R.id.btnFbPageUrl).performClick();
		Intent browser = shadowOf(fb).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(fb.getString(R.string.facebook_page_url), browser.getDataString());
		assertTrue(fb.isFinishing());
	}

	private FacebookActivity open(String serverId, String roleId) {
		// The role id is used as given, so an empty one makes the screen refuse and close.
		Host.command(5, 0, "{\"serverid\":\"" + serverId + "\",\"roleid\":\"" + roleId + "\",\"rolename\":\"Ann\"}");
		Host.command(6, 0, "");
		return Host.open(game, FacebookActivity.class);
	}

	private static void touchLike(FacebookActivity fb) {
		// The like control sits two levels down in likeView; only an ACTION_UP is dispatched, and
		// that is enough for it to react.
		ViewGroup likeView = fb.findViewById(R.id.likeView);
		((ViewGroup) likeView.getChildAt(0)).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void like(FacebookActivity fb) {
		// logIn asserts a login was started, so like fails on a screen opened after isLiked was
		// saved.
		touchLike(fb);
		logIn(fb);
	}

	/** Answers the Facebook login screen that the activity started. */
	private static void logIn(FacebookActivity fb) {
		// Consumes the login request; the answer carries a user id, a token and a profile JSON
		// string.
		IntentForResult login = shadowOf(fb).getNextStartedActivityForResult();
		assertEquals(CallbackManager.ACTION_LOGIN, login.intent.getAction());
		Intent answer = new Intent().putExtra(CallbackManager.EXTRA_USER_ID, "fb1").putExtra(CallbackManager.EXTRA_TOKEN, "t1")
				.putExtra(CallbackManager.EXTRA_PROFILE, "{\"id\":\"fb1\"}");
		shadowOf(fb).receiveResult(login.intent, Activity.RESULT_OK, answer);
	}
}
