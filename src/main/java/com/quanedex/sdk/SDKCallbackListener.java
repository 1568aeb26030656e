/*
 * One-method callback taking a status code and a typed result; QuaneDexYeto treats 1001 as login
 * success.
 */
package com.quanedex.sdk;

public interface SDKCallbackListener<T> {

	void callback(int code, T result);
}
