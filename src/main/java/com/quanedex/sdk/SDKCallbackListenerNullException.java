/*
 * Checked exception carrying only a message; QuaneDexYeto catches it around logout and exitSDK.
 */
package com.quanedex.sdk;

public class SDKCallbackListenerNullException extends Exception {

	public SDKCallbackListenerNullException(String message) {
		super(message);
	}
}
