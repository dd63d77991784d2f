/*
 * Keeps a player's cards in a CardVector, sorted by the current sorter, and keeps an optional
 * display node in step with them. Cards arrive through Card.moveToHand, which calls removeCard on
 * the old hand before addCard on this one. addCard sorts and then notifies the node, or detaches
 * the card's own node when this hand has none. addAllCards holds back these per-card updates
 * through ignoreUpdates, then sorts and notifies once. Saving stores the player and the cards, and
 * loading restores both and points each card back at this hand.
 */
package com.welronix.hearts_demobuynow.game;

import com.welronix.hearts_demobuynow.node.HandNode;
import com.welronix.hearts_demobuynow.node.HandNodeInterface;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;

import java.lang.reflect.Constructor;

/**
 * A Hand object represents a set of cards under a player's control.
 * 
 *
 */
public class Hand implements PLSavable {
	private CardVector cards;
	/**
	 * While true, addCard only appends. Sorting and node notification wait until addAllCards
	 * finishes its batch.
	 */
	private boolean ignoreUpdates;
	private Player player;
	private CardSorter sorter = new CardSorter.HandCardSorter();

	private HandNodeInterface node; // the node that displays this hand's cards
	private int width; // for displaying the cards correctly in the HandNode
						// subclass

	public Hand() {
		cards = new CardVector();
		cards.sortBy(sorter);
	}

	public <T extends HandNodeInterface> Hand(Class<T> handNodeClass) {
		cards = new CardVector();
		cards.sortBy(sorter);

		try {
			// The node class needs a public constructor that takes exactly one Hand. Any
			// reflection failure is rethrown as a RuntimeException.
			Constructor<T> constructor = handNodeClass.getConstructor(Hand.class);

			node = constructor.newInstance(this);
		} catch (Exception e) {
			throw new RuntimeException("Unable to create hand node with class " + handNodeClass, e);
		}

	}

	public void initWithStateLoader(PLStateLoader loader) throws StateSaverException {
		player = (Player) loader.getObject("player");
		// The saved state of a Card holds only its index, so the loop below sets each loaded
		// card's hand field again.
		cards = (CardVector) loader.getObject("cards");

		int size = cards.size(); // the number of cards in this hand
		Card card; // the card to check
		for (int i = 0; i < size; i++) {
			card = cardAt(i); // get a card
			// The field is set directly, not through moveToHand, which would add the card to cards
			// a second time.
			card.hand = this; // link the loaded card back to this hand
		}
	}

	public void saveState(PLStateSaver saver) {
		saver.set("player", player);
		saver.set("cards", (PLSavable) cards);
	}

	public CardSorter getCardSorter() {
		return sorter;
	}

	public void setCardSorter(CardSorter newSorter) {
		sorter = newSorter;
		// The cards already held are sorted again under the new sorter, and the node lays them out
		// again.
		cards.sortBy(sorter);
		if (node != null) {
			node.moveCardsIntoPlace();
		}
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public void setWidth(int value) {
		width = value;
		// The node is laid out again only when its width actually changes. That move runs at speed
		// 1.0, and later animations go back to 0.25.
		if (node != null && node.getWidth() != value) {
			node.setWidth(value);
			node.setAnimationSpeed(1.0f);
			node.moveCardsIntoPlace();
			node.setAnimationSpeed(0.25f);
		}
	}

	public boolean hasNode() {
		return node != null;
	}

	public HandNodeInterface handNode() {
		if (node == null) {
			// A default HandNode is built on first request with the stored width, so a width set
			// earlier with setWidth still applies.
			node = new HandNode(this, width);
		}
		return node;
	}

	void addCard(Card c) {
		cards.addElement(c);
		if (!ignoreUpdates) {
			organize();
			if (node != null)
				node.cardAdded(c);
			else
				c.node().removeFromParent();
		}
	}

	public void addAllCards(CardVector newCards) {
		// A copy, because if newCards is the source hand's own vector, moveToHand empties it.
		newCards = new CardVector(newCards);
		int count = newCards.size();
		ignoreUpdates = true;
		// Each moveToHand takes the card out of its old hand. Walking the copy keeps the loop safe
		// even when the source vector shrinks.
		for (int i = count - 1; i >= 0; --i) {
			newCards.elementAt(i).moveToHand(this);
		}
		ignoreUpdates = false;
		organize();
		// As in addCard, a hand without a node detaches each added card's node from its parent.
		if (node != null) {
			node.cardsAdded(newCards);
		} else {
			for (int i = 0; i < count; ++i)
				newCards.elementAt(i).node().removeFromParent();
		}
	}

	void removeCard(Card c) {
		// removeElement matches with Card.equals, so it removes the first card of the same suit
		// and face.
		cards.removeElement(c);
		if (node != null)
			node.cardRemoved(c);
	}

	public Card cardAt(int index) {
		return cards.elementAt(index);
	}

	public int indexOfCard(Card card) {
		return cards.indexOf(card);
	}

	public int size() {
		return cards.size();
	}

	private void organize() {
		cards.sortBy(sorter);
	}

	public boolean selectCard(Card card) {
		return player.makeCardChoice(card);
	}

	public boolean equals(Object obj) {
		boolean result = false;
		Hand h = (Hand) obj;
		int size = this.size();
		// Hands are equal when they have the same size and the cards at each position match by
		// suit and face. Two hands with the same cards under different sorters can therefore
		// differ.
		if (size == h.size()) {
			Card c;
			for (int i = 0; i < size; i++) {
				c = cardAt(i);
				if (!h.cardAt(i).equals(c))
					return result;
			}
			result = true;
		}
		return result;
	}

	public CardVector getCards() {
		return cards;
	}

	public String toString() {
		int size = cards.size();
		StringBuffer sb = new StringBuffer();
		if (size > 0)
			sb.append(cards.elementAt(0));
		// Cards are joined with " and ": three cards give "X and Y and Z", and an empty hand gives
		// an empty string.
		for (int i = 1; i < size; i++) {
			sb.append(" and ");
			sb.append(cards.elementAt(i));
		}
		return sb.toString();
	}

}
