/*
 * Carries the game type ID of a won game, which GameStats.setGameStatsData counts as one win.
 */
package com.game.good.acesup;

public class GameStatsData {
	int gameTypeID;

	public GameStatsData() {
		
	}

	public void setGameTypeID(int gameTypeID) {
		this.gameTypeID = gameTypeID;
	}

	public int getGameTypeID() {
		return gameTypeID;
	}
}
