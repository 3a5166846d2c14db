/*
 * Plays the two card sound effects through a SoundPool of at most two streams, with the volume
 * taken from the settings. Each public method first checks the sound setting, and the pool exists
 * only when sound was on at the last init.
 */
package com.game.good.acesup;

import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	Main main;
	
	public static final int SOUND_POOL = 2;

	public static final int SE_NONE = 0;
	public static final int SE_CARD1 = 1;
	public static final int SE_CARD2 = 2;

	int se1;
	int se2;
	
	/**
	 * Stream IDs from the last play; 0 means nothing has played, so stop, pause, resume and
	 * setVolume skip that stream.
	 */
	int streamSe1;
	int streamSe2;
	
	boolean init;
	
	SoundPool pool;

	public SoundManager(Main main) {
		this.main = main;
		init = false;
		
		init();
	}
	
	public void init() {
		// Calling init again releases the old pool first, so settings changes can rebuild it.
		if (init == true) {
			release();
			init = false;
		}
		
		// With sound off no pool is created, and the other methods return early before touching
		// it.
		if (!main.settings.getSound()) {
			return;
		}
		
		pool = new SoundPool(SOUND_POOL, AudioManager.STREAM_MUSIC, 0);
		
		se1 = pool.load(main.context, R.raw.se_card1, 1);
		se2 = pool.load(main.context, R.raw.se_card2, 1);
		streamSe1 = 0;
		streamSe2 = 0;

		init = true;
	}

	public void play(int se) {
		play(se, 0);
	}

	public void play(int se, int loop) {
		if (!main.settings.getSound()) {
			return;
		}
		// No sound when the animation setting is 60.
		if (main.settings.getAnimation() == 60) {
			return;
		}
    	// Muted while the panel is in state 5, saving, or skipping a replay.
    	if (main.vPanel.state == 5 ||
    			main.vPanel.saveFlg ||
    			main.vPanel.skipReplayFlg) {
    		return;
    	}

    	float volume = getVolume();

		if (se == SE_CARD1) {
			streamSe1 = pool.play(se1, volume, volume, 0, loop, 1.0f);
		} else if (se == SE_CARD2) {
			streamSe2 = pool.play(se2, volume, volume, 0, loop, 1.0f);
		}
	}
	
	public void stop() {
		if (!main.settings.getSound()) {
			return;
		}
		
		if (streamSe1 != 0) {
			pool.stop(streamSe1);
		}
		if (streamSe2 != 0) {
			pool.stop(streamSe2);
		}
	}
	
	public void pause() {
		if (!main.settings.getSound()) {
			return;
		}
		
		if (streamSe1 != 0) {
			pool.pause(streamSe1);
		}
		if (streamSe2 != 0) {
			pool.pause(streamSe2);
		}
	}
	
	public void resume() {
		if (!main.settings.getSound()) {
			return;
		}
		
		if (streamSe1 != 0) {
			pool.resume(streamSe1);
		}
		if (streamSe2 != 0) {
			pool.resume(streamSe2);
		}
	}
	
	public float getVolume() {
		// Turns the 0 to 100 setting into SoundPool's 0 to 1 range; for example, 75 gives 0.75.
		return main.settings.getSoundVolume() / 100.0f;
	}

	public void setVolume() {
		if (!main.settings.getSound()) {
			return;
		}
		
		float volume = getVolume();

		if (streamSe1 != 0) {
			pool.setVolume(streamSe1, volume, volume);
		}
		if (streamSe2 != 0) {
			pool.setVolume(streamSe2, volume, volume);
		}
	}

	public void release() {
		if (pool == null) {
			return;
		}
		pool.release();
		pool = null;
	}
	
}
