package com.quanedex.cod.utils;

import android.content.Context;

import com.quanedex.sdk.utils.BaseUtils;

public class Common {

	/**
	 * Looks a resource up by name, so the screens work with the host app's own resources.
	 * Returns 0 when there is no such resource.
	 */
	public static int getResourceId(Context context, String name, String type, String packageName) {
		return context.getResources().getIdentifier(name, type, packageName);
	}

	public static boolean isNullOrEmpty(String value) {
		return BaseUtils.isNullOrEmpty(value);
	}
}
