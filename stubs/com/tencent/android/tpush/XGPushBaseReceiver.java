/*
 * Stand-in for the Tencent XG push SDK: the receiver the app extends to hear from the push service.
 *
 * The stand-in push service (XGPushManager) talks to the app's receiver by broadcasts sent with
 * intent.setPackage(context.getPackageName()). The app's manifest declares its receiver for both actions:
 *
 *   ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE"   text messages
 *   ACTION_FEEDBACK     = "com.tencent.android.tpush.action.FEEDBACK"       all results
 *
 * The String extra "type" names the callback; the other extras carry its fields:
 *
 *   type         action        extras                                              callback
 *   "register"   FEEDBACK      "errorCode" int, "account" String, "token" String   onRegisterResult
 *   "unregister" FEEDBACK      "errorCode" int                                     onUnregisterResult
 *   "settag"     FEEDBACK      "errorCode" int, "tagName" String                   onSetTagResult
 *   "deltag"     FEEDBACK      "errorCode" int, "tagName" String                   onDeleteTagResult
 *   "clicked"    FEEDBACK      "actionType" long (0 clicked, 2 cleared),           onNotifactionClickedResult
 *                              "title", "content", "custom_content" String
 *   "showed"     FEEDBACK      "title", "content", "custom_content" String         onNotifactionShowedResult
 *   "text"       PUSH_MESSAGE  "title", "content", "custom_content" String         onTextMessage
 *
 * "custom_content" is the JSON text of the message's custom key-values (may be absent).
 * A missing "errorCode" reads as 0. The push service itself sends register, unregister and showed;
 * a test sends the others, e.g. a click:
 *
 *   Intent i = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
 *   i.setPackage(context.getPackageName());
 *   i.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_CLICKED);
 *   i.putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L);
 *   i.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"key\":\"v\"}");
 *   context.sendBroadcast(i);
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TAG_NAME = "tagName";
	public static final String EXTRA_ACTION_TYPE = "actionType";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	public static final String TYPE_REGISTER = "register";
	public static final String TYPE_UNREGISTER = "unregister";
	public static final String TYPE_SET_TAG = "settag";
	public static final String TYPE_DELETE_TAG = "deltag";
	public static final String TYPE_CLICKED = "clicked";
	public static final String TYPE_SHOWED = "showed";
	public static final String TYPE_TEXT = "text";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra(EXTRA_TYPE);
		if (type == null) {
			return;
		}
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		switch (type) {
		case TYPE_REGISTER:
			onRegisterResult(context, errorCode, new XGPushRegisterResult(
					intent.getStringExtra(EXTRA_ACCOUNT), intent.getStringExtra(EXTRA_TOKEN)));
			break;
		case TYPE_UNREGISTER:
			onUnregisterResult(context, errorCode);
			break;
		case TYPE_SET_TAG:
			onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
			break;
		case TYPE_DELETE_TAG:
			onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
			break;
		case TYPE_CLICKED:
			onNotifactionClickedResult(context, new XGPushClickedResult(
					intent.getLongExtra(EXTRA_ACTION_TYPE, 0L), title, content, customContent));
			break;
		case TYPE_SHOWED:
			onNotifactionShowedResult(context, new XGPushShowedResult(title, content, customContent));
			break;
		case TYPE_TEXT:
			onTextMessage(context, new XGPushTextMessage(title, content, customContent));
			break;
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
