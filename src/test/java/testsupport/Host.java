package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorberix.dgs.QuaneDexYeto;
import com.lorberix.sdk.bridge.LorbeRixSdkBridge;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.RegisterParams;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The game's part in the tests: the stand-in server, Unity's activity and the bridge, started as the game starts them. */
public final class Host {

	private Host() {
	}

	/** Starts the stand-in server, builds the game's activity and calls initSdk with the QuaneDex channel. */
	public static Activity start() {
		StandInServer.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		LorbeRixSdkBridge.getInstance().initSdk(QuaneDexYeto.getInstance(), game);
		idleUntil(() -> !game.getSharedPreferences("QUANEDEX_FB_INFO", 0).getAll().isEmpty());
		assertTrue(QuaneDexSDK.getInstance().isInitSDK());
		return game;
	}

	/** Registers a fresh QuaneDex account as the register screen does and waits for OnLogin; returns the account id. */
	public static String login(Activity game) throws Exception {
		RegisterParams params = new RegisterParams();
		params.set_userName(freshName());
		params.set_password("secret1");
		int before = unity("OnLogin").size();
		QuaneDexSDK.getInstance().register(game, params, QuaneDexYeto.getInstance().getLoginListener());
		idleUntil(() -> unity("OnLogin").size() > before);
		return QuaneDexSDK.getInstance().getUserId();
	}

	/** Runs the main looper, where replies are delivered, until done holds; fails after 10 s. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for a while, for checks that nothing arrives. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		idleUntil(() -> System.currentTimeMillis() >= end);
	}

	/** What Unity received for a method, in order, as the Unity stand-in logs it. */
	public static List<String> unity(String method) {
		List<String> messages = new ArrayList<String>();
		String prefix = "LorbeRixSdk." + method + ": ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) {
				messages.add(item.msg.substring(prefix.length()));
			}
		}
		return messages;
	}

	/** Sends a command as Unity does and runs the handler. */
	public static void command(int id, int arg1, String param) {
		LorbeRixSdkBridge.getInstance().sdkSendHandleMessage(id, arg1, param);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen that the activity started, as Android would. */
	public static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A user name of 11 characters that no test has used yet. */
	public static String freshName() {
		return "p" + (1000000000L + System.nanoTime() % 1000000000L);
	}

	/** Registers a new account with the web API through QuaneDexSDK and returns its name. */
	public static String newAccount(Activity activity, String password) throws Exception {
		RegisterParams params = new RegisterParams();
		params.set_userName(freshName());
		params.set_password(password);
		int[] code = {0};
		QuaneDexSDK.getInstance().register(activity, params, (c, result) -> code[0] = c);
		idleUntil(() -> code[0] != 0);
		assertEquals(1001, code[0]);
		return params.get_userName();
	}
}
