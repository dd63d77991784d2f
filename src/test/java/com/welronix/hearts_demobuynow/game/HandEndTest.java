/*
 * Builds a four-player game with a limit of 39 and gives each seat the point cards of a first
 * hand, closing that hand with roundEnd. Seat 0 then gets three heart tricks, and a full final
 * trick is left on the table. Resuming this game through the Device makes it finish the hand. The
 * totals are read from the labels shown once the pause scene appears.
 */
package com.welronix.hearts_demobuynow.game;

import static org.junit.Assert.assertEquals;

import com.welronix.hearts_demobuynow.Device;
import com.welronix.hearts_demobuynow.game.players.EasyPlayer;
import com.welronix.hearts_demobuynow.game.players.HardPlayer;
import com.welronix.hearts_demobuynow.game.players.HumanPlayer;
import com.welronix.hearts_demobuynow.game.players.MediumPlayer;
import com.welronix.hearts_demobuynow.scene.PauseScene;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The end of a hand (HeartsGame.finishHand), resumed from a game saved with its last trick full on
 * the table: the player takes it and so shot the moon with the jack of diamonds under the jack
 * rule, and another player reaches the game's limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class HandEndTest {
	@Test
	public void theMoonThenTheJackAreScoredAndTheGameEndsAtItsLimit() throws Exception {
		Device device = new Device();
		PlayerVector players = new PlayerVector();
		players.add(new HumanPlayer());
		players.add(new EasyPlayer());
		players.add(new MediumPlayer());
		players.add(new HardPlayer());
		HeartsGame game = new HeartsGame(players, 39, true, 1, true);
		for (Player p : players) {
			p.game = game;
		}
		// The first hand gave 4, 13, 6 and 3 points; in this one the player took every heart, the
		// queen of spades and the jack of diamonds.
		String[][] tricks = { { "2H 3H 4H 5H" }, { "QS 2C 3C 4C" }, { "6H 7H 8H 9H", "TH JH 5C 6C" }, { "QH KH AH 7C" } };
		for (int i = 0; i < 4; i++) {
			for (String trick : tricks[i]) {
				players.get(i).takeTrick(RulesTest.cards(trick));
			}
			// Closing the first hand here gives earlier scores of 4, 13, 6 and 3: seat 2 has eight
			// hearts in two tricks, and seat 1's 13 is the queen of spades.
			players.get(i).roundEnd();
		}
		// These give seat 0 twelve hearts; the ace, the queen of spades and the jack of diamonds
		// come from the last trick.
		for (String trick : new String[] { "2H 3H 4H 5H", "6H 7H 8H 9H", "TH JH QH KH" }) {
			players.get(0).takeTrick(RulesTest.cards(trick));
		}
		// The player led the last trick.
		game.getTrick().addAll(RulesTest.cards("AH QS JD 2S"));
		Device resumed = device.resume(game);
		resumed.waitFor("end of the game", () -> resumed.top() instanceof PauseScene);
		// The moon: 4 + 26 - 26 for the player, 26 more for the others; then the jack: 4 - 10, kept at 0.
		List<String> texts = resumed.labels();
		int[] totals = new int[4];
		for (int i = 0; i < 4; i++) {
			// The label after the last occurrence of a player's name is read as that player's
			// total.
			totals[i] = Integer.parseInt(texts.get(texts.lastIndexOf(players.get(i).getName()) + 1));
		}
		// Seat 1's 13 + 26 = 39 meets the game's limit, so the game ends and no current game is
		// left.
		assertEquals("[0, 39, 32, 29]", Arrays.toString(totals));
		assertEquals(null, resumed.app.getCurrentGame());
	}
}
