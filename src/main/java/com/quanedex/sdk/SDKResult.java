/*
 * Its state code, message and JSON result are set only inside com.quanedex.sdk or subclasses, and
 * only the message can be read back.
 */
package com.quanedex.sdk;

import org.json.JSONObject;

public class SDKResult {

	private int _stateCode;
	private String _stateMsg;
	private JSONObject _result;

	protected void set_stateCode(int _stateCode) {
		this._stateCode = _stateCode;
	}

	public String get_stateMsg() {
		return _stateMsg;
	}

	protected void set_stateMsg(String _stateMsg) {
		this._stateMsg = _stateMsg;
	}

	protected void set_result(JSONObject _result) {
		this._result = _result;
	}
}
