/*
 * Stand-in for the Tencent XG push SDK: the push service's entry points.
 * It answers on this device alone: it gives a token for the account, posts local notifications
 * with NotificationManager, and tells the app's receiver by broadcast (actions and extras are listed
 * at the top of XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XGPushManager {

	private static final String CHANNEL_ID = "xg_local_notification";
	private static int nextNotificationId = 1;
	private static List<Integer> postedNotificationIds = new ArrayList<Integer>();

	/**
	 * The callback runs before this returns, with a token made from the package and account, the
	 * same on each call; XG answers later with a token from its server.
	 */
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		String token = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + account)
				.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		callback.onSuccess(token, 0);

		Intent intent = feedback(context, XGPushBaseReceiver.TYPE_REGISTER);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
		context.sendBroadcast(intent);
	}

	public static void unregisterPush(Context context) {
		Intent intent = feedback(context, XGPushBaseReceiver.TYPE_UNREGISTER);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		context.sendBroadcast(intent);
	}

	public static void addLocalNotification(Context context, XGLocalMessage message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
				NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(message.getTitle())
				.setContentText(message.getContent())
				.setAutoCancel(true)
				.build();
		// The notification is shown at once, since the message's date is never read, whereas XG
		// holds a local notification until its set date.
		int id = nextNotificationId++;
		manager.notify(id, notification);
		postedNotificationIds.add(id);

		Intent intent = feedback(context, XGPushBaseReceiver.TYPE_SHOWED);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, message.getTitle());
		intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, message.getContent());
		context.sendBroadcast(intent);
	}

	public static void clearLocalNotifications(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id : postedNotificationIds) {
			manager.cancel(id);
		}
		postedNotificationIds.clear();
	}

	private static Intent feedback(Context context, String type) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
		return intent;
	}
}
