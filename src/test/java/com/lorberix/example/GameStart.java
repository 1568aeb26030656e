package com.lorberix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lorberix.dgs.QuaneDexYeto;
import com.lorberix.sdk.bridge.LorbeRixSdkBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * The host's part at game start, as Unity's player does it on Android: init the SDK layer on the
 * game's activity, ask for the CDN list, then send the login message (2). Run it with
 * mvn -q test -Dtest=GameStart ; the QuaneDex web API and the login server are the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		LorbeRixSdkBridge.getInstance().initSdk(QuaneDexYeto.getInstance(), activity);
		SharedPreferences fbInfo = activity.getSharedPreferences("QUANEDEX_FB_INFO", 0);
		// The Facebook activity settings come back from the web API on the main looper.
		for (int i = 0; i < 100 && fbInfo.getAll().isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		LorbeRixSdkBridge.getInstance().onCdn();
		LorbeRixSdkBridge.getInstance().sdkSendHandleMessage(2);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Unity received:");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("  " + item.msg);
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("Screen opened: " + (next == null ? "none" : next.getComponent().getClassName()));
		System.out.println("QUANEDEX_FB_INFO: " + fbInfo.getAll());
	}
}
