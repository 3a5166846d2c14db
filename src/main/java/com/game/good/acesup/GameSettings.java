/*
 * Reads the game settings from the default shared preferences into fields, and the getters return
 * those fields. load must run before any getter; until then the ints read 0 and the booleans
 * false. Each call to load reads every key again, which is how changes made on the settings screen
 * reach the game. A setting that is missing or not a number falls back to its resource default.
 */
package com.game.good.acesup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values of the settings screen. List and number settings are stored as strings, check boxes as
 * booleans. Defaults come from the pd_* string resources.
 */
public class GameSettings {
	/**
	 * Supplies both the preferences and the resource strings holding the defaults.
	 */
	Context context;

	/**
	 * GameStats counts level 2 as a solvable game and every other level as random.
	 */
	int level;
	int emptyPile;
	int undoSize;
	boolean guide;
	int control;
	boolean confirm;
	boolean save;
	int animation;
	int animationRate;
	int animationFlash;
	int frameRate;
	/**
	 * 1 puts the button bar at the top, which moves the board down by the bar's height; 3 leaves
	 * no bar at all.
	 */
	int buttonPosition;
	/**
	 * Selects the bar height from BasicCanvas.BUTTON_BAR_RATE by buttonSize - 1, so only values 1
	 * to 3 fit.
	 */
	int buttonSize;
	/**
	 * buttonImage, cardBack and cardFace start at 1 and wrap over the image lists in
	 * BitmapManager.
	 */
	int buttonImage;
	/**
	 * Values of 100 and above choose a background image in BitmapManager.
	 */
	int background;
	int bgColorRed;
	int bgColorGreen;
	int bgColorBlue;
	int cardBack;
	int cardFace;
	/**
	 * A value of 2 loads opaque images as RGB_565; any other value keeps ARGB_8888.
	 */
	int graphicsQuality;
	/**
	 * 1 is automatic, 2 portrait and 3 landscape, used as an index minus 1, so other values fall
	 * outside the list.
	 */
	int screenOrientation;
	/**
	 * A value of 1 shrinks the board to 0.75 of its size.
	 */
	int screenSize;
	boolean sound;
	int soundVolume;
	boolean titleBar;
	boolean timer;
	boolean moveCounter;
	/**
	 * Together with fullScreen this selects the activity theme; changing either one needs a new
	 * screen.
	 */
	int theme;
	boolean fullScreen;
	int zoom;
	int zoomWidth;
	int zoomHeight;
	boolean zoomStretch;
	/**
	 * 1 follows the system, 2 is English and 3 Japanese.
	 */
	int language;

	public GameSettings(Context context) {
		this.context = context;
	}

	/**
	 * The keys here have to match those written by the settings screen, or the defaults are used.
	 */
	public void load() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		level = getInt(prefs, "level", R.string.pd_level);
		emptyPile = getInt(prefs, "empty_pile", R.string.pd_empty_pile);
		undoSize = getInt(prefs, "undo_size", R.string.pd_undo_size);
		guide = getBoolean(prefs, "guide", R.string.pd_guide);
		control = getInt(prefs, "control", R.string.pd_control);
		confirm = getBoolean(prefs, "confirm", R.string.pd_confirm);
		save = getBoolean(prefs, "save", R.string.pd_save);
		animation = getInt(prefs, "animation", R.string.pd_animation);
		animationRate = getInt(prefs, "animation_rate", R.string.pd_animation_rate);
		animationFlash = getInt(prefs, "animation_flash", R.string.pd_animation_flash);
		frameRate = getInt(prefs, "frame_rate", R.string.pd_frame_rate);
		buttonPosition = getInt(prefs, "button_position", R.string.pd_button_position);
		buttonSize = getInt(prefs, "button_size", R.string.pd_button_size);
		buttonImage = getInt(prefs, "button_image", R.string.pd_button_image);
		background = getInt(prefs, "background", R.string.pd_background);
		bgColorRed = getInt(prefs, "bg_color_red", R.string.pd_bg_color_red);
		bgColorGreen = getInt(prefs, "bg_color_green", R.string.pd_bg_color_green);
		bgColorBlue = getInt(prefs, "bg_color_blue", R.string.pd_bg_color_blue);
		cardBack = getInt(prefs, "card_back", R.string.pd_card_back);
		cardFace = getInt(prefs, "card_face", R.string.pd_card_face);
		graphicsQuality = getInt(prefs, "graphics_quality", R.string.pd_graphics_quality);
		screenOrientation = getInt(prefs, "screen_orientation", R.string.pd_screen_orientation);
		screenSize = getInt(prefs, "screen_size", R.string.pd_screen_size);
		sound = getBoolean(prefs, "sound", R.string.pd_sound);
		soundVolume = getInt(prefs, "sound_volume", R.string.pd_sound_volume);
		titleBar = getBoolean(prefs, "title_bar", R.string.pd_title_bar);
		timer = getBoolean(prefs, "timer", R.string.pd_timer);
		moveCounter = getBoolean(prefs, "move_counter", R.string.pd_move_counter);
		theme = getInt(prefs, "theme", R.string.pd_theme);
		fullScreen = getBoolean(prefs, "full_screen", R.string.pd_full_screen);
		zoom = getInt(prefs, "zoom", R.string.pd_zoom);
		zoomWidth = getInt(prefs, "zoom_width", R.string.pd_zoom_width);
		zoomHeight = getInt(prefs, "zoom_height", R.string.pd_zoom_height);
		zoomStretch = getBoolean(prefs, "zoom_stretch", R.string.pd_zoom_stretch);
		language = getInt(prefs, "language", R.string.pd_language);
	}

	/**
	 * A stored value that is not a number (e.g. an empty text field) gives the default.
	 */
	int getInt(SharedPreferences prefs, String key, int defId) {
		// The default is fetched on every call, even when a value is stored, because the fallback
		// below needs it.
		String defValue = context.getResources().getString(defId);
		String value = prefs.getString(key, defValue);
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// A stored "" or "abc" gives the parsed default; a default that is not a number itself
			// throws out of load.
			return Integer.parseInt(defValue);
		}
	}

	boolean getBoolean(SharedPreferences prefs, String key, int defId) {
		// Boolean.parseBoolean gives true only for "true", in any case, so any other default text
		// means false.
		boolean defValue = Boolean.parseBoolean(context.getResources().getString(defId));
		// The default applies only when the key has never been stored.
		return prefs.getBoolean(key, defValue);
	}

	public int getLevel() {
		return level;
	}

	public int getEmptyPile() {
		return emptyPile;
	}

	public int getUndoSize() {
		return undoSize;
	}

	public boolean getGuide() {
		return guide;
	}

	public int getControl() {
		return control;
	}

	public boolean getConfirm() {
		return confirm;
	}

	public boolean getSave() {
		return save;
	}

	public int getAnimation() {
		return animation;
	}

	public int getAnimationRate() {
		return animationRate;
	}

	public int getAnimationFlash() {
		return animationFlash;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getButtonPosition() {
		return buttonPosition;
	}

	public int getButtonSize() {
		return buttonSize;
	}

	public int getButtonImage() {
		return buttonImage;
	}

	public int getBackground() {
		return background;
	}

	public int getBgColorRed() {
		return bgColorRed;
	}

	public int getBgColorGreen() {
		return bgColorGreen;
	}

	public int getBgColorBlue() {
		return bgColorBlue;
	}

	public int getCardBack() {
		return cardBack;
	}

	public int getCardFace() {
		return cardFace;
	}

	public int getGraphicsQuality() {
		return graphicsQuality;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public int getScreenSize() {
		return screenSize;
	}

	public boolean getSound() {
		return sound;
	}

	public int getSoundVolume() {
		return soundVolume;
	}

	public boolean getTitleBar() {
		return titleBar;
	}

	public boolean getTimer() {
		return timer;
	}

	public boolean getMoveCounter() {
		return moveCounter;
	}

	public int getTheme() {
		return theme;
	}

	public boolean getFullScreen() {
		return fullScreen;
	}

	public int getZoom() {
		return zoom;
	}

	public int getZoomWidth() {
		return zoomWidth;
	}

	public int getZoomHeight() {
		return zoomHeight;
	}

	public boolean getZoomStretch() {
		return zoomStretch;
	}

	public int getLanguage() {
		return language;
	}
}
