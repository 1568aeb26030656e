// Stand-in for the Tencent XG push SDK: the registration result given to XGPushBaseReceiver.onRegisterResult.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

	private String account;
	private String token;

	public XGPushRegisterResult(String account, String token) {
		this.account = account;
		this.token = token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [account=" + account + ", token=" + token + "]";
	}
}
