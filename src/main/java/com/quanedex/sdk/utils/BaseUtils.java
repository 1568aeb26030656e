package com.quanedex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseUtils {

	// The date-time text sent to the server, in the device's time zone.
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	// Facebook's updated_time, e.g. 2016-04-21T08:15:30+0000.
	private static final String FACEBOOK_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isGooglePlayInstalled(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The purchase time, in milliseconds since the epoch, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getTime(long purchaseTimeMillis) {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date(purchaseTimeMillis));
	}

	/**
	 * Facebook's updated_time as "yyyy-MM-dd HH:mm:ss". Text that cannot be parsed is returned as
	 * given.
	 */
	public static String getDateTime(String facebookTime) {
		try {
			Date date = new SimpleDateFormat(FACEBOOK_TIME_FORMAT, Locale.US).parse(facebookTime);
			return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
		} catch (ParseException e) {
			return facebookTime;
		}
	}
}
