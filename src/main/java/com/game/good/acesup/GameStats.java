package com.game.good.acesup;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Win counts per game type, stored in the "stats" preferences file as "wins_<id>".
 */
public class GameStats {
	static final String FILENAME = "stats";
	static final String KEY_WINS = "wins_";

	static final int GAME_TYPE_RANDOM = 1;
	static final int GAME_TYPE_SOLVABLE = 2;
	static final int[] GAME_TYPE_LIST = {GAME_TYPE_RANDOM, GAME_TYPE_SOLVABLE};

	Context context;
	HashMap<Integer, Long> winsList;

	public GameStats(Context context) {
		this.context = context;
		winsList = new HashMap<Integer, Long>();
	}

	public void load() {
		SharedPreferences prefs = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		winsList.clear();
		for (int typeId : GAME_TYPE_LIST) {
			winsList.put(typeId, prefs.getLong(KEY_WINS + typeId, 0));
		}
	}

	public void save() {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit();
		for (int typeId : winsList.keySet()) {
			editor.putLong(KEY_WINS + typeId, winsList.get(typeId));
		}
		editor.commit();
	}

	/**
	 * Level 2 (solvable) has its own type; every other level counts as random.
	 */
	public int getGameTypeID(int level) {
		if (level == 2) {
			return GAME_TYPE_SOLVABLE;
		}
		return GAME_TYPE_RANDOM;
	}

	/**
	 * Counts one win of the data's game type. It is stored only by save().
	 */
	public void setGameStatsData(GameStatsData data) {
		int typeId = data.getGameTypeID();
		winsList.put(typeId, getWins(typeId) + 1);
	}

	public long getWins(int typeId) {
		Long wins = winsList.get(typeId);
		if (wins == null) {
			return 0;
		}
		return wins;
	}

	public long getWins(int[] typeIds) {
		long total = 0;
		for (int typeId : typeIds) {
			total += getWins(typeId);
		}
		return total;
	}
}
