package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK: the Graph API "me" request. There is no Graph API here:
 * it answers with the profile that the login carried (see CallbackManager), keeping only the
 * comma-separated "fields" parameter when one is set, and it answers later on the main looper as
 * the real request is asynchronous.
 */
public class GraphRequest
{
	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
	{
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
	{
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters)
	{
		this.parameters = parameters;
	}

	public void executeAsync()
	{
		final JSONObject answer = selectFields(accessToken.getProfile(), parameters.getString("fields"));
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onCompleted(answer, new GraphResponse());
			}
		});
	}

	private static JSONObject selectFields(JSONObject profile, String fields)
	{
		if (fields == null)
		{
			return profile;
		}
		JSONObject selected = new JSONObject();
		try
		{
			for (String field : fields.split(","))
			{
				field = field.trim();
				if (profile.has(field))
				{
					selected.put(field, profile.get(field));
				}
			}
		}
		catch (JSONException e)
		{
			// put only fails for a null name or a non-finite number, which a parsed profile has not.
			throw new IllegalStateException(e);
		}
		return selected;
	}
}
