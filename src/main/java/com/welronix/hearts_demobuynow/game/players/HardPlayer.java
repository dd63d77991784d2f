/*
 * A computer opponent that refines the medium player's card choices using, per suit, how many
 * cards have not been seen above or below a card. playCard first takes the inherited choice, then,
 * unless this seat disables it, asks moonShooter whether one player is taking every point and may
 * replace that choice with moonDefense. The lead, avoid, take and dump decisions are overridden
 * here. Most of them settle on a target card and then call chooseEquiv, which narrows the list in
 * place to cards that play alike and picks one of them at random.
 */
package com.welronix.hearts_demobuynow.game.players;

import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.game.Card;
import com.welronix.hearts_demobuynow.game.CardFilter;
import com.welronix.hearts_demobuynow.game.CardSorter;
import com.welronix.hearts_demobuynow.game.CardVector;
import com.welronix.util.IntVector;
import com.welronix.util.Random;

public class HardPlayer extends MediumPlayer {
	@Override
	public String[] getNames() {
		return Strings.getStringArray("HARD_NAMES");
	}

	@Override
	protected String[] getImages() {
		return new String[] {
			"avatar_h_lihua.ctx",
			"avatar_h_gordon.ctx",
			"avatar_h_drucilla.ctx"
		};
	}

	/**
	 * Set only by setPlayerIndex: suspicious lowers the point thresholds in moonShooter, and
	 * noMoonDefense makes playCard skip the moon check.
	 */
	private boolean suspicious;
	private boolean noMoonDefense;

	/**
	 * Seat 1 and seat 2 each set one flag; any other index leaves both false. The superclass
	 * method is not called here.
	 */
	@Override
	protected void setPlayerIndex(int i) {
		switch (i) {
		case 1:
			suspicious = true;
			break;

		case 2:
			noMoonDefense = true;
			break;
		}
	}

	/**
	 * Counts the ranks below the card, minus those of its suit already in seenCards. For a 6 with
	 * the 2 and 4 seen: (6 - 2) - 2 = 2 unseen lower cards.
	 */
	private int unseenCountBelow(Card c) {
		CardVector vec = seenCards.filter(CardFilter.SuitFilter.FilterByCard(c));
		int seenBelow = 0;
		int numCards = vec.size();
		for (int i = 0; i < numCards; i++) {
			Card otherCard = vec.elementAt(i);
			if (otherCard.face < c.face) {
				seenBelow++;
			}
		}
		return (c.face - 2) - seenBelow; // 2 is lowest card face, subtract # seen below to get # unseen
	}

	/**
	 * True when fewer lower cards remain unseen than opponents still following the suit, and at
	 * least one higher card is unseen. With nobody void, two unseen lower cards give 3 > 2.
	 */
	private boolean canProbablyGiveAway(Card c) {
		int playersOut = playersOutOfSuit(c.suit);
		return 3 - playersOut > unseenCountBelow(c) && unseenCountAbove(c) > 0;
	}

	/**
	 * Mutates cardList, which afterwards holds only cards equivalent to card. The card always
	 * matches itself, so the list is not empty when card was in it.
	 */
	private Card chooseEquiv(Card card, CardVector cardList) {
		onlyEquivalentCards(card, cardList);
		return randomCard(cardList);
	}

	private void onlyEquivalentCards(final Card card, CardVector cardList) {
		// keep only the cards that play the same way as the given card
		cardList.filterInPlace(new CardFilter() {
			@Override
			public boolean filterCard(Card other) {
				// Returning true drops a card, so a card stays only if it matches in suit, total
				// score, count of unseen higher cards and whether it beats the trick's high card.
				return card.suit != other.suit
						|| totalScoreForCard(card) != totalScoreForCard(other)
						|| unseenCountAbove(card) != unseenCountAbove(other)
						|| willTakeTrick(card) != willTakeTrick(other);
			}
		});
	}

	/**
	 * Callers check that the list is non-empty, or pass a list that still contains a chosen card.
	 */
	protected Card randomCard(CardVector cardList) {
		return cardList.elementAt(Random.sharedRandom.nextInt(cardList.size()));
	}

	// true if the card would beat the current high card of the trick
	private boolean willTakeTrick(Card c) {
		// An equal face counts as beating. With no high card the result is false.
		Card high = getHighCard(game.getTrick());
		return high != null && high.suit == c.suit && high.face <= c.face;
	}

	/** Detection of moon shooting plan */
	private boolean moonShooter() {
		int firstPlayer = game.firstPlayer();
		// Whoever led this trick gets false at once, which also ensures the trick has a lead card
		// for elementAt(0) below.
		if (game.getPlayer(firstPlayer) == this) {
			return false;
		}
		// Collects the players with points this hand. Two or more scorers mean the points are
		// split, so nobody is shooting.
		IntVector scorers = new IntVector();
		for (int p = 0; p < 4; p++) {
			if (game.getPlayer(p).getHandScore() > 0) {
				scorers.addElement(p);
			}
		}
		if (scorers.size() > 1) {
			return false;
		}
		CardVector trick = game.getTrick();
		Card lead = trick.elementAt(0);
		// A high spade led while the queen is out, the queen itself, or a heart above 10 counts as
		// a shooter's lead, even when nobody has scored yet.
		if (lead.suit == Card.SUIT_SPADE && lead.face > Card.FACE_JACK && queenOfSpadesUnseen()
				|| isQueenOfSpades(lead)) {
			return true;
		}
		if (lead.suit == Card.SUIT_HEART && lead.face > 10) {
			return true;
		}

		if (scorers.size() == 1) {
			int scorer = (scorers.elementAt(0)).intValue();
			// Adding 4 keeps the modulo non-negative. With firstPlayer 1 and scorer 2, (2 - 1 + 4)
			// % 4 = 1. The scorer's card is read only when that index is already in the trick.
			int offset = (scorer - firstPlayer + 4) % 4;
			// The offset is the scorer's seat counted from the leader, which is also its index in
			// the trick.
			if (offset < trick.size()) {
				Card card = trick.elementAt(offset);
				if (card == getHighCard(trick)) {
					// trick currently won by someone with
					// points
					// then someone is shooting if ...
					int points = game.getPlayer(scorer).getHandScore();
					// For example, 12 points trips this check for a suspicious player (over 10)
					// but not for others (over 14).
					if (points > (suspicious ? 10 : 14)) {
						// will be hard to stop moon
						return true;
					}
					if (points > (suspicious ? 4 : 6) && (queenOfSpadesUnseen() || hasQueenOfSpades(trick))) {
						// will be hard to stop moon
						return true;
					}
					// The scorer's card has nothing unseen above it and some player is void in its
					// suit. With exactly one void player, a non-suspicious player still goes on
					// only if it holds no card of that suit.
					if (unseenCountAbove(card) == 0 && playersOutOfSuit(card.suit) > 0
							&& game.getPlayer(scorer).getHandScore() > 1) {
						if (suspicious || playersOutOfSuit(card.suit) != 1
								|| hand.getCards().filter(CardFilter.SuitFilter.FilterByCard(card)).size() <= 0) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns null to keep the inherited play. Otherwise it tries to overtake the trick, or it
	 * leads from a suit it controls, or it plays low.
	 */
	private Card moonDefense(CardVector validCards) {
		int maxScore = 0;
		int minScore = Integer.MAX_VALUE;
		for (int i = 0; i < 4; i++) {
			int iScore = game.getPlayer(i).getScore();
			if (iScore > maxScore)
				maxScore = iScore;
			if (iScore < minScore)
				minScore = iScore;
		}
		int myScore = getScore();
		// With a maximum of 100, the score leader skips defense at 26 points or more when also 10
		// above the lowest score or at 85 or more.
		int endScore = game.getMaxPoints();
		// If I am the score leader, well ahead of the lowest score or
		// close to the end, and past the first quarter, don't defend.
		if (myScore == maxScore && (myScore >= minScore + 10 || myScore >= endScore - 15)
				&& myScore >= endScore / 4 + 1) {
			return null;
		}
		Card winning = getHighCard(game.getTrick());
		if (validCards.elementAt(0).suit != winning.suit) {
			// not playing into the trick
			return null;
		}
		// Keeps valid cards with a face strictly above the current high card.
		CardVector winningCards = validCards.filter(new CardFilter.RangeFilter(winning.face + 1, Card.FACE_ACE));
		if (winningCards.size() > 0) {
			// In a trick that is not dangerous, the highest winner is played; in a dangerous one,
			// the lowest.
			if (!isDangerousTrick(winning)) {
				winningCards.sortBy(CardSorter.backwardsByRank());
				return chooseEquiv(winningCards.elementAt(0), winningCards);
			}
			winningCards.sortBy(CardSorter.byRank());
			return chooseEquiv(winningCards.elementAt(0), winningCards);
		}
		// no winning cards; might play a short suit
		CardVector leadChoice = new CardVector();
		for (byte s = 0; s < 4; s++) {
			CardVector suitCards = validCards.filter(CardFilter.SuitFilter.FilterBySuit(s));
			if (suitCards.size() > 0) {
				if (suitCards.size() > 1 && unseenCountAbove(getHighCard(suitCards)) == 0) {
					// I hold the highest unseen card of this suit
					suitCards.sortBy(CardSorter.backwardsByRank());
					return chooseEquiv(suitCards.elementAt(0), suitCards);
				}
				// elementAt(0) is whichever card of that suit comes first in validCards order.
				leadChoice.addElement(suitCards.elementAt(0));
			}
		}
		// located no control; play low
		Card candidate = leadChoice.pop();
		// Keeps the card with the fewest unseen lower cards; on a tie, the card popped earlier
		// stays.
		while (leadChoice.size() > 0) {
			Card nextLow = leadChoice.pop();
			if (unseenCountBelow(candidate) > unseenCountBelow(nextLow)) {
				candidate = nextLow;
			}
		}
		return chooseEquiv(candidate, validCards);
	}

	/**
	 * Exchange sort into descending size, so empty suits end up last, which chooseLeadCard relies
	 * on when it cuts off the non-empty prefix.
	 */
	private void sortBySize(CardVector[] allCards) {
		for (int i = 0; i < 4; i++) {
			for (int j = i + 1; j < 4; j++) {
				if (allCards[i].size() < allCards[j].size()) {
					CardVector temp = allCards[i];
					allCards[i] = allCards[j];
					allCards[j] = temp;
				}
			}
		}
	}

	/**
	 * Comparator for sortByProbGivePref: a positive result moves two ahead of one. Both lists must
	 * be non-empty, and elementAt(1) is read only once neither list is a singleton.
	 */
	private int sortProbGivePref(CardVector one, CardVector two) {
		// Spades are least preferred if they are iffy
		if (one.elementAt(0).suit == Card.SUIT_SPADE && spadesIffy()) {
			return -1;
		}
		if (two.elementAt(0).suit == Card.SUIT_SPADE && spadesIffy()) {
			return 1;
		}
		// Singletons are sorted after longer suits
		if (one.size() == 1) {
			return 1;
		}
		if (two.size() == 1) {
			return -1;
		}
		// Prefer the suit with fewer unseen cards above its second card
		return unseenCountAbove(one.elementAt(1)) - unseenCountAbove(two.elementAt(1));
	}

	/**
	 * Sorts only the first size entries, so the null slots of candidateSuits past pos are never
	 * read.
	 */
	private void sortByProbGivePref(CardVector[] allCards, int size) {
		for (int i = 0; i < size; i++) {
			for (int j = i + 1; j < size; j++) {
				if (sortProbGivePref(allCards[i], allCards[j]) > 0) {
					CardVector temp = allCards[i];
					allCards[i] = allCards[j];
					allCards[j] = temp;
				}
			}
		}
	}

	@Override
	protected Card chooseLeadCard(CardVector validCards) {
		Card c = null;

		// A diamond jack that no unseen card outranks is led at once.
		Card jack = getJackOfDiamonds(validCards);
		if (jack != null && unseenCountAbove(jack) == 0) {
			return jack;
		}

		// The jack is kept when it is the only valid card.
		if (validCards.size() > 1) {
			removeCard(validCards, jack);
		}

		CardVector hearts = validCards.filter(CardFilter.SuitFilter.HeartFilter);
		CardVector spades = validCards.filter(CardFilter.SuitFilter.SpadeFilter);
		CardVector clubs = validCards.filter(CardFilter.SuitFilter.ClubFilter);
		CardVector diamonds = validCards.filter(CardFilter.SuitFilter.DiamondFilter);
		CardVector[] allCards = new CardVector[4];
		allCards[0] = clubs;
		// Hearts and spades are copied into allCards, so in-place sorts and filters on either side
		// leave the other unchanged.
		allCards[1] = new CardVector(hearts);
		allCards[2] = new CardVector(spades);
		allCards[3] = diamonds;
		sortBySize(allCards);
		// Longest suits first.
		for (int i = 0; i < 4; i++) {
			CardVector suit = allCards[i];
			// UnseenFilter(true, false) drops every card that an unseen card outranks, leaving
			// cards that would win if led.
			CardVector cards = suit.filter(new UnseenFilter(/* filterAbove= */true,/* filterBelow= */ false));
			if (cards.size() == 0) {
				continue;
			}
			c = randomCard(cards);
			// Such a winner is led only in a non-scoring suit nobody is void in, with more than
			// five cards unseen, so that others are likely to follow.
			if (!isScoringSuit(c.suit) && playersOutOfSuit(c.suit) == 0
					&& unseenCountInSuit(c.suit) > 5) {
				return c;
			}
		}
		// With nobody void in spades and the queen still out, the highest spade is led.
		if (spades.size() > 0 && playersOutOfSuit(Card.SUIT_SPADE) == 0
				&& queenOfSpadesUnseen() && !spadesIffy()) {
			spades.sortBy(CardSorter.backwardsByRank());
			c = chooseEquiv(spades.elementAt(0), spades);
		} else {
			if (hearts.size() > 0) {
				// GiveAwayFilter keeps only the cards canGiveAway accepts.
				CardVector giveawayHearts = hearts.filter(GiveAwayFilter);
				if (giveawayHearts.size() > 0) {
					c = randomCard(giveawayHearts);
					return c;
				}
			}
			// Reaching here with these conditions means some player is void in spades, so the
			// lowest spade is led instead.
			if (spades.size() > 0 && queenOfSpadesUnseen() && !spadesIffy()) {
				spades.sortBy(CardSorter.byRank());
				c = chooseEquiv(spades.elementAt(0), spades);
			} else {
				// Non-spade suits, longest first, are searched for a card canGiveAway accepts.
				for (int i = 0; i < 4; i++) {
					CardVector list = allCards[i];
					if (list.size() == 0 || list.elementAt(0).suit == Card.SUIT_SPADE) {
						continue;
					}
					CardVector giveaways = list.filter(GiveAwayFilter);
					if (giveaways.size() > 0) {
						c = randomCard(giveaways);
						return c;
					}
				}
				CardVector[] candidateSuits = new CardVector[4];
				int pos = 0;
				for (int i = 0; i < 4; i++) {
					CardVector list = allCards[i];
					if (list.size() == 0) {
						continue;
					}
					Card first = list.elementAt(0);
					// A suit qualifies by its first card in validCards order; iffy spades never
					// qualify.
					if (canProbablyGiveAway(first) && (first.suit != Card.SUIT_SPADE || !spadesIffy())) {
						candidateSuits[pos++] = list;
					}
				}
				if (pos > 0) {
					sortByProbGivePref(candidateSuits, pos);
					c = chooseEquiv(candidateSuits[0].elementAt(0), candidateSuits[0]);
				} else {
					// no easy give away.
					CardVector bestCandidate = null;
					int dangersNone = 0;
					for (int i = 0; i < 4; i++) {
						CardVector list = allCards[i];
						if (list.size() <= 0) {
							continue;
						}
						Card first = list.elementAt(0);
						if (first.suit == Card.SUIT_SPADE && spadesIffy()) {
							continue;
						}
						// Sorting in place makes elementAt(0) the lowest card. The suit whose
						// lowest card has the most unseen cards above wins, and a tie keeps the
						// earlier suit, which is at least as long.
						list.sortBy(CardSorter.byRank());
						if (bestCandidate == null) {
							bestCandidate = list;
							dangersNone = unseenCountAbove(bestCandidate.elementAt(0));
						} else {
							// prefer the suit with more unseen cards above
							int dangersNew = unseenCountAbove(list.elementAt(0));
							if (dangersNew > dangersNone) {
								bestCandidate = list;
								dangersNone = dangersNew;
							}
						}
					}

					// Null here means every non-empty suit was skipped as iffy spades, so only
					// spades remain.
					if (bestCandidate == null) {
						// only the non-empty suits, which sortBySize put first
						int size = 4;
						for (int i = 0; i < 4; i++) {
							if (allCards[i].size() == 0) {
								size = i;
								break;
							}
						}
						sortByProbGivePref(allCards, size);
						c = chooseEquiv(allCards[0].elementAt(0), allCards[0]);
						return c;
					}
					// Zero means no unseen card can beat even the lowest card of the chosen suit.
					if (dangersNone == 0) {
						for (int i = 0; i < 4; i++) {
							CardVector list = allCards[i];
							if (list.size() == 0 || list.elementAt(0).suit != Card.SUIT_SPADE) {
								continue;
							}
							// get rid of irrelevant high spades
							CardVector pointless = list.filter(CardFilter.PointFilter.PointlessFilter);
							pointless.sortBy(CardSorter.byRank());
							// A pointless spade is led only if some unseen spade can still beat
							// it.
							if (pointless.size() > 0 && unseenCountAbove(pointless.elementAt(0)) > 0) {
								c = chooseEquiv(pointless.elementAt(0), pointless);
								return c;
							}
						}
					}
					c = chooseEquiv(bestCandidate.elementAt(0), bestCandidate);
				}
			}
		}
		return c;
	}

	@Override
	protected Card avoidTrick(Card card, CardVector validCards) {
		// Keeps faces from 0 up to one below the given card's face; the diamond jack is then
		// removed.
		CardVector lowCards = validCards.filter(new CardFilter.RangeFilter(0, card.face - 1));
		Card jack = getJackOfDiamonds(validCards);
		removeCard(lowCards, jack);
		Card c;
		if (lowCards.size() > 0) {
			// Plays the highest card still below: against a 10, holding 4, 8 and 9, the 9 is
			// played.
			lowCards.sortBy(CardSorter.backwardsByRank());
			c = chooseEquiv(lowCards.elementAt(0), lowCards);
		} else {
			// The queen of spades and the jack are held back whenever another
			// card is left.
			if (validCards.size() > 1 && hasQueenOfSpades(validCards)) {
				removeCard(validCards, validCards.getCard(Card.FACE_QUEEN, Card.SUIT_SPADE));
			}
			if (validCards.size() > 1) {
				removeCard(validCards, jack);
			}
			// With three cards already in the trick, this player is last and has no lower card, so
			// the highest goes; earlier in the trick the lowest is played.
			validCards.sortBy(game.getTrick().size() == 3 ? CardSorter.backwardsByRank() : CardSorter.byRank());
			c = chooseEquiv(validCards.elementAt(0), validCards);
		}
		return c;
	}

	@Override
	protected Card takeTrick(Card card, CardVector validCards) {
		Card c;
		// When the given card's face is above a queen, a held queen of spades is played.
		if (hasQueenOfSpades(validCards) && Card.FACE_QUEEN < card.face) {
			c = validCards.getCard(Card.FACE_QUEEN, Card.SUIT_SPADE);
		} else {
			CardVector pointless = validCards.filter(CardFilter.PointFilter.PointlessFilter);
			if (pointless.size() > 0) {
				pointless.sortBy(CardSorter.backwardsByRank());
				// With the queen of spades still out and a player yet to follow, a pointless spade
				// at or below the jack is played instead of a higher one.
				if (card.suit == Card.SUIT_SPADE && queenOfSpadesUnseen()
						&& game.getTrick().size() < 3) {
					CardVector safeCards = pointless.filter(new CardFilter.RangeFilter(0, Card.FACE_JACK));
					if (safeCards.size() > 0) {
						return chooseEquiv(safeCards.elementAt(0), safeCards);
					}
				}
				c = pointless.elementAt(0);
				Card jack = getJackOfDiamonds(pointless);
				// If the highest pointless card is the diamond jack and another one exists, the
				// next highest is used.
				if (c == jack && pointless.size() > 1) {
					c = pointless.elementAt(1);
				}
				c = chooseEquiv(c, pointless);
			} else {
				// Only point cards are left, so the lowest is played.
				validCards.sortBy(CardSorter.byRank());
				c = chooseEquiv(validCards.elementAt(0), validCards);
			}
		}
		return c;
	}

	@Override
	protected Card dumpCards(Card card, CardVector validCards) {
		Card c;
		// The queen of spades goes first, then the ace or king of spades when isScoringSuit counts
		// spades.
		if (hasQueenOfSpades(validCards)) {
			c = validCards.getCard(Card.FACE_QUEEN, Card.SUIT_SPADE);
		} else if (validCards.hasCard(Card.FACE_ACE, Card.SUIT_SPADE) && isScoringSuit(Card.SUIT_SPADE)) {
			c = validCards.getCard(Card.FACE_ACE, Card.SUIT_SPADE);
		} else if (validCards.hasCard(Card.FACE_KING, Card.SUIT_SPADE) && isScoringSuit(Card.SUIT_SPADE)) {
			c = validCards.getCard(Card.FACE_KING, Card.SUIT_SPADE);
		} else {
			Card jack = getJackOfDiamonds(validCards);
			final CardVector[] suitedCards = new CardVector[4];
			for (byte suit = 0; suit < 4; suit++) {
				suitedCards[suit] = validCards.filter(CardFilter.SuitFilter.FilterBySuit(suit));
			}
			// Returning true drops a card, so this keeps only cards that are alone in their suit
			// and have an unseen lower card.
			CardVector withoutAboveLoneCards = validCards.filter(new CardFilter() {
				@Override
				public boolean filterCard(Card card) {
					return suitedCards[card.suit].size() > 1 || unseenCountBelow(card) == 0;
				}
			});
			final UnseenFilter antiGiveAway = new UnseenFilter(/* filterAbove= */true,/* filterBelow= */false);
			// Of those, keeps the ones no unseen card outranks.
			CardVector cards = withoutAboveLoneCards.filter(antiGiveAway);
			removeCard(cards, jack);
			if (cards.size() > 0) {
				c = randomCard(cards);
			} else {
				cards = withoutAboveLoneCards;
				removeCard(cards, jack);
				if (cards.size() > 0) {
					c = randomCard(cards);
				} else {
					// Keeps cards that no unseen card outranks but some unseen card undercuts, in
					// any suit length. doCompare puts first the suits holding more cards that
					// nothing unseen outranks.
					cards = validCards.filter(new UnseenFilter(/* filterAbove= */true, /* filterBelow= */true));
					removeCard(cards, jack);
					if (cards.size() > 0) {
						cards.sortBy(new CardSorter(false) {
							@Override
							protected int doCompare(Card a, Card b) {
								return suitedCards[b.suit].filter(antiGiveAway).size()
										- suitedCards[a.suit].filter(antiGiveAway).size();
							}
						});
						c = chooseEquiv(cards.elementAt(0), cards);
					} else {
						// Point cards, highest first.
						cards = validCards.filter(CardFilter.PointFilter.PointFilter);
						if (cards.size() > 0) {
							cards.sortBy(CardSorter.backwardsByRank());
							c = chooseEquiv(cards.elementAt(0), cards);
						} else {
							// Keeps cards with an unseen lower card, ordered by fewest unseen
							// higher cards.
							cards = validCards.filter(new UnseenFilter(/* filterAbove= */false, /* filterBelow= */true));
							removeCard(cards, jack);
							if (cards.size() > 0) {
								cards.sortBy(new CardSorter(false) {
									@Override
									protected int doCompare(Card a, Card b) {
										int d1 = unseenCountAbove(a);
										int d2 = unseenCountAbove(b);
										return d1 - d2;
									}
								});
								c = chooseEquiv(cards.elementAt(0), cards);
							} else {
								// The jack is removed only if another card remains.
								if (validCards.size() > 1) {
									removeCard(validCards, jack);
								}
								c = randomCard(validCards);
							}
						}
					}
				}
			}
		}
		return c;
	}

	/**
	 * Drops the cards canGiveAway rejects, so filtered lists hold only cards to give away.
	 */
	private final CardFilter GiveAwayFilter = new CardFilter() {
		@Override
		public boolean filterCard(Card candidate) {
			return !canGiveAway(candidate);
		}
	};

	@Override
	protected boolean isDangerousTrick(Card card) {
		// With all 13 cards still in hand, no trick counts as dangerous.
		if (hand.size() == 13) {
			return false;
		}
		if (game.getTrick().filter(CardFilter.PointFilter.PointFilter).size() > 0) {
			// If trick already has points, it is even riskier.
			return true;
		}
		return super.isDangerousTrick(card);
	}

	@Override
	protected Card playCard(CardVector validCards) {
		Card tmp;
		// The inherited choice is always computed. moonDefense runs only when this seat allows it
		// and moonShooter fires, and a null result keeps the inherited card.
		Card ret = super.playCard(validCards);
		if (!noMoonDefense && moonShooter() && (tmp = moonDefense(validCards)) != null) {
			ret = tmp;
		}
		return ret;
	}

	/**
	 * Drops a card when filterAbove is set and an unseen card outranks it, or when filterBelow is
	 * set and no unseen card ranks below it; each flag applies only its own test.
	 */
	private class UnseenFilter extends CardFilter {
		public UnseenFilter(boolean filterAbove, boolean filterBelow) {
			this.filterAbove = filterAbove;
			this.filterBelow = filterBelow;
		}

		private boolean filterAbove;
		private boolean filterBelow;

		@Override
		public boolean filterCard(Card card) {
			return filterAbove && unseenCountAbove(card) > 0 || filterBelow && unseenCountBelow(card) == 0;
		}
	}
}
