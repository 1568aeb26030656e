/*
 * Carries the Facebook profile and tokens used for a Facebook login. Setters are public and
 * getters protected, so code outside com.quanedex.sdk fills an instance and only that package or a
 * subclass reads it. No field is required here; strings default to null.
 */
package com.quanedex.sdk;

public class LoginFacebookParams {

	private String _facebookId;
	private String _FullName;
	private String _Email;
	private String _FirstName;
	private String _LastName;
	private String _Gender;
	private String _Locale;
	/**
	 * Left unset, this reads 0, which cannot be told apart from an actual zero.
	 */
	private int _TimeZone;
	/**
	 * Stored as given; BaseUtils.getDateTime can turn Facebook's updated_time text into yyyy-MM-dd
	 * HH:mm:ss.
	 */
	private String _UpdatedTime;
	private String _accessToken;
	/**
	 * Defaults to false when never set.
	 */
	private boolean _Verified;
	private String _Link;
	/**
	 * Kept apart from _accessToken; neither setter checks the other.
	 */
	private String _businessToken;

	protected String get_facebookId() {
		return _facebookId;
	}

	public void set_facebookId(String _facebookId) {
		this._facebookId = _facebookId;
	}

	protected String get_FullName() {
		return _FullName;
	}

	public void set_FullName(String _FullName) {
		this._FullName = _FullName;
	}

	protected String get_Email() {
		return _Email;
	}

	public void set_Email(String _Email) {
		this._Email = _Email;
	}

	protected String get_FirstName() {
		return _FirstName;
	}

	public void set_FirstName(String _FirstName) {
		this._FirstName = _FirstName;
	}

	protected String get_LastName() {
		return _LastName;
	}

	public void set_LastName(String _LastName) {
		this._LastName = _LastName;
	}

	protected String get_Gender() {
		return _Gender;
	}

	public void set_Gender(String _Gender) {
		this._Gender = _Gender;
	}

	protected String get_Locale() {
		return _Locale;
	}

	public void set_Locale(String _Locale) {
		this._Locale = _Locale;
	}

	protected int get_TimeZone() {
		return _TimeZone;
	}

	public void set_TimeZone(int _TimeZone) {
		this._TimeZone = _TimeZone;
	}

	protected String get_UpdatedTime() {
		return _UpdatedTime;
	}

	public void set_UpdatedTime(String _UpdatedTime) {
		this._UpdatedTime = _UpdatedTime;
	}

	protected String get_accessToken() {
		return _accessToken;
	}

	public void set_accessToken(String _accessToken) {
		this._accessToken = _accessToken;
	}

	protected boolean get_Verified() {
		return _Verified;
	}

	public void set_Verified(boolean _Verified) {
		this._Verified = _Verified;
	}

	protected String get_Link() {
		return _Link;
	}

	public void set_Link(String _Link) {
		this._Link = _Link;
	}

	protected String get_businessToken() {
		return _businessToken;
	}

	public void set_businessToken(String _businessToken) {
		this._businessToken = _businessToken;
	}
}
