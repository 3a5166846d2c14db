/*
 * Runs the whole game on a Robolectric activity while the panel thread keeps running its frames on
 * its own. Because of that, the tests poll with waitFor and idle the main looper between checks,
 * so UI work gets its turn. start commits preferences, builds the activity and waits for a
 * generated, idle deal. The areas that taps hit are placed only when a frame is drawn, so draw()
 * follows each change of layout. Taps enter through Main.onTouchEvent, and menu actions pass
 * through the panel's actionList before they run.
 */
package com.game.good.acesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the game does, each case from the launcher activity through Main, PanelView and the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameScreenTest {
	ActivityController<GeneralActivity> controller;
	GeneralActivity activity;
	Main main;

	/**
	 * This is the store that setSettings writes to and that each new activity is built after.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Settings as key/value pairs ("true"/"false" are check boxes); animation is off unless given.
	 */
	static void setSettings(String... settings) {
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < settings.length; i += 2) {
			// Other values, numbers included, are stored as strings, so "60" is written as a
			// string.
			if (settings[i + 1].equals("true") || settings[i + 1].equals("false")) {
				editor.putBoolean(settings[i], Boolean.parseBoolean(settings[i + 1]));
			} else {
				editor.putString(settings[i], settings[i + 1]);
			}
		}
		// commit writes synchronously, so an activity built next sees the values.
		editor.commit();
	}

	void start(String... settings) {
		// The defaults are written first, and a test's own pairs then overwrite them key by key.
		// Animation 60 makes getMotionTime return 0, so motions end at once. Confirm off lets menu
		// actions run without a dialog.
		setSettings("animation", "60", "confirm", "false");
		setSettings(settings);
		controller = Robolectric.buildActivity(GeneralActivity.class).setup();
		activity = controller.get();
		waitDeal();
	}

	void waitDeal() {
		main = activity.main;
		// A deal is ready when the bitmaps are set up, the deal has been generated, the engine is
		// back to STATE_NONE and no motion is running.
		waitFor(() -> main.vPanel.initFlg && main.engine.getGenerate() && main.engine.getState() == GameEngine.STATE_NONE && main.vPanel.state != 4);
		draw();
	}

	static void waitFor(BooleanSupplier condition) {
		// Gives up after 1000 tries about 20 ms apart, so roughly 20 seconds plus idling.
		for (int i = 0; i < 1000; i++) {
			// Idling runs what was posted to the main thread, such as title bar text or dialogs,
			// while the panel thread works.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		fail("timed out");
	}

	/**
	 * A frame as the panel draws it; it also places the areas that taps hit.
	 */
	void draw() {
		// The holder lock is the one runFrame and drawView take, so this drawing never overlaps
		// the panel's frame.
		synchronized (main.getHolder()) {
			main.vPanel.drawCanvas(new Canvas(Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)));
		}
	}

	void touch(int action, int x, int y) {
		// Down and event times and meta state are all 0; only the action and position matter here.
		main.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		waitIdle();
	}

	void tap(DrawBitmap area) {
		tap(centerX(area), centerY(area));
	}

	static int centerX(DrawBitmap area) {
		// Screen position is the start offset plus the area's position plus half its size: start
		// 10, position 100 and width 80 give 150.
		return area.getStartX() + area.getPosX() + area.getWidth() / 2;
	}

	static int centerY(DrawBitmap area) {
		return area.getStartY() + area.getPosY() + area.getHeight() / 2;
	}

	void tapTableau(int index) {
		tap(main.vPanel.bmpAreaTableau[index]);
	}

	/**
	 * Waits for the panel to finish its motions and for the title bar, then draws a frame.
	 */
	void waitIdle() {
		// State 4 is a running motion; the extra 60 ms lets the title bar catch up before the
		// looper is idled.
		waitFor(() -> main.vPanel.state != 4);
		try {
			Thread.sleep(60);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idle();
		draw();
	}

	void play() {
		tap(main.vPanel.bmpAreaBtnPlay);
		assertEquals(GameEngine.STATE_GAME, main.engine.getState());
	}

	static Card card(int suit, int rank) {
		return GameRulesTest.card(suit, rank);
	}

	/**
	 * Lays the given cards face up on the tableau, bottom to top, with an empty stock.
	 */
	void layTableau(Card[]... piles) {
		// The layout is replaced whole, under the panel's lock, so a frame never sees half of it;
		// the new stock is empty.
		synchronized (main.getHolder()) {
			CardLayout layout = new CardLayout();
			for (int i = 0; i < piles.length; i++) {
				for (Card card : piles[i]) {
					layout.getTableau()[i].pushCard(card);
				}
			}
			main.engine.setCardLayout(layout);
		}
		draw();
	}

	String titleCenter() {
		return ((TextView) activity.findViewById(R.id.title_center)).getText().toString();
	}

	String titleRight() {
		return ((TextView) activity.findViewById(R.id.title_right)).getText().toString();
	}

	int tableauSize(int index) {
		return main.engine.getTableauPile(index).size();
	}

	void menu(int id) {
		activity.runAction(id);
		// runFrame copies and clears the list before running its actions, so an empty list only
		// means the action was taken; waitIdle then waits for any motion it started.
		waitFor(() -> main.vPanel.actionList.isEmpty());
		waitIdle();
	}

	void clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens Settings, changes the settings there and comes back with the screen's result; where
	 * the screen finishes, the new screen that it starts takes over.
	 */
	void returnFromSettings(Intent result, String... settings) {
		activity.runAction(GeneralActivity.MENU_SETTINGS);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		// Leaving for Settings pauses and stops the screen, and the panel must then be paused.
		controller.pause().stop();
		assertTrue(main.vPanel.pauseFlg);
		setSettings(settings);
		controller.restart();
		shadowOf(activity).receiveResult(intent, android.app.Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		// A finishing screen means the result asked for a new one, so the intent it started builds
		// the next activity.
		if (activity.isFinishing()) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			controller.stop().destroy();
			controller = Robolectric.buildActivity(GeneralActivity.class, next).setup();
		} else {
			controller.resume();
		}
		activity = controller.get();
		main = activity.main;
		// The new Main must be set up, its deal generated and any queued action taken.
		waitFor(() -> main.vPanel.initFlg && main.engine.getGenerate() && main.vPanel.actionList.isEmpty());
		waitIdle();
	}

	@Test
	public void startShowsDealAndPlayButton() {
		start();
		CardLayout layout = main.engine.getCardLayout();
		assertEquals(52, layout.getStock().size());
		// Before Play, all 52 cards are in the stock face down and the timer text is empty.
		assertTrue(layout.getStock().getTopCard().getReverse());
		assertEquals(0, layout.getFoundation().size());
		assertTrue(main.vPanel.bmpAreaBtnPlay.getPosX() > 0);
		assertEquals("", titleCenter());
	}

	@Test
	public void playStartsTimerAndMoveCounter() throws Exception {
		start();
		play();
		waitIdle();
		waitFor(() -> titleCenter().equals("0:00"));
		waitFor(() -> titleRight().equals("0/0"));
		// After more than a second of play, the timer must show a whole second or more.
		Thread.sleep(1100);
		waitIdle();
		waitFor(() -> titleCenter().matches("0:0[1-9]"));
	}

	@Test
	public void stockDealsOneCardFaceUpToEachPile() {
		start();
		play();
		Card top = main.engine.getStockCard();
		tap(main.vPanel.bmpAreaStock);
		assertEquals(48, main.engine.getCardLayout().getStock().size());
		// The stock's top card goes to pile 0 first.
		assertTrue(main.engine.getTableauCard(0).equalKey(top));
		for (int i = 0; i < 4; i++) {
			assertEquals(1, tableauSize(i));
			assertFalse(main.engine.getTableauCard(i).getReverse());
		}
		waitFor(() -> titleRight().equals("1/1"));
	}

	@Test
	public void stockDealsWithAnimation() {
		// Animation 10 turns motions on; the deal still ends with 48 cards in the stock and one on
		// the last pile.
		start("animation", "10");
		play();
		tap(main.vPanel.bmpAreaStock);
		assertEquals(48, main.engine.getCardLayout().getStock().size());
		assertEquals(1, tableauSize(3));
	}

	@Test
	public void discardNeedsHigherCardOfSuitAceHigh() {
		start();
		play();
		layTableau(new Card[] {card(1, 5)}, new Card[] {card(1, 9)}, new Card[] {card(2, 13)}, new Card[] {card(2, 1)});
		PanelView panel = main.vPanel;
		// Without a selection the guide marks the tops that may go.
		assertTrue(panel.checkGuideCard(card(1, 5), MoveInfo.TYPE_TABLEAU, 0, 0));
		assertFalse(panel.checkGuideCard(card(1, 9), MoveInfo.TYPE_TABLEAU, 1, 0));
		// The 9 has no higher spade showing: refused.
		tapTableau(1);
		assertSame(panel.selectedCard, main.engine.getTableauCard(1));
		tap(panel.bmpAreaFoundation);
		assertEquals(0, main.engine.getCardLayout().getFoundation().size());
		// The king goes: the ace of its suit is higher.
		tapTableau(2);
		// Once the king is selected, the guide marks the foundation.
		assertTrue(panel.checkGuideCard(null, MoveInfo.TYPE_FOUNDATION, 0, 0));
		tap(panel.bmpAreaFoundation);
		assertEquals(13, main.engine.getFoundationCard().getRank());
		assertEquals(0, tableauSize(2));
		tapTableau(0);
		tap(panel.bmpAreaFoundation);
		assertEquals(2, main.engine.getCardLayout().getFoundation().size());
		waitFor(() -> titleRight().equals("2/2"));
	}

	@Test
	public void emptyPileTakesAcesOnlyWhenSetSo() {
		start("empty_pile", "1");
		play();
		// With empty_pile 1, the 9 is refused by the empty pile 2, but the ace on top of pile 0 is
		// taken. Pile 3 holds a card, so it is never marked.
		layTableau(new Card[] {card(1, 5), card(3, 1)}, new Card[] {card(1, 9)}, new Card[0], new Card[] {card(2, 7)});
		PanelView panel = main.vPanel;
		tapTableau(1);
		// The guide marks the empty pile only while the selected card may go there.
		assertFalse(panel.checkGuideCard(null, MoveInfo.TYPE_TABLEAU, 2, 0));
		tapTableau(2);
		assertEquals(0, tableauSize(2));
		tapTableau(0);
		assertTrue(panel.checkGuideCard(null, MoveInfo.TYPE_TABLEAU, 2, 0));
		assertFalse(panel.checkGuideCard(null, MoveInfo.TYPE_TABLEAU, 3, 0));
		tapTableau(2);
		assertEquals(1, tableauSize(2));
		assertEquals(1, main.engine.getTableauCard(2).getRank());
	}

	@Test
	public void emptyPileTakesAnyCard() {
		start("empty_pile", "2");
		play();
		layTableau(new Card[] {card(1, 5)}, new Card[] {card(1, 9)}, new Card[0], new Card[] {card(2, 7)});
		tapTableau(1);
		tapTableau(2);
		assertEquals(9, main.engine.getTableauCard(2).getRank());
		assertEquals(0, tableauSize(1));
	}

	@Test
	public void dragCarriesCardToFoundation() {
		// Control 2 makes a press pick up the top card. A move then keeps the card at the pointer
		// minus its grab offset, and a release over the foundation discards it.
		start("control", "2");
		play();
		layTableau(new Card[] {card(1, 5)}, new Card[] {card(1, 9)}, new Card[] {card(2, 3)}, new Card[] {card(4, 7)});
		DrawBitmap from = main.vPanel.bmpAreaTableau[0];
		DrawBitmap to = main.vPanel.bmpAreaFoundation;
		touch(MotionEvent.ACTION_DOWN, centerX(from), centerY(from));
		assertNotNull(main.vPanel.dragCard);
		touch(MotionEvent.ACTION_MOVE, centerX(to), centerY(to));
		assertEquals(centerX(to) - main.vPanel.dragDiffX, main.vPanel.dragMoveDiffX);
		touch(MotionEvent.ACTION_UP, centerX(to), centerY(to));
		waitIdle();
		assertNull(main.vPanel.dragCard);
		assertEquals(5, main.engine.getFoundationCard().getRank());
	}

	@Test
	public void undoTakesBackMovesWithinUndoSize() {
		// undo_size 1 keeps one move: the first undo returns the second deal to the stock, and the
		// second undo finds nothing, so 48 cards stay.
		start("undo_size", "1");
		play();
		tap(main.vPanel.bmpAreaStock);
		tap(main.vPanel.bmpAreaStock);
		menu(GeneralActivity.MENU_UNDO);
		assertEquals(48, main.engine.getCardLayout().getStock().size());
		assertTrue(main.engine.getStockCard().getReverse());
		waitFor(() -> titleRight().equals("1/2"));
		menu(GeneralActivity.MENU_UNDO);
		assertEquals(48, main.engine.getCardLayout().getStock().size());
	}

	@Test
	public void restartDealsSameCardsAgain() {
		start();
		play();
		// Restart deals the same stock again, top card key included, face down; the counter reads
		// 0/1 after.
		int key = main.engine.getStockCard().getKey();
		tap(main.vPanel.bmpAreaStock);
		menu(GeneralActivity.MENU_RESTART);
		assertEquals(52, main.engine.getCardLayout().getStock().size());
		assertEquals(key, main.engine.getStockCard().getKey());
		assertTrue(main.engine.getStockCard().getReverse());
		waitFor(() -> titleRight().equals("0/1"));
	}

	@Test
	public void newGameAsksWhenConfirmIsOn() {
		// Level 2 deals come with a generated move list. No keeps the very same layout object and
		// the game state; Yes deals anew with no moves.
		start("confirm", "true", "level", "2");
		assertNotNull(main.engine.getGenMoveList());
		play();
		tap(main.vPanel.bmpAreaStock);
		CardLayout old = main.engine.getCardLayout();
		activity.runAction(GeneralActivity.MENU_NEWGAME);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertSame(old, main.engine.getCardLayout());
		assertEquals(GameEngine.STATE_GAME, main.engine.getState());
		activity.runAction(GeneralActivity.MENU_NEWGAME);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitDeal();
		assertEquals(52, main.engine.getCardLayout().getStock().size());
		assertEquals(0, main.engine.getTotalMoves());
	}

	@Test
	public void levelsDialogSwitchesToSolvableDeals() {
		// Level 1 has no move list; picking the second item and OK switches to level 2 and leaves
		// the panel running.
		start("level", "1");
		assertNull(main.engine.getGenMoveList());
		activity.runAction(GeneralActivity.MENU_LEVELS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		shadowOf(list).performItemClick(1);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> main.engine.getGenMoveList() != null && main.engine.getState() == GameEngine.STATE_NONE);
		assertEquals(2, main.settings.getLevel());
		assertFalse(main.vPanel.pauseFlg);
	}

	@Test
	public void solvePlaysDealToWin() {
		// At rate 300, getMotionTime gives a 300 ms move 300 × 100 / 300 = 100 ms, so the solver
		// plays through quickly; state 6 is the end dialog.
		start("level", "2", "animation", "70", "animation_rate", "300", "animation_flash", "1", "frame_rate", "200");
		menu(GeneralActivity.MENU_SOLVE);
		waitFor(() -> main.vPanel.state == 6);
		assertTrue(main.engine.checkGameEnd());
		assertEquals(48, main.engine.getCardLayout().getFoundation().size());
	}

	@Test
	public void winShowsScoreAndCountsStats() {
		start();
		play();
		// The 2 of suit 1 may go because its ace shows, which leaves the four aces alone and wins
		// in one move.
		layTableau(new Card[] {card(1, 1)}, new Card[] {card(2, 1), card(1, 2)}, new Card[] {card(3, 1)}, new Card[] {card(4, 1)});
		tapTableau(1);
		tap(main.vPanel.bmpAreaFoundation);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1", ((TextView) dialog.findViewById(R.id.moves)).getText().toString());
		assertEquals(6, main.vPanel.state);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		GameStats stats = new GameStats(activity);
		stats.load();
		assertEquals(1, stats.getWins(stats.getGameTypeID(1)));
		waitDeal();
		assertEquals(52, main.engine.getCardLayout().getStock().size());
	}

	@Test
	public void pauseKeepsGameAndBackSavesIt() throws Exception {
		start();
		play();
		tap(main.vPanel.bmpAreaStock);
		tap(main.vPanel.bmpAreaStock);
		int key = main.engine.getTableauCard(2).getKey();
		// Pausing keeps the same Main and freezes the timer. Back then finishes the screen, which
		// saves, and the destroyed Main is cleaned.
		controller.pause();
		assertSame(main, activity.main);
		long time = main.vPanel.gameTimer.getTime();
		Thread.sleep(50);
		assertEquals(time, main.vPanel.gameTimer.getTime());
		controller.resume();
		assertFalse(main.vPanel.pauseFlg);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(main.isCleaned());
		controller = Robolectric.buildActivity(GeneralActivity.class).setup();
		activity = controller.get();
		main = activity.main;
		// The new screen loads the saved game: the same card on pile 2, two moves, and an undo
		// that still works.
		waitFor(() -> main.vPanel.initFlg && main.engine.getState() == GameEngine.STATE_GAME && main.vPanel.actionList.isEmpty());
		assertEquals(key, main.engine.getTableauCard(2).getKey());
		assertEquals(2, main.engine.getMoves());
		waitIdle();
		menu(GeneralActivity.MENU_UNDO);
		assertEquals(1, tableauSize(2));
		assertTrue(main.vPanel.gameTimer.getTime() > 0);
	}

	@Test
	public void buttonBarRunsActions() {
		start();
		play();
		tap(main.vPanel.bmpAreaStock);
		// The bar lies at the bottom here, with six buttons each a sixth of the width wide. x =
		// 5/12 of the width falls between 4/12 and 6/12, in the third button.
		int barY = main.height - main.buttonBarHeight / 2;
		// The third button is Undo.
		tap(main.width * 5 / 12, barY);
		waitFor(() -> main.vPanel.actionList.isEmpty());
		waitIdle();
		assertEquals(52, main.engine.getCardLayout().getStock().size());
	}

	@Test
	public void quitSavesAndEnds() {
		start();
		play();
		tap(main.vPanel.bmpAreaStock);
		// Quit finishes the screen and leaves saved data behind.
		activity.runAction(GeneralActivity.MENU_QUIT);
		assertTrue(activity.isFinishing());
		assertTrue(activity.isQuit);
		assertTrue(main.save.existData());
	}

	@Test
	public void settingsTripKeepsGameWithSaveOff() {
		// With save off, the game must survive the Settings trip in memory. The same Main comes
		// back with its 44-card stock, its 2 moves and a running timer.
		start("save", "false");
		play();
		tap(main.vPanel.bmpAreaStock);
		tap(main.vPanel.bmpAreaStock);
		Main old = main;
		int height = main.height;
		returnFromSettings(new Intent(), "undo_size", "1", "screen_orientation", "3", "title_bar", "false",
				"button_position", "3", "background", "100", "zoom", "1", "sound", "false", "timer", "false",
				"move_counter", "false");
		assertSame(old, main);
		// The strip follows the timer and move counter at once, with no move.
		waitFor(() -> titleCenter().isEmpty() && titleRight().isEmpty());
		assertEquals(44, main.engine.getCardLayout().getStock().size());
		assertEquals(2, main.engine.getMoves());
		assertTrue(main.vPanel.gameTimer.getTime() > 0);
		// Orientation 3 gives landscape, the title bar is hidden, and button position 3 leaves no
		// bar. Background 100 loads an image, zoom 1 scales the axes apart, undo_size 1 trims the
		// move list to one entry, and sound off drops the pool.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
		// The board takes the title bar's room.
		waitFor(() -> main.height > height && main.height == main.getHeight());
		assertEquals(0, main.buttonBarHeight);
		assertNotNull(main.bmpManager.bmpBackground);
		assertTrue(main.getRatioX() != main.getRatioY());
		assertEquals(1, main.engine.moveList.size());
		assertNull(main.soundManager.pool);
	}

	@Test
	public void languageChoiceRestartsScreenInIt() {
		start();
		GeneralActivity old = activity;
		// The restart extra makes the screen finish and come back, with resources taken from the
		// chosen language.
		returnFromSettings(new Intent().putExtra(GeneralActivity.INTENT_KEY_RESTART, true), "language", "3");
		assertTrue(activity != old);
		assertEquals("\u65b0\u3057\u3044\u30b2\u30fc\u30e0", main.getResources().getString(R.string.menu_newgame));
	}

	@Test
	public void themeSwitchRestartsScreenAndKeepsGame() {
		// A theme change builds a new screen and cleans the old Main, but the game goes on: one
		// deal made, 48 cards in the stock. full_screen then picks the theme's full variant.
		start("theme", "5");
		play();
		tap(main.vPanel.bmpAreaStock);
		GeneralActivity old = activity;
		returnFromSettings(new Intent(), "theme", "7");
		assertTrue(activity != old && old.main.isCleaned());
		assertEquals(R.style.ThemeMaterial, activity.theme);
		waitFor(() -> main.engine.getState() == GameEngine.STATE_GAME);
		assertEquals(48, main.engine.getCardLayout().getStock().size());
		returnFromSettings(new Intent(), "full_screen", "true");
		assertEquals(R.style.ThemeMaterialFull, activity.theme);
		waitFor(() -> main.engine.getState() == GameEngine.STATE_GAME);
		assertEquals(1, main.engine.getMoves());
	}

	@Test
	public void everyThemeHasActionBarWithQuit() {
		// 8 themes, each with and without full screen, make 16 screens. Each one shows an action
		// bar, sets the full screen flag to match, and quits from its menu.
		for (int theme = 1; theme <= 8; theme++) {
			for (String full : new String[] {"false", "true"}) {
				setSettings("theme", String.valueOf(theme), "full_screen", full);
				controller = Robolectric.buildActivity(GeneralActivity.class).setup();
				activity = controller.get();
				String name = theme + " " + full;
				assertTrue(name, activity.getActionBar() != null && activity.getActionBar().isShowing());
				assertEquals(name, full.equals("true"),
						(activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
				assertTrue(name, shadowOf(activity).clickMenuItem(GeneralActivity.MENU_QUIT));
				assertTrue(name, activity.isFinishing());
				controller.pause().stop().destroy();
			}
		}
	}
}
