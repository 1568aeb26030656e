package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook Android SDK: the share dialog. It starts the share screen (action
 * CallbackManager.ACTION_SHARE, request code CallbackManager.SHARE_REQUEST_CODE) with the link
 * content, and turns its answer into a Sharer.Result; see com.facebook.CallbackManager for the
 * extras. It shares links only.
 */
public class ShareDialog
{
	private final Activity activity;

	public ShareDialog(Activity activity)
	{
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback)
	{
		callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE, callback, new CallbackManager.ResultReader<Sharer.Result>()
		{
			@Override
			public Sharer.Result read(Intent data)
			{
				return new Sharer.Result(data.getStringExtra(CallbackManager.EXTRA_POST_ID));
			}
		});
	}

	public static boolean canShow(Class<?> contentType)
	{
		return ShareLinkContent.class.isAssignableFrom(contentType);
	}

	public static void show(Activity activity, ShareLinkContent content)
	{
		Intent intent = new Intent(CallbackManager.ACTION_SHARE);
		intent.putExtra(CallbackManager.EXTRA_CONTENT_URL, String.valueOf(content.getContentUrl()));
		intent.putExtra(CallbackManager.EXTRA_IMAGE_URL, String.valueOf(content.getImageUrl()));
		intent.putExtra(CallbackManager.EXTRA_CONTENT_DESCRIPTION, content.getContentDescription());
		activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
	}
}
