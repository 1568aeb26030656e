/*
 * Keeps the game's Activity statically; getActivity returns null until init runs, and each init
 * replaces it.
 */
package com.lorberix.sdk.util;

import android.app.Activity;

public class Unity3dHelper {

	/**
	 * 游戏(unity3d)的Activity
	 */
	private static Activity activity;

	public static void init(Activity activity) {
		Unity3dHelper.activity = activity;
	}

	public static Activity getActivity() {
		return activity;
	}
}
