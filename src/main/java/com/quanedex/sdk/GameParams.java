/*
 * Carries the two ids that initQuaneDex reads from the manifest; setters are public, and getters
 * are visible only within com.quanedex.sdk and subclasses.
 */
package com.quanedex.sdk;

public class GameParams {

	private int _cpId;
	private int _gameId;

	protected int getCpId() {
		return _cpId;
	}

	public void setCpId(int cpId) {
		_cpId = cpId;
	}

	protected int getGameId() {
		return _gameId;
	}

	public void setGameId(int gameId) {
		_gameId = gameId;
	}
}
