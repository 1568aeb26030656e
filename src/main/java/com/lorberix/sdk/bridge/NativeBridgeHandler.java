/*
 * Handler that turns integer-coded requests into calls on the registered SdkBridgeInterface.
 * Because it is constructed without a looper in initSdk, messages are processed on the thread that
 * called initSdk. Ids 2 to 10 map to interface methods, 11 queues a local notification in
 * TPushBridge, and other ids are ignored.
 */
package com.lorberix.sdk.bridge;

import android.os.Handler;
import android.os.Message;

import com.lorberix.sdk.gpush.TPushBridge;

public class NativeBridgeHandler extends Handler {

	private SdkBridgeInterface sdkBridgeInterface;

	public void setSdkBridgeInterface(SdkBridgeInterface sdkBridgeInterface) {
		this.sdkBridgeInterface = sdkBridgeInterface;
	}

	public void sendHandleMessage(int id, int arg1, String data) {
		// Null becomes "", so the String casts in handleMessage pass non-null text to the
		// interface.
		if (data == null)
			data = "";
		Message msg = new Message();
		msg.what = id;
		msg.arg1 = arg1;
		msg.obj = data;
		this.sendMessage(msg);
	}

	/**
	 * Id 6 with arg1 10000 opens the download URL first, even without an interface. It then still
	 * reaches onUserInterface when an interface is set.
	 */
	@Override
	public void handleMessage(Message msg) {
		// 用户界面消息中的下载地址请求
		if (msg.what == 6 && msg.arg1 == 10000) {
			LorbeRixSdkBridge.getInstance().openDownloadUrl((String) msg.obj);
		}
		if (sdkBridgeInterface == null) {
			return;
		}
		switch (msg.what) {
		case 2:
			sdkBridgeInterface.onLogin(); // 调用登录
			break;
		case 3:
			sdkBridgeInterface.onLogout(); // 注销
			break;
		case 4:
			sdkBridgeInterface.onPay((String) msg.obj); // 调用支付
			break;
		case 5:
			sdkBridgeInterface.onReport((String) msg.obj); // 上报数据
			break;
		case 6:
			sdkBridgeInterface.onUserInterface(msg.arg1, (String) msg.obj); // 调用一些用户界面的
			break;
		case 7:
			sdkBridgeInterface.onExit(); // 退出游戏
			break;
		case 8:
			sdkBridgeInterface.onGameStart();
			break;
		case 9:
			sdkBridgeInterface.onLogData(msg.arg1,(String) msg.obj);
			break;
		case 10:
			sdkBridgeInterface.onKeyDown(msg.arg1);
			break;
		case 11:
			TPushBridge.getInstance().addLocalNotification((String) msg.obj);
			break;
		}
	}
}
