package com.game.good.acesup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.game.good.common.AdManager;

import java.util.Locale;

/**
 * The game screen. A pause keeps Main and its game, paused; the end of the screen saves the game
 * through Main.clean(), and a new screen's Main restores it.
 */
public class GeneralActivity extends Activity {
	public static final String INTENT_KEY_RESTART = "restart";
	public static final String INTENT_KEY_REPLAY = "replay";

	static final int MENU_NEWGAME = 1;
	static final int MENU_RESTART = 2;
	static final int MENU_UNDO = 3;
	static final int MENU_SOLVE = 4;
	static final int MENU_LEVELS = 5;
	static final int MENU_SETTINGS = 6;
	static final int MENU_QUIT = 7;
	static final int[] MENU_TITLES = {R.string.menu_newgame, R.string.menu_restart, R.string.menu_undo,
			R.string.menu_solve, R.string.menu_levels, R.string.menu_settings, R.string.menu_quit};
	// Screen orientation settings 1 auto, 2 portrait, 3 landscape.
	static final int[] ORIENTATIONS = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
	static final int REQUEST_SETTINGS = 1;

	boolean isQuit;
	Handler handler;
	Main main;
	GameSettings settings;
	int theme;
	AdManager adManager = new AdManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new GameSettings(this);
		settings.load();
		// Theme, orientation and language come before the view is made.
		theme = ThemeManager.getTheme(settings.getTheme(), settings.getFullScreen());
		setTheme(theme);
		setLanguage();
		handler = new Handler(Looper.getMainLooper());
		setContentView(R.layout.main);
		applySettings();
	}

	void applySettings() {
		setRequestedOrientation(ORIENTATIONS[settings.getScreenOrientation() - 1]);
		findViewById(R.id.title_bar).setVisibility(settings.getTitleBar() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Language 1 follows the system, 2 is English and 3 Japanese.
	 */
	void setLanguage() {
		Locale locale = Resources.getSystem().getConfiguration().locale;
		if (settings.getLanguage() == 2) {
			locale = Locale.ENGLISH;
		} else if (settings.getLanguage() == 3) {
			locale = Locale.JAPANESE;
		}
		Locale.setDefault(locale);
		Configuration configuration = getResources().getConfiguration();
		configuration.locale = locale;
		getResources().updateConfiguration(configuration, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (main == null) {
			startMain();
		} else if (!main.isCleaned()) {
			synchronized (main.getHolder()) {
				main.vPanel.resumePanelView();
				main.soundManager.resume();
			}
		}
	}

	/**
	 * The panel's lock keeps the pause between two frames.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (main != null && !main.isCleaned()) {
			synchronized (main.getHolder()) {
				main.vPanel.pausePanelView();
				main.soundManager.pause();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanMain();
	}

	/**
	 * Ends the game of this screen, saving it; the new screen's Main shows a restored end dialog
	 * itself.
	 */
	void cleanMain() {
		if (main != null) {
			main.vPanel.dismissDialog();
			main.clean();
		}
	}

	/**
	 * The board is sized and its thread started once the view has its size; a later size (the
	 * title bar shown or hidden) sizes it again on the panel's thread.
	 */
	void startMain() {
		final Main newMain = new Main(this);
		main = newMain;
		((FrameLayout) findViewById(R.id.game_frame)).addView(newMain);
		newMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				final int width = newMain.getWidth();
				final int height = newMain.getHeight();
				final float density = getResources().getDisplayMetrics().density;
				if (width == 0 || height == 0 || newMain.isCleaned()
						|| (width == newMain.width && height == newMain.height)) {
					return;
				}
				if (newMain.threadStart) {
					newMain.vPanel.postAction(new Runnable() {
						public void run() {
							newMain.createData(width, height, density);
						}
					});
					return;
				}
				newMain.createData(width, height, density);
				newMain.startThread();
				// A restored game keeps no more undo steps than the undo size allows now.
				newMain.vPanel.postAction(new Runnable() {
					public void run() {
						newMain.engine.changeUndoSize();
					}
				});
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_TITLES.length; i++) {
			menu.add(Menu.NONE, i + 1, Menu.NONE, MENU_TITLES[i]);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(MENU_SOLVE).setEnabled(main != null && main.engine.getGenMoveList() != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		runAction(item.getItemId());
		return true;
	}

	/**
	 * Runs a menu or button bar action; game actions run on the panel's thread.
	 */
	void runAction(int id) {
		if (main == null) {
			return;
		}
		final PanelView panel = main.vPanel;
		switch (id) {
			case MENU_NEWGAME:
				confirm(R.string.msg_newgame, new Runnable() {
					public void run() {
						panel.doNewgame();
						panel.newgame();
					}
				});
				break;
			case MENU_RESTART:
				if (main.engine.getState() != GameEngine.STATE_NONE) {
					confirm(R.string.msg_restart, new Runnable() {
						public void run() {
							panel.doRestart();
						}
					});
				}
				break;
			case MENU_UNDO:
				panel.postAction(new Runnable() {
					public void run() {
						panel.doUndo();
					}
				});
				break;
			case MENU_SOLVE:
				// Only a solvable deal has the move list that solving plays.
				if (main.engine.getGenMoveList() != null) {
					panel.postAction(new Runnable() {
						public void run() {
							panel.doSolve();
						}
					});
				}
				break;
			case MENU_LEVELS:
				panel.clickLevels();
				break;
			case MENU_SETTINGS:
				startActivityForResult(new Intent(this, Preferences.class), REQUEST_SETTINGS);
				break;
			case MENU_QUIT:
				main.quit();
				break;
		}
	}

	/**
	 * With the confirm setting on and a game under way, asks before the action.
	 */
	void confirm(int messageId, final Runnable action) {
		final PanelView panel = main.vPanel;
		if (!main.settings.getConfirm() || main.engine.getState() != GameEngine.STATE_GAME) {
			panel.postAction(action);
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage(messageId)
				.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						panel.postAction(action);
					}
				})
				.setNegativeButton(R.string.str_no, null)
				.show();
	}

	/**
	 * A new language, theme or full screen needs a new screen, which restores the game saved here;
	 * the rest applies to the game under way on the panel's thread.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		settings.load();
		if ((data != null && data.getBooleanExtra(INTENT_KEY_RESTART, false))
				|| theme != ThemeManager.getTheme(settings.getTheme(), settings.getFullScreen())) {
			cleanMain();
			startActivity(new Intent(this, GeneralActivity.class).putExtras(getIntent()));
			finish();
			return;
		}
		applySettings();
		if (main == null) {
			return;
		}
		final Main current = main;
		current.vPanel.postAction(new Runnable() {
			public void run() {
				current.settings.load();
				current.soundManager.init();
				current.soundManager.setVolume();
				current.resizeBitmap();
				current.engine.changeUndoSize();
				current.vPanel.setTitleBar();
			}
		});
	}

	public boolean isReplayMode() {
		return getIntent().getBooleanExtra(INTENT_KEY_REPLAY, false);
	}

	public void showTitleBarCenterText(String text) {
		((TextView) findViewById(R.id.title_center)).setText(text);
	}

	public void showTitleBarRightText(String text) {
		((TextView) findViewById(R.id.title_right)).setText(text);
	}

	public void setShowBanner(boolean show) {
		adManager.setShowBanner(show);
	}

	public void loadInterstitial() {
		adManager.loadInterstitial();
	}

	public void showInterstitial() {
		adManager.showInterstitial();
	}
}
