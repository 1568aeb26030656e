package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK (install and in-app event attribution). It sends nothing: it
 * logs, under the tag "AppsFlyer", the start of tracking and each event's name and values.
 */
public class AppsFlyerLib
{
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	// The settings the app gives. Nothing is sent, so they are only kept.
	private String devKey;
	private String currencyCode;
	private String imei;
	private String androidId;

	public static AppsFlyerLib getInstance()
	{
		return instance;
	}

	public void startTracking(Application application, String devKey)
	{
		this.devKey = devKey;
		Log.i(TAG, "startTracking: " + application.getPackageName() + " devKey " + devKey);
	}

	public void setCurrencyCode(String currencyCode)
	{
		this.currencyCode = currencyCode;
	}

	public void setImeiData(String imei)
	{
		this.imei = imei;
	}

	public void setAndroidIdData(String androidId)
	{
		this.androidId = androidId;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues)
	{
		Log.i(TAG, eventName + ": " + eventValues);
	}
}
