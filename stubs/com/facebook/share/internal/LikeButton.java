package com.facebook.share.internal;

import android.content.Context;
import android.widget.Button;

/**
 * Stand-in for the Facebook Android SDK: the button inside a LikeView.
 */
public class LikeButton extends Button
{
	public LikeButton(Context context)
	{
		super(context);
	}
}
