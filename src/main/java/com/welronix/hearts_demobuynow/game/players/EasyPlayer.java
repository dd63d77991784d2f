/*
 * Implements the easy computer opponent, which picks three cards to pass and one card to play on
 * each trick. Its behaviour depends on flags that setPlayerIndex turns on for the index chosen by
 * ComputerPlayer.randomize or restored on load, so the three personalities pass and play
 * differently. playCard works through its checks in order: an optional random play, a grab at the
 * jack of diamonds, early heart breaking, a moon-shooting attempt, and then separate rules for
 * leading, for a trick without points and for a trick with points. An earlier check either settles
 * the card or falls through to the later ones. The two CardSorter instances rank cards for spade
 * play and for discarding when the player cannot follow suit.
 */
package com.welronix.hearts_demobuynow.game.players;

import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.game.Card;
import com.welronix.hearts_demobuynow.game.CardFilter;
import com.welronix.hearts_demobuynow.game.CardSorter;
import com.welronix.hearts_demobuynow.game.CardVector;
import com.welronix.util.Random;

public class EasyPlayer extends ComputerPlayer
{
	/**
	 * Ascending order: non-spades before spades, then within each, faces below the queen before the
	 * queen and up, with each group highest face first. Among spades, element 0 is the highest spade
	 * below the queen.
	 */
	private static final CardSorter SpadesPriority = new CardSorter(false)
	{
        public int doCompare(Card c0, Card c1)
        {
            if (c0.suit == Card.SUIT_SPADE && c1.suit != Card.SUIT_SPADE)
            {
                // Suit is tested before face, so any non-spade sorts ahead of any spade whatever
                // their faces.
                return 1;
            }
            if (c1.suit == Card.SUIT_SPADE && c0.suit != Card.SUIT_SPADE)
            {
                return -1;
            }
            if (c0.face >= Card.FACE_QUEEN && c1.face < Card.FACE_QUEEN)
            {
                return 1;
            }
            if (c1.face >= Card.FACE_QUEEN && c0.face < Card.FACE_QUEEN)
            {
                return -1;
            }
            // Within a group the faces are reversed: with c0 the 9 and c1 the 5, 5 − 9 = −4, so
            // the 9 comes before the 5.
            return c1.face - c0.face;
        }
	};

    private static final CardSorter PointsAndHighSpades = new CardSorter(false)
    {
        // Ascending order: other cards by face, then hearts by face, then the king and ace of spades, and
        // the queen of spades last. Element 0 is the lowest plain card.
        protected int doCompare(Card c0, Card c1)
        {
            // Every branch below overwrites this starting value.
            int ret = 1;
            if (isQueenOfSpades(c0))
            {
                // The queen of spades is tested first, so it beats every other card, including the
                // ace and king of spades tested after it.
                ret = 1;
            }
            else if (isQueenOfSpades(c1))
            {
                ret = -1;
            }
            else if (c0.suit == Card.SUIT_SPADE && c0.face == Card.FACE_ACE)
            {
                ret = 1;
            }
            else if (c1.suit == Card.SUIT_SPADE && c1.face == Card.FACE_ACE)
            {
                ret = -1;
            }
            else if (c0.suit == Card.SUIT_SPADE && c0.face == Card.FACE_KING)
            {
                ret = 1;
            }
            else if (c1.suit == Card.SUIT_SPADE && c1.face == Card.FACE_KING)
            {
                ret = -1;
            }
            else if (c0.suit == Card.SUIT_HEART)
            {
                // Two hearts compare by face, for example 10 against 4 gives 6. A heart against a
                // non-heart returns 1, so hearts sort after the plain cards.
                ret = c1.suit == Card.SUIT_HEART ? c0.face - c1.face : 1;
            }
            else if (c1.suit == Card.SUIT_HEART)
            {
                ret = -1;
            }
            else
            {
                // Only the faces are compared here, so a 3 of clubs and a 3 of spades compare as
                // equal.
                ret = c0.face - c1.face;
            }
            return ret;
        }
    };

	/**
	 * These flags start false, and setPlayerIndex only ever turns them on, never off.
	 */
	protected boolean alwaysTryToShootTheMoon;
    protected boolean breakHeartsEarly;
    protected boolean dontPassHighSpades;
    /**
     * When set, playCard plays a uniformly random valid card on roughly a quarter of its calls.
     */
    protected boolean playRandomCardSometimes;
 
    protected String[] getNames()
    {
        // This array is indexed by playerIndex, which randomize keeps within 0–2, so it needs
        // three entries.
        return Strings.getStringArray("EASY_NAMES");
    }

    protected String[] getImages()
    {
        // A new array is built on each call, with one image per playerIndex value 0–2.
        return new String[]
                { "avatar_e_darcy.ctx", "avatar_e_genevieve.ctx", "avatar_e_jasper.ctx"};
    }

    protected void setPlayerIndex(int index)
    {
        // Index 0 gets early heart breaking and keeps its high spades. Index 1 only keeps its high
        // spades. Index 2 tries to shoot the moon, breaks hearts early and passes its high spades.
        switch (index)
        {
        case 0:
            breakHeartsEarly = true;
            dontPassHighSpades = true;
            break;
        case 1:
            dontPassHighSpades = true;
            break;
        case 2:
            alwaysTryToShootTheMoon = true;
            breakHeartsEarly = true;
            break;
        default:
            break;
        }
    }
    
    protected CardVector selectCardsToDump()
    {
        CardVector ret = new CardVector();
        // cards is the working set: selectPassCard removes each chosen card from it, so the same
        // card is not chosen twice.
        CardVector cards = new CardVector(hand.getCards());

        // Only index 2 reaches this branch. It passes the queen, king and ace of spades first,
        // which can fill all three slots.
        if (!dontPassHighSpades)
        {
            Card card;
            if ((card = cards.getCard(Card.FACE_QUEEN, Card.SUIT_SPADE)) != null)
            {
                selectPassCard(card, cards, ret);
            }
            if ((card = cards.getCard(Card.FACE_KING, Card.SUIT_SPADE)) != null)
            {
                selectPassCard(card, cards, ret);
            }
            if ((card = cards.getCard(Card.FACE_ACE, Card.SUIT_SPADE)) != null)
            {
                selectPassCard(card, cards, ret);
            }
        }

        // pass single clubs or diamonds, then hearts, then the highest remaining cards
        CardVector clubs = cards.filter(CardFilter.SuitFilter.ClubFilter), hearts = cards
                .filter(CardFilter.SuitFilter.HeartFilter), diamonds = cards
                .filter(CardFilter.SuitFilter.DiamondFilter);
        // Each pass through the loop adds one card. A lone club is passed before a lone diamond,
        // and hearts come next. For example, with one club, several diamonds and two hearts, the
        // club goes first and then two hearts.
        while (ret.size() < 3)
        {
            if (clubs.size() == 1)
            {
                // Popping the single club empties clubs, so this branch cannot fire again.
                selectPassCard(clubs.pop(), cards, ret);
            }
            else if (diamonds.size() == 1)
            {
                selectPassCard(diamonds.pop(), cards, ret);
            }
            else if (hearts.size() > 0)
            {
                // The hearts are sorted by rank and the last one is popped, so successive passes
                // take hearts from the same end.
                hearts.sortBy(CardSorter.byRank());
                selectPassCard(hearts.pop(), cards, ret);
            }
            else
            {
                // This is the fallback. The inner loop fills all remaining slots from the end of a
                // rank-sorted copy, which also ends the outer loop. The hand must hold enough
                // cards for this.
                CardVector sorted = new CardVector(cards);
                sorted.sortBy(CardSorter.byRank());
                while (ret.size() < 3)
                {
                    Card c = sorted.pop();
                    // The card is removed from the suit lists so that they stay in step with
                    // cards.
                    clubs.removeElement(c);
                    hearts.removeElement(c);
                    diamonds.removeElement(c);
                    selectPassCard(c, cards, ret);
                }
            }
        }
        return ret;
    }

    protected Card playCard(CardVector validCards)
    {
    	Card card = null;
        // nextDouble() > .75 holds for about one call in four.
        if (playRandomCardSometimes && Random.sharedRandom.nextDouble() > .75)
        {
            card = validCards.elementAt(Random.sharedRandom.nextInt(validCards
                    .size()));
        }
        else
        {
            // if the jack of diamonds is in the trick, try to take it with a higher diamond
            if (getJackOfDiamonds(game.getTrick()) != null
                    && validCards.get(0).suit == Card.SUIT_DIAMOND)
            {
                // This sorts the caller's validCards in place, highest first. If the top card does
                // not beat the jack, the code falls through with the list reordered.
                validCards.sortBy(CardSorter.backwardsByRank());
                // The early return skips every later rule. A queen, king or ace of diamonds takes
                // the jack, but a 10 does not.
                if (validCards.elementAt(0).face > Card.FACE_JACK)
                {
                	return  validCards.elementAt(0);
                }
            }

            // This branch applies only while hearts are unbroken and a heart is playable. It takes
            // one end of the rank-sorted hearts: the popped last heart when a moon shot is still
            // possible, otherwise element 0.
            if (breakHeartsEarly && !game.isHeartsBroken()
                    && validCards.hasSuit(Card.SUIT_HEART))
            {
                CardVector heartCards = validCards
                        .filter(CardFilter.SuitFilter.HeartFilter);

                heartCards.sortBy(CardSorter.byRank());
                card = alwaysTryToShootTheMoon && canShootTheMoon() ? heartCards
                        .pop()
                        : heartCards.elementAt(0);
            }
            else
            {
                CardVector trick = game.getTrick();

                // we're trying to shoot the moon
                if (alwaysTryToShootTheMoon && canShootTheMoon())
                {
                    // get the suit we're in (if need be)
                    byte suitToTest;
                    // When leading, the test falls back to hearts, so a moon-shooting lead only
                    // happens if a heart is playable.
                    if (trick.size() > 0)
                    {
                        suitToTest = trick.elementAt(0).suit;
                    }
                    else
                    {
                        suitToTest = Card.SUIT_HEART;
                    }

                    if (validCards.hasSuit(suitToTest))
                    {
                        boolean mixIt;
                        // when leading, or when the trick holds points, try to take it
                        if (trick.size() == 0)
                        {
                            mixIt = true;
                        }
                        else
                        {
                            boolean trickHasHearts = trick.hasSuit(Card.SUIT_HEART);
                            boolean trickHasQOS = hasQueenOfSpades(trick);

                            if (trickHasHearts || trickHasQOS)
                            {
                                mixIt = true;
                            }
                            else
                            {
                                mixIt = false;
                            }
                        }
                        // mixIt is true when leading, or when the trick already holds a heart or
                        // the queen of spades.
                        if (mixIt)
                        {
                            // the cards in the suit
                            CardVector possibleCards = validCards
                                    .filter(CardFilter.SuitFilter
                                            .FilterBySuit(suitToTest));

                            possibleCards.sortBy(CardSorter.byRank());

                            if (possibleCards.size() > 0)
                            {
                                Card highCard = getHighCard(trick);
                                // Only faces are compared, which works because possibleCards share
                                // the led suit with highCard. When leading, highCard is null, so
                                // the card is always returned. Otherwise a card that does not win
                                // falls through, and a later branch reassigns card.
                                card = possibleCards.pop();
                                if (highCard == null || card.face > highCard.face)
                                {
                                    return card;
                                }
                            }
                        }
                    }
                }

                //we're not trying to shoot the moon, if there's no hearts in the trick then 
                // we've got free rein
                CardVector hisHand = hand.getCards();
                if (trick.size() == 0)
                {
                    validCards.sortBy(CardSorter.byRank());

                    // On a lead the player takes element 0 of the rank sort, but skips the queen
                    // of spades when another card is available.
                    card = validCards.elementAt(0);

                    if (isQueenOfSpades(card)
                            && validCards.size() > 1)
                    {
                        card = validCards.elementAt(1);
                    }
                }
                // no points in the trick yet
                else if (trick.filter(CardFilter.PointFilter.PointFilter).size() == 0)
                {
                    // Following suit is checked against the whole hand rather than validCards.
                    if (hisHand.hasSuit(trick.elementAt(0).suit))
                    {
                        validCards.sortBy(CardSorter.backwardsByRank());

                        if (trick.elementAt(0).suit == Card.SUIT_SPADE)
                        {
                            // drop the queen of spades under a higher spade
                            if (validCards.hasCard(Card.FACE_QUEEN, Card.SUIT_SPADE)
                                    && (trick.hasCard(Card.FACE_KING, Card.SUIT_SPADE) || trick
                                            .hasCard(Card.FACE_ACE, Card.SUIT_SPADE)))
                            {
                                // Dropping the queen under a king or ace already in the trick
                                // hands those points to another player.
                                card = validCards.getCard(Card.FACE_QUEEN,
                                        Card.SUIT_SPADE);
                            }
                            //as the last card, play the highest card we can but
                            //not the queen of spades
                            else if(trick.size()==3)
                            {
                                // trick.size() == 3 means this player plays last in the trick. It
                                // plays the highest card it holds, but still avoids the queen of
                                // spades when it has another card.
                                card = validCards.elementAt(0);
                                if (isQueenOfSpades(card)
                                        && validCards.size() > 1)
                                {
                                    card = validCards.elementAt(1);
                                }
                            }
                            else
                            {
                                validCards.sortBy(SpadesPriority);

                                // The SpadesPriority sort puts first the highest spade below the
                                // queen.
                                card = validCards.elementAt(0);
                            }
                        }
                        else
                        {
                            // just play the high card
                            card = validCards.elementAt(0);
                        }
                    }
                    else
                    {
                        // can't follow suit: discard the first card by points and high spades order
                        validCards.sortBy(PointsAndHighSpades);
                        // Under PointsAndHighSpades, element 0 is the lowest plain card.
                        card = validCards.elementAt(0);
                    }
                }
                // the trick has points
                else
                {
                    if (hisHand.hasSuit(trick.elementAt(0).suit))
                    {
                        // getHighCard returns the highest card of the led suit, which is the card
                        // currently winning the trick.
                        Card highCard = getHighCard(trick);
                        // highest cards first
                        validCards.sortBy(CardSorter.backwardsByRank());

                        // throw away the first card we have less than the
                        // highest
                        boolean found = false;
                        // Cards are scanned highest first, so the first match is the highest card
                        // that loses. For example, against a 10♥ with K♥, 9♥ and 4♥ in hand, the
                        // 9♥ is played.
                        for (int i = 0, size = validCards.size(); i < size; i++)
                        {
                            Card potential = validCards.elementAt(i);
                            if (potential.suit != highCard.suit
                                    || potential.face < highCard.face)
                            {
                                card = potential;
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                        {
                            // If every card would win, the last player takes the trick with its
                            // highest card (keeping the queen of spades back if possible).
                            // Otherwise the player plays its lowest card.
                            if (trick.size() == 3)
                            {
                                card = validCards.elementAt(0);
                                if (isQueenOfSpades(card)
                                        && validCards.size() > 1)
                                {
                                    card = validCards.elementAt(1);

                                }
                            }
                            else
                            {
                                validCards.sortBy(CardSorter.byRank());
                                card = validCards.elementAt(0);
                            }
                        }
                    }
                    else
                    {
                        // put as many points on the play as we can
                        validCards.sortBy(PointsAndHighSpades);

                        // The last element under PointsAndHighSpades is the queen of spades if
                        // held. Failing that it is the ace or king of spades, then the highest
                        // heart, then the highest plain card.
                        card = validCards.elementAt(validCards.size() - 1);
                    }
                }
            }
        }
        // Every branch that does not return early assigns card before this line.
        return card;
    }
}
