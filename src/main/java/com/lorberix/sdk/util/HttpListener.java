package com.lorberix.sdk.util;

public interface HttpListener {

	/**
	 * 收到服务器返回(主线程)
	 * 
	 * @param result
	 *            返回内容
	 */
	void onResponse(String result);

	/**
	 * 没有收到返回(主线程)
	 */
	void onCancelled();
}
