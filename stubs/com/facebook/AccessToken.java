package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK: the signed-in user's token. A login answer (see
 * CallbackManager) makes one, with the profile that the login screen returned, which
 * GraphRequest.newMeRequest answers with.
 */
public class AccessToken
{
	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;
	private final JSONObject profile;

	public AccessToken(String token, String userId, JSONObject profile)
	{
		this.token = token;
		this.userId = userId;
		this.profile = profile;
	}

	public static AccessToken getCurrentAccessToken()
	{
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken)
	{
		currentAccessToken = accessToken;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getToken()
	{
		return token;
	}

	JSONObject getProfile()
	{
		return profile;
	}
}
