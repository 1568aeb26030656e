/*
 * Singleton wrapper around XGPushManager. init stores the application context; until then
 * register, unRegister, registerLocatNotification and the push-service part of
 * clearLocalNotifications return early. addLocalNotification only queues JSON strings.
 * registerLocatNotification converts them into scheduled messages and is called from
 * LorbeRixSdkBridge.onDestroy. clearLocalNotifications, called on login, drops both the queue and
 * notifications already scheduled.
 */
package com.lorberix.sdk.gpush;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TPushBridge {

	Context context;
	String accountId = "";
	private static TPushBridge instance;
	private List<String> localNotificationList = new ArrayList<String>();

	private TPushBridge() {
	}

	public static TPushBridge getInstance() {
		if (instance == null) {
			instance = new TPushBridge();
		}
		return instance;
	}

	public void init(Context context) {
		// Stores the application context rather than the context passed in.
		this.context = context.getApplicationContext();

	}

	public void register(String openAccountId) {
		if (context == null)
			return;
		accountId = openAccountId;
		XGPushManager.registerPush(context, openAccountId, xgiCallback);
	}

	public void unRegister() {
		if (context == null)
			return;
		XGPushManager.unregisterPush(context);
	}

	public void addLocalNotification(String str) {
		// Entries are not checked here; bad JSON only shows up when registerLocatNotification
		// parses it.
		localNotificationList.add(str);
	}

	public void registerLocatNotification() {
		if (context == null)
			return;
		JSONObject jsonObject;
		for (int i = 0; i < localNotificationList.size(); i++) {
			try {
				// Each entry needs "date", "title" and "content". An entry missing any of them
				// throws a JSONException and is skipped, while later entries are still added.
				jsonObject = new JSONObject(localNotificationList.get(i));
				XGLocalMessage message = new XGLocalMessage();
				message.setType(1);
				message.setDate(jsonObject.getString("date"));
				message.setTitle(jsonObject.getString("title"));
				message.setContent(jsonObject.getString("content"));

				XGPushManager.addLocalNotification(context, message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The queue is emptied after the pass, including entries that were skipped.
		localNotificationList.clear();
	}

	public void clearLocalNotifications() {
		// The queue is cleared before the context check, so pending entries are dropped even
		// before init.
		localNotificationList.clear();
		if (context == null)
			return;
		XGPushManager.clearLocalNotifications(context);
	}

	/**
	 * Only logs the push registration outcome, with the token or error code.
	 */
	XGIOperateCallback xgiCallback = new XGIOperateCallback() {
		@Override
		public void onSuccess(Object data, int flag) {
			Log.w("TPush", "+++ register push sucess. token:" + data);
		}

		@Override
		public void onFail(Object data, int errCode, String msg) {
			Log.w("TPush", "+++ register push fail. token:" + data
					+ ", errCode:" + errCode + ",msg:" + msg);
		}
	};

}
