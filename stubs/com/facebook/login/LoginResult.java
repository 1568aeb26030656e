package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook Android SDK: a successful login (see com.facebook.CallbackManager).
 */
public class LoginResult
{
	private final AccessToken accessToken;

	LoginResult(AccessToken accessToken)
	{
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken()
	{
		return accessToken;
	}
}
