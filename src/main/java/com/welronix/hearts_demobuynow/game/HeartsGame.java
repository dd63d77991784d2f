/*
 * Runs one four-seat Hearts game: dealing, passing, trick play, hand scoring and game end, with
 * its state saved and restored through the property-list saver. Control moves as a chain.
 * startHand deals and queues passing, discardCards collects all four pass sets and redistributes
 * them, and finishPassCards finds the leader and calls startTurn. Each player answers through
 * playCard, which queues endTurn; endTurn starts the next turn or finishTrick, which leads to
 * finishHand and then a new hand or finishGame. Most steps run as runnables on the scene's action
 * queue, after queued animations. The constructor moves the human to seat 0, and hints,
 * traded-card display and resume all read seat 0.
 */
package com.welronix.hearts_demobuynow.game;

import com.welronix.hearts_demobuynow.Achievements;
import com.welronix.hearts_demobuynow.HeartsApplication;
import com.welronix.hearts_demobuynow.Sound;
import com.welronix.hearts_demobuynow.node.CardNode;
import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;
import com.welronix.ui.Director;
import com.welronix.util.IntVector;
import com.welronix.util.Random;

public class HeartsGame implements PLSavable {

	/**
	 * Each row lists 13 card indices given to seat 0 when cheats are on; the app's stacked-deck
	 * setting selects row setting minus 1, and a setting of zero means a normal deal.
	 */
	static final int[][] stackedDecks = new int[][] { { 51, 1, 2, 3, 4, 5, 6, 7,
			8, 9, 10, 11, 12 }, { 1, 3, 5, 7, 14, 16, 18, 20, 27, 29, 31, 33,
			40 }, { 51, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38 } };

	/**
	 * Cards of the trick in play order; element 0 is the lead card.
	 */
	private CardVector trick = new CardVector();
	/**
	 * Set to -1 before the first deal and after a hand is scored; resumeSavedGame reads a negative
	 * value as no trick under way.
	 */
	private int currentPlayerIdx;
	private Player players[] = new Player[4];
	/**
	 * Suit of the card that led the current trick, or -1 until a card is played; it is saved under
	 * the key "trump".
	 */
	private byte requiredSuit = -1;
	private boolean heartsBroken = false;
	private boolean firstTrick;
	private int maxPoints = 100;
	/**
	 * Pass sets indexed by the passing seat; a null slot means that seat has not chosen yet.
	 */
	private CardVector passCards[] = new CardVector[4];
	private boolean alternatePassMode;
	/**
	 * Passing offset: seat i's cards go to seat (i + passMode) % 4, and 0 means no passing this
	 * hand.
	 */
	private int passMode;
	private boolean jackOfDiamondsRule;
	/**
	 * Seat that took every penalty card this hand, or -1; it is kept in the save so a resumed hand
	 * does not repeat the moon check.
	 */
	private int shootMoonIdx;
	private GameOverListener listener;

	private CardVector hintCards;

	private GameScene gameScene;

	public HeartsGame() {
	}

	public HeartsGame(PlayerVector playerSet, int endScore,
			boolean alternatingPassMode, int firstPassMode,
			boolean jackOfDiamonds) {
		int idx;
		// Make sure that the first player is the human
		if ((idx = playerSet.indexOfHumanPlayer()) > 0) {
			playerSet.shift(-idx);
		}
		for (int i = 0; i < 4; i++) {
			players[i] = playerSet.elementAt(i);
		}
		alternatePassMode = alternatingPassMode;
		passMode = firstPassMode;
		maxPoints = endScore;
		jackOfDiamondsRule = jackOfDiamonds;
		shootMoonIdx = -1;
	}

	/**
	 * Restores the fields under the same keys saveState writes. A save without "shootMoonIdx"
	 * means no moon shot was recorded, so the field falls back to -1. Players and pass sets arrive
	 * as Object arrays and are copied into typed arrays of four.
	 */
	public void initWithStateLoader(PLStateLoader loader)
			throws StateSaverException {
		trick = (CardVector) loader.getObject("trick");
		currentPlayerIdx = loader.getInt("currPlayer");
		Object tmp[] = (Object[]) loader.getArray("players");
		players = new Player[4];
		System.arraycopy(tmp, 0, players, 0, 4);
		requiredSuit = loader.getByte("trump");
		heartsBroken = loader.getBoolean("heartsBroken");
		firstTrick = loader.getBoolean("firstTrick");
		passMode = loader.getInt("passMode");
		alternatePassMode = loader.getBoolean("alternate");
		tmp = (Object[]) loader.getArray("passCards");
		passCards = new CardVector[4];
		System.arraycopy(tmp, 0, passCards, 0, 4);
		maxPoints = loader.getInt("maxPoints");
		jackOfDiamondsRule = loader.getBoolean("jackOfDiamonds");
		if (loader.containsKey("shootMoonIdx")) {
			shootMoonIdx = loader.getInt("shootMoonIdx");
		} else
			shootMoonIdx = -1;
	}

	/**
	 * shootMoonIdx is written only when set, which is why the loader checks for the key.
	 */
	public void saveState(PLStateSaver saver) {
		saver.set("trick", (PLSavable) trick);
		saver.set("currPlayer", currentPlayerIdx);
		saver.set("players", players);
		saver.set("trump", requiredSuit);
		saver.set("heartsBroken", heartsBroken);
		saver.set("firstTrick", firstTrick);
		saver.set("passMode", passMode);
		saver.set("alternate", alternatePassMode);
		saver.set("passCards", passCards);
		saver.set("maxPoints", maxPoints);
		saver.set("jackOfDiamonds", jackOfDiamondsRule);
		if (shootMoonIdx >= 0)
			saver.set("shootMoonIdx", shootMoonIdx);
	}
	

	public void setGameScene(GameScene gameScene) {
		this.gameScene = gameScene;
	}
	
	public void setGameOverListener(GameOverListener value) {
		listener = value;
	}

	/**
	 * Builds indices 0..51 and deals 13 to each seat in the order 0..3, so stacked cards for seat
	 * 0 leave the deck before any other seat draws.
	 */
	private void deal() {
		IntVector deck = new IntVector();
		for (int i = 0; i < 52; i++)
			deck.addElement(i);
		CardVector tmp = new CardVector();
		for (int j = 0; j < 4; j++) {
			dealCards(deck, tmp, j);
			players[j].getHand().addAllCards(tmp);
			tmp.removeAllElements();
		}
	}

	/**
	 * Moves 13 cards from deck into tmp, each drawn at random from the indices still left, so no
	 * card is dealt twice.
	 */
	private void dealCards(IntVector deck, CardVector tmp, int playerIdx) {
		int i;
		// Only deal stacked decks to the human player
		if (playerIdx == 0
				&& HeartsApplication.getHeartsApplication().areCheatsEnabled()
				&& HeartsApplication.getHeartsApplication().getStackedDeck() != 0) {
			int[] stackedDeck = stackedDecks[HeartsApplication
					.getHeartsApplication().getStackedDeck() - 1];
			for (i = 0; i < 13; i++) {
				deck.removeElement(stackedDeck[i]);
				tmp.addElement(new Card(stackedDeck[i]));
			}
		} else {
			for (i = 0; i < 13; i++) {
				int deckIdx = Random.sharedRandom.nextInt(deck.size());
				int cardIdx = deck.elementAt(deckIdx).intValue();
				deck.removeElementAt(deckIdx);
				tmp.addElement(new Card(cardIdx));
			}
		}
	}

	public void startGame() {
		currentPlayerIdx = -1;
		for (int i = 0; i < 4; i++) {
			players[i].gameStart(this);
		}
		startHand();
	}

	public void resumeSavedGame() {
		// A player whose game field is not this instance is treated as no game in progress, so a
		// fresh game starts.
		if (players[0].game != this)
			startGame();
		else {
			gameScene.resumedHand();
			for (Player p : players)
				p.resumeHand();
			// The decision below is queued behind a half-second wait, so it runs after the scene's
			// resume work.
			gameScene.actionQueue.addWaitAction(0.5f);
			gameScene.actionQueue.addRunnableAction(new Runnable() {
				public void run() {
					// A negative index means no trick is under way. An empty human hand then means
					// the last hand ended; otherwise passing was not finished. Empty hands with no
					// card on the table mean the last trick was taken but the hand not yet scored.
					if (currentPlayerIdx < 0) {
						if (players[0].hand.size() == 0)
							startHand();
						else if(passMode!=0)
							passCards();
						else finishPassCards();
					} else if (players[0].hand.size() == 0 && trick.isEmpty())
						finishHand();
					else
						endTurn();
				}
			});
		}
	}

	/**
	 * Saves right after dealing, so a resumed game restarts from this hand; passing or play begins
	 * only when the queue reaches the runnable.
	 */
	public void startHand() {
		deal();

		gameScene.startedHand();

		firstTrick = true;
		heartsBroken = false;

		HeartsApplication.SavedGameStateHandler.save();

		gameScene.actionQueue.addRunnableAction(new Runnable() {
			public void run() {
				if (passMode != 0)
					passCards();
				else
					finishPassCards();
			}
		});
	}

	public void setHintAvailable(CardVector hint) {
		hintCards = hint;
		boolean hasHint = hintCards != null;
		gameScene.setHintAvailable(hasHint);
	}

	/**
	 * Only hint cards still in the human's hand pop up, and idx gives each popup a consecutive
	 * index.
	 */
	public void showHint() {
		if (hintCards != null) {
			int idx = 0;
			for (Card c : hintCards) {
				if (c.hand == players[0].hand) {
					CardNode node = c.node();
					node.popupHint(idx++);
				}
			}
		}
	}

	/**
	 * Asks only seats whose pass slot is still empty, so after a resume the seats that already
	 * chose are not asked again.
	 */
	private void passCards() {
		for (int i = 0; i < 4; i++) {
			if (passCards[i] == null) {
				players[i].choosePassCards();
				if (players[i].isHuman())
					gameScene.displayDiscardHand(players[i]);
			}
		}
	}

	/**
	 * Records this seat's pass set and returns until all four are in. Then seat i's cards go to
	 * (passMode + i) % 4, so the human receives slot 4 - passMode. Example: passMode 3 sends seat
	 * 0's cards to seat 3 and gives seat 0 the cards from seat 1.
	 */
	public void discardCards(CardVector cards, Player player) {
		int playerIdx = 0;
		for (playerIdx = 0; players[playerIdx] != player; playerIdx++)
			if (playerIdx >= players.length)
				break;
		passCards[playerIdx] = cards;
		for (int i = 0; i < 4; i++)
			if (passCards[i] == null)
				return;

		int i;
		int otherPlayer;
		int passPlayer = passMode;
		int receivePlayer = (4 - passMode);
		// Both references are taken before the slots are cleared below, because the scene
		// animations need them afterwards.
		CardVector humanPassCards = passCards[0];
		CardVector humanReceiveCards = passCards[receivePlayer];

		for (i = 0; i < 4; i++) {
			otherPlayer = (passMode + i) % 4;
			Hand hand = players[otherPlayer].hand;
			hand.addAllCards(passCards[i]);
			passCards[i] = null;
		}

		// Passing can move the two of clubs, so the leader is found again after the cards change
		// hands.
		findFirstPlayer();

		gameScene.removeDiscardHand(passPlayer, humanPassCards);
		gameScene.displayTradedCards(players[0].hand.handNode(),
				humanReceiveCards, receivePlayer);

		gameScene.actionQueue.addRunnableAction(new Runnable() {
			public void run() {
				finishPassCards();
			}
		});
	}

	/**
	 * With alternation on, passMode cycles 0, 1, 3, 2, 0: case 1 gives 1+2=3, case 3 gives 6%4=2
	 * and case 2 gives 4%4=0. The mode set here applies to the next hand.
	 */
	public void finishPassCards() {
		if (alternatePassMode) {
			switch (passMode) {
			case 0:
				passMode++;
				break;
			case 1:
				passMode += passMode + 1;
				break;
			case 2:
				passMode += passMode;
				passMode %= 4;
				break;
			case 3:
				passMode += passMode;
				passMode %= 4;
				break;
			default:
				break;
			}
		}
		// The holder of the two of clubs leads the first trick.
		findFirstPlayer();
		for (int i = 0; i < 4; i++)
			players[i].roundBegin();

		startTurn(true);
	}

	private void findFirstPlayer() {
		for (int i = 0; i < 4; i++) {
			// Find out which player starts
			if (players[i].getHand().getCards().hasCard(2, Card.SUIT_CLUB)) {
				currentPlayerIdx = i;
				break;
			}
		}
	}

	private void startTurn(boolean firstTrick) {
		Player player = players[currentPlayerIdx];
		player.chooseCard(firstTrick, requiredSuit, heartsBroken);
	}

	/**
	 * A trick with fewer than four cards continues with the next seat. After one card
	 * currentPlayerIdx is leader+1, so the extra call tells seat 0 a trick has begun when seat 1
	 * or 2 led.
	 */
	private void endTurn() {
		if (trick.size() < 4) {
			if (trick.size() == 1 && currentPlayerIdx > 1) {
				players[0].trickStart(firstTrick, requiredSuit, heartsBroken);
			}
			startTurn(firstTrick);
		} else
			finishTrick();
	}

	/**
	 * The winner becomes current so they lead next. The trick is copied before being cleared, so
	 * the queued runnable can still remove its four card nodes after the delay. The wait is added
	 * only when the hand is ending.
	 */
	private void finishTrick() {
		boolean continueHand = false;
		firstTrick = false;

		for (int i = 0; i < 4; i++) {
			players[i].trickEnd();
		}

		int trickPlayer = getTrickPlayer();

		currentPlayerIdx = trickPlayer;
		int pointsInTrick = players[trickPlayer].takeTrick(trick);

		float delay = gameScene.discardTrickToPlayer(trickPlayer, pointsInTrick);
		requiredSuit = -1;
		final CardVector tmpTrick = new CardVector(trick);
		trick.removeAllElements();

		if (players[currentPlayerIdx].getHand().size() > 0)
			continueHand = true;

		if (!continueHand && delay > 0) {
			gameScene.actionQueue.addWaitAction(delay);
		}

		final boolean continueHandCopy = continueHand;
		gameScene.actionQueue.addRunnableAction(new Runnable() {
			public void run() {
				for (int i = 0; i < 4; i++) {
					tmpTrick.elementAt(i).node().removeFromParent();
				}

				if (continueHandCopy)
					startTurn(false);
				else
					finishHand();
			}
		});

	}

	/**
	 * The moon check runs only when shootMoonIdx is unset, so a value restored from a save is
	 * reused and the moon scores are not applied twice. The moon check, jack bonus and queen
	 * lookup all read point cards, which roundEnd clears, so they must come first. Any score
	 * reaching maxPoints ends the game.
	 */
	private void finishHand() {

		if (shootMoonIdx < 0)
			shootMoonIdx = checkShootTheMoon();
		
		if(GameScene.shouldAnimate() && shootMoonIdx>=0) {
			gameScene.animateShootTheMoon(shootMoonIdx);
		}
		
		int jackOfDiamondsIndex = -1;
		int i;
		// Only the first seat with the jack of diamonds among its point cards is credited.
		if (jackOfDiamondsRule) {
			for (i = 0; i < 4; i++) {
				if (players[i].subtractPointsForJackOfDiamonds()) {
					jackOfDiamondsIndex = i;
					break;
				}
			}
		}
		
		int queenIndex = -1;
		// queenIndex ends as the seat whose point cards hold the queen of spades; roundEnd then
		// records each score and clears those cards.
		for (i = 0; i < 4; i++) {
			CardVector pointCards = players[i].getPointCards();
			if (pointCards != null && pointCards.hasCard(Card.FACE_QUEEN, Card.SUIT_SPADE))
				queenIndex = i;

			players[i].roundEnd();
		}
		
		currentPlayerIdx = -1;
		
		boolean isGameOver = false;
		for (i = 0; i < 4; i++) {
			int score = players[i].getScore();
			if (score >= maxPoints) {
				isGameOver = true;
				break;
			}
		}
		
		gameScene.finishedHand(isGameOver, queenIndex, jackOfDiamondsIndex,shootMoonIdx);
		shootMoonIdx = -1;
		if (isGameOver) {
			finishGame();
		} else {

			gameScene.actionQueue.addAction(new GameScene.ChangeCancelableAction(
					gameScene.actionQueue, false));
			gameScene.actionQueue.addCancelPoint();
			gameScene.actionQueue.addRunnableAction(new Runnable() {
				public void run() {
					Runnable continueGame = new Runnable() {
						@Override
						public void run() {
							startHand();
						}
					};

					// When an interstitial is shown it receives continueGame and starts the next
					// hand itself; otherwise the hand starts here. Before the ad, the input
					// handler thread is started, and a runnable that stops it is registered to run
					// once achievements are done.
					boolean didShowInterstitial = false;
					if (HeartsApplication.getHeartsApplication()
							.shouldShowAds()) {
						Runnable resume = new Runnable() {
							public void run() {
								Director.stopRunningInputHandlerThread();
							}
						};

						Achievements.runAfterAchievementsDone(resume);
						Director.startRunningInputHandlerThread();
						didShowInterstitial = HeartsApplication
								.getHeartsApplication()
								.showBetweenHandsInterstitialAd(continueGame);
					}

					if (!didShowInterstitial) {
						continueGame.run();
					}
				}
			});
		}
	}

	/**
	 * A shooter has taken all 13 hearts plus the queen of spades, which is 14 point cards, or 15
	 * when the jack rule is on and the jack is among them. The first seat that matches is used,
	 * and every seat then adjusts its score against it.
	 */
	private int checkShootTheMoon() {
		int i;
		int shotTheMoonIdx = -1;
		for (i = 0; i < 4; i++) {
			CardVector cv = players[i].getPointCards();
			if (cv != null) {
				int targetSize = 14;
				if (jackOfDiamondsRule
						&& cv.hasCard(Card.FACE_JACK, Card.SUIT_DIAMOND))
					targetSize++;
				if (cv.size() == targetSize) {
					shotTheMoonIdx = i;
					break;
				}
			}
		}

		if (shotTheMoonIdx >= 0) {
			for (i = 0; i < 4; i++)
				players[i].playerShotTheMoon(players[shotTheMoonIdx]);
		}
		return shotTheMoonIdx;
	}
	
	/**
	 * Sorts a copy of the seats by score before gameEnd resets each score to zero, so the listener
	 * sees the final standings.
	 */
	private void finishGame() {
		PlayerVector playerOrder = new PlayerVector();
		playerOrder.addAll(players);
		playerOrder.sortBy(PlayerSorter.ScoreSorter);
		for (int i = 0; i < 4; i++)
			players[i].gameEnd();
		
		listener.gameOver(playerOrder);
		gameScene.finishedGame();
	}
	
	public Hand getPlayerHand(int i) {
		return players[i].getHand();
	}

	public Player getPlayer(int i) {
		return players[i];
	}

	public PlayerVector getPlayers() {
		PlayerVector ret = new PlayerVector();
		ret.addAll(players);
		return ret;
	}

	public int getPassMode() {
		return passMode;
	}

	public boolean isHeartsBroken() {
		return heartsBroken;
	}

	public int getMaxPoints() {
		return maxPoints;
	}

	public boolean getJackOfDiamondsRule() {
		return jackOfDiamondsRule;
	}

	/**
	 * Appends the card, fixes the led suit on the first card, breaks hearts on any heart and
	 * advances the turn. The rest runs later on the queue: after the fourth card, a cancel point
	 * and a half-second wait come first. The runnable then saves the game, flashes the winner and
	 * calls endTurn. The method always returns true.
	 */
	public boolean playCard(Card c) {
		trick.addElement(c);
		gameScene.playedCard(c);

		if (requiredSuit < 0)
			requiredSuit = c.suit;
		if (!heartsBroken && c.suit == Card.SUIT_HEART) {
			if (players[currentPlayerIdx].isHuman()) {
				Achievements.unlock("BreakHearts");
				if (players[currentPlayerIdx].getHand().size() == 11) {
					Achievements.unlock("EarlyBird");
				}
			}
			
			Sound.getSoundNamed("breaking_hearts.ogg").play();
			heartsBroken = true;
		}

		currentPlayerIdx = (currentPlayerIdx + 1) % 4;

		gameScene.actionQueue.setCancelable(true);

		if (trick.size() == 4) {
			gameScene.actionQueue.addCancelPoint();
			gameScene.actionQueue.addWaitAction(0.5f);
		}

		gameScene.actionQueue.addRunnableAction(new Runnable() {
			public void run() {
				if (trick.size() == 4) {
					HeartsApplication.SavedGameStateHandler.save();
					gameScene.flashPlayer(getTrickPlayer());
				}

				gameScene.actionQueue.setCancelable(false);

				endTurn();
			}
		});

		return true;
	}

	public int currentPlayer() {
		return currentPlayerIdx;
	}

	/**
	 * The leader is the seat trick.size() turns back. Example: current seat 1 with three cards
	 * played gives (1 - 3 + 4) % 4 = 2.
	 */
	public int firstPlayer() {
		return (currentPlayerIdx - trick.size() + 4) % 4;
	}

	public GameScene getGameScene() {
		return gameScene;
	}

	public CardVector getTrick() {
		return trick;
	}

	/**
	 * Expects all four cards. By then currentPlayerIdx has wrapped back to the leader, so element
	 * i was played by seat (currentPlayerIdx + i) % 4. Only the led suit can win, and its highest
	 * face takes the trick.
	 */
	public int getTrickPlayer() {
		int playedSuit = trick.elementAt(0).suit;
		int maxPlayedFace = trick.elementAt(0).face;
		int trickPlayer = currentPlayerIdx;
		for (int i = 1; i < 4; i++) {
			int playerIdx = (currentPlayerIdx + i) % 4;
			Card c = trick.elementAt(i);
			if (c.suit == playedSuit && maxPlayedFace < c.face) {
				maxPlayedFace = c.face;
				trickPlayer = playerIdx;
			}
		}
		return trickPlayer;
	}

	public static interface GameOverListener {
		public void gameOver(PlayerVector playerOrder);
	}
}
