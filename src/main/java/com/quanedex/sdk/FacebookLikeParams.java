/*
 * Holds the ids and token for a Facebook like record, with the same shape as FacebookInviteParams
 * minus the invite count. Setters are public and getters protected, so only com.quanedex.sdk or a
 * subclass reads the values back; nothing is checked, and unset fields stay null.
 */
package com.quanedex.sdk;

public class FacebookLikeParams {

	private String _gameId;
	private String _serverId;
	private String _roleId;
	private String _accountId;
	private String _fbUserId;
	private String _token;

	protected String get_gameId() {
		return _gameId;
	}

	public void set_gameId(String _gameId) {
		this._gameId = _gameId;
	}

	protected String get_serverId() {
		return _serverId;
	}

	public void set_serverId(String _serverId) {
		this._serverId = _serverId;
	}

	protected String get_roleId() {
		return _roleId;
	}

	public void set_roleId(String _roleId) {
		this._roleId = _roleId;
	}

	protected String get_accountId() {
		return _accountId;
	}

	public void set_accountId(String _accountId) {
		this._accountId = _accountId;
	}

	protected String get_fbUserId() {
		return _fbUserId;
	}

	public void set_fbUserId(String _fbUserId) {
		this._fbUserId = _fbUserId;
	}

	protected String get_token() {
		return _token;
	}

	public void set_token(String _token) {
		this._token = _token;
	}
}
