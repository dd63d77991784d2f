/*
 * Makes a player whose card choices come from on-screen selection rather than the inherited AI,
 * while still running the AI to offer hints. Card picks arrive through makeCardChoice and are
 * routed by state: to the pass pile during passing, played at once on this player's turn, or
 * queued until the turn comes. Alongside play it keeps per-hand and per-game counters (tricks,
 * points taken and given, the player receiving its points, a revenge target, a streak). roundEnd
 * and gameEnd report these counters to Statistics and Achievements and then reset them. The
 * counters and any half-chosen pass cards are written and read back with the saved state.
 */
package com.welronix.hearts_demobuynow.game.players;

import com.welronix.hearts_demobuynow.Achievements;
import com.welronix.hearts_demobuynow.Statistics;
import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.game.Card;
import com.welronix.hearts_demobuynow.game.CardFilter;
import com.welronix.hearts_demobuynow.game.CardVector;
import com.welronix.hearts_demobuynow.game.Hand;
import com.welronix.hearts_demobuynow.game.HeartsGame;
import com.welronix.hearts_demobuynow.game.Player;
import com.welronix.hearts_demobuynow.node.CardNode;
import com.welronix.hearts_demobuynow.node.DiscardNode;
import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.control.Button;

public class HumanPlayer extends HardPlayer {
	/**
	 * Set true in doChooseCard and false in trickStart; while false, a tapped card is queued in
	 * chosenCard instead of played.
	 */
	private boolean canPlayCard;
	/**
	 * A card tapped before this player's turn; doChooseCard plays it automatically and clears it.
	 */
	private Card chosenCard;

	/**
	 * True from choosePassCards until the pass button is clicked; it sends every tap to
	 * discardCard.
	 */
	private boolean discarding = false;
	/**
	 * Holds the cards picked for passing; it is null outside the pass phase.
	 */
	private Hand discardCards;

	// achievement counters
	private int onARollCount;
	int takenTricksInHand;

	/**
	 * Filled by the randomCard override while the AI works out a hint, so all of its equal options
	 * can be shown.
	 */
	private CardVector hintCards;

	int takenTricksInGame;

	/**
	 * Points from tricks this player won this hand, with the jack of diamonds counting -10 when
	 * that rule is on; pointsGiven counts this player's own point cards that others won.
	 */
	int pointsTaken;
	int pointsGiven;
	int gamePointsTaken;
	int gamePointsGiven;
	/**
	 * The single player who got this player's points this hand; it becomes this player once points
	 * were taken or went to more than one player.
	 */
	private Player hatedPlayer;

	/**
	 * revengePlayer dumped the queen of spades on this player; revengeRound is true during the
	 * hand that follows.
	 */
	private boolean revengeRound;
	private Player revengePlayer;

	@Override
	public void saveState(PLStateSaver saver) {
		super.saveState(saver);

		saver.set("handTaken", pointsTaken);
		saver.set("handGiven", pointsGiven);
		saver.set("gameTaken", gamePointsTaken);
		saver.set("gameGiven", gamePointsGiven);
		saver.set("handTrick", takenTricksInHand);
		saver.set("gameTrick", takenTricksInGame);
		saver.set("revengePlayer", revengePlayer);
		saver.set("revengeRound", revengeRound);
		saver.set("hatedPlayer", hatedPlayer);
		saver.set("oar", onARollCount);
		// Pass cards exist only mid-pass, so the key is written only then.
		if (discardCards != null)
			saver.set("discardCards", (PLSavable) discardCards.getCards());
	}

	@Override
	public void initWithStateLoader(PLStateLoader loader) throws StateSaverException {
		super.initWithStateLoader(loader);

		pointsTaken = loader.getInt("handTaken");
		pointsGiven = loader.getInt("handGiven");
		gamePointsTaken = loader.getInt("gameTaken");
		gamePointsGiven = loader.getInt("gameGiven");
		takenTricksInHand = loader.getInt("handTrick");
		takenTricksInGame = loader.getInt("gameTrick");

		revengePlayer = (Player) loader.getObject("revengePlayer");
		revengeRound = loader.getBoolean("revengeRound");
		hatedPlayer = (Player) loader.getObject("hatedPlayer");
		onARollCount = loader.getInt("oar");

		// Saved pass cards go back into the hand; the pass hand itself is not rebuilt here.
		CardVector discardedCards = (CardVector) loader.getObject("discardCards");
		if (discardedCards != null)
			hand.addAllCards(discardedCards);
	}

	private void registerPassButtonListener() {
		game.getGameScene().passButton.addListener(new PassClickedListener());
	}

	@Override
	public void resumeHand() {
		super.resumeHand();
		registerPassButtonListener();
	}

	@Override
	public void gameStart(HeartsGame game) {
		super.gameStart(game);
		registerPassButtonListener();
	}

	@Override
	public int takeTrick(CardVector trick) {
		takenTricksInHand++;
		takenTricksInGame++;

		if (hasQueenOfSpades(trick)) {
			revengeRound = false;
			// The winner's seat is the leader's seat plus the queen's position in the trick, mod
			// 4; leader 3 and position 2 give seat 1.
			int idx = trick.indexOf(trick.getCard(Card.FACE_QUEEN, Card.SUIT_SPADE));
			revengePlayer = game.getPlayer((game.firstPlayer() + idx) % 4);

			// Handle dumping on myself
			if (revengePlayer == this) {
				revengePlayer = null;
			}
		}

		return super.takeTrick(trick);
	}

	@Override
	protected Card randomCard(CardVector cardList) {
		// Recording the list tells doChooseCard that the AI picked at random from several equal
		// options.
		hintCards = cardList;
		return super.randomCard(cardList);
	}

	@Override
	protected void roundBegin() {
		// The revenge cycle is: queen taken sets revengePlayer; the next roundBegin turns
		// revengeRound on; the one after that clears both.
		if (revengePlayer != null) {
			if (revengeRound) {
				// Just played the revenge round
				revengeRound = false;
				revengePlayer = null;
			} else {
				revengeRound = true;
			}
		}

		// unlock some achievements
		{
			CardVector cards = hand.getCards();

			CardVector clubs = cards.filter(CardFilter.SuitFilter.ClubFilter);
			CardVector hearts = cards.filter(CardFilter.SuitFilter.HeartFilter);
			CardVector spades = cards.filter(CardFilter.SuitFilter.SpadeFilter);
			CardVector diamonds = cards.filter(CardFilter.SuitFilter.DiamondFilter);

			// Seeing Red: After play begins, you don't have any black cards in
			// your hand
			if (clubs.size() == 0 && spades.size() == 0) {
				Achievements.unlock("SeeingRed");
			}
			// Royal Flush: After play begins, you hold the ACE, KING, QUEEN,
			// JACK, and 10 of any suit
			{
				// Keeps faces from 10 up to ace, so five cards left in one suit means that suit's
				// 10, J, Q, K and A.
				CardFilter royalFlushFilter = new CardFilter.RangeFilter(10, Card.FACE_ACE);
				clubs.filterInPlace(royalFlushFilter);
				hearts.filterInPlace(royalFlushFilter);
				spades.filterInPlace(royalFlushFilter);
				diamonds.filterInPlace(royalFlushFilter);

				if (clubs.size() == 5 || hearts.size() == 5 || spades.size() == 5 || diamonds.size() == 5) {
					Achievements.unlock("RoyalFlush");
				}
			}
			// Play Odds: After play begins, you hold none of 2, 4, 6, 8, and 10
			// in your hand
			{
				boolean odds = true;
				// Checks faces 2, 4, 6, 8 and 10.
				for (int i = 2; i <= 10; i += 2) {
					if (cards.hasCard(i)) {
						odds = false;
						break;
					}
				}
				if (odds) {
					Achievements.unlock("PlayOdds");
				}
			}
			// Lowrider: After play begins, you don't hold any jacks, queens, or
			// kings in your hand
			if (!cards.hasCard(Card.FACE_JACK) && !cards.hasCard(Card.FACE_QUEEN) && !cards.hasCard(Card.FACE_KING)) {
				Achievements.unlock("Lowrider");
			}
		}

		super.roundBegin();
	}

	@Override
	protected void trickStart(boolean firstTrick, byte requiredSuit, boolean canPlayHearts) {
		// Until doChooseCard runs, a tap only queues a card.
		canPlayCard = false;
	}

	@Override
	protected void doChooseCard(CardVector validCards) {
		canPlayCard = true;
		// With nothing queued, selection opens limited to the valid cards; otherwise the queued
		// card is played straight away.
		if (chosenCard == null) {
			hand.handNode().startCardSelection(false, validCards);
		} else {
			Card card = chosenCard;
			chosenCard = null;
			makeCardChoice(card);
			// The turn is over, so no hint is offered.
			return;
		}

		hintCards = null; // set by randomCard
		// The inherited choice is computed only to show a hint; its card is not played.
		Card hintPlay = super.playCard(validCards);
		if (hintCards != null) {
			game.setHintAvailable(hintCards);
		} else { // if hint ai did not use randomCard
			CardVector cv = new CardVector();
			cv.add(hintPlay);
			game.setHintAvailable(cv);
		}

		hintCards = null; // reset
	}

	@Override
	public boolean makeCardChoice(Card card) {
		boolean result;
		// Pass phase first, then this player's turn; any other tap is stored for later and
		// reported as not played.
		if (discarding) {
			discardCard(card);
			result = true;
		} else if (canPlayCard) { // playing a card
			hand.handNode().endCardSelection();
			game.setHintAvailable(null);
			result = super.makeCardChoice(card);
		} else { // card chosen before it is our turn to play
			chosenCard = card;
			result = false;
		}
		return result;
	}

	@Override
	public void trickEnd() {

		CardVector trick = game.getTrick();
		CardVector pointCards = trick.filter(CardFilter.PointFilter.AnyPointFilter);

		// Position of this player's card in the trick: currentPlayer 0 gives 0, 1 gives 3, 3 gives
		// 1.
		int myCardIndex = (4 - game.currentPlayer()) % 4;

		Card myCard = trick.elementAt(myCardIndex);
		Card trickCard = getHighCard(trick);
		// As in takeTrick, the seat equals the leader plus the winning card's position, mod 4.
		int trickTakerPlayerIdx = (game.firstPlayer() + trick.indexOf(trickCard)) % 4;
		Player trickPlayer = game.getPlayer(trickTakerPlayerIdx);

		{
			// See if this human player did the revenge dump
			if (revengeRound) {
				// Revenge counts only when this player's own queen of spades lands in a trick won
				// by the player who dumped it.
				if (isQueenOfSpades(myCard) && trickPlayer == revengePlayer) {
					Achievements.unlock("Revenge");
				}
			}
		}

		if (pointCards.size() > 0) {
			if (trickCard == myCard) {
				// A won trick adds the score of every card in it to pointsTaken, not just this
				// player's card.
				for (Card card : trick) {
					if (isQueenOfSpades(card)) {
						Statistics.tookQueenOfSpades();
					}
					int points = scoreForCard(card);
					if (game.getJackOfDiamondsRule() && card.suit == Card.SUIT_DIAMOND && card.face == Card.FACE_JACK) {
						// Jack of Diamonds Penalty
						points = -10;
					}
					pointsTaken += points;
				}
				// Playing a point card and then winning the trick with it marks this player as the
				// one hated.
				if (scoreForCard(myCard) != 0) {
					hatedPlayer = this; // I sucked and took points
				}
			} else {
				if (isQueenOfSpades(myCard)) {
					Statistics.gaveQueenOfSpades();
				}
				// Only this player's own card counts as given.
				int points = scoreForCard(myCard);
				if (points > 0) {
					if (hatedPlayer == null) // first time, just add player
						hatedPlayer = trickPlayer;
					else if (hatedPlayer != trickPlayer) // after that if not
															// playing
															// it safe, pick me
						hatedPlayer = this;
				}
				if (game.getJackOfDiamondsRule() && myCard.suit == Card.SUIT_DIAMOND && myCard.face == Card.FACE_JACK) {
					// Jack of Diamonds Penalty
					points = -10;
				}
				pointsGiven += points;
			}
		}
		super.trickEnd();
	}

	@Override
	protected void roundEnd() {
		// Negative totals from the jack of diamonds are reported as 0.
		Statistics.handPointsTaken(Math.max(0, pointsTaken)); // cannot get
																// negative points
		Statistics.handPointsGiven(pointsGiven);
		Statistics.handOver();
		gamePointsGiven += pointsGiven;
		gamePointsTaken += pointsTaken;

		// unlock achievements
		{
			if (takenTricksInHand == 0) {
				Achievements.unlock("NoHandTricks");
			} else if (takenTricksInHand == 13) {
				Achievements.unlock("ShootTheSun");
			}

			// so long as I did not shoot the moon
			if (pointsTaken == 0 && pointsGiven < 78) {
				Achievements.unlock("NoHandPoints");
			}

			if (hatedPlayer != null && hatedPlayer != this) {
				Achievements.unlock("PlayerHater");
			}

			// Each hand with no positive points adds to the streak, which unlocks at 3, 6, 9 and
			// so on; any hand with points resets it.
			if (pointsTaken <= 0) {
				if (++onARollCount % 3 == 0) {
					Achievements.unlock("OnARoll");
				}
			} else {
				onARollCount = 0;
			}
		}

		// reset counters
		hatedPlayer = null;
		takenTricksInHand = 0;
		pointsTaken = 0;
		pointsGiven = 0;
		super.roundEnd();
	}

	@Override
	protected void gameEnd() {
		Statistics.gamePointsTaken(gamePointsTaken);
		Statistics.gamePointsGiven(gamePointsGiven);
		Statistics.gameOver();

		// unlock achievements
		{
			if (takenTricksInGame == 0) {
				Achievements.unlock("NoGameTricks");
			}

			// Compares the final score with the game's point limit; hitting it exactly is the
			// loser case.
			if (getScore() == 0) {
				Achievements.unlock("NoGamePoints");
			} else if (getScore() == game.getMaxPoints()) {
				Achievements.unlock("PreciseLoser");
			}
		}

		// clear counters
		takenTricksInGame = 0;
		gamePointsGiven = 0;
		gamePointsTaken = 0;
		super.gameEnd();
	}

	@Override
	public void playerShotTheMoon(Player player) {
		super.playerShotTheMoon(player);

		// Hand counters are replaced with moon totals: the shooter gives 26 to each of three
		// opponents (78) and takes none, while anyone else takes 26.
		if (player == this) {
			Achievements.unlock("ShootTheMoon");
			// update stats to reflect shot moon.
			pointsTaken = 0;
			pointsGiven = 78;
		} else {
			// update stats to reflect shot moon.
			pointsTaken = 26;
			pointsGiven = 0;
		}
	}

	private void discardCard(Card card) {
		CardNode cn = card.node();
		game.getGameScene().showPassButton();
		// Tapping a card that is already in the pass pile sends it back to the hand.
		if (discardCards.getCards().hasCard(card)) {
			hand.handNode().setInteractionEnabled(true);
			card.moveToHand(hand);
			// After removal fewer than three cards remain, so passing is disabled and the hand is
			// reopened.
			game.getGameScene().passButton.setInteractionEnabled(false);
			hand.handNode().moveCardsIntoPlace();
			// Showcase the unselected card
			if (GameScene.shouldAnimate())
				cn.addAction(new ScaleAction(0.25f, cn, cn.getScaleX(), 1.0f));
			else
				cn.setScale(1.0f);
		} else {
			if (GameScene.shouldAnimate()) {
				// The location is saved before the move so the animation starts from where the
				// card was.
				cn.saveLocation();
				card.moveToHand(discardCards);
				cn.animateToLocation(0.25f);
			} else {
				card.moveToHand(discardCards);
			}
			// At three cards passing is enabled and the hand is locked, so a fourth cannot be
			// picked.
			if (discardCards.size() == 3) {
				game.getGameScene().passButton.setInteractionEnabled(true);
				hand.handNode().setInteractionEnabled(false);
			}
		}
	}

	@Override
	public void choosePassCards() {
		// The AI's pass choice is offered as a hint before selection begins.
		CardVector hintDiscard = selectCardsToDump();
		game.setHintAvailable(hintDiscard);

		game.getGameScene().passButton.setInteractionEnabled(false);
		discarding = true;
		discardCards = new Hand(DiscardNode.class);
		discardCards.setPlayer(this);
		discardCards.setCardSorter(null);
		hand.handNode().startCardSelection(true);
		discardCards.handNode().startCardSelection(true);
	}

	public Hand getDiscardHand() {
		return discardCards;
	}

	@Override
	public boolean isHuman() {
		return true;
	}

	@Override
	protected String generateName() {
		return Strings.getString("YOU");
	}

	private class PassClickedListener implements Button.Listener {
		@Override
		public void buttonClicked(Button button) {
			// Disabled first so a second click cannot submit the cards again.
			button.setInteractionEnabled(false);
			hand.handNode().endCardSelection();
			discardCards.handNode().endCardSelection();
			game.discardCards(((DiscardNode) discardCards.handNode()).getSortedCards(), HumanPlayer.this);
			discarding = false;
			// Clearing the pass state returns taps to normal play routing.
			discardCards = null;
			game.setHintAvailable(null);
		}
	}
}
