/*
 * Forwards a call to Unity's UnitySendMessage, always to the GAME_OBJECT object, so the scene
 * needs an object with that exact name.
 */
package com.lorberix.sdk.bridge;

import com.unity3d.player.UnityPlayer;

public class NativeBridge {

	/**
	 * 接收sdk消息的unity3d游戏对象名
	 */
	public static final String GAME_OBJECT = "LorbeRixSdk";

	/**
	 * 调用unity3d游戏对象上的函数
	 * 
	 * @param functionName
	 *            函数名
	 * @param data
	 *            参数
	 */
	public static void unitySendMessage(String functionName, String data) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, functionName, data);
	}
}
