/*
 * Sets up and runs one deal: it builds the deck, lays it out through CardLayout, checks move
 * legality and the win, and keeps move counters and a bounded undo history. initLayout either asks
 * Generator for a deal with a solution move list or, at level 1, shuffles a plain deck, and keeps
 * a copy so restart can replay the same deal. Undo entries are stored with addMoveData and read
 * back newest first with popMoveData, and undoLayout reverses one MoveInfo on the piles.
 */
package com.game.good.acesup;

import java.util.ArrayList;
import java.util.Random;

public class GameEngine implements Cloneable {
	static final int CARD_SUIT_COUNT = 4;
	static final int CARD_RANK_COUNT = 13;
	static final int CARD_COUNT = CARD_SUIT_COUNT * CARD_RANK_COUNT;
	static final int MAX_GEN_ERROR = 1000;
	static final int TABLEAU_SIZE = 4;
	static final int SHUFFLE_COUNT1 = 60000;
	static final int SHUFFLE_COUNT2 = 1000;
	static final int STATE_NONE = 0;
	static final int STATE_GAME = 1;
	static final int STATE_END = 2;
	static final int STATE_NEWGAME_ERROR = 3;

	Main main;
	CardLayout layout;
	CardLayout initLayout;
	boolean playing;
	boolean generate;
	int state;
	ArrayList<Object> moveList;
	int undo;
	int moves;
	long totalMoves;

	boolean solveMode;
	int solveIndex;
	ArrayList<MoveInfo> genMoveList;

	public GameEngine(Main main) {
		this.main = main;
		layout = new CardLayout();
		playing = false;
		generate = false;
	}

	@Override
	public GameEngine clone() {
		try {
			GameEngine ret = (GameEngine) super.clone();
			ret.layout = this.layout.clone();
			return ret;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public Card[] getInitCardList() {
		Card[] cardList = new Card[CARD_COUNT];

		int index = 0;
		for (int suit = 1; suit <= CARD_SUIT_COUNT; suit++) {
			for (int rank = 1; rank <= CARD_RANK_COUNT; rank++) {
				Card card = new Card();
				index++;
				card.setKey(index);
				card.setSuit(suit);
				card.setRank(rank);
				card.setReverse(true);
				cardList[index - 1] = card;
			}
		}
		return cardList;
	}

	public boolean initLayout() {
		return initLayout(false);
	}

	public boolean initLayout(boolean shuffle) {
		if (main.settings.getLevel() != 1) {
			Generator gen = new Generator();
			int error;
			// Retries until generate succeeds; after 1001 failed calls (error 0 through 1000) the
			// layout is left untouched and false is returned.
			for (error = 0; !gen.generate(main.settings.getEmptyPile()); error++) {
				if (error >= MAX_GEN_ERROR) {
					generate = false;
					return false;
				}
			}
			layout.setLayout(gen.getStock());
			genMoveList = gen.getMoveList();
			generate = true;
		} else {
			Card[] cardList = getInitCardList();
			if (shuffle) {
				shuffleCard(cardList);
			}
			layout.setLayoutData(cardList);
			genMoveList = null;
			generate = true;
		}
		// Snapshot of the starting deal for restart, taken after either branch.
		initLayout = layout.clone();
		return true;
	}

	public void shuffleCard(Card[] cardList) {
		shuffleCard(cardList, SHUFFLE_COUNT1, SHUFFLE_COUNT2);
	}

	public void shuffleCard(Card[] cardList, int shuffleCount1, int shuffleCount2) {
		for (int i = 0; i < shuffleCount1; i++) {
			int index1 = new Random().nextInt(cardList.length);
			int index2 = new Random().nextInt(cardList.length);
			if (index1 != index2) {
				Card card1 = cardList[index1];
				Card card2 = cardList[index2];
				cardList[index1] = card2;
				cardList[index2] = card1;
			}
			// Every shuffleCount2 steps, starting at step 0, the deck is interleaved: for 52
			// cards, cards 0 to 25 go to even slots 0 to 50 and cards 26 to 51 to odd slots. The
			// defaults give 60 such passes; a shuffleCount2 of 0 throws ArithmeticException.
			if (i % shuffleCount2 == 0) {
				Card[] tmpList = new Card[cardList.length];
				int j, k;
				for (j = 0, k = 0; j < tmpList.length;) {
					tmpList[j] = cardList[k++];
					j += 2;
				}
				for (j = 1; j < tmpList.length;) {
					tmpList[j] = cardList[k++];
					j += 2;
				}
				for (j = 0; j < cardList.length; j++) {
					cardList[j] = tmpList[j];
				}
			}
		}
	}

	public boolean newgame() {
		if (!initLayout(true)) {
			// On failure the previous layout and counters remain, and restart will not run.
			state = STATE_NEWGAME_ERROR;
			return false;
		}
		moveList = new ArrayList<Object>();
		undo = 0;
		moves = 0;
		totalMoves = 0;
		solveMode = false;
		solveIndex = 0;
		state = STATE_NONE;

		return true;
	}

	public void restart() {
		if (state == STATE_NEWGAME_ERROR) {
			return;
		}
		// Restores a copy so the snapshot stays reusable for further restarts; totalMoves and
		// solveMode carry over.
		layout = initLayout.clone();
		moveList = new ArrayList<Object>();
		undo = 0;
		moves = 0;
		solveIndex = 0;
		state = STATE_GAME;
	}

	public CardLayout getCardLayout() {
		return layout;
	}

	public void setCardLayout(CardLayout layout) {
		this.layout = layout;
	}

	public boolean getPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean getGenerate() {
		return generate;
	}

	public void setGenerate(boolean generate) {
		this.generate = generate;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getMoves() {
		return moves;
	}

	public long getTotalMoves() {
		return totalMoves;
	}

	public void setTotalMoves(int totalMoves) {
		this.totalMoves = totalMoves;
	}

	public void incrementMove() {
		moves++;
		totalMoves++;
	}

	public void decrementMove() {
		moves--;
	}

	public boolean getSolveMode() {
		return solveMode;
	}

	public void setSolveMode(boolean solve) {
		solveMode = solve;
	}

	public ArrayList<MoveInfo> getGenMoveList() {
		return genMoveList;
	}

	public void resetGenMoveIndex() {
		solveIndex = 0;
	}

	public MoveInfo popGenMove() {
		// Hands out generated moves in order and null once they run out; needs a generated deal,
		// since level 1 leaves genMoveList null.
		if (solveIndex >= genMoveList.size()) {
			return null;
		}
		MoveInfo moveInfo = genMoveList.get(solveIndex);
		solveIndex++;
		return moveInfo;
	}

	public boolean checkAutoMove() {
		if (solveMode) {
			return true;
		}
		return false;
	}

	public boolean checkGameEnd() {
		// Won only when the stock is empty and each tableau pile holds exactly one card of rank 1.
		if (layout.stock.size() > 0) {
			return false;
		}
		CardPile[] tableau = layout.tableau;
		for (int i = 0; i < tableau.length; i++) {
			CardPile cardPile = tableau[i];
			if (cardPile.size() != 1) {
				return false;
			}
			Card card = cardPile.getTopCard();
			if (card.getRank() != 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A top card may go to the foundation when another pile's top card shares its suit and is
	 * either rank 1 or higher in rank; e.g. a 5 beside a 9 or beside the rank 1 card of its suit.
	 * Rank 1 cards never move there.
	 */
	public boolean checkValidFoundationMove(int index) {
		CardPile[] tableau = layout.tableau;
		if (tableau[index].size() == 0) {
			return false;
		}
		Card card = tableau[index].getTopCard();
		if (card.getRank() == 1) {
			return false;
		}
		for (int i = 0; i < tableau.length; i++) {
			if (i == index) {
				continue;
			}
			if (tableau[i].size() == 0) {
				continue;
			}
			Card otherCard = tableau[i].getTopCard();
			if (card.getSuit() != otherCard.getSuit()) {
				continue;
			}
			if ((otherCard.getRank() == 1) || (card.getRank() < otherCard.getRank())) {
				return true;
			}
		}
		return false;
	}

	public boolean checkValidEmptyMove(Card card) {
		// With empty-pile setting 1 only rank 1 cards may fill an empty pile; any other setting
		// allows every card.
		if (main.settings.getEmptyPile() == 1) {
			if (card.getRank() != 1) {
				return false;
			}
		}
		return true;
	}

	public void incrementUndo() {
		// At the undo limit the oldest entry is dropped instead of raising the count, so undo
		// never exceeds getUndoSize.
		if (undo >= main.settings.getUndoSize()) {
			removeMoveData();
		} else {
			undo++;
		}
	}

	public void decrementUndo() {
		undo--;
	}

	public void addMoveData(Object object) {
		// An undo size of 0 disables recording.
		if (main.settings.getUndoSize() == 0) {
			return;
		}
		moveList.add(object);
	}

	public void removeMoveData() {
		if (moveList.size() == 0) {
			return;
		}
		moveList.remove(0);
	}

	public void changeUndoSize() {
		// After the limit is lowered, oldest entries are discarded until the count fits.
		while (undo > main.settings.getUndoSize()) {
			removeMoveData();
			undo--;
		}
	}

	public Object popMoveData() {
		if (this.moveList.size() == 0) {
			return null;
		}
		int lastIndex = moveList.size() - 1;
		Object retObject = moveList.get(lastIndex);
		moveList.remove(lastIndex);
		return retObject;
	}

	public boolean undoLayout(MoveInfo moveInfo) {
		if (moveInfo.getMoveType() == MoveInfo.MOVE_TYPE_DRAW) {
			// A draw is undone by taking the top card from pile 3 down to pile 0 and restacking
			// each reversed on the stock, which leaves pile 0's card on top.
			for (int i = TABLEAU_SIZE - 1; i >= 0; i--) {
				Card card = popTableauCard(i);
				card.setReverse(true);
				pushStockCard(card);
			}
		} else if (moveInfo.getMoveType() == MoveInfo.MOVE_TYPE_CARD) {
			Card card = null;

			// A card move is undone by popping the card from its destination, foundation or
			// tableau pile, and pushing it back onto the source tableau pile.
			if (moveInfo.getTypeTo() == MoveInfo.TYPE_FOUNDATION) {
				card = popFoundationCard();
			} else if (moveInfo.getTypeTo() == MoveInfo.TYPE_TABLEAU) {
				card = popTableauCard(moveInfo.getIndexTo());
			}
			pushTableauCard(moveInfo.getIndexFrom(), card);
		}
		return true;
	}

	public Card getStockCard() {
		return layout.stock.getTopCard();
	}

	public Card popStockCard() {
		return layout.stock.popCard();
	}

	public void pushStockCard(Card card) {
		layout.stock.pushCard(card);
	}

	public Card getFoundationCard() {
		return layout.foundation.getTopCard();
	}

	public Card popFoundationCard() {
		return layout.foundation.popCard();
	}

	public void pushFoundationCard(Card card) {
		layout.foundation.pushCard(card);
	}

	public CardPile getTableauPile(int index) {
		return layout.tableau[index];
	}

	public Card getTableauCard(int index) {
		return layout.tableau[index].getTopCard();
	}

	public Card popTableauCard(int index) {
		return layout.tableau[index].popCard();
	}

	public void pushTableauCard(int index, Card card) {
		layout.tableau[index].pushCard(card);
	}
}
