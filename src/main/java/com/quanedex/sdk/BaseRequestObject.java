/*
 * Setters are protected, so only classes in com.quanedex.sdk or subclasses fill these fields,
 * while anyone can read them; unset fields stay 0 or null.
 */
package com.quanedex.sdk;

/**
 * The fields every register, login and order request sends beside its data.
 */
public class BaseRequestObject {

	private int _clientOS;
	private String _language;
	private int _gameChannel;
	private String _ipAddress;

	public int get_clientOS() {
		return _clientOS;
	}

	protected void set_clientOS(int _clientOS) {
		this._clientOS = _clientOS;
	}

	public String get_language() {
		return _language;
	}

	protected void set_language(String _language) {
		this._language = _language;
	}

	public int get_gameChannel() {
		return _gameChannel;
	}

	protected void set_gameChannel(int _gameChannel) {
		this._gameChannel = _gameChannel;
	}

	public String get_ipAddress() {
		return _ipAddress;
	}

	protected void set_ipAddress(String _ipAddress) {
		this._ipAddress = _ipAddress;
	}
}
