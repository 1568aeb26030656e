package com.facebook;

/**
 * Stand-in for the Facebook Android SDK: an error answer from a Facebook screen (see
 * CallbackManager).
 */
public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
