/*
 * Serializable bundle of the panel state plus engine and panel snapshots, written and read as one
 * object.
 */
package com.game.good.acesup;

import java.io.Serializable;

class GameSaveData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	int state;
	GameSaveDataEngine engine;
	GameSavePanel panel;
	
	public GameSaveData() {
		engine = new GameSaveDataEngine();
		panel = new GameSavePanel();
	}
}
