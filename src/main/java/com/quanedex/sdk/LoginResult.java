/*
 * Holder for a login or registration outcome: a numeric state, an access token, raw JSON data and
 * a message. Every setter except set_stateMessage is protected, so only classes in
 * com.quanedex.sdk or subclasses can fill those values.
 */
package com.quanedex.sdk;

import org.json.JSONObject;

public class LoginResult {

	private int _loginState;
	private String _accessToken;
	private JSONObject _loginData;
	private String _stateMessage;

	public int get_LoginResult() {
		return _loginState;
	}

	protected void set_LoginResult(int loginResult) {
		_loginState = loginResult;
	}

	public String get_accessToken() {
		return _accessToken;
	}

	protected void set_accessToken(String _accessToken) {
		this._accessToken = _accessToken;
	}

	public JSONObject get_loginData() {
		return _loginData;
	}

	protected void set_loginData(JSONObject _loginData) {
		this._loginData = _loginData;
	}

	public String get_stateMessage() {
		return _stateMessage;
	}

	public void set_stateMessage(String _stateMessage) {
		this._stateMessage = _stateMessage;
	}
}
