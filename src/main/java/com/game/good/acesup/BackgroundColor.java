package com.game.good.acesup;

/**
 * Colours of the background presets 1 to 6. Any other preset gives the colour of preset 1.
 */
public class BackgroundColor {
	static final int[][] COLOR_LIST = {
		{  0, 100,   0}, // 1 Green
		{  0,  64,  32}, // 2 Dark green
		{  0,  64, 128}, // 3 Blue
		{ 16,  16,  64}, // 4 Navy
		{ 96,  96,  96}, // 5 Gray
		{  0,   0,   0}, // 6 Black
	};

	public static int getRed(int preset) {
		return getColor(preset)[0];
	}

	public static int getGreen(int preset) {
		return getColor(preset)[1];
	}

	public static int getBlue(int preset) {
		return getColor(preset)[2];
	}

	static int[] getColor(int preset) {
		if (preset < 1 || preset > COLOR_LIST.length) {
			return COLOR_LIST[0];
		}
		return COLOR_LIST[preset - 1];
	}
}
