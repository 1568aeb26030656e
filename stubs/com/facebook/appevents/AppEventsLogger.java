package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook Android SDK: app event logging. It sends nothing and logs the
 * activation under the tag "Facebook".
 */
public class AppEventsLogger
{
	public static void activateApp(Context context)
	{
		Log.i("Facebook", "activateApp: " + context.getPackageName());
	}
}
