/*
 * A Card that also carries a list of cards; copy takes the other card's base fields and a fresh
 * list holding the same Card objects.
 */
package com.game.good.acesup;

import java.io.Serializable;
import java.util.ArrayList;

public class GameCard extends Card implements Serializable, Cloneable {
	ArrayList<Card> cardList;
	
	public GameCard() {
		cardList = new ArrayList<Card>();
	}
	
	@Override
	public GameCard clone() {
		return (GameCard) super.clone();
	}
	
	public void copy(GameCard card) {
		super.copy(card);
		cardList = getCloneCardArrayList(card.getCardList());
	}
	
	/**
	 * Returns null for null input; the new list shares its elements with the source.
	 */
	public ArrayList<Card> getCloneCardArrayList(ArrayList<Card> arrayList) {
		if (arrayList == null) {
			return null;
		}		
		ArrayList<Card> retList = new ArrayList<Card>();
		for (Card srcCard : arrayList) {
			retList.add(srcCard);
		}
		return retList;
	}
	
	public ArrayList<Card> getCardList() {
		return cardList;
	}
}
