/*
 * Plays one whole game against the computer through the UI, then checks the result in several
 * places. HeartsServer is started before the Device so the score submitted at the end has a server
 * to reach, and stopServer shuts it after every test, passed or failed. The test reads the final
 * table from the visible labels and derives the winner and the loser from the totals. It then
 * checks the win banner or animation, the Statistics counters, that the current game was cleared,
 * and finally waits for the score to reach the overall list.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welronix.hearts_demobuynow.game.HeartsGame;
import com.welronix.hearts_demobuynow.node.YouWinAnimation;
import com.welronix.hearts_demobuynow.scene.PauseScene;
import com.welronix.highscores.HighScores;
import com.welronix.highscores.ScoreList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.HeartsServer;

/**
 * A whole game against the computer, played from the main menu by passing and playing
 * cards, ends with the winner and the final scores; the statistics count it and the score reaches
 * the overall list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class GameTest {
	@After
	public void stopServer() {
		HeartsServer.stop();
	}

	@Test
	public void aGamePlayedToItsEnd() throws Exception {
		HeartsServer.start(8642);
		Device device = new Device();
		HeartsGame game = device.newGame();
		device.playUntil("end of the game", 40000, () -> device.top() instanceof PauseScene);

		// The final table lists the players by their totals, lowest (the winner) first.
		java.util.List<String> texts = device.labels();
		int[] totals = new int[4];
		String[] names = new String[4];
		for (int i = 0; i < 4; i++) {
			names[i] = game.getPlayer(i).getName();
			// Each name is followed on the table by its total in the next label; lastIndexOf takes
			// the name's last occurrence, so an earlier label with the same text is skipped.
			totals[i] = Integer.parseInt(texts.get(texts.lastIndexOf(names[i]) + 1));
		}
		int winner = 0, loser = 0;
		for (int i = 1; i < 4; i++) {
			// Strict comparisons keep the lower index on a tie, e.g. totals {50, 30, 30, 101} give
			// winner 1 and loser 3.
			winner = totals[i] < totals[winner] ? i : winner;
			loser = totals[i] > totals[loser] ? i : loser;
		}
		// At least one total must have reached getMaxPoints, while the winner's stays below it.
		assertTrue(texts.toString(), totals[loser] >= game.getMaxPoints() && totals[winner] < game.getMaxPoints());
		// The player's own win shows the win animation in place of the title.
		assertTrue(texts.toString(), winner == 0 ? device.find(YouWinAnimation.class, v -> true) != null
				: texts.contains(String.format(Strings.getString("PLAYER_WINS"), names[winner])));
		assertEquals(1, Statistics.gamesCompleted);
		assertEquals(winner == 0 ? 1 : 0, Statistics.gamesWon);
		assertEquals(null, device.app.getCurrentGame());

		ScoreList overall = HighScores.getInstance().get().getScoreList("overall");
		// The list object is fetched before refresh, and the wait polls that same object until it
		// holds exactly one entry equal to the achievement score.
		HighScores.getInstance().get().refresh();
		device.waitFor("the score " + Achievements.getAchievementScore() + " in the overall list", () -> overall.getScoreCount() == 1
				&& overall.getScoreAt(0).getScore() == Achievements.getAchievementScore());
	}
}
