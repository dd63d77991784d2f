package com.welronix.hearts_demobuynow.game;

import com.welronix.hearts_demobuynow.node.CardNode;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;

/**
 * Most public and non-public members of this class should only be modified by the Hand class (or subclasses of Hand.)
 * Be sure to preserve this when making a subclass of Card.
 * 
 */
public class Card implements PLSavable {

	/**
	 * These values are also the suit part of the 0..51 index: index / 13 gives the suit.
	 */
	public static final byte SUIT_HEART = 0;
	public static final byte SUIT_DIAMOND = 1;
	public static final byte SUIT_SPADE = 2;
	public static final byte SUIT_CLUB = 3;
	public static final byte FACE_JACK = 11;
	public static final byte FACE_QUEEN = 12;
	public static final byte FACE_KING = 13;
	public static final byte FACE_ACE = 14;

	public byte face; // face of card ranges from 2 to 14 inclusive
	public byte suit; // suit of card ranges from 0 to 3 inclusive, using the
						// constants above to assign and interpret the
						// data
	Hand hand;
	private CardNode node;

	public Card() {
		// this constructor is just supposed to be used if you'll set suit/face
		// afterwards
	}

	/**
	 * Index layout is suit * 13 + (face - 2). For example, index 25 gives suit 1 (diamond) and
	 * face 25 % 13 + 2 = 14, the ace.
	 */
	public Card(int index) {
		if (index < 0 || index >= 52) {
			throw new IllegalArgumentException();
		}
		suit = (byte) (index / 13);
		face = (byte) (index % 13 + 2);
	}

	/**
	 * Only suit and face are copied, so the new card has no hand and no node.
	 */
	public Card(Card c) {
		face = c.face;
		suit = c.suit;
	}

	/**
	 * Sets this card's hand to the one specified, and adds it to the hand,
	 * removing it from its previous hand first.
	 * 
	 * @param h
	 *            the hand to move this card to; must not be null
	 */
	public void moveToHand(Hand h) {
		// The card leaves its old hand first, so it is never listed in two hands. The field is set
		// before addCard runs, so anything addCard triggers sees the new hand.
		if (hand != null)
			hand.removeCard(this);
		hand = h;
		h.addCard(this);
	}

	/**
	 * Sets this card's hand to null and removes it from its hand.
	 */
	public void removeFromHand() {
		if (hand != null) {
			hand.removeCard(this);
			hand = null;
		}
	}

	/**
	 * @return the Hand object correlating to the hand that this card is in
	 */
	public Hand getHand() {
		return hand;
	}

	/**
	 * Shortcut method for calling this card's hand's selectCard() method with
	 * this card. If the Card's hand is null, this method will throw a
	 * NullPointerException.
	 * 
	 * @return the result of the hand's selectCard() call
	 */
	public boolean selectCard() {
		return hand.selectCard(this);
	}

	/**
	 * Unlike the == operator, the equals() method of the Card class will report
	 * true if two cards have the same suit and face.
	 */
	@Override
	public boolean equals(Object obj) {
		// Cards compare by suit and face, not identity, so contains, indexOf and removeElement in
		// CardVector match any equal card.
		boolean result = false;
		if (obj instanceof Card) {
			Card c = (Card) obj;
			result = (c.suit == suit && c.face == face);
		}
		return result;
	}

	@Override
	public String toString() {
		String suitStr;
		switch (suit) {
		case SUIT_HEART:
			suitStr = "\u2665";
			break;
		case SUIT_DIAMOND:
			suitStr = "\u2666";
			break;
		case SUIT_SPADE:
			suitStr = "\u2660";
			break;
		case SUIT_CLUB:
			suitStr = "\u2663";
			break;
		default:
			suitStr = "?";
		}
		String faceStr;
		if (face == FACE_ACE) {
			faceStr = "A";
		} else if (face == FACE_JACK) {
			faceStr = "J";
		} else if (face == FACE_QUEEN) {
			faceStr = "Q";
		} else if (face == FACE_KING) {
			faceStr = "K";
		} else {
			faceStr = String.valueOf(face);
		}
		return faceStr + suitStr;
	}

	/**
	 * The node is created on first use and the same one is returned afterwards.
	 */
	public CardNode node() {
		if (this.node == null) {
			this.node = new CardNode(this);
		}
		return node;
	}

	public void saveState(PLStateSaver saver) {
		// This is the inverse of the index constructor. For example, the queen of spades saves as
		// 2 * 13 + 12 - 2 = 36, and the largest index, 51, fits in a byte.
		byte index = (byte) (suit * 13 + face - 2);
		saver.set("index", index);
	}

	public void initWithStateLoader(PLStateLoader loader) throws StateSaverException {
		byte index = loader.getByte("index");
		suit = (byte) (index / 13);
		face = (byte) (index % 13 + 2);
	}

}
