/*
 * Maps a theme number from 1 to 8 and a fullscreen flag to an Android style resource, choosing the
 * full-screen style when the flag is set.
 */
package com.game.good.acesup;

public class ThemeManager {
	// テーマの取得
	public static int getTheme(int theme, boolean fullScreen) {
		// テーマの設定
		if (fullScreen) {
			switch (theme) {
			case 1:
				return R.style.ThemeDefaultFull;
			case 2:
				return R.style.ThemeDefaultLightFull;
			case 3:
				return R.style.ThemeDefaultDayNightFull;
			case 4:
				return R.style.ThemeBaseFull;
			case 5:
				return R.style.ThemeHoloFull;
			case 6:
				return R.style.ThemeHoloLightFull;
			case 7:
				return R.style.ThemeMaterialFull;
			case 8:
				return R.style.ThemeMaterialLightFull;
			default:
			    break;
			}
		} else {
			switch (theme) {
			case 1:
				return R.style.ThemeDefault;
			case 2:
				return R.style.ThemeDefaultLight;
			case 3:
				return R.style.ThemeDefaultDayNight;
			case 4:
				return R.style.ThemeBase;
			case 5:
				return R.style.ThemeHolo;
			case 6:
				return R.style.ThemeHoloLight;
			case 7:
				return R.style.ThemeMaterial;
			case 8:
				return R.style.ThemeMaterialLight;
			default:
			    break;
			}
		}
		// Unknown theme numbers fall back to ThemeDefault, the windowed style, even when
		// fullScreen is true.
		return R.style.ThemeDefault;
	}
}
