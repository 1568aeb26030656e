/*
 * Holds the user name and password for registration; unlike LoginParams, its getters are public.
 */
package com.quanedex.sdk;

public class RegisterParams {

	private String _userName;
	private String _password;

	public String get_userName() {
		return _userName;
	}

	public void set_userName(String _userName) {
		this._userName = _userName;
	}

	public String get_password() {
		return _password;
	}

	public void set_password(String _password) {
		this._password = _password;
	}
}
