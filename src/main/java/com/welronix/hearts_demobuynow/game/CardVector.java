package com.welronix.hearts_demobuynow.game;

import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class CardVector extends Vector<Card> implements PLSavable {

	public CardVector(CardVector v) {
		super(v);
	}

	public CardVector() {
		super();
	}

	/**
	 * Equality is identity, so two vectors holding equal cards are still different.
	 */
	public boolean equals(Object obj) {
		return this == obj;
	}

	public void initWithStateLoader(PLStateLoader loader) throws StateSaverException {
		// The loaded cards are appended, so any existing contents stay in front of them.
		Vector<Card> cards = loader.getVector("cards");
		this.addAll(cards);
	}

	public void saveState(PLStateSaver saver) {
		saver.set("cards", (Vector) this);
	}

	/**
	 * This method takes a predicate and returns a copy of this CardVector which
	 * contains all of the cards of this CardVector for which the predicate was
	 * false, discarding all cards for which the predicate was true.
	 * 
	 * @param f a CardFilter containing the predicate
	 * @return a copy of this CardVector containing all cards for which
	 *         f.filterCard returned false
	 */
	public CardVector filter(CardFilter f) {
		// The copy holds the same Card objects, and this vector is left unchanged.
		CardVector ret = new CardVector(this);
		ret.filterInPlace(f);
		return ret;
	}

	/**
	 * This method takes a predicate and removes all cards from this CardVector
	 * for which that predicate returns true.
	 * 
	 * @param f a CardFilter containing the predicate to apply
	 */
	public void filterInPlace(CardFilter f) {
		// Walking from the end means removing an element never shifts a card that has not been
		// checked yet.
		for (int i = size() - 1; i >= 0; --i) {
			Card c = elementAt(i);
			if (f.filterCard(c)) {
				removeElementAt(i);
			}
		}
	}

	public boolean hasCard(Card c) {
		// This matches by suit and face through Card.equals, not by identity.
		return this.contains(c);
	}

	public boolean hasCard(int face, byte suit) {
		return getCard(face, suit) != null;
	}

	public Card getCard(int face, byte suit) {
		int count = size();
		for (int i = 0; i < count; i++) {
			Card card = this.elementAt(i);
			if (card.face == face && card.suit == suit)
				return card;
		}
		return null;
	}

	public boolean hasCard(int face) {
		return getCard(face) != null;
	}

	/**
	 * This returns the first card of that face in vector order, whatever its suit.
	 */
	public Card getCard(int face) {
		int count = this.size();
		for (int i = 0; i < count; i++) {
			Card card = this.elementAt(i);
			if (card.face == face)
				return card;
		}
		return null;
	}

	/**
	 * This method determines whether a CardVector contains cards of the
	 * specified suit.
	 * 
	 * @param suit the suit to check. This should be one of Card.SUIT_CLUB,
	 *            Card.SUIT_HEART, Card.SUIT_SPADE, or Card.SUIT_DIAMOND.
	 * @return true if this CardVector contains at least one card with the
	 *         specified suit.
	 */
	public boolean hasSuit(byte suit) {
		int count = size();
		for (int i = 0; i < count; ++i) {
			Card c = this.elementAt(i);
			if (c.suit == suit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The last card is removed. An empty vector throws ArrayIndexOutOfBoundsException.
	 */
	public Card pop() {
		int idx = size() - 1;

		Card ret = elementAt(idx);
		removeElementAt(idx);

		return ret;
	}

	public void sortBy(CardSorter sorter) {
		if (sorter != null) {
			Collections.sort(this, sorter);
		}
	}

	public String toString() {
		return "Card set: " + super.toString();
	}

	/**
	 * This is a deep copy: the new cards have no hand and no node.
	 */
	public CardVector copyCards() {
		CardVector ret = new CardVector();
		for (Iterator<Card> i = this.iterator(); i.hasNext();) {
			ret.add(new Card(i.next()));
		}
		return ret;
	}

}
