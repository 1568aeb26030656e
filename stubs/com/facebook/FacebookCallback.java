package com.facebook;

/**
 * Stand-in for the Facebook Android SDK: the answer of a login, share or invite screen (see
 * CallbackManager).
 */
public interface FacebookCallback<T>
{
	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
