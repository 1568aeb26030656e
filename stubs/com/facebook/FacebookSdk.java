package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook Android SDK: start-up. There is no Facebook service to set up, so it
 * only logs under the tag "Facebook".
 */
public final class FacebookSdk
{
	public static void sdkInitialize(Context context)
	{
		Log.i("Facebook", "sdkInitialize: " + context.getPackageName());
	}
}
