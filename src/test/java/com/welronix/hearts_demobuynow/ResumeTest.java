/*
 * Plays until the player holds nine cards on their own turn and takes a text snapshot with state.
 * It leaves through the pause menu and resumes from the main menu, expecting the same objects and
 * an equal snapshot. It then plays one card and restarts the Device as a new process. The loaded
 * game must be a new object with an equal snapshot, must resume from the main menu and must play
 * on through another trick.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.welronix.hearts_demobuynow.game.HeartsGame;
import com.welronix.hearts_demobuynow.game.Player;
import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.hearts_demobuynow.scene.MainScene;
import com.welronix.hearts_demobuynow.scene.PauseScene;
import com.welronix.ui.control.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A game left for the main menu is offered there for resuming and comes back as it was;
 * after the app is stopped and started again as a new process, the main menu offers the saved
 * game, which comes back as it was and plays on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class ResumeTest {
	@Test
	public void resumeFromTheMainMenuAndAfterARestart() {
		Device device = new Device();
		HeartsGame game = device.newGame();
		// Nine cards on the player's turn means four tricks are done (thirteen minus four), with
		// the hint showing; this gives a stable point for the snapshot.
		device.playUntil("four tricks", 2000, () -> game.getPlayerHand(0).size() == 9 && myTurn(game));
		String state = state(game);

		device.tap((Button) Device.field(game.getGameScene(), "pauseButton"));
		device.waitFor("the pause menu", () -> device.top() instanceof PauseScene && device.top().isInteractionEnabled());
		device.tap(device.button(Strings.getString("MAIN_MENU")));
		resume(device);
		assertSame(game, device.app.getCurrentGame());
		assertSame(game.getGameScene(), device.top());
		device.waitFor("the player's turn", () -> myTurn(game));
		assertEquals(state, state(game));

		// The player's card goes down and the app is closed before the trick ends, so only the save
		// on closing holds this state (the game saves itself after a deal and a full trick).
		device.playUntil("a card played", 10, () -> game.getPlayerHand(0).size() == 8);
		state = state(game);
		Device restarted = device.restart();
		HeartsGame saved = restarted.app.getCurrentGame();
		// The restarted process builds its game from saved data, so it is a different object, and
		// only the snapshots are compared.
		assertNotSame(game, saved);
		assertEquals(state, state(saved));
		resume(restarted);
		assertSame(saved.getGameScene(), restarted.top());
		// Dropping from eight to seven cards needs the open trick to finish and another card to be
		// played, so the loaded game really continues.
		restarted.playUntil("the next trick played", 400, () -> saved.getPlayerHand(0).size() == 7);
	}

	/** At the main menu, the big button offers resume; tapping it shows the game. */
	private static void resume(Device device) {
		device.waitFor("the main menu", () -> device.top() instanceof MainScene && device.top().isInteractionEnabled());
		Button resume = device.button(2);
		assertNotNull("resume offered: " + device.describe(), resume);
		device.tap(resume);
		device.waitFor("the game", () -> device.top() instanceof GameScene && device.top().isInteractionEnabled());
	}

	private static boolean myTurn(HeartsGame game) {
		// Both conditions are needed: currentPlayer is 0, and the hint button is visible, which is
		// what the other tests wait for before acting.
		return game.currentPlayer() == 0 && ((Button) Device.field(game.getGameScene(), "hintButton")).isVisible();
	}

	/** The hands, the scores and the trick on the table. */
	private static String state(HeartsGame game) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			Player p = game.getPlayer(i);
			// One line per player in the form name: hand score/handScore; the trick on the table
			// follows the four lines.
			s.append(p.getName()).append(": ").append(p.getHand()).append(' ').append(p.getScore()).append('/').append(p.getHandScore()).append('\n');
		}
		return s.append(game.getTrick()).toString();
	}
}
