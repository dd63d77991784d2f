/*
 * Checks the hint button while passing and on the player's own turn. hintPopsUpTheSuggestedCards
 * waits for each phase and calls tapAndSeeRisen. That helper records each card's resting y, taps
 * the hint, and watches thirty frames for cards lifted above rest. It then compares them with the
 * game's private hintCards, read through Device.field, and requires every card back at rest before
 * it returns.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welronix.hearts_demobuynow.game.Card;
import com.welronix.hearts_demobuynow.game.HeartsGame;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * In a game started from the main menu, the hint button pops up the suggested cards, and
 * only those, while passing (three) and on the player's turn; the cards drop back into the hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class HintTest {
	@Test
	public void hintPopsUpTheSuggestedCards() {
		Device device = new Device();
		HeartsGame game = device.newGame();
		Button hint = (Button) Device.field(game.getGameScene(), "hintButton");
		device.waitFor("the pass", () -> hint.isVisible() && game.getGameScene().isInteractionEnabled());
		assertEquals(3, tapAndSeeRisen(device, game, hint).size());

		device.playUntil("the player's turn", 400, () -> game.currentPlayer() == 0 && hint.isVisible());
		assertFalse(tapAndSeeRisen(device, game, hint).isEmpty());
		device.playUntil("the card played", 400, () -> !hint.isVisible());
		// Passing three and receiving three keeps thirteen cards, so one card played leaves
		// twelve.
		assertEquals(12, game.getPlayerHand(0).size());
	}

	/** Taps the hint button; the cards of the hand that rise and drop back are the hint's, all of them. */
	private static Set<Card> tapAndSeeRisen(Device device, HeartsGame game, Button hint) {
		Map<Card, Float> rest = new HashMap<Card, Float>();
		for (Card c : game.getPlayerHand(0).getCards()) {
			rest.put(c, c.node().getYf());
		}
		device.tap(hint);
		Set<Card> risen = new HashSet<Card>();
		for (int i = 0; i < 30; i++) {
			// Positions are read while holding Director.getLock(), so the scan sees one consistent
			// set of positions; frames are advanced outside the lock.
			synchronized (Director.getLock()) {
				for (Card c : rest.keySet()) {
					// A card counts as risen once its y is more than one unit below its resting
					// value; the margin ignores small float differences.
					if (c.node().getYf() < rest.get(c) - 1) {
						risen.add(c);
					}
				}
			}
			device.frames(1);
		}
		// The set comparison covers both directions: every risen card is a hint card, and every
		// hint card rose at some point in the thirty frames.
		assertEquals(new HashSet<Object>((Collection<?>) Device.field(game, "hintCards")), risen);
		for (Card c : rest.keySet()) {
			// After the thirty frames each card must be back within one unit of its resting y.
			assertEquals(rest.get(c), c.node().getYf(), 1);
		}
		return risen;
	}
}
