package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook Android SDK (sign-in, sharing and app invites). There is no Facebook
 * here: as Facebook's own screens do, login, share and invite each start an activity for result,
 * and the answer that comes back to the calling activity's onActivityResult, passed on to
 * {@link #onActivityResult}, goes to the callback registered for that request code.
 *
 * Screens (Intent action, request code, extras of the started Intent):
 *   login  - ACTION_LOGIN  "com.facebook.standin.LOGIN",  LOGIN_REQUEST_CODE 20001,
 *            "permissions" (ArrayList of String, the read permissions asked for)
 *   share  - ACTION_SHARE  "com.facebook.standin.SHARE",  SHARE_REQUEST_CODE 20002,
 *            "content_url", "image_url", "content_description" (Strings of the ShareLinkContent)
 *   invite - ACTION_INVITE "com.facebook.standin.INVITE", the request code given to
 *            AppInviteDialog.registerCallback (the app uses 10000),
 *            "applink_url" (String)
 *
 * Answers (result code and extras of the result Intent):
 *   RESULT_OK with data:
 *     login  - "user_id", "token" (Strings) and "profile" (a JSON object as a String, the
 *              signed-in user's profile: id, name, first_name, last_name, email, timezone, locale,
 *              link, verified, gender, updated_time, token_for_business). This becomes onSuccess,
 *              sets the current AccessToken, and GraphRequest.newMeRequest answers with that
 *              profile. A profile that is not JSON becomes onError.
 *     share  - "post_id" (String), the id of the post, given to onSuccess as Sharer.Result.
 *     invite - any data becomes onSuccess.
 *   "error" (String) in the data, whatever the result code: onError with that message.
 *   RESULT_CANCELED, or no data: onCancel.
 *
 * Robolectric: shadowOf(activity).receiveResult(startedIntent, resultCode, data) plays the screen.
 */
public class CallbackManager
{
	public static final int LOGIN_REQUEST_CODE = 20001;
	public static final int SHARE_REQUEST_CODE = 20002;

	public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
	public static final String ACTION_SHARE = "com.facebook.standin.SHARE";
	public static final String ACTION_INVITE = "com.facebook.standin.INVITE";

	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_CONTENT_URL = "content_url";
	public static final String EXTRA_IMAGE_URL = "image_url";
	public static final String EXTRA_CONTENT_DESCRIPTION = "content_description";
	public static final String EXTRA_APPLINK_URL = "applink_url";

	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_PROFILE = "profile";
	public static final String EXTRA_POST_ID = "post_id";
	public static final String EXTRA_ERROR = "error";

	/** Turns the data of a RESULT_OK answer into the callback's result; throws FacebookException for a bad answer. */
	public interface ResultReader<T>
	{
		T read(Intent data);
	}

	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}

	// One callback per request code; registering again for a code replaces the earlier one.
	private final Map<Integer, Registration<?>> registrations = new HashMap<Integer, Registration<?>>();

	public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, ResultReader<T> reader)
	{
		registrations.put(requestCode, new Registration<T>(callback, reader));
	}

	/** Returns false when no callback is registered for the request code. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Registration<?> registration = registrations.get(requestCode);
		if (registration == null)
		{
			return false;
		}
		registration.deliver(resultCode, data);
		return true;
	}

	private static class Registration<T>
	{
		private final FacebookCallback<T> callback;
		private final ResultReader<T> reader;

		Registration(FacebookCallback<T> callback, ResultReader<T> reader)
		{
			this.callback = callback;
			this.reader = reader;
		}

		void deliver(int resultCode, Intent data)
		{
			if (data != null && data.hasExtra(EXTRA_ERROR))
			{
				callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
				return;
			}
			if (resultCode != Activity.RESULT_OK || data == null)
			{
				callback.onCancel();
				return;
			}
			T result;
			try
			{
				result = reader.read(data);
			}
			catch (FacebookException e)
			{
				callback.onError(e);
				return;
			}
			callback.onSuccess(result);
		}
	}
}
