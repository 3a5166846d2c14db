package com.game.good.common;

public class Common {

	/**
	 * "m:ss" below one hour, "h:mm:ss" from one hour on, with the given delimiter.
	 */
	public static String getTimeString(long ms, String delimiter) {
		long sec = ms / 1000;
		long hour = sec / 3600;
		long min = (sec % 3600) / 60;
		sec = sec % 60;

		if (hour > 0) {
			return hour + delimiter + getTwoDigits(min) + delimiter + getTwoDigits(sec);
		}
		return min + delimiter + getTwoDigits(sec);
	}

	static String getTwoDigits(long value) {
		if (value < 10) {
			return "0" + value;
		}
		return String.valueOf(value);
	}
}
