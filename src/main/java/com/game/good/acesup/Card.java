/*
 * A card value: a key that equalKey compares, a suit, a rank and a face-down flag. clone and copy
 * duplicate all four fields, and the class is serializable so piles of cards can be stored.
 */
package com.game.good.acesup;

import java.io.Serializable;

public class Card implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * equalKey compares only this field, so cards with the same key match whatever their suit or
	 * rank.
	 */
	int key;
	int suit;
	int rank;
	boolean reverse; // face down

	public Card() {
		
	}

	/**
	 * Shallow copy. Subclasses cast the result to their own type.
	 */
	@Override
	public Card clone() {
		try {
			return (Card) super.clone();
		} catch (CloneNotSupportedException e) {
			// Card implements Cloneable, so this branch is never reached.
			return null;
		}
	}

	/**
	 * Overwrites this card's fields with those of the given card; a null card throws.
	 */
	public void copy(Card card) {
		key = card.key;
		suit = card.suit;
		rank = card.rank;
		reverse = card.reverse;
	}

	public boolean equalKey(Card card) {
		if (card == null) {
			return false;
		}
		return key == card.key;
	}

	public static int[] getAllSuitList() {
		// Suits are numbered 1 to 4. Each call makes a new array, so callers can change it freely.
		return new int[] {1, 2, 3, 4};
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getSuit() {
		return suit;
	}

	public void setSuit(int suit) {
		this.suit = suit;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public boolean getReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}
}
