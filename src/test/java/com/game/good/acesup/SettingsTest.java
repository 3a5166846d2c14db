/*
 * Tests for the Preferences settings screen, run under Robolectric. open() builds the activity and
 * sets the shared activity field; the other helpers read entries through it, so each test calls
 * open() first. Some tests first seed the default shared preferences or the game stats. Each test
 * then changes entries through change() or click(), runs queued main-looper work, and checks the
 * summaries, enabled states, stored values, dialog contents and activity result.
 */
package com.game.good.acesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the settings screen does, through Preferences' own listeners, summaries and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
	/**
	 * Null until open() runs, so p(), change(), text(), summary() and click() all fail if they are
	 * called before it.
	 */
	Preferences activity;

	/**
	 * Tests seed this store before open() so the screen reads those values, and they read it
	 * afterwards to check what was saved.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	void open() {
		// setup() drives the activity through create, start and resume, so its preference fragment
		// exists before any entry is looked up.
		activity = Robolectric.buildActivity(Preferences.class).setup().get();
		// Running queued main-looper work lets anything posted during setup finish before the
		// assertions read summaries or enabled states.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Preference p(String key) {
		return activity.getPreference(key);
	}

	/**
	 * Does what the framework's protected callChangeListener does (runs the entry's listener, none
	 * accepting) and, when accepted, stores the value as the framework does.
	 */
	boolean change(String key, Object value) {
		Preference pref = p(key);
		Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
		// A refusing listener returns false before anything is stored, so the old value stays.
		// invalidNumbersAreRefusedAndOldValueKept relies on this.
		if (listener != null && !listener.onPreferenceChange(pref, value)) {
			return false;
		}
		// The value must match the entry type: a String for edit-text and list entries, and a
		// Boolean otherwise. The casts throw ClassCastException on a mismatch.
		if (pref instanceof EditTextPreference) {
			((EditTextPreference) pref).setText((String) value);
		} else if (pref instanceof ListPreference) {
			((ListPreference) pref).setValue((String) value);
		} else {
			((CheckBoxPreference) pref).setChecked((Boolean) value);
		}
		// Runs work the listener posted, such as enabling fields or rewriting preset values,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	String text(String key) {
		return ((EditTextPreference) p(key)).getText();
	}

	String summary(String key) {
		// String.valueOf turns a null summary into "null", so a missing summary fails as a text
		// mismatch rather than a null comparison.
		return String.valueOf(p(key).getSummary());
	}

	void assertEnabled(boolean enabled, String... keys) {
		for (String key : keys) {
			// The key is passed as the failure message, so a failing run names the entry.
			assertEquals(key, enabled, p(key).isEnabled());
		}
	}

	/** Every entry and nested screen but reset carries a summary. */
	static void assertSummaries(PreferenceGroup group) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference pref = group.getPreference(i);
			// Recursion checks the nested entries first. The group itself is then still checked
			// like any other entry.
			if (pref instanceof PreferenceGroup) {
				assertSummaries((PreferenceGroup) pref);
			}
			// Entries keyed "reset" and "game" are exempt from the non-empty summary check.
			if (!pref.getKey().equals("reset") && !pref.getKey().equals("game")) {
				CharSequence summary = pref.getSummary();
				assertTrue(pref.getKey(), summary != null && summary.length() > 0);
			}
		}
	}

	AlertDialog click(String key) {
		// The activity's own click handler runs, and idling lets it show its dialog.
		// getLatestAlertDialog returns the most recent dialog shown.
		activity.setPreferenceClickEvent(p(key));
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void screenOpensWithSummaries() {
		open();
		// The settings fragment is found in the content container and cast to MyPreferenceFragment
		// for its preference screen.
		assertSummaries(((Preferences.MyPreferenceFragment) activity.getFragmentManager()
				.findFragmentById(android.R.id.content)).getPreferenceScreen());
		assertEquals("Random", summary("level"));
		assertEquals("100%", summary("animation_rate"));
		assertEquals("30 fps", summary("frame_rate"));
		assertEquals("Normal", summary("pre_animation"));
		assertEquals("Bottom, Medium", summary("pre_button"));
		assertEquals("On", summary("pre_sound"));
		assertEquals("Show", summary("pre_title_bar"));
		assertEquals("Fit", summary("pre_zoom"));
		assertEquals("0", summary("games_won"));
	}

	@Test
	public void invalidNumbersAreRefusedAndOldValueKept() {
		open();
		// Each value below is refused, including empty, a lone minus and a leading zero. The
		// checks that follow show the defaults 50, 0, 100 and 30 are untouched.
		assertFalse(change("sound_volume", "101"));
		assertFalse(change("sound_volume", ""));
		assertFalse(change("sound_volume", "05"));
		assertFalse(change("sound_volume", "-"));
		assertFalse(change("bg_color_red", "256"));
		assertFalse(change("zoom_width", "49"));
		assertFalse(change("frame_rate", "0"));
		assertFalse(change("frame_rate", "-5"));
		assertEquals("50", text("sound_volume"));
		assertEquals("0", text("bg_color_red"));
		assertEquals("100", text("zoom_width"));
		assertEquals("30", text("frame_rate"));
		// Boundary values are accepted, and the summaries format them, for example 100 becomes
		// "100%" and 60 becomes "60 fps".
		assertTrue(change("sound_volume", "100"));
		assertTrue(change("frame_rate", "60"));
		assertEquals("100%", summary("sound_volume"));
		assertEquals("60 fps", summary("frame_rate"));
	}

	@Test
	public void fieldsEnableWithTheirList() {
		open();
		assertEnabled(false, "animation_rate", "bg_color_red", "zoom_width", "zoom_height", "zoom_stretch");
		assertEnabled(true, "button_size", "button_image", "sound_volume", "timer", "move_counter");
		// These list changes flip the dependent fields, so the disabled set from the first check
		// becomes enabled and the enabled set becomes disabled.
		change("animation", "70");
		change("background", "34");
		change("zoom", "4");
		change("button_position", "3");
		change("sound", false);
		change("title_bar", false);
		assertEnabled(true, "animation_rate", "bg_color_red", "bg_color_green", "bg_color_blue",
				"zoom_width", "zoom_height", "zoom_stretch");
		assertEnabled(false, "button_size", "button_image", "sound_volume", "timer", "move_counter");
		assertEquals("None", summary("pre_button"));
	}

	@Test
	public void presetRewritesItsFieldsAndLocksThem() {
		open();
		// The first change unlocks the rate so 200 can be stored. Switching to "40" then
		// overwrites the rate with "50" and locks it again.
		change("animation", "70");
		change("animation_rate", "200");
		change("animation", "40");
		assertEquals("50", text("animation_rate"));
		assertEnabled(false, "animation_rate");
		change("background", "34");
		change("bg_color_red", "200");
		change("background", "3");
		// The expected text is the red, green and blue values of background preset 3, joined in
		// the same order as the three fields.
		assertEquals(BackgroundColor.getRed(3) + "," + BackgroundColor.getGreen(3) + "," + BackgroundColor.getBlue(3),
				text("bg_color_red") + "," + text("bg_color_green") + "," + text("bg_color_blue"));
		assertEnabled(false, "bg_color_red", "bg_color_green", "bg_color_blue");
		// The Background screen is the Graphics screen's first entry, and names the background.
		assertEquals("pre_background", ((PreferenceGroup) p("pre_graphics")).getPreference(0).getKey());
		assertEquals(String.valueOf(((ListPreference) p("background")).getEntry()), summary("pre_graphics"));
		assertEquals(summary("pre_graphics"), summary("pre_background"));
	}

	@Test
	public void customValuesSurviveReopening() {
		// commit() writes synchronously, so the values are stored before open() reads them.
		prefs().edit().putString("animation", "70").putString("animation_rate", "200")
				.putString("background", "34").putString("bg_color_red", "200").commit();
		open();
		assertEquals("200", text("animation_rate"));
		assertEquals("200", text("bg_color_red"));
		assertEnabled(true, "animation_rate", "bg_color_red");
	}

	@Test
	public void resetRestoresDefaults() {
		open();
		change("level", "2");
		change("animation", "70");
		change("animation_rate", "200");
		change("sound", false);
		change("zoom", "4");
		AlertDialog dialog = click("reset");
		assertNotNull(dialog);
		// The positive button runs the reset, and idling lets its posted work finish before the
		// values are compared with the pd_ defaults.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.pd_level), ((ListPreference) p("level")).getValue());
		assertEquals(activity.getString(R.string.pd_animation), ((ListPreference) p("animation")).getValue());
		assertEquals(activity.getString(R.string.pd_animation_rate), text("animation_rate"));
		assertEquals(activity.getString(R.string.pd_zoom), ((ListPreference) p("zoom")).getValue());
		assertTrue(((CheckBoxPreference) p("sound")).isChecked());
		assertEquals("Random", summary("level"));
		assertEnabled(false, "animation_rate", "zoom_width");
		assertEnabled(true, "sound_volume");
	}

	@Test
	public void gamesWonShowsWinsPerLevel() {
		GameStats stats = new GameStats(RuntimeEnvironment.getApplication());
		// Records three games of types 1, 1 and 2. The asserts show type 1 counts as Random, type
		// 2 as Solvable, and a total of 3.
		for (int type : new int[] {1, 1, 2}) {
			GameStatsData data = new GameStatsData();
			data.setGameTypeID(type);
			stats.setGameStatsData(data);
		}
		stats.save();
		open();
		assertEquals("2", summary("games_won"));
		AlertDialog dialog = click("games_won");
		assertEquals("2", ((TextView) dialog.findViewById(R.id.level_random)).getText().toString());
		assertEquals("1", ((TextView) dialog.findViewById(R.id.level_solvable)).getText().toString());
		assertEquals("3", ((TextView) dialog.findViewById(R.id.total)).getText().toString());
		dialog.dismiss();
		change("level", "2");
		// After switching level to "2", the summary shows only that level's single win.
		assertEquals("1", summary("games_won"));
	}

	@Test
	public void languageChoiceFinishesWithRestart() {
		open();
		assertTrue(change("language", "3"));
		// A language change finishes the activity with the restart flag in its result and keeps
		// the stored value "3".
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(activity).getResultIntent()
				.getBooleanExtra(GeneralActivity.INTENT_KEY_RESTART, false));
		assertEquals("3", prefs().getString("language", null));
	}

	@Test
	public void japaneseLanguageShowsJapaneseTitles() {
		// Language "3" is stored before open(), so the titles and summaries come out in Japanese,
		// as the strings below show.
		prefs().edit().putString("language", "3").commit();
		open();
		assertEquals("レベル", activity.getString(R.string.p_level));
		assertEquals("レベル", p("level").getTitle());
		assertEquals("オン", summary("pre_sound"));
	}
}
