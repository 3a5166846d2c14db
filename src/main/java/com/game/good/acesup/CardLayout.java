package com.game.good.acesup;

import java.io.Serializable;

public class CardLayout implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	CardPile stock;
	CardPile foundation;
	CardPile[] tableau;

	public CardLayout() {
		stock = new CardPile();
		clearPiles();
	}

	/**
	 * Deep copy: new piles holding clones of the cards, so dealing from the copy does not turn
	 * the cards of the original face up.
	 */
	@Override
	public CardLayout clone() {
		try {
			CardLayout ret = (CardLayout) super.clone();
			ret.stock = clonePile(stock);
			ret.foundation = clonePile(foundation);
			ret.tableau = new CardPile[tableau.length];
			for (int i = 0; i < tableau.length; i++) {
				ret.tableau[i] = clonePile(tableau[i]);
			}
			return ret;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	CardPile clonePile(CardPile pile) {
		CardPile ret = new CardPile();
		for (Card card : pile.getCardList()) {
			ret.pushCard(card.clone());
		}
		return ret;
	}

	/**
	 * Uses Generator's stock as it is. Its top card is dealt to tableau 0 first.
	 */
	public void setLayout(CardPile stock) {
		this.stock = stock;
		clearPiles();
	}

	/**
	 * cards[0] goes to the bottom of the stock, so the last card is dealt first.
	 */
	public void setLayoutData(Card[] cards) {
		stock = new CardPile();
		for (int i = 0; i < cards.length; i++) {
			stock.pushCard(cards[i]);
		}
		clearPiles();
	}

	void clearPiles() {
		foundation = new CardPile();
		tableau = new CardPile[GameEngine.TABLEAU_SIZE];
		for (int i = 0; i < tableau.length; i++) {
			tableau[i] = new CardPile();
		}
	}

	public CardPile getStock() {
		return stock;
	}

	public CardPile getFoundation() {
		return foundation;
	}

	public CardPile[] getTableau() {
		return tableau;
	}
}
