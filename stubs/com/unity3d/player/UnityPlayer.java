package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity player (the game engine the SDK layer reports to). There is no engine
 * here: each message is written on one line with Log.i under the tag "Unity", as
 * "gameObject.method: message", so a run (or a test, through Robolectric's ShadowLog) can read
 * what Unity would have received.
 */
public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
