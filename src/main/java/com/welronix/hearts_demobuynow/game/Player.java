/*
 * Base seat for Hearts: HeartsGame drives it through gameStart, roundBegin, chooseCard, takeTrick,
 * roundEnd and gameEnd, while subclasses supply names, pass choices and card choice. chooseCard
 * narrows the hand to legal cards and passes them to doChooseCard, whose choice returns to the
 * game through makeCardChoice. score is the running game total; prevScores records that total at
 * each hand end, and pointCardsTaken collects this hand's penalty cards.
 */
package com.welronix.hearts_demobuynow.game;

import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;
import com.welronix.util.IntVector;

public abstract class Player implements PLSavable {

	protected HeartsGame game;
	protected String name;
	/**
	 * Penalty cards taken this hand; null until the first trick is taken and again after roundEnd.
	 */
	private CardVector pointCardsTaken;
	/**
	 * Cumulative score after each finished hand, oldest first; null before the first hand ends.
	 */
	private IntVector prevScores;
	private int score = 0;
	protected Hand hand = new Hand();

	public Player() {
		hand.setPlayer(this);
	}

	/**
	 * prevScores is rebuilt from a saved Integer array; when no array is saved it stays unset.
	 */
	public void initWithStateLoader(PLStateLoader loader)
			throws StateSaverException {
		hand = (Hand) loader.getObject("hand");
		game = (HeartsGame) loader.getObject("game");
		pointCardsTaken = (CardVector) loader.getObject("pointcards");
		score = loader.getInt("score");
		Object tmp[] = (Object[]) loader.getArray("prevScores");
		if (tmp != null) {
			Integer prevScoresArr[] = new Integer[tmp.length];
			System.arraycopy(tmp, 0, prevScoresArr, 0, tmp.length);
			prevScores = new IntVector();
			for (int i = 0; i < prevScoresArr.length; i++)
				prevScores.addElement(prevScoresArr[i].intValue());
		}
	}

	public void saveState(PLStateSaver saver) {
		saver.set("hand", hand);
		saver.set("game", game);
		saver.set("pointcards", (PLSavable) pointCardsTaken);
		saver.set("score", score);
		if (prevScores != null) {
			Integer prevScoresArr[] = new Integer[prevScores.size()];
			for (int i = 0; i < prevScoresArr.length; i++)
				prevScoresArr[i] = new Integer(prevScores.elementAt(i)
						.intValue());
			saver.set("prevScores", prevScoresArr);
		}
	}
	
	public void resumeHand() {
		
	}
	
	/**
	 * The name is generated once and then cached.
	 */
	public String getName() {
		if (name == null)
			name = generateName();
		return name;
	}

	public void gameStart(HeartsGame game) {
		this.game = game;
	}

	public Hand getHand() {
		return hand;
	}

	public int getScore() {
		return score;
	}

	/**
	 * Points so far this hand: the running total minus the total recorded at the last hand end.
	 */
	public int getHandScore() {
		int ret = score;
		if (prevScores != null && prevScores.size() > 0)
			ret -= prevScores.lastElement().intValue();
		return ret;
	}

	public int getLastScore() {
		return prevScores == null ? 0 : prevScores.lastElement().intValue();
	}

	/**
	 * Difference of the last two recorded totals; with one hand recorded it is that total.
	 * Example: totals 20 then 33 give 13.
	 */
	public int getLastHandScore() {
		return prevScores == null ? 0 : prevScores.size() == 1 ? getLastScore()
				: getLastScore()
						- prevScores.elementAt(prevScores.size() - 2)
								.intValue();
	}

	public int getHandsPlayed() {
		return prevScores == null ? 0 : prevScores.size();
	}

	public IntVector getPreviousScores() {
		return prevScores;
	}

	public final void chooseCard(boolean firstTrick, byte requiredSuit,
			boolean canPlayHearts) {
		doChooseCard(getPlayableCards(firstTrick, requiredSuit, canPlayHearts));
	}
	
	protected abstract String generateName();

	protected int scoreForCard(Card c) {
		// A heart is worth 1 and the queen of spades is worth 13. The jack bonus is applied only at
		// hand end.
		return c.suit == Card.SUIT_HEART ? 1 : (c.face == Card.FACE_QUEEN && c.suit == Card.SUIT_SPADE) ? 13
				: 0;
	}

	/**
	 * Unlike scoreForCard, counts the jack of diamonds as -10 when the game uses that rule.
	 */
	protected int totalScoreForCard(Card c) {
		int ret = scoreForCard(c);
		if (ret == 0 && c.suit == Card.SUIT_DIAMOND && c.face == Card.FACE_JACK
				&& game.getJackOfDiamondsRule())
			ret = -10;
		return ret;
	}

	protected void roundBegin() {
	}

	/**
	 * Keeps only point cards from the trick, using the wider filter under the jack rule, and adds
	 * hearts and the queen to the score. The jack bonus waits for subtractPointsForJackOfDiamonds.
	 * Example: two hearts and the queen make 15.
	 */
	public int takeTrick(CardVector trick) {
		if (pointCardsTaken == null)
			pointCardsTaken = new CardVector();
		int ret = 0;
		pointCardsTaken.addAll(trick);

		boolean jackOfDiamonds = game.getJackOfDiamondsRule();
		pointCardsTaken
				.filterInPlace(jackOfDiamonds ? CardFilter.PointFilter.AnyPointFilter
						: CardFilter.PointFilter.PointFilter);

		for (int i = 0; i < 4; i++) {
			int cardValue = scoreForCard(trick.elementAt(i));
			ret += cardValue;
		}

		score += ret;
		return ret;
	}

	protected void trickStart(boolean firstTrick, byte requiredSuit,
			boolean heartsBroken) {
	}

	protected void trickEnd() { // called after trick so that subclass can add
								// to their model
	}

	/**
	 * Takes 10 off the running total, with a floor of 0, so a score of 4 becomes 0; returns false
	 * when the jack was not taken.
	 */
	boolean subtractPointsForJackOfDiamonds() {
		boolean subtracted = true;
		if (pointCardsTaken != null
				&& pointCardsTaken.hasCard(Card.FACE_JACK, Card.SUIT_DIAMOND)) {
			score -= 10;
			if (score < 0)
				score = 0;
		} else
			subtracted = false;
		return subtracted;
	}

	/**
	 * Records this hand's total and clears the taken cards, so callers that read point cards must
	 * do so first.
	 */
	protected void roundEnd() {
		if (prevScores == null)
			prevScores = new IntVector();
		prevScores.addElement(score);
		pointCardsTaken = null;
	}

	/**
	 * Gives the player a fresh hand linked back to it and clears all game totals.
	 */
	protected void gameEnd() {
		hand = new Hand();
		hand.setPlayer(this);
		game = null;
		score = 0;
		prevScores = null;
	}

	protected abstract void doChooseCard(CardVector cards);

	/**
	 * Leading the first trick, only the two of clubs is legal and the scan stops there. A later
	 * lead excludes hearts until they are broken, and a follow keeps the led suit. If nothing
	 * qualifies, any card is allowed, except that penalty cards stay barred on the first trick
	 * unless the hand holds nothing else. onlyPenaltyCards is complete whenever the fallback runs,
	 * since the scan stops early only after adding a card.
	 */
	protected CardVector getPlayableCards(boolean firstTrick,
			byte requiredSuit, boolean canPlayHearts) {
		CardVector ret = new CardVector();

		int count = hand.size();
		int i;
		boolean onlyPenaltyCards = true;
		of: {
			for (i = 0; i < count; i++) {
				Card c = hand.cardAt(i);
				if (onlyPenaltyCards) {
					// Tracks whether every card is a heart or the queen of spades. It feeds only the
					// fallback below.
					if (!(c.suit == Card.SUIT_HEART || (c.suit == Card.SUIT_SPADE && c.face == Card.FACE_QUEEN)))
						onlyPenaltyCards = false;
				}
				if (firstTrick && requiredSuit == -1) {
					if (c.face == 2 && c.suit == Card.SUIT_CLUB) {
						ret.addElement(c);
						break of;
					}
				} else if (requiredSuit == -1) {
					if (canPlayHearts || c.suit != Card.SUIT_HEART)
						ret.addElement(c);
				} else {
					if (c.suit == requiredSuit)
						ret.addElement(c);
				}
			}
		}
		if (ret.size() == 0) {
			for (i = 0; i < count; i++) {
				Card c = hand.cardAt(i);
				if (!firstTrick
						|| onlyPenaltyCards
						|| !(c.suit == Card.SUIT_HEART || (c.suit == Card.SUIT_SPADE && c.face == Card.FACE_QUEEN)))
					ret.addElement(c);
			}
		}
		return ret;
	}

	public abstract void choosePassCards();

	public boolean makeCardChoice(Card c) {
		return game.playCard(c);
	}

	public CardVector getPointCards() {
		return pointCardsTaken;
	}

	/**
	 * The shooter loses the 26 points it took, and every other seat gains 26.
	 */
	public void playerShotTheMoon(Player player) {
		if (player == this)
			score -= 26;
		else
			score += 26;
	}

	public abstract boolean isHuman();
}
