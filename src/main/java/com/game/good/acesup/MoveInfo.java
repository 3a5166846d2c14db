/*
 * Holds one recorded step of a game. A draw step sets only the move type, while a card step also
 * holds the card and the source and destination area types and indexes. Every field starts as
 * UNDEF (-1) until it is set.
 */
package com.game.good.acesup;

import java.io.Serializable;

public class MoveInfo implements Serializable {
	public static int UNDEF = -1;

	public static int MOVE_TYPE_CARD = 1;
	public static int MOVE_TYPE_DRAW = 2;

	public static int TYPE_FOUNDATION = 1;
	public static int TYPE_TABLEAU = 2;

	Card card = null;

	/**
	 * The source and destination types take TYPE_FOUNDATION or TYPE_TABLEAU.
	 */
	int moveType = UNDEF;
	int typeFrom = UNDEF;
	int indexFrom = UNDEF;
	int typeTo = UNDEF;
	int indexTo = UNDEF;

	public MoveInfo() {
		
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public Card getCard() {
		return card;
	}

	public void setMoveType(int moveType) {
		this.moveType = moveType;
	}

	public int getMoveType() {
		return moveType;
	}

	public void setTypeFrom(int typeFrom) {
		this.typeFrom = typeFrom;
	}

	public int getTypeFrom() {
		return typeFrom;
	}

	public void setIndexFrom(int indexFrom) {
		this.indexFrom = indexFrom;
	}

	public int getIndexFrom() {
		return indexFrom;
	}

	public void setTypeTo(int typeTo) {
		this.typeTo = typeTo;
	}

	public int getTypeTo() {
		return typeTo;
	}

	public void setIndexTo(int indexTo) {
		this.indexTo = indexTo;
	}

	public int getIndexTo() {
		return indexTo;
	}

}
