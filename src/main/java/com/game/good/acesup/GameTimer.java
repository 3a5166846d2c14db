package com.game.good.acesup;

import java.io.Serializable;

/**
 * Measures play time in ms. While paused or stopped the time is kept in a field, so a paused
 * timer can be serialized and resumed later.
 */
public class GameTimer implements Serializable {
	private static final long serialVersionUID = 1L;

	long startTime;
	long time;
	boolean running; // started and not stopped
	boolean paused;

	public GameTimer() {
		
	}

	public void start() {
		time = 0;
		startTime = System.currentTimeMillis();
		running = true;
		paused = false;
	}

	public void stop() {
		if (running && !paused) {
			time = System.currentTimeMillis() - startTime;
		}
		running = false;
		paused = false;
	}

	public void pause() {
		if (!running || paused) {
			return;
		}
		time = System.currentTimeMillis() - startTime;
		paused = true;
	}

	public void resume() {
		if (!running || !paused) {
			return;
		}
		startTime = System.currentTimeMillis() - time;
		paused = false;
	}

	public long getTime() {
		if (running && !paused) {
			return System.currentTimeMillis() - startTime;
		}
		return time;
	}

	public long getTimeSec() {
		return getTime() / 1000;
	}
}
