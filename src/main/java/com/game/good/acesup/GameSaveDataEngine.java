/*
 * Copies each GameEngine field into a serializable holder and back, so the engine's whole game
 * state can be written as part of GameSaveData.
 */
package com.game.good.acesup;

import java.io.Serializable;
import java.util.ArrayList;

class GameSaveDataEngine implements Serializable {
	private static final long serialVersionUID = 1L;

	CardLayout layout;
	boolean playing;
	boolean generate;
	int state;
	CardLayout initLayout;
	ArrayList<Object> moveList;
	int undo;
	int moves;
	long totalMoves;
	boolean solveMode;
	int solveIndex;
	ArrayList<MoveInfo> genMoveList;

	/**
	 * Fields are copied by reference; the snapshot shares the layout and lists with the live
	 * engine until it is serialized.
	 */
	public void saveData(GameEngine engine) {
		layout = engine.layout;
		playing = engine.playing;
		generate = engine.generate;
		state = engine.state;
		initLayout = engine.initLayout;
		moveList = engine.moveList;
		undo = engine.undo;
		moves = engine.moves;
		totalMoves = engine.totalMoves;
		solveMode = engine.solveMode;
		solveIndex = engine.solveIndex;
		genMoveList = engine.genMoveList;
	}

	/**
	 * Replaces engine state wholesale, including the starting deal used by restart.
	 */
	public void loadData(GameEngine engine) {
		engine.layout = layout;
		engine.playing = playing;
		engine.generate = generate;
		engine.state = state;
		engine.initLayout = initLayout;
		engine.moveList = moveList;
		engine.undo = undo;
		engine.moves = moves;
		engine.totalMoves = totalMoves;
		engine.solveMode = solveMode;
		engine.solveIndex = solveIndex;
		engine.genMoveList = genMoveList;
	}
}
