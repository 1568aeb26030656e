package com.lorberix.sdk.bridge;

import android.content.Context;

public interface SdkBridgeInterface {

	/**
	 * Sdk 初始化
	 */
	void onInitSdk(Context context);

	/**
	 * 登录
	 */
	void onLogin();

	/**
	 * 注销
	 */
	void onLogout();

	/**
	 * 游戏退出
	 */
	void onExit();

	/**
	 * 游戏支付
	 * 
	 * @param itemJson
	 */
	void onPay(String itemJson);

	/**
	 * 信息上报
	 * 
	 * @param reportInfoJson
	 */
	void onReport(String reportInfoJson);

	/**
	 * log
	 * 
	 */
	void onLogData(int id,String str);

	/**
	 * 用户接口
	 * 
	 * @param type
	 *            类型
	 * @param typeParams
	 *            参数
	 */
	void onUserInterface(int type, String typeParams);

	void onKeyDown(int keyCode);

	/**
	 * 游戏启动回调
	 */
	void onGameStart();

}
