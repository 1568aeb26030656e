package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook Android SDK: login. It starts the login screen (action
 * CallbackManager.ACTION_LOGIN, request code CallbackManager.LOGIN_REQUEST_CODE) and turns its
 * answer into a LoginResult; see com.facebook.CallbackManager for the extras.
 */
public class LoginManager
{
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance()
	{
		return instance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		// Unlike the Facebook SDK, which opens its own login activity or app, this stub starts an
		// implicit Intent with the ACTION_LOGIN action, so something must answer it.
		Intent intent = new Intent(CallbackManager.ACTION_LOGIN);
		intent.putStringArrayListExtra(CallbackManager.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>()
		{
			@Override
			public LoginResult read(Intent data)
			{
				JSONObject profile;
				try
				{
					profile = new JSONObject(data.getStringExtra(CallbackManager.EXTRA_PROFILE));
				}
				catch (JSONException e)
				{
					throw new FacebookException("Login answer has no JSON profile: " + e.getMessage());
				}
				AccessToken accessToken = new AccessToken(data.getStringExtra(CallbackManager.EXTRA_TOKEN),
					data.getStringExtra(CallbackManager.EXTRA_USER_ID), profile);
				AccessToken.setCurrentAccessToken(accessToken);
				return new LoginResult(accessToken);
			}
		});
	}
}
