/*
 * Plain JUnit checks of the rules, with no Android runner. lay() swaps in a fresh CardLayout
 * before pushing cards, so each call starts from an empty board. A card's key follows from its
 * suit and rank, and the tests compare cards by key, rank and face.
 */
package com.game.good.acesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.good.common.Common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * The rules the game rests on, through GameEngine, Generator and the card classes.
 */
public class GameRulesTest {
	/**
	 * The engine gets null here; these tests call only its layout and rule methods.
	 */
	GameEngine engine = new GameEngine(null);

	static Card card(int suit, int rank) {
		Card card = new Card();
		// Keys run from 1 to 52 suit by suit: card(2, 1) has key 14.
		card.setKey((suit - 1) * 13 + rank);
		card.setSuit(suit);
		card.setRank(rank);
		return card;
	}

	/**
	 * Pile i gets its cards bottom to top; piles with no argument stay empty.
	 */
	void lay(Card[]... piles) {
		engine.setCardLayout(new CardLayout());
		for (int i = 0; i < piles.length; i++) {
			for (Card card : piles[i]) {
				engine.pushTableauCard(i, card);
			}
		}
	}

	@Test
	public void foundationNeedsHigherCardOfSameSuitAceHigh() {
		lay(new Card[] {card(1, 5)}, new Card[] {card(1, 9)}, new Card[] {card(2, 13)}, new Card[] {card(2, 1)});
		// The 5 may go because the 9 of its suit shows on another pile. The king of suit 2 goes
		// because the ace of suit 2 ranks above it. The ace itself never goes.
		assertTrue(engine.checkValidFoundationMove(0));
		assertFalse(engine.checkValidFoundationMove(1));
		assertTrue(engine.checkValidFoundationMove(2));
		assertFalse(engine.checkValidFoundationMove(3));
		// A higher card of another suit does not count, and an empty pile has nothing to discard.
		lay(new Card[] {card(1, 5)}, new Card[0], new Card[] {card(3, 13)}, new Card[0]);
		assertFalse(engine.checkValidFoundationMove(0));
		assertFalse(engine.checkValidFoundationMove(1));
	}

	@Test
	public void gameIsWonWithOnlyTheFourAcesLeft() {
		lay(new Card[] {card(1, 1)}, new Card[] {card(2, 1)}, new Card[] {card(3, 1)}, new Card[] {card(4, 1)});
		assertTrue(engine.checkGameEnd());
		// A card left in the stock keeps the game open.
		engine.pushStockCard(card(1, 2));
		assertFalse(engine.checkGameEnd());
		// An ace covered by another card, or a pile topped by a 2, is not a win.
		lay(new Card[] {card(1, 1), card(1, 2)}, new Card[] {card(2, 1)}, new Card[] {card(3, 1)}, new Card[] {card(4, 1)});
		assertFalse(engine.checkGameEnd());
		lay(new Card[] {card(1, 2)}, new Card[] {card(2, 1)}, new Card[] {card(3, 1)}, new Card[] {card(4, 1)});
		assertFalse(engine.checkGameEnd());
	}

	@Test
	public void undoPutsDrawAndMovesBack() {
		lay(new Card[] {card(1, 5)}, new Card[] {card(1, 9)}, new Card[] {card(2, 3)}, new Card[] {card(4, 7)});
		MoveInfo draw = new MoveInfo();
		draw.setMoveType(MoveInfo.MOVE_TYPE_DRAW);
		// Undoing a draw takes each pile's top back to the stock face down; the 5 from pile 0 ends
		// on top.
		engine.undoLayout(draw);
		assertEquals(4, engine.getCardLayout().getStock().size());
		assertEquals(5, engine.getStockCard().getRank());
		assertTrue(engine.getStockCard().getReverse());
		assertEquals(0, engine.getTableauPile(0).size());

		lay(new Card[] {card(1, 5)}, new Card[0], new Card[0], new Card[0]);
		engine.pushFoundationCard(card(1, 9));
		// The foundation's 9 returns to pile 3, the move's source; the second undo takes pile 0's
		// 5 back to pile 2.
		engine.undoLayout(move(3, MoveInfo.TYPE_FOUNDATION, 0));
		assertEquals(9, engine.getTableauCard(3).getRank());
		engine.undoLayout(move(2, MoveInfo.TYPE_TABLEAU, 0));
		assertEquals(5, engine.getTableauCard(2).getRank());
		assertEquals(0, engine.getTableauPile(0).size());
	}

	static MoveInfo move(int from, int typeTo, int to) {
		MoveInfo info = new MoveInfo();
		info.setMoveType(MoveInfo.MOVE_TYPE_CARD);
		info.setTypeFrom(MoveInfo.TYPE_TABLEAU);
		info.setIndexFrom(from);
		info.setTypeTo(typeTo);
		info.setIndexTo(to);
		return info;
	}

	/**
	 * A generated deal played forward by its own move list, by the game's rules, ends won.
	 */
	@Test
	public void generatedDealReplayedForwardIsWon() {
		for (int emptyPile = 1; emptyPile <= 2; emptyPile++) {
			Generator generator = new Generator();
			// generate returns false for a failed attempt, so the loop retries until a deal with a
			// move list comes out.
			while (!generator.generate(emptyPile)) {
			}
			engine.setCardLayout(new CardLayout());
			engine.getCardLayout().setLayout(generator.getStock());
			for (MoveInfo info : generator.getMoveList()) {
				// A draw deals the stock's top four cards to piles 0 to 3 in turn.
				if (info.getMoveType() == MoveInfo.MOVE_TYPE_DRAW) {
					for (int i = 0; i < 4; i++) {
						engine.pushTableauCard(i, engine.popStockCard());
					}
				} else if (info.getTypeTo() == MoveInfo.TYPE_FOUNDATION) {
					assertTrue(engine.checkValidFoundationMove(info.getIndexFrom()));
					engine.pushFoundationCard(engine.popTableauCard(info.getIndexFrom()));
				} else {
					// A tableau move must land on an empty pile, and with emptyPile 1 it must
					// carry an ace.
					assertEquals(0, engine.getTableauPile(info.getIndexTo()).size());
					Card card = engine.popTableauCard(info.getIndexFrom());
					assertTrue(emptyPile == 2 || card.getRank() == 1);
					engine.pushTableauCard(info.getIndexTo(), card);
				}
			}
			assertTrue(engine.checkGameEnd());
			// Only the four aces stay on the tableau: 52 - 4 = 48 cards discarded.
			assertEquals(48, engine.getCardLayout().getFoundation().size());
		}
	}

	@Test
	public void snapshotKeepsDealFaceDown() {
		Card[] deck = new Card[52];
		for (int i = 0; i < deck.length; i++) {
			deck[i] = card(i / 13 + 1, i % 13 + 1);
			deck[i].setReverse(true);
		}
		CardLayout layout = new CardLayout();
		layout.setLayoutData(deck);
		// The snapshot must not share cards with the layout: turning and moving the original's top
		// card leaves the clone untouched. deck[51] is the clone's top card, because the last card
		// laid in is on top.
		CardLayout snapshot = layout.clone();
		layout.getStock().getTopCard().setReverse(false);
		layout.getTableau()[0].pushCard(layout.getStock().popCard());
		assertEquals(52, snapshot.getStock().size());
		assertTrue(snapshot.getStock().getTopCard().getReverse());
		assertEquals(deck[51].getKey(), snapshot.getStock().getTopCard().getKey());
	}

	@Test
	public void pausedTimerIsSavedAndResumesFromItsTime() throws Exception {
		GameTimer timer = new GameTimer();
		timer.start();
		Thread.sleep(30);
		timer.pause();
		long time = timer.getTime();
		Thread.sleep(30);
		// A paused timer stands still.
		assertEquals(time, timer.getTime());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The paused time survives a round trip through Java serialization.
		new ObjectOutputStream(bytes).writeObject(timer);
		GameTimer loaded = (GameTimer) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(time, loaded.getTime());
		// Once resumed, the timer adds at least the 30 ms slept.
		loaded.resume();
		Thread.sleep(30);
		assertTrue(loaded.getTime() >= time + 30);
		loaded.stop();
		time = loaded.getTime();
		Thread.sleep(30);
		assertEquals(time, loaded.getTime());
	}

	@Test
	public void timeStringShowsMinutesAndHours() {
		// 999 ms truncates to 0 s; 3725000 ms is 1 h 2 min 5 s.
		assertEquals("0:00", Common.getTimeString(999, ":"));
		assertEquals("1:05", Common.getTimeString(65000, ":"));
		assertEquals("1:02:05", Common.getTimeString(3725000, ":"));
	}
}
