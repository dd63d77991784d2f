/*
 * Resumes an unstarted four-seat game and advances it one playStep at a time, inspecting it under
 * the Director lock between steps. A fresh 52-card deal is recorded before passing. When a seat
 * first becomes the one to play, the cards are checked against the expected pass direction. Each
 * full trick is checked once for legal plays and for its winner. The loop ends after four hands or
 * 20000 steps, and the test then requires four hands and at least 39 checked tricks.
 */
package com.welronix.hearts_demobuynow.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welronix.hearts_demobuynow.Device;
import com.welronix.hearts_demobuynow.game.players.ComputerPlayer;
import com.welronix.hearts_demobuynow.game.players.EasyPlayer;
import com.welronix.hearts_demobuynow.game.players.HardPlayer;
import com.welronix.hearts_demobuynow.game.players.HumanPlayer;
import com.welronix.hearts_demobuynow.game.players.MediumPlayer;
import com.welronix.ui.Director;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Four hands played against an easy, a medium and a hard player: the passes go left, right,
 * across, then none, each seat giving three cards of its own; every card played is legal; every
 * trick goes to the highest card of the led suit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class PlayTest {
	private HeartsGame game;

	/** The seat that holds the card, or that played it to the trick. */
	private int seatOf(Card c) {
		for (int s = 0; s < 4; s++) {
			if (game.getPlayerHand(s).getCards().contains(c)) {
				return s;
			}
		}
		return (game.firstPlayer() + game.getTrick().indexOf(c)) % 4;
	}

	private static boolean points(Card c) {
		return c.suit == Card.SUIT_HEART || c.suit == Card.SUIT_SPADE && c.face == Card.FACE_QUEEN;
	}

	/** Whether the hand could play the card, by the rules of Player.getPlayableCards. */
	private static boolean legal(Card c, CardVector hand, int led, boolean firstTrick, boolean heartsBroken) {
		// A negative led suit means the card leads: on the first trick only the two of clubs may
		// lead, and later a heart may lead only once hearts are broken or the hand is all hearts.
		if (led < 0) {
			return firstTrick ? c.face == 2 && c.suit == Card.SUIT_CLUB
					: c.suit != Card.SUIT_HEART || heartsBroken || hand.filter(CardFilter.SuitFilter.HeartFilter).size() == hand.size();
		}
		if (hand.hasSuit((byte) led)) {
			return c.suit == led;
		}
		// A hand void in the led suit may play anything, except that on the first trick a point
		// card is allowed only when the hand holds nothing but point cards.
		return !firstTrick || !points(c) || hand.filter(CardFilter.PointFilter.PointFilter).size() == hand.size();
	}

	@Test
	public void fourHandsPassAndPlayByTheRules() throws Exception {
		Device device = new Device();
		PlayerVector players = new PlayerVector();
		players.add(new HumanPlayer());
		for (ComputerPlayer p : new ComputerPlayer[] { new EasyPlayer(), new MediumPlayer(), new HardPlayer() }) {
			// Each computer player is randomized with the vector as it stands before that player
			// is added.
			p.randomize(players);
			players.add(p);
		}
		// A saved game whose players have not started it: resuming it starts it.
		Device resumed = device.resume(new HeartsGame(players, 500, true, 1, true));
		game = resumed.app.getCurrentGame();

		// The seat offset each hand's pass moves a card by: 1, 3, 2, then 0 for no pass.
		int[] directions = { 1, 3, 2, 0 };
		int hands = 0, tricks = 0;
		CardVector dealt = null;
		Card checked = null;
		boolean heartsBroken = false, passed = false;
		for (int step = 0; step < 20000 && hands < 4; step++) {
			synchronized (Director.getLock()) {
				CardVector all = new CardVector();
				for (int s = 0; s < 4; s++) {
					all.addAll(game.getPlayerHand(s).getCards());
				}
				// Empty hands mean the last hand is over, so the next deal can be recorded.
				if (all.size() == 0) {
					passed = false;
				} else if (!passed && all.size() == 52 && game.currentPlayer() < 0) {
					dealt = all;
					heartsBroken = false;
				} else if (!passed && game.currentPlayer() >= 0) {
					// Passed: each card is with the seat its first holder passed to, or with its holder.
					int[] given = new int[4];
					for (Card c : dealt) {
						// Example: in the first hand, offset 1, the card at index 20 started in
						// seat 1, so if it has moved it must be in seat 2.
						int from = dealt.indexOf(c) / 13, to = seatOf(c);
						if (to != from) {
							given[from]++;
							assertEquals(c + " passed in hand " + hands, (from + directions[hands]) % 4, to);
						}
					}
					// Each seat gives exactly three cards, or none in the no-pass hand.
					assertEquals(directions[hands] == 0 ? "[0, 0, 0, 0]" : "[3, 3, 3, 3]", Arrays.toString(given));
					hands++;
					passed = true;
				}
				CardVector trick = game.getTrick();
				// A trick stays full over several steps, so it is checked only once, keyed by its
				// first card.
				if (trick.size() == 4 && trick.get(0) != checked) {
					checked = trick.get(0);
					int leader = game.firstPlayer(), winner = leader;
					Card high = checked;
					for (int i = 0; i < 4; i++) {
						Card c = trick.get(i);
						// The played card is added back to rebuild the hand as it was, so 13 cards
						// means the first trick; the leader's card is passed led suit -1.
						CardVector hand = new CardVector(game.getPlayerHand((leader + i) % 4).getCards());
						hand.add(c);
						assertTrue(c + " played from " + hand, legal(c, hand, i == 0 ? -1 : checked.suit, hand.size() == 13, heartsBroken));
						// Only a higher face of the led suit takes over, so a card off the led
						// suit never wins.
						if (c.suit == high.suit && c.face > high.face) {
							high = c;
							winner = (leader + i) % 4;
						}
					}
					assertEquals(trick.toString(), winner, game.getTrickPlayer());
					// Hearts count as broken after the first trick that holds one.
					heartsBroken |= trick.hasSuit(Card.SUIT_HEART);
					tricks++;
				}
			}
			resumed.playStep(game);
		}
		assertEquals(4, hands);
		// The loop stops as soon as the fourth hand's play begins, so three full hands of 13
		// tricks give the 39.
		assertTrue("tricks " + tricks, tricks >= 39);
	}
}
