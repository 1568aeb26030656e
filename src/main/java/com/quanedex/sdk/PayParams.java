/*
 * Holds one order's details for payment: the same values onPay puts into the pay screen's intent,
 * plus a purchase count. Most fields have a public getter and setter, but _roleName, _productName
 * and _buyNum have setters only, so they can be filled but not read back through this class.
 */
package com.quanedex.sdk;

public class PayParams {

	private String _gameOrderId;
	private String _accountId;
	private String _serverId;
	private String _roleId;
	private String _roleName;
	private String _productId;
	private String _productName;
	/**
	 * A double, as in the pay intent, for example 0.99.
	 */
	private double _price;
	/**
	 * Stays 0 unless set_buyNum is called.
	 */
	private int _buyNum;
	private String _extension;

	public String get_gameOrderId() {
		return _gameOrderId;
	}

	public void set_gameOrderId(String _gameOrderId) {
		this._gameOrderId = _gameOrderId;
	}

	public String get_accountId() {
		return _accountId;
	}

	public void set_accountId(String _accountId) {
		this._accountId = _accountId;
	}

	public String get_serverId() {
		return _serverId;
	}

	public void set_serverId(String _serverId) {
		this._serverId = _serverId;
	}

	public String get_roleId() {
		return _roleId;
	}

	public void set_roleId(String _roleId) {
		this._roleId = _roleId;
	}

	public void set_roleName(String _roleName) {
		this._roleName = _roleName;
	}

	public String get_productId() {
		return _productId;
	}

	public void set_productId(String _productId) {
		this._productId = _productId;
	}

	public void set_productName(String _productName) {
		this._productName = _productName;
	}

	public double get_price() {
		return _price;
	}

	public void set_price(double _price) {
		this._price = _price;
	}

	public void set_buyNum(int _buyNum) {
		this._buyNum = _buyNum;
	}

	public String get_extension() {
		return _extension;
	}

	public void set_extension(String _extension) {
		this._extension = _extension;
	}
}
