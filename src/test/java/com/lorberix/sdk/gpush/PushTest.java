/*
 * Robolectric tests for the push module, driven the way the game drives it: a note sent through
 * Host.command is posted only when the bridge's onDestroy runs, login registers the account for
 * push and drops pending notes, and MessageReceiver's callbacks are fed synthetic broadcasts.
 * Results are read from the shadow NotificationManager and from the lines MessageReceiver logs
 * under its tag, so the wording and order of those lines are part of what is checked.
 */
package com.lorberix.sdk.gpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lorberix.sdk.bridge.LorbeRixSdkBridge;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Its title and content fields must reappear as the posted notification's title and text.
	 */
	private static final String NOTE = "{\"date\":\"20300101\",\"title\":\"Energy full\",\"content\":\"Come back\"}";

	private static List<Notification> shown(Context context) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static List<String> pushLog() {
		List<String> lines = new ArrayList<String>();
		// Log order is kept; receiverHandlesTheOtherCallbacks indexes into it, so each callback
		// must log its lines in the order asserted there.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MessageReceiver.LogTag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	private static void send(Context context, String action, String type, Intent extras) {
		Intent intent = new Intent(action).putExtras(extras);
		// Limiting the broadcast to this package lets only the app's own receiver match it, and
		// the type extra set next selects which callback runs.
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
		context.sendBroadcast(intent);
	}

	@Test
	public void localNotificationIsShownOnDestroy() {
		Activity game = Host.start();
		List<Intent> updates = new ArrayList<Intent>();
		// Counts broadcasts of the list-update action: exactly one is expected when the note is
		// posted, and none on a later onDestroy.
		game.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updates.add(intent);
			}
		}, new IntentFilter("com.lorberix.sdk.UPDATE_LISTVIEW"), Context.RECEIVER_NOT_EXPORTED);

		// Sending the note posts nothing yet; it is held until onDestroy.
		Host.command(11, 0, NOTE);
		assertTrue(shown(game).isEmpty());
		LorbeRixSdkBridge.getInstance().onDestroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown(game).size());
		assertEquals("Energy full", shown(game).get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", shown(game).get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, updates.size());

		// A second onDestroy posts no second copy and sends no second broadcast, so a held note is
		// used up once posted.
		LorbeRixSdkBridge.getInstance().onDestroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown(game).size());
		assertEquals(1, updates.size());
	}

	@Test
	public void loginRegistersPushAndClearsLocalNotifications() throws Exception {
		Activity game = Host.start();
		Host.command(11, 0, NOTE);
		LorbeRixSdkBridge.getInstance().onDestroy();
		// The first note is now shown and this second one is held, so the checks after login prove
		// it clears both.
		Host.command(11, 0, NOTE);
		assertEquals(1, shown(game).size());

		String accountId = Host.login(game);
		assertTrue(shown(game).isEmpty());
		LorbeRixSdkBridge.getInstance().onDestroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(game).isEmpty());
		// The whole log is the failure message; a line must hold the account id returned by login
		// and end with the fixed success text.
		assertTrue(pushLog().toString(), pushLog().stream().anyMatch(
				line -> line.startsWith("XGPushRegisterResult [account=" + accountId + ", token=") && line.endsWith("注册成功")));
	}

	@Test
	public void receiverHandlesTheOtherCallbacks() {
		Activity game = Host.start();
		// Action type 0 with custom content yields two lines: the custom key value, then the
		// opened line.
		send(game, XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.TYPE_CLICKED, new Intent()
				.putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L).putExtra(XGPushBaseReceiver.EXTRA_TITLE, "t")
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"key\":\"gift\"}"));
		send(game, XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.TYPE_CLICKED, new Intent()
				.putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 2L));
		TPushBridge.getInstance().unRegister();
		send(game, XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.TYPE_SET_TAG, new Intent()
				.putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, "vip"));
		send(game, XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.TYPE_DELETE_TAG, new Intent()
				.putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, "vip").putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 5));
		send(game, XGPushBaseReceiver.ACTION_PUSH_MESSAGE, XGPushBaseReceiver.TYPE_TEXT, new Intent()
				.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "hello").putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"key\":\"news\"}"));
		shadowOf(Looper.getMainLooper()).idle();

		List<String> log = pushLog();
		// Eight lines: two from the first click, one each from the second click, the unregister
		// and both tag calls, and two from the text message.
		assertEquals(log.toString(), 8, log.size());
		assertEquals("get custom value:gift", log.get(0));
		assertTrue(log.get(1), log.get(1).startsWith("通知被打开 :XGPushClickedResult [actionType=0, title=t"));
		assertTrue(log.get(2), log.get(2).startsWith("通知被清除 :XGPushClickedResult [actionType=2"));
		assertEquals("反注册成功", log.get(3));
		assertEquals("\"vip\"设置成功", log.get(4));
		assertEquals("\"vip\"删除失败,错误码：5", log.get(5));
		assertEquals("get custom value:news", log.get(6));
		assertTrue(log.get(7), log.get(7).startsWith("收到消息:XGPushTextMessage [title=null, content=hello"));
	}
}
