/*
 * Plays a new game until a trick is under way in the state the condition below describes, and
 * records the game as a string. It restarts the device and requires the loaded game to print the
 * same. The game is then continued with button 2, and the cards the interface lets the player
 * choose must match getPlayableCards for the led suit. Play then runs on until that trick is gone.
 */
package com.welronix.hearts_demobuynow.game;

import static org.junit.Assert.assertEquals;

import com.welronix.hearts_demobuynow.Device;
import com.welronix.ui.Director;
import com.welronix.ui.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A game closed in the middle of a trick, once hearts are broken in its second hand or later, comes
 * back after a restart with the same hands, trick, scores, pass mode and player to play, and goes
 * on: the player follows the trick's led suit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class SavedGameTest {
	/**
	 * One line per seat with name, earlier scores, score, point cards and hand, then the trick,
	 * the seat to play, the pass mode and the hearts-broken flag, so one string comparison covers
	 * all of it.
	 */
	private static String state(HeartsGame game) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			Player p = game.getPlayer(i);
			s.append(p.getName()).append(' ').append(p.getPreviousScores()).append(' ').append(p.getScore()).append(' ')
					.append(p.getPointCards()).append(' ').append(p.getHand().getCards()).append('\n');
		}
		return s.append(game.getTrick()).append(", to play ").append(game.currentPlayer()).append(", pass ").append(game.getPassMode())
				.append(", hearts broken ").append(game.isHeartsBroken()).toString();
	}

	/** The player's cards that can be chosen now. */
	private static CardVector choices(HeartsGame game) {
		// Read under the Director lock; a card counts only when both the hand's node and the
		// card's own node accept interaction.
		CardVector cards = new CardVector();
		synchronized (Director.getLock()) {
			Hand hand = game.getPlayer(0).getHand();
			for (Card c : hand.getCards()) {
				if (((View) hand.handNode()).isInteractionEnabled() && c.node().isInteractionEnabled()) {
					cards.add(c);
				}
			}
		}
		return cards;
	}

	@Test
	public void aGameClosedMidTrickResumesAsItWas() throws Exception {
		Device device = new Device();
		HeartsGame game = device.newGame();
		// A computer player is to play; the player, holding the led suit and another, plays later.
		device.playUntil("a trick under way after hearts are broken in the second hand", 12000, () -> game.getPlayer(0).getHandsPlayed() > 0
				&& game.isHeartsBroken() && game.getTrick().size() > 0 && game.currentPlayer() != 0 && (4 - game.firstPlayer()) % 4 > game.getTrick().size()
				&& game.getPlayer(0).getPlayableCards(false, game.getTrick().get(0).suit, true).size() < game.getPlayer(0).getHand().size());
		String saved = state(game);

		Device resumed = device.restart();
		HeartsGame loaded = resumed.app.getCurrentGame();
		assertEquals(saved, state(loaded));
		// The led card is kept to tell later when this trick has been replaced.
		Card led = loaded.getTrick().get(0);
		resumed.tap(resumed.button(2));
		resumed.waitFor("the player's turn", () -> !choices(loaded).isEmpty());
		assertEquals(RulesTest.names(loaded.getPlayer(0).getPlayableCards(false, led.suit, true)), RulesTest.names(choices(loaded)));
		// Allows up to 300 steps until the table is empty or a trick led by another card has
		// started.
		resumed.playUntil("the trick taken", 300, () -> loaded.getTrick().isEmpty() || loaded.getTrick().get(0) != led);
	}
}
