/*
 * Computer Hearts opponent that tracks every card it has seen and which seats have shown out of a
 * suit, and uses that knowledge to pick passes and plays. playCard records the visible cards, then
 * hands off to chooseLeadCard, chooseMidCard or chooseFinalCard by trick position. Those delegate
 * to avoidTrick, takeTrick or dumpCards. trickEnd records the seats that failed to follow, and
 * roundEnd clears both memories. The seenCards and playerOutSuits state is persisted through the
 * property-list saver.
 */
package com.welronix.hearts_demobuynow.game.players;

import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.game.Card;
import com.welronix.hearts_demobuynow.game.CardFilter;
import com.welronix.hearts_demobuynow.game.CardSorter;
import com.welronix.hearts_demobuynow.game.CardVector;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;

import java.util.Vector;

public class MediumPlayer extends ComputerPlayer {
	/**
	 * Cards known not to be in other players' hands: this player's hand from the start of the
	 * round plus every trick card observed; null between rounds until recordSeenCards rebuilds it.
	 */
	protected CardVector seenCards;
	/**
	 * One entry per seat and suit the seat has shown out of; trickEnd adds each pair at most once.
	 */
	protected Vector<PlayerSuit> playerOutSuits = new Vector<PlayerSuit>();
	private boolean forgetAboutQOS;
	private boolean playsDangerously;

	/**
	 * Savable record that seat index failed to follow the led suit.
	 */
	public static class PlayerSuit implements PLSavable {
		public int index;
		public byte suit;

		public PlayerSuit(int index, byte suit) {
			this.index = index;
			this.suit = suit;
		}

		public PlayerSuit() {
		}

		public void initWithStateLoader(PLStateLoader stateLoader) throws StateSaverException {
			index = stateLoader.getInt("index");
			suit = stateLoader.getByte("suit");
		}

		public void saveState(PLStateSaver stateSaver) {
			stateSaver.set("index", index);
			stateSaver.set("suit", suit);
		}
	}

	public MediumPlayer() {
	}

	/**
	 * Restores the seen-card and shown-out memories saved by saveState under the same keys.
	 */
	public void initWithStateLoader(PLStateLoader stateLoader) throws StateSaverException {
		super.initWithStateLoader(stateLoader);
		seenCards = (CardVector) stateLoader.getObject("seenCards");
		playerOutSuits = stateLoader.getVector("playersOut");
	}

	public void saveState(PLStateSaver stateSaver) {
		super.saveState(stateSaver);
		stateSaver.set("seenCards", (PLSavable) seenCards);
		stateSaver.set("playersOut", playerOutSuits);
	}

	public String[] getNames() {
		return Strings.getStringArray("MEDIUM_NAMES");
	}

	protected void setPlayerIndex(int index) {
		// Switches on the current playerIndex field: slot 0 treats the queen of spades as always
		// unseen, and slot 1 never judges a trick dangerous.
		switch (playerIndex) {
		case 0:
			forgetAboutQOS = true;
			break;
		case 1:
			playsDangerously = true;
			break;
		}
	}

	protected String[] getImages() {
		return new String[] { "avatar_m_elouise.ctx", "avatar_m_mordecai.ctx", "avatar_m_vladimir.ctx" };
	}

	/**
	 * Builds seenCards from the hand when it is null, so the first call of a round captures the
	 * dealt cards, then adds any trick cards not yet recorded; duplicates are skipped by the
	 * hasCard check.
	 */
	private void recordSeenCards() {
		if (seenCards == null) {
			seenCards = new CardVector(hand.getCards());
		}
		CardVector trick = game.getTrick();
		int i, len = trick.size();
		for (i = 0; i < len; i++) {
			Card c = trick.elementAt(i);
			if (!seenCards.hasCard(c)) {
				seenCards.addElement(c);
			}
		}
	}

	protected boolean queenOfSpadesUnseen() {
		// With forgetAboutQOS set this always reports the queen as unseen, which keeps the spade
		// caution on for the whole round.
		return forgetAboutQOS || !hasQueenOfSpades(seenCards);
	}

	/**
	 * True when every card of the suit from 2 up to and including this one has been seen, so no
	 * other hand can hold a lower card of that suit. A suit with all 13 seen returns false,
	 * because no one else could follow. Example: holding the 2 and 3 of hearts, the 3 passes the
	 * checks for 2 and 3, and the loop ends with i at 4, greater than the face.
	 */
	protected boolean canGiveAway(Card card) {
		boolean result = false;
		int i, len = seenCards.size();
		int seenInSuit = 0;
		for (i = 0; i < len; i++) {
			Card c = seenCards.elementAt(i);
			if (c.suit == card.suit) {
				seenInSuit++;
			}
		}
		if (seenInSuit != 13) {
			for (i = 2; i <= card.face; i++) {
				if (!seenCards.hasCard(i, card.suit)) {
					break;
				}
			}
			if (i > card.face) {
				result = true;
			}
		}
		return result;
	}

	protected boolean isScoringSuit(byte suit) {
		// Hearts always score; spades score while the queen is unseen or held here.
		return (suit == Card.SUIT_HEART) || (suit == Card.SUIT_SPADE && (queenOfSpadesUnseen() || hasQueenOfSpades(hand.getCards())));
	}

	protected int unseenCountInSuit(byte suit) {
		// Own hand cards are in seenCards, so the result counts cards in the other hands or not
		// yet played.
		int unseenCount = 13;
		int i, count = seenCards.size();
		for (i = 0; i < count; i++) {
			if (seenCards.elementAt(i).suit == suit) {
				unseenCount--;
			}
		}
		return unseenCount;
	}

	/**
	 * Counts the ranks above the card that are still unseen. For example, a card two ranks below
	 * the ace with one higher card seen gives 2 - 1 = 1.
	 */
	protected int unseenCountAbove(Card card) {
		int i, seenCount = 0;
		int count = seenCards.size();
		for (i = 0; i < count; i++) {
			Card c = seenCards.elementAt(i);
			if (c.suit == card.suit && c.face > card.face) {
				seenCount++;
			}
		}
		return Card.FACE_ACE - card.face - seenCount;
	}

	/**
	 * True when the hand holds the queen, king or ace of spades.
	 */
	protected boolean spadesIffy() {
		int i, count = hand.size();
		for (i = 0; i < count; i++) {
			Card card = hand.cardAt(i);
			if (card.suit == Card.SUIT_SPADE && card.face >= Card.FACE_QUEEN) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts recorded seats out of the suit; a seat contributes once per suit.
	 */
	protected int playersOutOfSuit(byte suit) {
		int count = playerOutSuits.size();
		int ret = 0;
		for (int i = 0; i < count; i++) {
			PlayerSuit ps = playerOutSuits.elementAt(i);
			if (ps.suit == suit) {
				ret++;
			}
		}
		return ret;
	}

	private boolean isPlayerOutSuit(int player, byte suit) {
		int count = playerOutSuits.size();
		for (int i = 0; i < count; i++) {
			PlayerSuit ps = playerOutSuits.elementAt(i);
			if (ps.suit == suit && ps.index == player) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only clubs and diamonds, the suits that never carry points here.
	 */
	private CardVector dullCards(CardVector cards) {
		CardVector ret = new CardVector();
		int i, count = cards.size();
		for (i = 0; i < count; i++) {
			Card c = cards.elementAt(i);
			if (c.suit == Card.SUIT_CLUB || c.suit == Card.SUIT_DIAMOND) {
				ret.addElement(c);
			}
		}
		return ret;
	}

	/**
	 * Consumes allDumpCards through pop until three pass cards are chosen or the list is empty, so
	 * later calls on the same list see only what remains. Under the jack of diamonds rule, a list
	 * holding diamonds is sorted the other way, which changes which end pop takes.
	 */
	private void dumpCardsFromList(CardVector allDumpCards, CardVector source, CardVector result) {
		if (game.getJackOfDiamondsRule() && allDumpCards.hasSuit(Card.SUIT_DIAMOND)) {
			allDumpCards.sortBy(CardSorter.backwardsByRank());
		} else {
			allDumpCards.sortBy(CardSorter.byRank());
		}
		while (result.size() < 3 && allDumpCards.size() > 0) {
			Card card = allDumpCards.pop();
			selectPassCard(card, source, result);
		}
	}

	/**
	 * Chooses up to three pass cards in priority order: high spades, then high hearts when holding
	 * no low ones, then short minor suits, then leftovers. Each later step only fills the slots
	 * still open in ret.
	 */
	protected CardVector selectCardsToDump() {
		CardVector cards = new CardVector(hand.getCards());
		CardVector clubs = cards.filter(CardFilter.SuitFilter.ClubFilter);
		CardVector hearts = cards.filter(CardFilter.SuitFilter.HeartFilter);
		CardVector spades = cards.filter(CardFilter.SuitFilter.SpadeFilter);
		CardVector diamonds = cards.filter(CardFilter.SuitFilter.DiamondFilter);

		CardVector ret = new CardVector();

		if (spades.hasCard(Card.FACE_ACE)) {
			// dump the ace of spades
			Card card = spades.getCard(Card.FACE_ACE);
			selectPassCard(card, cards, ret);
			spades.removeElement(card);
		}

		if (spades.hasCard(Card.FACE_KING)) {
			// dump the king of spades
			Card card = spades.getCard(Card.FACE_KING);
			selectPassCard(card, cards, ret);
			spades.removeElement(card);
		}

		if (spades.hasCard(Card.FACE_QUEEN) && spades.size() < 4) {
			// dump the Queen of Spades if we have fewer than four spades
			selectPassCard(spades.getCard(Card.FACE_QUEEN), cards, ret);
		}

		if (hearts.size() > 0) {
			hearts.sortBy(CardSorter.byRank());
			CardVector tmpHearts = new CardVector(hearts);
			// Hearts are sorted ascending, so element 0 is the lowest; when it is above 6, only
			// hearts from 10 to ace are offered.
			if (hearts.elementAt(0).face > 6) {
				// no low hearts, so pass the high ones
				tmpHearts.filterInPlace(new CardFilter.RangeFilter(10, Card.FACE_ACE));
				while (ret.size() < 3 && tmpHearts.size() > 0) {
					selectPassCard(tmpHearts.pop(), cards, ret);
				}
			}
		}

		// The shorter minor suit is emptied first, since voiding a suit lets the player discard
		// later.
		if (clubs.size() < diamonds.size()) {
			if (clubs.size() > 0 && clubs.size() < 4) {
				// dump the club if < 4
				dumpCardsFromList(clubs, cards, ret);
			}
			if (diamonds.size() > 0 && diamonds.size() < 4) {
				// dump the diamond if it's < 4
				dumpCardsFromList(diamonds, cards, ret);
			}
		} else {
			if (diamonds.size() > 0 && diamonds.size() < 4) {
				// dump the diamond if it's < 4
				dumpCardsFromList(diamonds, cards, ret);
			}
			if (clubs.size() > 0 && clubs.size() < 4) {
				// dump the club if < 4
				dumpCardsFromList(clubs, cards, ret);
			}
		}

		// if playing with the jack of diamonds rule, then dump clubs
		if (game.getJackOfDiamondsRule()) {
			dumpCardsFromList(clubs, cards, ret);
		} else {
			dumpCardsFromList(dullCards(cards), cards, ret);
		}
		dumpCardsFromList(hearts, cards, ret);

		dumpCardsFromList(spades, cards, ret);

		if (game.getJackOfDiamondsRule()) {
			dumpCardsFromList(diamonds, cards, ret);
		}

		return ret;
	}

	protected void removeCard(CardVector cards, Card card) {
		if (card != null && cards.contains(card))
			cards.removeElement(card);
	}

	/**
	 * Leads the jack of diamonds when no higher diamond is unseen, since it then wins. Otherwise
	 * it drops the jack from consideration when there is an alternative and tries these in order:
	 * a safe high card, a spade to flush the queen, a low card that must lose, and the suit most
	 * likely to be overtaken. The lowest card is the last resort.
	 */
	protected Card chooseLeadCard(CardVector validCards) {
		Card card = getJackOfDiamonds(validCards);
		if (card == null || unseenCountAbove(card) != 0) {
			if (validCards.size() > 1) {
				// removeCard tolerates a null card, so this is harmless when no jack is held.
				removeCard(validCards, card);
			}

			CardVector[] allCards = new CardVector[4];
			CardVector hearts = validCards.filter(CardFilter.SuitFilter.HeartFilter);
			CardVector spades = validCards.filter(CardFilter.SuitFilter.SpadeFilter);
			allCards[0] = validCards.filter(CardFilter.SuitFilter.ClubFilter);
			allCards[1] = new CardVector(hearts);
			allCards[2] = new CardVector(spades);
			allCards[3] = validCards.filter(CardFilter.SuitFilter.DiamondFilter);
			int i, j;
			// Orders the four suit lists from longest to shortest, so later loops prefer long
			// suits.
			for (i = 0; i < 4; i++) {
				for (j = i + 1; j < 4; j++) {
					if (allCards[i].size() < allCards[j].size()) {
						CardVector tmp = allCards[i];
						allCards[i] = allCards[j];
						allCards[j] = tmp;
					}
				}
			}

			for (i = 0; i < 4; i++) {
				CardVector cards = allCards[i];
				if (cards.size() != 0) {
					cards.sortBy(CardSorter.backwardsByRank());
					Card c = cards.elementAt(0);
					// Leads a king or ace in a non-scoring suit only when nobody has shown out and
					// more than five cards of the suit are still out, so everyone is likely to
					// follow.
					if (c.face > Card.FACE_QUEEN && !isScoringSuit(c.suit) && playersOutOfSuit(c.suit) == 0
							&& unseenCountInSuit(c.suit) > 5) {
						return c;
					}
				}
			}

			Card highSpade;
			// A spade below the queen is led while the queen is still out and all seats can
			// follow, pushing the queen holder to play it.
			if (spades.size() > 0 && playersOutOfSuit(Card.SUIT_SPADE) == 0 && queenOfSpadesUnseen()) {
				spades.sortBy(CardSorter.backwardsByRank());
				highSpade = spades.elementAt(0);
				if (highSpade.face < Card.FACE_QUEEN) {
					return highSpade;
				}
			}

			Card lowHeart;
			if (hearts.size() > 0) {
				hearts.sortBy(CardSorter.byRank());
				lowHeart = hearts.elementAt(0);
				// Give this low heart away if possible.
				if (canGiveAway(lowHeart)) {
					return lowHeart;
				}
			}

			if (spades.size() > 0 && playersOutOfSuit(Card.SUIT_SPADE) < 3 && queenOfSpadesUnseen()) {
				spades.sortBy(CardSorter.backwardsByRank());
				if (spades.elementAt(0).face < Card.FACE_QUEEN) {
					return spades.pop();
				}

			}

			Card lowCard;
			for (i = 0; i < 4; i++) {
				CardVector list = allCards[i];
				if (list.size() != 0) {
					list.sortBy(CardSorter.byRank());
					lowCard = list.elementAt(0);
					if (canGiveAway(lowCard)) {
						// A low spade is led only if this hand's highest spade is below the queen,
						// so no high spade is left exposed.
						if (lowCard.suit != Card.SUIT_SPADE || list.elementAt(list.size() - 1).face < Card.FACE_QUEEN) {
							return lowCard;
						}
					}
				}
			}

			CardVector bestSuit = null;
			int unseenCount = 0; 
			int newCount;
			// Picks the suit whose lowest card has the most unseen cards above it, meaning the
			// lead most likely to be beaten; spades are skipped while holding a queen or higher.
			for (i = 0; i < 4; i++) {
				CardVector challenger = allCards[i];
				if (challenger.size() > 0) {
					if (challenger.elementAt(0).suit != Card.SUIT_SPADE || !spadesIffy()) {
						challenger.sortBy(CardSorter.byRank());
						if (bestSuit == null) {
							bestSuit = challenger;
							unseenCount = unseenCountAbove(bestSuit.elementAt(0));
						} else {
							newCount = unseenCountAbove(challenger.elementAt(0));
							if (newCount > unseenCount) {
								bestSuit = challenger;
								unseenCount = newCount;
							}
						}
					}
				}
			}

			if (bestSuit != null) {
				// When even the best lead cannot be beaten, a low pointless spade that still has
				// higher spades out is tried instead.
				if (unseenCount == 0) {
					CardVector pointless = spades.filter(CardFilter.PointFilter.PointlessFilter);
					pointless.sortBy(CardSorter.byRank());
					if (pointless.size() > 0 && unseenCountAbove(pointless.elementAt(0)) > 0) {
						return pointless.elementAt(0);
					}
				}
				card = bestSuit.elementAt(0);
			} else {
				validCards.sortBy(CardSorter.byRank());
				card = validCards.elementAt(0);
			}
		}

		return card;
	}

	/**
	 * Following suit: returns the highest card that still loses to highCard. If every card would
	 * win, the last player plays its highest card since the trick is taken anyway, and others play
	 * their lowest. The queen of spades is passed over when possible.
	 */
	protected Card avoidTrick(Card highCard, CardVector validCards) {
		validCards.sortBy(CardSorter.backwardsByRank());
		int i, count = validCards.size();
		for (i = 0; i < count; i++) {
			Card ret = validCards.elementAt(i);
			if (ret.suit != highCard.suit || ret.face < highCard.face) {
				return ret;
			}
		}

		boolean backwards = (game.getTrick().size() == 3);

		validCards.sortBy(backwards ? CardSorter.backwardsByRank() : CardSorter.byRank());

		Card ret = validCards.elementAt(0);
		if (isQueenOfSpades(ret) && validCards.size() > 1) {
			ret = validCards.elementAt(1);
		}
		return ret;
	}

	/**
	 * Used when the trick is not worth avoiding. With the king or ace of spades already down, the
	 * queen of spades is unloaded on the winner. Otherwise the highest pointless card is played,
	 * except that the jack of diamonds is spent only when it is the sole pointless card. A hand
	 * with no pointless cards plays its lowest.
	 */
	protected Card takeTrick(Card highCard, CardVector validCards) {
		Card ret;

		if (hasQueenOfSpades(validCards) && Card.FACE_QUEEN < highCard.face) {
			// we can dump the queen of spades, so do it.
			ret = validCards.getCard(Card.FACE_QUEEN, Card.SUIT_SPADE);
		} else {
			// don't want to play jd unless it's the only pointless card
			CardVector pointless = validCards.filter(CardFilter.PointFilter.PointlessFilter);
			Card jd;
			if (pointless.size() > 0) {
				pointless.sortBy(CardSorter.backwardsByRank());

				// On a spade trick with the queen still out and players left to act, a pointless
				// spade below the queen is preferred so this hand does not end up taking the
				// queen.
				if (highCard.suit == Card.SUIT_SPADE && queenOfSpadesUnseen() && game.getTrick().size() < 3) {
					int i, size = pointless.size();
					for (i = 0; i < size; i++) {
						ret = pointless.elementAt(i);
						if (ret.face < Card.FACE_QUEEN) {
							return ret;
						}
					}
				}

				ret = pointless.elementAt(0);
				jd = getJackOfDiamonds(pointless);
				if (ret == jd && pointless.size() > 1) {
					ret = pointless.elementAt(1);
				}
			} else {
				validCards.sortBy(CardSorter.byRank());
				ret = validCards.elementAt(0);
			}
		}
		return ret;
	}

	/**
	 * Cannot follow suit, so discard the most harmful card: the queen of spades, then the ace or
	 * king of spades while spades score, then any card above the jack, then the highest point
	 * card, else the highest card other than the jack of diamonds.
	 */
	protected Card dumpCards(Card highCard, CardVector validCards) {
		Card ret;
		if (hasQueenOfSpades(validCards)) {
			ret = validCards.getCard(Card.FACE_QUEEN, Card.SUIT_SPADE);
		} else if (validCards.hasCard(Card.FACE_ACE, Card.SUIT_SPADE) && isScoringSuit(Card.SUIT_SPADE)) {
			ret = validCards.getCard(Card.FACE_ACE, Card.SUIT_SPADE);
		} else if (validCards.hasCard(Card.FACE_KING, Card.SUIT_SPADE) && isScoringSuit(Card.SUIT_SPADE)) {
			ret = validCards.getCard(Card.FACE_KING, Card.SUIT_SPADE);
		} else {
			validCards.sortBy(CardSorter.backwardsByRank());
			// Above the jack is queen, king or ace; the queen of spades was handled above.
			if (validCards.elementAt(0).face > Card.FACE_JACK) {
				ret = validCards.elementAt(0);
			} else {
				CardVector points = validCards.filter(CardFilter.PointFilter.PointFilter);
				if (points.size() > 0) {
					points.sortBy(CardSorter.backwardsByRank());
					ret = points.elementAt(0);
				} else {
					Card jd;
					if (validCards.size() > 1) {
						jd = getJackOfDiamonds(validCards);
						removeCard(validCards, jd);
					}
					ret = validCards.elementAt(0);
				}
			}
		}
		return ret;
	}

	/**
	 * Last to play, so the trick's contents are fully known: take it when it holds no points,
	 * avoid it when it does. Under the jack of diamonds rule, always take a trick containing the
	 * jack, and play one's own jack whenever it beats the current high card.
	 */
	private Card chooseFinalCard(CardVector validCards) {

		CardVector trick = game.getTrick();
		Card card = getHighCard(trick);
		Card ret;

		Card jd;
		if (validCards.hasSuit(card.suit)) {
			jd = getJackOfDiamonds(validCards);
			if (game.getJackOfDiamondsRule()) {
				if (trick.hasCard(Card.FACE_JACK, Card.SUIT_DIAMOND)) {
					return takeTrick(card, validCards);
				}
				if (jd != null && card.face < Card.FACE_JACK) {
					return jd;
				}
			}

			CardVector trickPoints = trick.filter(CardFilter.PointFilter.PointFilter);
			if (trickPoints.size() > 0) {
				ret = avoidTrick(card, validCards);
			} else {
				ret = takeTrick(card, validCards);
			}
		} else {
			ret = dumpCards(card, validCards);
		}

		return ret;
	}

	protected boolean isDangerousTrick(Card card) {
		if (playsDangerously)
			return false;

		CardVector trick = game.getTrick();
		// Too few cards of the suit are left unseen to reason about the
		// remaining players, so treat the trick as dangerous.
		if (unseenCountInSuit(card.suit) + trick.size() < 6) {
			return true;
		}

		byte trump = trick.elementAt(0).suit;
		// Checks only the seats still to act after this player; a seat out of the led suit that
		// can still discard a heart, or the queen of spades while it is unseen, makes the trick
		// risky.
		for (int i = trick.size() + 1; i < 4; i++) {
			int player = (game.firstPlayer() + i) % 4;
			if (isPlayerOutSuit(player, trump)) {
				if (!isPlayerOutSuit(player, Card.SUIT_HEART)
						|| (queenOfSpadesUnseen() && !isPlayerOutSuit(player, Card.SUIT_SPADE)))
					return true;
			}
		}

		return false;
	}

	/**
	 * Middle position: as in chooseFinalCard, but a trick is also avoided when isDangerousTrick
	 * fires. The jack of diamonds is played only when nothing higher is unseen, or when the later
	 * seats are known to be out of diamonds. With trick size 2 only the next seat remains, so only
	 * that seat must be out.
	 */
	private Card chooseMidCard(CardVector validCards) {

		CardVector trick = game.getTrick();
		Card card = getHighCard(trick);

		Card ret;
		Card jd;
		if (validCards.hasSuit(card.suit)) {
			jd = getJackOfDiamonds(validCards);
			if (game.getJackOfDiamondsRule()) {
				if (trick.hasCard(Card.FACE_JACK, Card.SUIT_DIAMOND)) {
					return takeTrick(card, validCards);
				}
				if (jd != null && card.face < Card.FACE_JACK) {
					if (unseenCountAbove(jd) == 0
							|| (isPlayerOutSuit((game.currentPlayer() + 1) % 4, Card.SUIT_DIAMOND) && (trick.size() == 2 || isPlayerOutSuit(
									(game.currentPlayer() + 2) % 4, Card.SUIT_DIAMOND)))) {
						return jd;
					}
				}
			}

			CardVector trickPoints = trick.filter(CardFilter.PointFilter.PointFilter);
			if (trickPoints.size() > 0 || isDangerousTrick(card)) {
				ret = avoidTrick(card, validCards);
			} else {
				ret = takeTrick(card, validCards);
			}
		} else {
			ret = dumpCards(card, validCards);
		}

		return ret;
	}

	protected Card playCard(CardVector validCards) {
		// Recorded before choosing so that cards already in the trick count as seen.
		recordSeenCards();

		CardVector trick = game.getTrick();
		Card ret;
		// A single legal card skips all strategy.
		if (validCards.size() == 1) {
			ret = validCards.elementAt(0);
		} else {
			// Trick size gives this player's position: 0 leads, 3 plays last, and 1 or 2 play in
			// the middle.
			switch (trick.size()) {
			case 0:
				ret = chooseLeadCard(validCards);
				break;
			case 3:
				ret = chooseFinalCard(validCards);
				break;
			default:
				ret = chooseMidCard(validCards);
			}
		}
		return ret;
	}

	/**
	 * Expects a full four-card trick: each card is matched to its seat from firstPlayer, and a
	 * seat that played off the led suit is recorded as out of it. Cards played after this player's
	 * turn are then added to seenCards.
	 */
	protected void trickEnd() {
		super.trickEnd();
		CardVector trick = game.getTrick();
		byte trump = trick.elementAt(0).suit;
		for (int i = 0; i < 4; i++) {
			Card c = trick.elementAt(i);
			int player = (game.firstPlayer() + i) % 4;
			if (!isPlayerOutSuit(player, trump) && c.suit != trump) {
				PlayerSuit ps = new PlayerSuit(player, trump);
				playerOutSuits.addElement(ps);
			}
		}
		recordSeenCards();
	}

	/**
	 * Clears both memories so the next round's first recordSeenCards rebuilds seenCards from the
	 * new hand.
	 */
	protected void roundEnd() {
		super.roundEnd();
		seenCards = null;
		playerOutSuits.removeAllElements();
	}

}
