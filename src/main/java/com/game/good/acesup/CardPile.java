/*
 * A stack of cards whose top is the end of an ArrayList. Reading or popping an empty pile returns
 * null instead of throwing.
 */
package com.game.good.acesup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cards from bottom (index 0) to top.
 */
public class CardPile implements Serializable {
	private static final long serialVersionUID = 1L;

	ArrayList<Card> cardList;

	public CardPile() {
		cardList = new ArrayList<Card>();
	}

	public int size() {
		return cardList.size();
	}

	public Card getTopCard() {
		if (cardList.size() == 0) {
			return null;
		}
		return cardList.get(cardList.size() - 1);
	}

	public Card popCard() {
		if (cardList.size() == 0) {
			return null;
		}
		return cardList.remove(cardList.size() - 1);
	}

	public void pushCard(Card card) {
		cardList.add(card);
	}

	public Card[] getCardList() {
		// The array is a new one, so changing it leaves the pile alone, but its Card objects are
		// the pile's own.
		return cardList.toArray(new Card[0]);
	}
}
