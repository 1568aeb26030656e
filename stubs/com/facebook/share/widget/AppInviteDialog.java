package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook Android SDK: the app invite dialog. show() starts the invite screen
 * (action CallbackManager.ACTION_INVITE) with the request code given to registerCallback, and
 * any RESULT_OK answer with data becomes a Result; see com.facebook.CallbackManager.
 */
public class AppInviteDialog
{
	public static class Result
	{
		Result()
		{
		}
	}

	private final Activity activity;
	private int requestCode;

	public AppInviteDialog(Activity activity)
	{
		this.activity = activity;
	}

	/** The stand-in's invite screen is always there to start. */
	public static boolean canShow()
	{
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback, int requestCode)
	{
		this.requestCode = requestCode;
		callbackManager.registerCallback(requestCode, callback, new CallbackManager.ResultReader<Result>()
		{
			@Override
			public Result read(Intent data)
			{
				return new Result();
			}
		});
	}

	public void show(AppInviteContent content)
	{
		Intent intent = new Intent(CallbackManager.ACTION_INVITE);
		intent.putExtra(CallbackManager.EXTRA_APPLINK_URL, content.getApplinkUrl());
		activity.startActivityForResult(intent, requestCode);
	}
}
