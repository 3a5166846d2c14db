/*
 * Builds a random, solvable Aces Up deal by playing a game backwards. The deal starts from a won
 * position with one ace per column and puts cards back onto the columns, lifts rows back into the
 * stock, and undoes moves into empty columns. Each non-ace card is first linked under a stronger
 * card of its suit, and it can only be put back while that card is on top of another column.
 * generate drives the loop and records each step as a MoveInfo. When it returns true, getStock and
 * getMoveList give the stock and the moves in forward play order.
 */
package com.game.good.acesup;

import java.util.ArrayList;
import java.util.Random;

public class Generator {

	/**
	 * A column has room only while its size plus the draws done so far stays below this; for
	 * example, 5 cards after 8 draws gives 5 + 8 = 13, so the column is full.
	 */
	final int MAX_DEPTH = 13; 
	/**
	 * Compared with nextInt(101), which has 101 outcomes; "<= 30" passes for 31 of them, about
	 * 31%.
	 */
	final int EMPTY_MOVE_RATE = 30;
	/**
	 * Same test as above, so 26 of 101 outcomes, about 26%.
	 */
	final int SAME_SUIT_RATE = 25;
	
	/**
	 * Tallest column seen during generation; aveHeight sums the tallest column at each draw and is
	 * divided by the draw count at the end.
	 */
	int maxHeight;
	int aveHeight;
	
	/**
	 * These two fields are written only by setResult, so they keep earlier values when generate
	 * returns false.
	 */
	CardPile stock;
	ArrayList<MoveInfo> moveList;
	
	public Generator() {
		
	}
	
	public CardPile getStock() {
		return stock;
	}

	public ArrayList<MoveInfo> getMoveList() {
		return moveList;
	}

	public boolean generate(int level) {
		
		// Local lists shadow the fields; they reach the fields only through setResult after a full
		// run.
		ArrayList<MoveInfo> moveList = new ArrayList<MoveInfo>();
		maxHeight = 0;
		aveHeight = 0;

		// 札リスト作成
		ArrayList<Card> cardList = getCardList();
		// Links each card to a parent card, giving one tree per suit rooted at its ace.
		setCardListInfo(cardList);
		
		// 場札配置
		CardPile[] pileList = new CardPile[GameEngine.TABLEAU_SIZE];
		// The reversed game ends with a single random ace on each column, which is the won
		// position.
		for (int i = 0; i < pileList.length; i++) {
			pileList[i] = new CardPile();
			Card card = popAce(cardList);
			pileList[i].pushCard(card);
		}
		
		// ストック
		CardPile stock = new CardPile();

		// カード配り(手持ちがなくなるまで)
		int drawNum = 0;
		// Runs until no cards are left to place and every column has been lifted back into the
		// stock.
		while (true) {
			// 手持ちを取り出して一度場札に移動
			if (cardList.size() > 0 || getWasteSize(pileList) > 0) {
				
				int fromIndex = getEmptyMoveIndexFrom(pileList, drawNum, level);
				// Undoes a forward move of a lone card into an empty column, with about a 31%
				// chance when such a column exists.
				if (fromIndex >= 0 && new Random().nextInt(101) <= EMPTY_MOVE_RATE) {
					int toIndex = getEmptyMoveIndexTo(pileList, fromIndex, drawNum);
					if (toIndex >= 0) {
						Card card = pileList[fromIndex].popCard();
						pileList[toIndex].pushCard(card);
						// toIndex and fromIndex are passed swapped, so the recorded move runs from
						// toIndex to fromIndex as it happens in forward play.
						moveList.add(getMoveInfoTableau(card, toIndex, fromIndex));
					}
				}
				
				Card nextCard = getRandomNextCard(pileList, drawNum);
				if (nextCard == null) {
					// With no card to put back, the top card of every column goes into the stock
					// as one dealt row; this fails if a column is empty or a top card still has
					// children.
					if (!setStock(pileList, stock)) {
						return false;
					}
					moveList.add(getMoveInfoDraw());
					aveHeight += checkMaxHeight(pileList);
					drawNum++;
				} else {
					
					// ツメから取り出して場札に移動する
					int wasteIndex = getWasteStrongCardIndex(pileList, nextCard);
					int pileIndex = getRandomIndexTo(pileList, wasteIndex, drawNum);
					
					// ツメから手持ちを選択(移動先の場札を選択しないとできないので注意
					popRandomWasteCard(cardList, pileList, wasteIndex, nextCard);
					// The card lands on a column other than its parent's, so in forward play the
					// parent is visible elsewhere when this card is discarded.
					pileList[pileIndex].pushCard(nextCard);
					moveList.add(getMoveInfoFoundation(nextCard, pileIndex));
				}
			} else {
				break;
			}
			
			int height = checkMaxHeight(pileList);
			if (maxHeight < height) {
				maxHeight = height;
			}
		}
		
		// ストックと移動リストを保存
		setResult(stock, moveList);
		
		aveHeight /= drawNum;

		return true;
	}
	
	int checkMaxHeight(CardPile[] pileList) {
		
		int maxHeight = pileList[0].size();
		for (int i = 1; i < pileList.length; i++) {
			if (pileList[i].size() > maxHeight) {
				maxHeight = pileList[i].size();
			}
		}
		return maxHeight;
	}

	int getWasteSize(CardPile[] pileList) {
		
		int size = 0;
		for (int i = 0; i < pileList.length; i++) {
			size += pileList[i].size();
		}
		return size;
	}

	void setResult(CardPile stock, ArrayList<MoveInfo> moveList) {
		
		this.stock = stock;

		// Reversed because generation runs backwards; the last step generated is the first move of
		// the game.
		this.moveList = new ArrayList<MoveInfo>();
		MoveInfo[] moveListTemp = moveList.toArray(new MoveInfo[0]);
		for (int i = moveListTemp.length - 1; i >= 0; i--) {
			this.moveList.add(moveListTemp[i]);
		}
	}
	
	MoveInfo getMoveInfoDraw() {
		
		MoveInfo moveInfo = new MoveInfo();
		moveInfo.setMoveType(MoveInfo.MOVE_TYPE_DRAW);
		
		return moveInfo;
	}

	MoveInfo getMoveInfoFoundation(Card card, int wasteIndex) {
		
		MoveInfo moveInfo = new MoveInfo();
		moveInfo.setCard(card);
		moveInfo.setMoveType(MoveInfo.MOVE_TYPE_CARD);
		moveInfo.setTypeFrom(MoveInfo.TYPE_TABLEAU);
		moveInfo.setIndexFrom(wasteIndex);
		moveInfo.setTypeTo(MoveInfo.TYPE_FOUNDATION);
		moveInfo.setIndexTo(0);
		
		return moveInfo;
	}
	
	/**
	 * The first index is the source and the second the destination; generate passes them swapped.
	 */
	MoveInfo getMoveInfoTableau(Card card, int wasteIndexFrom, int wasteIndexTo) {
		
		MoveInfo moveInfo = new MoveInfo();
		moveInfo.setCard(card);
		moveInfo.setMoveType(MoveInfo.MOVE_TYPE_CARD);
		moveInfo.setTypeFrom(MoveInfo.TYPE_TABLEAU);
		moveInfo.setIndexFrom(wasteIndexFrom);
		moveInfo.setTypeTo(MoveInfo.TYPE_TABLEAU);
		moveInfo.setIndexTo(wasteIndexTo);
		
		return moveInfo;
	}
	
	ArrayList<Card> getCardList() {
		
		ArrayList<Card> cardList = new ArrayList<Card>();

		// Keys run suit by suit from 1, so key = (suit - 1) * CARD_RANK_COUNT + rank.
		int key = 1;
		for (int suit = 1; suit <= GameEngine.CARD_SUIT_COUNT; suit++ ) {
			for (int rank = 1; rank <= GameEngine.CARD_RANK_COUNT; rank++) {
				GameCard card = new GameCard();
				card.setKey(key);
				card.setSuit(suit);
				card.setRank(rank);
				card.setReverse(true);
				cardList.add(card);
				key++;
			}
		}
		
		return cardList;
	}
	
	/**
	 * Aces are skipped, so each non-ace card ends up in exactly one child list.
	 */
	void setCardListInfo(ArrayList<Card> cardList) {
		
		for (Card card : cardList) {
			if (card.getRank() == 1) {
				continue;
			}
			
			// ひとつ上のスーツ取得
			Card strongCard = getStrongCard(cardList, card);
			
			((GameCard)strongCard).getCardList().add(card);
		}
	}
	
	/**
	 * Same-suit cards that are aces or of higher rank. The card itself is never a candidate
	 * because it is not an ace, so the list always has at least the suit's ace.
	 */
	Card getStrongCard(ArrayList<Card> cardList, Card card) {
		
		ArrayList<Card> tempList = new ArrayList<Card>();
		
		for (Card c : cardList) {
			if (c.getSuit() == card.getSuit() &&
					(c.getRank() == 1 || c.getRank() > card.getRank())) {
				tempList.add(c);
			}
		}
		
		return tempList.get(new Random().nextInt(tempList.size()));
	}
	
	Card popAce(ArrayList<Card> cardList) {
		
		ArrayList<Card> aceList = new ArrayList<Card>();
		for (Card card : cardList) {
			if (card.getRank() == 1) {
				aceList.add(card);
			}
		}
		
		// Random ace among those left; removing it keeps the next column from getting the same
		// one.
		Card pickCard = aceList.get(new Random().nextInt(aceList.size()));
		
		cardList.remove(pickCard);
			
		return pickCard;
	}
	
	int getEmptyMoveIndexFrom(CardPile[] pileList, int drawNum, int level) {

		ArrayList<Integer> indexList = new ArrayList<Integer>();
		
		for (int i = 0; i < pileList.length; i++) {
			// Only columns holding one card qualify; at level 1 that card must also be an ace.
			if (pileList[i].size() == 1 &&
					(level != 1 ||
					pileList[i].getTopCard().getRank() == 1)) {
				indexList.add(i);
			}
		}
		
		if (indexList.size() == 0) {
			return -1;
		}

		int pickIndex = indexList.get(new Random().nextInt(indexList.size()));
		
		return pickIndex;
	}

	int getEmptyMoveIndexTo(CardPile[] pileList, int emptyMoveIndexFrom, int drawNum) {

		int count = 0;

		// 選択したインデックスが次のカードで移動するカードの一番強いカードではないかチェック
		ArrayList<Card> cardList = getCardListByWasteIndex(pileList, emptyMoveIndexFrom);
		// The lone card has no children left, so moving it away hides nothing that can still be
		// placed; count how many other columns with room still show a top card with children.
		if (cardList.size() == 0) {
			// 値が入っているカラムが選択したインデックスしかないか調べる
			for (int i = 0; i < pileList.length; i++) {
				if (i == emptyMoveIndexFrom ||
						pileList[i].size() == 0 ||
						pileList[i].size() + drawNum >= MAX_DEPTH) {
					continue;
				}
				ArrayList<Card> tempCardList = getCardListByWasteIndex(pileList, i); 
				if (tempCardList.size() > 0) {
					count++;
				}
			}
			if (count == 0) {
				return -1;
			}
		}

		// 選択肢リストから、選択したインデックスとカラムの容量オーバーしそうなものを除外する
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		for (int i = 0; i < pileList.length; i++) {
			if (i == emptyMoveIndexFrom ||
					pileList[i].size() == 0 ||
					pileList[i].size() + drawNum >= MAX_DEPTH) {
				continue;
			}
			
			// With exactly one such column, covering it would leave no visible top card with
			// children, so it is excluded.
			if (cardList.size() == 0 && 
					count == 1) {
				ArrayList<Card> tempCardList = getCardListByWasteIndex(pileList, i); 
				if (tempCardList.size() > 0) {
					continue;
				}
			}
			
			indexList.add(i);
		}
		
		if (indexList.size() == 0) {
			return -1;
		}

		int pickIndex = indexList.get(new Random().nextInt(indexList.size()));
		
		return pickIndex;
	}

	Card getRandomNextCard(CardPile[] pileList, int drawNum) {

		// 手持ち候補リストを作る
		int maxWasteSuit = getMaxWasteSuit(pileList);

		ArrayList<Card> validCardList = new ArrayList<Card>();

		// 同じスーツで残ったカードがある確率を下げる
		boolean decreaseSame = false;
		// In about 26% of calls, columns topped by the dominant suit from getMaxWasteSuit are
		// skipped; its 0 result matches no suit built by getCardList.
		if (new Random().nextInt(101) <= SAME_SUIT_RATE) {
			decreaseSame = true;
		}

		for (int i = 0; i < pileList.length; i++) {
			// カラムが空の場合はスルー
			if (pileList[i].size() == 0) {
				continue;
			}
			
			// 選択可能カラムの場合、その中から手持ちを選択(空カラムでとなるカードは選択不可)
			if (!checkValidWasteIndex(pileList, i, drawNum)) {
				continue;
			}
			
			Card card = pileList[i].getTopCard();
			
			if (decreaseSame) {
				if (maxWasteSuit == card.getSuit()) {
					continue;
				}
			}
			
			ArrayList<Card> tempCardList = getCardListByWasteIndex(pileList, i); 
			for (Card tempCard : tempCardList) {
				validCardList.add(tempCard);
			}
		}
		// Null tells generate to lift a row into the stock instead.
		if (validCardList.size() == 0) {
			return null;
		}
		
		Card pickCard = validCardList.get(new Random().nextInt(validCardList.size()));
		return pickCard;
	}
	
	boolean checkValidWasteIndex(CardPile[] pileList, int wasteIndex, int drawNum) {
		
		// とれるカードがないとだめ
		ArrayList<Card> tempCardList = getCardListByWasteIndex(pileList, wasteIndex);
		if (tempCardList.size() == 0) {
			return false;
		}

		// 空スペースが他に一つ以上ないとだめ
		for (int i = 0; i < pileList.length; i++) {
			if (i == wasteIndex) {
				continue;
			}
			// Any other column with room counts, including an empty one.
			if (pileList[i].size() + drawNum < MAX_DEPTH) {
				return true;
			}
		}
		
		return false;
	}
	
	int getMaxWasteSuit(CardPile[] pileList) {
		
		int[] suitList = Card.getAllSuitList();
		int[] countList = new int[suitList.length];

		// スーツごとの残り枚数調査
		int max = 0;
		int maxSuit = 0;
		for (int i = 0; i < suitList.length; i++) {
			int suit = suitList[i];

			countList[i] = 0;
			for (int j = 0; j < pileList.length; j++) {
				if (pileList[j].size() == 0 ||
						getCardListByWasteIndex(pileList, j).size() == 0) {
					continue;
				}
				if (pileList[j].getTopCard().getSuit() == suit) {
					countList[i]++;
				}
			}
			
			if (countList[i] > 0) {
				if (max < countList[i]) {
					max = countList[i];
					maxSuit = suit;
				}
			}
		}
		if (max == 0) {
			return 0;
		}

		// 最大を持つスーツの数
		int sameCount = 0;
		
		// 一枚以上の残りがあるスーツの数
		int validCount = 0;
		for (int i = 0; i < countList.length; i++) {
			if (countList[i] == max) {
				sameCount++;
			}
			if (countList[i] > 0) {
				validCount++;
			}
		}

		// 最大スーツが一つだけで、残りのあるスーツが二つ以上の場合のみ最大スーツを返す
		if (sameCount == 1 && validCount >= 2) {
			return maxSuit;
		}
		
		return 0;
	}
	
	int getWasteStrongCardIndex(CardPile[] pileList, Card card) {
		
		// 場札すべてを検索し、選択したカードの上のカードが含まれたカラムを選択する
		for (int i = 0; i < pileList.length; i++) {
			if (pileList[i].size() == 0) {
				continue;
			}
			ArrayList<Card> tempCardList = getCardListByWasteIndex(pileList, i);
			for (Card tempCard : tempCardList) {
				// Cards are matched by key.
				if (card.equalKey(tempCard)) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	int getRandomIndexTo(CardPile[] pileList, int exclusionIndex, int drawNum) {

		// 空カラムリスト取得
		ArrayList<Integer> emptyList = new ArrayList<Integer>();
		for (int i = 0; i < pileList.length; i++) {
			if (i == exclusionIndex) {
				continue;
			}
			if (pileList[i].size() == 0) {
				emptyList.add(i);
			}
		}
		
		// 空カラムがあればそこから選択
		if (emptyList.size() > 0) {
			return emptyList.get(new Random().nextInt(emptyList.size()));
		}

		// 空カラム以外を検索して容量がオーバーしないインデックスを選択
		ArrayList<Integer> validList = new ArrayList<Integer>();
		for (int i = 0; i < pileList.length; i++) {
			if (i == exclusionIndex) {
				continue;
			}
			if (pileList[i].size() + drawNum < MAX_DEPTH) {
				validList.add(i);
			}
		}
		
		if (validList.size() == 0) {
			return -1;
		}

		int pickIndex = validList.get(new Random().nextInt(validList.size()));
		
		return pickIndex;
	}
	
	void popRandomWasteCard(ArrayList<Card> cardList, CardPile[] pileList, int wasteIndex, Card pickCard) {

		ArrayList<Card> tempCardList = getCardListByWasteIndex(pileList, wasteIndex);
		
		// Removing the card from its parent's child list keeps it from being picked again.
		cardList.remove(pickCard);
		tempCardList.remove(pickCard);
	}

	// 全場札の一番上のカードに取り出せるカードがなくなったらストック移動
	// card draw
	boolean setStock(CardPile[] pileList, CardPile stock) {

		for (int i = 0; i < pileList.length; i++) {
			if (pileList[i].size() == 0) {
				return false;
			}
			
			ArrayList<Card> tempCardList = getCardListByWasteIndex(pileList, i);
			
			if (tempCardList.size() > 0) {
				return false;
			}
		}
		
		// Columns are popped from the last index to the first.
		for (int i = pileList.length - 1; i >= 0; i--) {
			stock.pushCard(pileList[i].popCard());
		}
		
		return true;
	}

	ArrayList<Card> getCardListByWasteIndex(CardPile[] pileList, int wasteIndex) {
		// The top card's child list is returned as is, so callers that remove from it change the
		// tree.
		return ((GameCard)pileList[wasteIndex].getTopCard()).getCardList();
	}
	
}
