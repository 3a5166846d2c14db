/*
 * Runs the game's settings screen. The screen is built from one XML preference resource, either
 * directly on the activity (before Honeycomb) or inside the nested fragment (Honeycomb and later).
 * Both paths reach the same helpers through getPreference, which looks up a key in whichever host
 * is active. setEventListener attaches validators and dependency handlers, and setSummary rewrites
 * every summary and enables or disables dependent entries. setSummary runs again after each
 * shared-preference change while the screen is resumed. The result intent starts with replay off
 * and gains a restart flag when the language changes; win counts come from GameStats.
 */
package com.game.good.acesup;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Locale;

public class Preferences extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	
	/**
	 * Statistics source: reloaded at the start of setSummary and queried for per-type and total
	 * win counts.
	 */
	GameStats stats;
	/**
	 * Result intent shared with setResult; the language listener adds the restart extra to this
	 * same object before finishing.
	 */
	Intent intent;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any preference resource is inflated, so titles and entries loaded afterwards
		// use the locale chosen here.
		setLanguage();
		stats = new GameStats(this);
		// Old platforms build the screen on the activity itself and can wire listeners at once;
		// newer ones defer all wiring to the fragment.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            addPreferencesFromResource(R.xml.preferences);
    		setEventListener();
    		setSummary();
        } else {
        	MyPreferenceFragment fragment = new MyPreferenceFragment();
        	// The fragment has no other way back to the activity's helpers, so the reference must
        	// be set before the transaction commits.
        	fragment.setPreferences(this);
            // commit() is asynchronous, so the fragment's preferences do not exist yet;
            // getPreference must not run until the fragment's onActivityCreated.
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
		// Sets a default OK result with replay off, so leaving the screen normally still returns a
		// result.
		setIntent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the old path registers the activity; on newer platforms the fragment registers
		// itself in its own onResume.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getPreferenceScreen().getSharedPreferences().
									registerOnSharedPreferenceChangeListener(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Unregistering while paused stops summary rebuilds from running against a screen that
			// is not visible.
			getPreferenceScreen().getSharedPreferences().
									unregisterOnSharedPreferenceChangeListener(this);
		}
	}
	
	/**
	 * Each handler's return value decides whether the framework stores the new value: false
	 * rejects the edit and leaves the old value. Only keys that need checking or side effects get
	 * a handler.
	 */
	void setEventListener() {
		
		((ListPreference) getPreference("animation")).setOnPreferenceChangeListener(
			new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Runs before the new value is stored, so inside setAnimation the stored
					// "animation" value is still the old one; that difference is what triggers the
					// rate preset.
					return setAnimation(String.valueOf(newValue));
				}
		});
		
		((EditTextPreference) getPreference("animation_rate")).setOnPreferenceChangeListener(
			new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Bounds come from string resources, so changing the limits needs no code
					// change.
					return changeValueRange(preference, newValue, R.string.pd_animation_rate_min,
																R.string.pd_animation_rate_max);
				}
		});
		
		((EditTextPreference) getPreference("frame_rate")).setOnPreferenceChangeListener(
			new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Frame rate has no resource bounds; it only has to be a positive integer
					// without leading zeros, and zero is refused.
					return changeValue(preference, newValue, true, false);
				}
		});
		
		((ListPreference) getPreference("background")).setOnPreferenceChangeListener(
			new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// As with animation, the stored background is still the old one here, so
					// setBackground can tell a real change from a refresh.
					return setBackground(String.valueOf(newValue));
				}
		});
		
		((EditTextPreference) getPreference("bg_color_red")).setOnPreferenceChangeListener(
			new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					return changeValueRange(preference, newValue, R.string.pd_bg_color_red_min,
																  R.string.pd_bg_color_red_max);
				}
		});
		
		((EditTextPreference) getPreference("bg_color_green")).setOnPreferenceChangeListener(
			new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					return changeValueRange(preference, newValue, R.string.pd_bg_color_green_min,
																  R.string.pd_bg_color_green_max);
				}
		});
		
		((EditTextPreference) getPreference("bg_color_blue")).setOnPreferenceChangeListener(
			new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					return changeValueRange(preference, newValue, R.string.pd_bg_color_blue_min,
																  R.string.pd_bg_color_blue_max);
				}
		});
		
		((EditTextPreference) getPreference("sound_volume")).setOnPreferenceChangeListener(
			new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					return changeValueRange(preference, newValue, R.string.pd_sound_volume_min,
																R.string.pd_sound_volume_max);
				}
		});
		
		((CheckBoxPreference) getPreference("title_bar")).setOnPreferenceChangeListener(
			new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// A CheckBoxPreference hands its new state over as a Boolean, which makes this
					// cast hold.
					return setTitleBar((Boolean) newValue);
				}
		});
		
		((EditTextPreference) getPreference("zoom_width")).setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Width and height share one pair of bounds.
						return changeValueRange(preference, newValue,
										R.string.pd_zoom_min, R.string.pd_zoom_max);
					}
		});
		
		((EditTextPreference) getPreference("zoom_height")).setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						return changeValueRange(preference, newValue,
										R.string.pd_zoom_min, R.string.pd_zoom_max);
					}
		});
		
		((ListPreference) getPreference("language")).setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// The new language is accepted (true) and the screen closes at once, so
						// the caller receives the restart flag together with replay off.
						intent.putExtra(GeneralActivity.INTENT_KEY_RESTART, true);
						finish();
						return true;
					}
		});
	}

	/**
	 * Maps the stored language code to a locale: 1 follows the device, 2 forces English, 3 forces
	 * Japanese. Any other code leaves the locale untouched. A non-numeric stored value makes
	 * parseInt throw.
	 */
	void setLanguage() {
		String defValue = getStringById(R.string.pd_language);
    	String value = PreferenceManager.getDefaultSharedPreferences(this).getString("language", defValue);
    	// Taken from the system resources, not this activity's, so code 1 can undo a language
    	// forced earlier and return to the device's own setting.
    	Locale language = Resources.getSystem().getConfiguration().locale;
    	
    	switch (Integer.parseInt(value)) {
    		case 1:
    			// With code 1 the device locale is kept as it is; it is only replaced by the plain
    			// Japanese locale when the device language is Japanese.
    			if (language.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
    				language = Locale.JAPANESE;
    			}
    			break;
    		case 2:
    			language = Locale.ENGLISH;
    			break;
    			
    		case 3:
    			language = Locale.JAPANESE;
    			break;
			default:
				language = null;
				break;
    	}
    	
    	if (language == null) {
    		return;
    	}
    	
    	String defaultLanguage = Locale.getDefault().getLanguage();
    	String targetLanguage = language.getLanguage();

		// Only the language part is compared. For example, if the default is already English and
		// code 2 is chosen, nothing is updated.
		if (defaultLanguage.equals(targetLanguage)) {
			return;
		}

		Locale.setDefault(language);
		Configuration configuration = getResources().getConfiguration();
		configuration.locale = language;
		// Pushes the locale into this activity's resources so strings fetched from now on come out
		// in the chosen language.
		getResources().updateConfiguration(configuration, null);
		
	}
	
	/**
	 * The intent must exist before setEventListener's language handler can fire, which it does
	 * only after onCreate returns.
	 */
	void setIntent() {
		intent = new Intent();
		intent.putExtra(GeneralActivity.INTENT_KEY_REPLAY, false);
		setResult(RESULT_OK, intent);
	}
	
	/**
	 * Registered only on the old path; the version check keeps this callback from rebuilding
	 * summaries when the fragment owns the screen.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										   String key) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setSummary();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
										 Preference preference) {
		// On newer platforms clicks reach the fragment's override instead, so here they are only
		// reported as handled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return setPreferenceClickEvent(preference);
		}
		return true;
	}

	/**
	 * Only "reset" and "games_won" open dialogs; any other key is ignored, and true is returned in
	 * every case.
	 */
	public boolean setPreferenceClickEvent(Preference preference) {
		if ((preference.getKey()).equals("reset")) {
			showDialogReset();
		} else if ((preference.getKey()).equals("games_won")) {
			showDialogGamesWon();
		}
		return true;
	}
	
	/**
	 * Modal confirmation that cannot be dismissed by Back; only "yes" changes anything, and "no"
	 * just closes it.
	 */
	void showDialogReset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.p_reset);
		builder.setMessage(R.string.msg_reset);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The setters inside resetSettings store each value, which fires the
				// shared-preference listener, so summaries refresh without an explicit call here.
				resetSettings();
			}
		});
		builder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Fills a stats layout with wins for level values 1 and 2, each mapped to its game type ID,
	 * plus a total queried over both IDs at once.
	 */
	void showDialogGamesWon() {
    	View view = LayoutInflater.from(this).inflate(R.layout.stats_games,
    								findViewById(R.id.layout_root));
    	int[] typeIds = new int[2];
    	int typeId = stats.getGameTypeID(1);
		setStatsGamesWon(view, R.id.level_random, typeId);
		typeIds[0] = typeId;
		typeId = stats.getGameTypeID(2);
		setStatsGamesWon(view, R.id.level_solvable, typeId);
		typeIds[1] = typeId;
		// The same two IDs shown above are passed together, so the total covers exactly those two
		// rows.
		long total = stats.getWins(typeIds);
		((TextView) view.findViewById(R.id.total)).setText(String.valueOf(total));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		// An empty title leaves the inflated layout as the only visible content.
		builder.setTitle("");
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.str_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	/**
	 * Writes one count, queried by type ID, into the text view with the given ID.
	 */
	void setStatsGamesWon(View view, int viewId, int typeId) {
		long wins = stats.getWins(typeId);
		((TextView) view.findViewById(viewId)).setText(String.valueOf(wins));
	}
	
	/**
	 * Rebuilds every summary from the current stored values and re-applies the enable/disable
	 * rules between entries. It is called after each stored change, so it must only read state and
	 * never change it. The setters it calls leave values alone when given the stored value.
	 */
	void setSummary() {
		
		// Reloaded first so the games_won summary at the end reflects wins recorded since the
		// screen opened.
		stats.load();
		
		ListPreference listPref;
		EditTextPreference editPref;
		CheckBoxPreference checkPref;
		PreferenceScreen prefScreen;
		
		listPref = (ListPreference) getPreference("level");
		// getEntry gives the display label for the stored value, not the raw code.
		listPref.setSummary(listPref.getEntry());
		
		listPref = (ListPreference) getPreference("empty_pile");
		listPref.setSummary(listPref.getEntry());
		
		editPref = (EditTextPreference) getPreference("undo_size");
		editPref.setSummary(editPref.getText());
		
		checkPref = (CheckBoxPreference) getPreference("guide");
		boolean enabled = checkPref.isChecked();
		if (enabled == true) {
			checkPref.setSummary(getStringById(R.string.p_guide_enable));
		} else {
			checkPref.setSummary(getStringById(R.string.p_guide_disable));
		}
		
		listPref = (ListPreference) getPreference("animation");
		listPref.setSummary(listPref.getEntry());
		
		editPref = (EditTextPreference) getPreference("animation_rate");
		editPref.setSummary(editPref.getText() + "%");
		
		editPref = (EditTextPreference) getPreference("animation_flash");
		editPref.setSummary(editPref.getText() + getStringById(R.string.str_summary_msec));
		
		editPref = (EditTextPreference) getPreference("frame_rate");
		editPref.setSummary(editPref.getText() + getStringById(R.string.str_summary_fps));
		
		// listPref still holds "animation" here; because this is the stored value, setAnimation
		// only sets the rate field's enabled state and writes no preset.
		setAnimation(listPref.getValue());
		
		prefScreen = (PreferenceScreen) getPreference("pre_animation");
		prefScreen.setSummary(listPref.getEntry());
		((BaseAdapter)prefScreen.getRootAdapter()).notifyDataSetChanged();
		
		listPref = (ListPreference) getPreference("button_position");
		listPref.setSummary(listPref.getEntry());
		
		listPref = (ListPreference) getPreference("button_size");
		listPref.setSummary(listPref.getEntry());
		
		listPref = (ListPreference) getPreference("button_image");
		listPref.setSummary(listPref.getEntry());
		
		// Position value 3 disables size and image; see setButton.
		setButton(((ListPreference) getPreference("button_position")).getValue());
		
		prefScreen = (PreferenceScreen) getPreference("pre_button");
		prefScreen.setSummary(getSummaryButton((ListPreference) getPreference("button_position"),
									(ListPreference) getPreference("button_size")));
		((BaseAdapter)prefScreen.getRootAdapter()).notifyDataSetChanged();
		
		checkPref = (CheckBoxPreference) getPreference("confirm");
		boolean checked = checkPref.isChecked();
		if (checked == true) {
			checkPref.setSummary(getStringById(R.string.p_confirm_enable));
		} else {
			checkPref.setSummary(getStringById(R.string.p_confirm_disable));
		}

		listPref = (ListPreference) getPreference("control");
		listPref.setSummary(listPref.getEntry());
		
		listPref = (ListPreference) getPreference("background");
		listPref.setSummary(listPref.getEntry());

		editPref = (EditTextPreference) getPreference("bg_color_red");
		editPref.setSummary(editPref.getText());
		
		editPref = (EditTextPreference) getPreference("bg_color_green");
		editPref.setSummary(editPref.getText());
		
		editPref = (EditTextPreference) getPreference("bg_color_blue");
		editPref.setSummary(editPref.getText());
		
		prefScreen = (PreferenceScreen) getPreference("pre_background");
		// listPref is still "background", so this nested screen shows the background label.
		prefScreen.setSummary(listPref.getEntry());
		((BaseAdapter)prefScreen.getRootAdapter()).notifyDataSetChanged();
		
		// Passes the stored value, so no RGB preset is rewritten; only the enabled state of the
		// colour fields changes.
		setBackground(listPref.getValue());
		
		prefScreen = (PreferenceScreen) getPreference("pre_graphics");
		// The graphics group also shows the background label, because listPref has not moved on
		// since.
		prefScreen.setSummary(listPref.getEntry());
		((BaseAdapter)prefScreen.getRootAdapter()).notifyDataSetChanged();
		
		listPref = (ListPreference) getPreference("card_back");
		listPref.setSummary(listPref.getEntry());
		
		listPref = (ListPreference) getPreference("card_face");
		listPref.setSummary(listPref.getEntry());
		
		listPref = (ListPreference) getPreference("graphics_quality");
		listPref.setSummary(listPref.getEntry());
		
		checkPref = (CheckBoxPreference) getPreference("save");
		checked = checkPref.isChecked();
		if (checked == true) {
			checkPref.setSummary(getStringById(R.string.p_save_enable));
		} else {
			checkPref.setSummary(getStringById(R.string.p_save_disable));
		}
		
		listPref = (ListPreference) getPreference("screen_orientation");
		listPref.setSummary(listPref.getEntry());
		
		listPref = (ListPreference) getPreference("screen_size");
		listPref.setSummary(listPref.getEntry());
		
		checkPref = (CheckBoxPreference) getPreference("sound");
		checked = checkPref.isChecked();
		if (checked == true) {
			checkPref.setSummary(getStringById(R.string.p_sound_enable));
		} else {
			checkPref.setSummary(getStringById(R.string.p_sound_disable));
		}
		
		editPref = (EditTextPreference) getPreference("sound_volume");
		editPref.setSummary(editPref.getText() + "%");
		
		prefScreen = (PreferenceScreen) getPreference("pre_sound");
		// Read again because checkPref was reused for the sound checkbox just above; the same
		// value drives both the group summary and the volume field's state.
		checked = ((CheckBoxPreference) getPreference("sound")).isChecked();
		if (checked == true) {
			prefScreen.setSummary(getStringById(R.string.p_sound_enable));
		} else {
			prefScreen.setSummary(getStringById(R.string.p_sound_disable));
		}
		((BaseAdapter)prefScreen.getRootAdapter()).notifyDataSetChanged();
		
		setSound(checked);
		
		checkPref = (CheckBoxPreference) getPreference("title_bar");
		checked = checkPref.isChecked();
		if (checked == true) {
			checkPref.setSummary(getStringById(R.string.p_title_bar_enable));
		} else {
			checkPref.setSummary(getStringById(R.string.p_title_bar_disable));
		}
		
		checkPref = (CheckBoxPreference) getPreference("timer");
		checked = checkPref.isChecked();
		if (checked == true) {
			checkPref.setSummary(getStringById(R.string.p_timer_enable));
		} else {
			checkPref.setSummary(getStringById(R.string.p_timer_disable));
		}
		
		checkPref = (CheckBoxPreference) getPreference("move_counter");
		checked = checkPref.isChecked();
		if (checked == true) {
			checkPref.setSummary(getStringById(R.string.p_move_counter_enable));
		} else {
			checkPref.setSummary(getStringById(R.string.p_move_counter_disable));
		}
		
		prefScreen = (PreferenceScreen) getPreference("pre_title_bar");
		// Copies the summary written a few lines up, so the title_bar summary must be set before
		// this line.
		prefScreen.setSummary(getPreference("title_bar").getSummary());
		((BaseAdapter)prefScreen.getRootAdapter()).notifyDataSetChanged();
		
		setTitleBar(((CheckBoxPreference) getPreference("title_bar")).isChecked());
		
		listPref = (ListPreference) getPreference("theme");
		listPref.setSummary(listPref.getEntry());
		
		prefScreen = (PreferenceScreen) getPreference("pre_display");
		prefScreen.setSummary(listPref.getEntry());
		((BaseAdapter)prefScreen.getRootAdapter()).notifyDataSetChanged();
		
		checkPref = (CheckBoxPreference) getPreference("full_screen");
		checked = checkPref.isChecked();
		if (checked == true) {
			checkPref.setSummary(getStringById(R.string.p_full_screen_enable));
		} else {
			checkPref.setSummary(getStringById(R.string.p_full_screen_disable));
		}
		
		listPref = (ListPreference) getPreference("zoom");
		listPref.setSummary(listPref.getEntry());
		
		editPref = (EditTextPreference) getPreference("zoom_width");
		editPref.setSummary(editPref.getText() + "%");
		
		editPref = (EditTextPreference) getPreference("zoom_height");
		editPref.setSummary(editPref.getText() + "%");
		
		checkPref = (CheckBoxPreference) getPreference("zoom_stretch");
		checked = checkPref.isChecked();
		if (checked == true) {
			checkPref.setSummary(getStringById(R.string.p_zoom_stretch_enable));
		} else {
			checkPref.setSummary(getStringById(R.string.p_zoom_stretch_disable));
		}
		
		prefScreen = (PreferenceScreen) getPreference("pre_zoom");
		// listPref is still "zoom" here; the width and height entries in between used editPref.
		prefScreen.setSummary(listPref.getEntry());
		((BaseAdapter)prefScreen.getRootAdapter()).notifyDataSetChanged();
		
		setZoom(listPref.getValue());
		
		listPref = (ListPreference) getPreference("language");
		listPref.setSummary(listPref.getEntry());
		
		// Only the wins for the currently selected level appear here; the dialog shows all of
		// them.
		int typeId = getGameTypeIDForStats();
		prefScreen = (PreferenceScreen) getPreference("games_won");
		prefScreen.setSummary(String.valueOf(stats.getWins(typeId)));
		
        // Forces the top-level list to redraw so all rewritten summaries show at once.
        getListView().invalidateViews();
	}
	
	/**
	 * Position value 3 shows the position label alone, matching setButton, which disables size for
	 * that value. Any other value gives "position label + delimiter + size label".
	 */
	String getSummaryButton(ListPreference positionPref, ListPreference sizePref) {
		String summary;
		int value = Integer.parseInt(positionPref.getValue());
		if (value == 3) {
			summary = (String) positionPref.getEntry();
		} else {
			String delimiter = getStringById(R.string.str_summary_delimiter);
			summary = positionPref.getEntry() + delimiter + sizePref.getEntry();
		}
		return summary;
	}
	
	/**
	 * The level is stored as a string; it is parsed with the resource default and then mapped to a
	 * stats type ID.
	 */
	int getGameTypeIDForStats() {
		int value = getIntegerPreference("level", R.string.pd_level);
		return stats.getGameTypeID(value);
	}
	
	/**
	 * Called with a new value by the list's change handler, and with the stored value by
	 * setSummary. A preset is written only when the two differ. Always returns true, so the list
	 * choice itself is never rejected.
	 */
	boolean setAnimation(String value) {
		boolean result = true;
		int newValue = Integer.parseInt(value);
		EditTextPreference ratePref, messagePref, trickPref;
		ratePref = (EditTextPreference) getPreference("animation_rate");
		messagePref = (EditTextPreference) getPreference("animation_message");
		trickPref = (EditTextPreference) getPreference("animation_trick");
		int oldValue = Integer.parseInt(((ListPreference) getPreference("animation")).getValue());
		// Preset table: 10→150, 20→125, 30→100, 40→50, 50→25, 60→0. For example, switching from 30
		// to 10 stores "150" in animation_rate. Value 70 keeps whatever rate is stored.
		if (newValue != oldValue) {
			if (value.equals(String.valueOf(10))) {
				ratePref.setText(String.valueOf(150));
			} else if (value.equals(String.valueOf(20))) {
				ratePref.setText(String.valueOf(125));
			} else if (value.equals(String.valueOf(30))) {
				ratePref.setText(String.valueOf(100));
			} else if (value.equals(String.valueOf(40))) {
				ratePref.setText(String.valueOf( 50));
			} else if (value.equals(String.valueOf(50))) {
				ratePref.setText(String.valueOf( 25));
			} else if (value.equals(String.valueOf(60))) {
				ratePref.setText(String.valueOf(  0));
			} else if (value.equals(String.valueOf(70))) {
				//not change
			}
		}
		// The rate stays editable only for value 70; every preset locks it, so the written number
		// stays consistent with the chosen preset.
		if (value.equals(String.valueOf(70))) {
			ratePref.setEnabled(true);
		} else {
			ratePref.setEnabled(false);
		}
		return result;
	}
	
	/**
	 * Values of 100 or more lock the colour fields without touching them, and 34 unlocks them for
	 * manual entry. Any other value, when it differs from the stored one, writes that preset's RGB
	 * from BackgroundColor into the three fields and then locks them.
	 */
	boolean setBackground(String value) {
		boolean result = true;
		int preset = Integer.parseInt(value);
		EditTextPreference redPref, greenPref, bluePref;
		
		redPref = (EditTextPreference) getPreference("bg_color_red");
		greenPref = (EditTextPreference) getPreference("bg_color_green");
		bluePref = (EditTextPreference) getPreference("bg_color_blue");
		
		if (preset >= 100) {
			redPref.setEnabled(false);
			greenPref.setEnabled(false);
			bluePref.setEnabled(false);
		} else if (preset == 34) {
			redPref.setEnabled(true);
			greenPref.setEnabled(true);
			bluePref.setEnabled(true);
		} else {
			int oldValue = Integer.parseInt(((ListPreference) getPreference("background")).getValue());
			// When setSummary passes the stored value, this check skips the rewrite, so colours
			// typed by hand survive a refresh.
			if (preset != oldValue) {
				int red, green, blue;
				red   = BackgroundColor.getRed(preset);
				green = BackgroundColor.getGreen(preset);
				blue  = BackgroundColor.getBlue(preset);
				redPref.setText(String.valueOf(red));
				greenPref.setText(String.valueOf(green));
				bluePref.setText(String.valueOf(blue));
			}
			redPref.setEnabled(false);
			greenPref.setEnabled(false);
			bluePref.setEnabled(false);
		}
		return result;
	}
	
	/**
	 * Position value 3 disables size and image; any other value enables both. Always returns true.
	 */
	boolean setButton(String value) {
		boolean result = true;
		ListPreference sizePref, imagePref;
		sizePref = (ListPreference) getPreference("button_size");
		imagePref = (ListPreference) getPreference("button_image");
		if (value.equals(String.valueOf(3))) {
			sizePref.setEnabled(false);
			imagePref.setEnabled(false);
		} else {
			sizePref.setEnabled(true);
			imagePref.setEnabled(true);
		}
		return result;
	}
	
	/**
	 * The volume field is editable only while the sound checkbox is on; its stored value is kept
	 * either way.
	 */
	boolean setSound(boolean enabled) {
		EditTextPreference editPref = (EditTextPreference) getPreference("sound_volume");
		if (enabled == true) {
			editPref.setEnabled(true);
		} else {
			editPref.setEnabled(false);
		}
		return true;
	}
	
	/**
	 * Timer and move counter can only be toggled while title_bar is checked. Returning true lets
	 * the checkbox change be stored.
	 */
	boolean setTitleBar(boolean enabled) {
		boolean result = true;
		CheckBoxPreference timerPref = (CheckBoxPreference) getPreference("timer");
		CheckBoxPreference moveCounterPref = (CheckBoxPreference) getPreference("move_counter");
		if (enabled == true) {
			timerPref.setEnabled(true);
			moveCounterPref.setEnabled(true);
		} else {
			timerPref.setEnabled(false);
			moveCounterPref.setEnabled(false);
		}
		return result;
	}
	
	/**
	 * Values 1, 2 and 3 lock width, height and stretch, while 4 unlocks them. Any other value
	 * leaves their enabled state as it was.
	 */
	boolean setZoom(String value) {
		boolean result = true;
		EditTextPreference widthPref = (EditTextPreference) getPreference("zoom_width");
		EditTextPreference heightPref = (EditTextPreference) getPreference("zoom_height");
		CheckBoxPreference checkPref = (CheckBoxPreference) getPreference("zoom_stretch");
		if (value.equals(String.valueOf(3)) ||
			value.equals(String.valueOf(1)) ||
			value.equals(String.valueOf(2))) {
			widthPref.setEnabled(false);
			heightPref.setEnabled(false);
			checkPref.setEnabled(false);
		} else if (value.equals(String.valueOf(4))) {
			widthPref.setEnabled(true);
			heightPref.setEnabled(true);
			checkPref.setEnabled(true);
		}
		return result;
	}
	
	/**
	 * Returns true to accept. Blank text is always refused. With checkInteger, the text must be a
	 * non-negative int without a leading zero, and zero passes only with permitZero. For example,
	 * "07" is refused before parsing, "0" is refused when permitZero is false, and "99999999999"
	 * fails to parse and is refused.
	 */
	boolean changeValue(Preference preference, Object newValue,
						boolean checkInteger, boolean permitZero) {
		
		String value = newValue.toString();

		if (value == null || value.trim().equals("")) {
			return false;
		}
		if (checkInteger) {
			try {
				// A single "0" passes this check; only longer strings such as "00" or "05" are
				// refused here.
				if (value.length() >= 2 && value.startsWith("0")) {
					return false;
				}
				int value_int = Integer.parseInt(value);
				if (value_int < 0) {
					return false;
				}
				if (!permitZero && value_int == 0) {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Accepts an int within both bounds, inclusive, with both bounds read from string resources.
	 * With hypothetical bounds 0 and 100, "100" passes, "101" and "050" fail, and "-5" parses but
	 * is refused by the minimum.
	 */
	boolean changeValueRange(Preference preference, Object newValue,
										   int valueMinId, int valueMaxId) {
		String value = newValue.toString();
		
		if (value == null || value.trim().equals("")) {
			return false;
		}
		if (value.length() >= 2 && value.startsWith("0")) {
			return false;
		}
		int value_int;
		try {
			value_int = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return false;
		}
		
		String min = getStringById(valueMinId);
		int min_int = Integer.parseInt(min);
		if (min_int > value_int) {
			return false;
		}
		String max = getStringById(valueMaxId);
		int max_int = Integer.parseInt(max);
		if (max_int < value_int) {
			return false;
		}
		return true;
	}
	
	/**
	 * Restores the defaults from the pd_ resources. The setters store the values directly without
	 * calling the change handlers, so no validation or preset logic runs. Language is not reset
	 * here, so no restart is requested.
	 */
	void resetSettings() {
		ListPreference   listPref;
		EditTextPreference   editPref;
		CheckBoxPreference   checkPref;
		
		listPref = (ListPreference) getPreference("level");
		listPref.setValue(getStringById(R.string.pd_level));
		
		listPref = (ListPreference) getPreference("empty_pile");
		listPref.setValue(getStringById(R.string.pd_empty_pile));
		
		editPref = (EditTextPreference) getPreference("undo_size");
		editPref.setText(getStringById(R.string.pd_undo_size));
		
		checkPref = (CheckBoxPreference) getPreference("guide");
		// Boolean defaults go through parseBoolean, so any text other than "true", ignoring case,
		// gives false.
		checkPref.setChecked(getBooleanById(R.string.pd_guide));
		
		listPref = (ListPreference) getPreference("animation");
		// The animation rate is reset explicitly below, because setting the list value here does
		// not run setAnimation's preset logic.
		listPref.setValue(getStringById(R.string.pd_animation));
		
		editPref = (EditTextPreference) getPreference("animation_rate");
		editPref.setText(getStringById(R.string.pd_animation_rate));
		
		editPref = (EditTextPreference) getPreference("animation_flash");
		editPref.setText(getStringById(R.string.pd_animation_flash));
		
		editPref = (EditTextPreference) getPreference("frame_rate");
		editPref.setText(getStringById(R.string.pd_frame_rate));
		
		listPref = (ListPreference) getPreference("button_position");
		listPref.setValue(getStringById(R.string.pd_button_position));
		
		listPref = (ListPreference) getPreference("button_size");
		listPref.setValue(getStringById(R.string.pd_button_size));
		
		listPref = (ListPreference) getPreference("button_image");
		listPref.setValue(getStringById(R.string.pd_button_image));
		
		checkPref = (CheckBoxPreference) getPreference("confirm");
		checkPref.setChecked(getBooleanById(R.string.pd_confirm));
		
		listPref = (ListPreference) getPreference("control");
		listPref.setValue(getStringById(R.string.pd_control));
		
		listPref = (ListPreference) getPreference("background");
		listPref.setValue(getStringById(R.string.pd_background));
		
		editPref = (EditTextPreference) getPreference("bg_color_red");
		editPref.setText(getStringById(R.string.pd_bg_color_red));
		
		editPref = (EditTextPreference) getPreference("bg_color_green");
		editPref.setText(getStringById(R.string.pd_bg_color_green));
		
		editPref = (EditTextPreference) getPreference("bg_color_blue");
		editPref.setText(getStringById(R.string.pd_bg_color_blue));
		
		listPref = (ListPreference) getPreference("card_back");
		listPref.setValue(getStringById(R.string.pd_card_back));
		
		listPref = (ListPreference) getPreference("card_face");
		listPref.setValue(getStringById(R.string.pd_card_face));
		
		listPref = (ListPreference) getPreference("graphics_quality");
		listPref.setValue(getStringById(R.string.pd_graphics_quality));
		
		checkPref = (CheckBoxPreference) getPreference("save");
		checkPref.setChecked(getBooleanById(R.string.pd_save));
		
		listPref = (ListPreference) getPreference("screen_orientation");
		listPref.setValue(getStringById(R.string.pd_screen_orientation));
		
		listPref = (ListPreference) getPreference("screen_size");
		listPref.setValue(getStringById(R.string.pd_screen_size));
		
		checkPref = (CheckBoxPreference) getPreference("sound");
		checkPref.setChecked(getBooleanById(R.string.pd_sound));
		
		editPref = (EditTextPreference) getPreference("sound_volume");
		editPref.setText(getStringById(R.string.pd_sound_volume));
		
		checkPref = (CheckBoxPreference) getPreference("title_bar");
		checkPref.setChecked(getBooleanById(R.string.pd_title_bar));
		
		checkPref = (CheckBoxPreference) getPreference("timer");
		checkPref.setChecked(getBooleanById(R.string.pd_timer));
		
		checkPref = (CheckBoxPreference) getPreference("move_counter");
		checkPref.setChecked(getBooleanById(R.string.pd_move_counter));
		
		listPref = (ListPreference) getPreference("theme");
		listPref.setValue(getStringById(R.string.pd_theme));
		
		checkPref = (CheckBoxPreference) getPreference("full_screen");
		checkPref.setChecked(getBooleanById(R.string.pd_full_screen));
		
		listPref = (ListPreference) getPreference("zoom");
		listPref.setValue(getStringById(R.string.pd_zoom));
		
		editPref = (EditTextPreference) getPreference("zoom_width");
		editPref.setText(getStringById(R.string.pd_zoom_width));
		
		editPref = (EditTextPreference) getPreference("zoom_height");
		editPref.setText(getStringById(R.string.pd_zoom_height));
		
		checkPref = (CheckBoxPreference) getPreference("zoom_stretch");
		checkPref.setChecked(getBooleanById(R.string.pd_zoom_stretch));
	}
	
	/**
	 * Values are stored as strings; the resource default is used when the key is absent, and a
	 * non-numeric value makes parseInt throw.
	 */
	int getIntegerPreference(String key, int valueId) {
    	String defValue = getResources().getString(valueId);
    	String value = PreferenceManager.getDefaultSharedPreferences(this).getString(key, defValue);
    	return Integer.parseInt(value);
    }
	
	/**
	 * Precondition on newer platforms: the fragment must already be attached to
	 * android.R.id.content, or the lookup has no fragment to search.
	 */
	Preference getPreference(String key) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return getPreferenceScreen().findPreference(key);
		} else {
			FragmentManager fm = getFragmentManager();
			MyPreferenceFragment fragment = (MyPreferenceFragment) fm.findFragmentById(android.R.id.content);
	    	return fragment.findPreference(key); 
		}
    }

    String getStringById(int id) {
    	return getResources().getString(id);
    }
    
    /**
     * Any text other than "true", ignoring case, yields false.
     */
    boolean getBooleanById(int id) {
    	String value = getResources().getString(id);
    	return Boolean.parseBoolean(value);
    }
	
	/**
	 * Hosts the preference screen on Honeycomb and later and forwards every event to the
	 * activity's helpers through pref.
	 */
	@TargetApi(11)
	public static class MyPreferenceFragment extends PreferenceFragment
			   implements OnSharedPreferenceChangeListener {
		/**
		 * Set only through setPreferences; it stays null if the fragment is created without that
		 * call.
		 */
		Preferences pref;
		public void setPreferences(Preferences preferences) {
			this.pref = preferences;
		}
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setRetainInstance(true); //回転しても引き継ぐ設定
	        addPreferencesFromResource(R.xml.preferences);
	        
	    }
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	    	super.onActivityCreated(savedInstanceState);
	    	// Without an activity reference there are no helpers to call, so listeners and
	    	// summaries are skipped.
	    	if (pref == null) {
	    		return;
	    	}
	    	// Runs here because the inflated preferences now belong to an attached fragment, which
	    	// is what getPreference looks up.
	    	pref.setEventListener();
		    pref.setSummary();
	    }
	    @Override
	    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	                                           String key) {
	    	// Any stored change, including the ones made by the helpers' own setters, triggers a
	    	// full summary rebuild.
	    	pref.setSummary();
	    }
	    
	    @Override
	    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
	    									 Preference preference) {
	    	// Delegates so that "reset" and "games_won" open their dialogs the same way on both
	    	// paths.
	    	return pref.setPreferenceClickEvent(preference);
	    }
	    
	    @Override
	    public void onResume() {
	        super.onResume();
	        // Registered on each resume, then summaries are rebuilt so values changed while away
	        // are shown.
	        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	        pref.setSummary();
	    }
	    @Override
	    public void onPause() {
	        super.onPause();
	        // Pairs with the registration in onResume, so no rebuild runs while paused.
	        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    }
	    
	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	        // Only delegates to the framework; no extra state is saved.
	        super.onSaveInstanceState(outState);
	    }
	}
}
