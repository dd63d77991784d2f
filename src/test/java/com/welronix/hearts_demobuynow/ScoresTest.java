/*
 * Seeds the static Statistics fields, unlocks one achievement and drives the app through a Device
 * to the scores screen, then checks the labels shown against those values. Labels are read in
 * screen order: a value is the label right after its title, which both stat and the total-score
 * lookup rely on. The reset button is scrolled into reach, and the confirmation is then answered
 * twice. The helpers use the shared device field, so it must be set before openScores runs.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welronix.hearts_demobuynow.scene.AchievementsScene;
import com.welronix.hearts_demobuynow.scene.MainScene;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.util.Point;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scores screen shows the achievements and the statistics; resetting the statistics
 * asks first, keeps them on no and clears them on yes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class ScoresTest {
	private Device device;

	@Test
	public void statisticsShowAndResetAfterConfirmation() {
		device = new Device();
		// These values fix the expected texts: 3 wins of 4 games gives "3/4  (75%)", and 1.75 is
		// shown with one decimal as "1.7".
		Statistics.gamesCompleted = 4;
		Statistics.gamesWon = 3;
		Statistics.avgPlace = 1.75;
		Statistics.bestGameScore = 17;
		Achievements.unlock("BreakHearts");
		openScores();
		List<String> texts = device.labels();
		for (int i = 0; i < Achievements.size(); i++) {
			assertTrue(Achievements.get(i).name, texts.contains(Achievements.get(i).name));
		}
		// Only BreakHearts is unlocked, so the count reads 1 out of all achievements.
		assertTrue(texts.toString(), texts.contains(Strings.getString("ACHIEVEMENTS") + ": 1/" + Achievements.size()));
		int score = Achievements.getAchievementScore();
		assertEquals(String.valueOf(score), texts.get(texts.indexOf(Strings.getString("TOTAL_SCORE") + ": ") + 1));
		assertEquals("3/4  (75%)", stat(texts, "STATS_GAMES_WON"));
		assertEquals("1.7", stat(texts, "STATS_AVG_PLACE"));
		assertEquals("17", stat(texts, "STATS_BEST_GAME"));

		Button reset = device.button("Reset");
		// Swipes up at most eight times, with ten frames after each, until a hit test at the
		// button's screen centre returns the button itself, so the tap below reaches it and not a
		// view covering it.
		for (int i = 0; i < 8 && device.top().hitTest(centre(reset).getXf(), centre(reset).getYf()) != reset; i++) {
			device.swipe(400, 550, 400, 250);
			device.frames(10);
		}
		device.tap(reset);
		// Answer 4 leaves the statistics as they were and the scores scene on top; answer 2,
		// below, clears them and returns to the main menu.
		device.answer("CONFIRM_RESET_STATS", 4);
		device.waitFor("the answer", () -> device.label(Strings.getString("CONFIRM_RESET_STATS")) == null);
		assertTrue(device.top() instanceof AchievementsScene);
		assertEquals(3, Statistics.gamesWon);
		assertEquals(4, Statistics.gamesCompleted);

		device.tap(reset);
		device.answer("CONFIRM_RESET_STATS", 2);
		device.waitFor("the main menu", () -> device.top() instanceof MainScene);
		assertEquals(0, Statistics.gamesCompleted);
		assertEquals(0, Statistics.gamesWon);
		assertEquals(0, Statistics.avgPlace, 0);
		// A cleared best score is Integer.MAX_VALUE, and the scores screen opened again then shows
		// no best-game row at all.
		assertEquals(Integer.MAX_VALUE, Statistics.bestGameScore);
		device.frames(12);
		openScores();
		texts = device.labels();
		assertEquals("0/0  (0%)", stat(texts, "STATS_GAMES_WON"));
		assertEquals("0.0", stat(texts, "STATS_AVG_PLACE"));
		assertFalse(texts.contains(Strings.getString("STATS_BEST_GAME")));
	}

	/**
	 * Taps button 3 on the main menu, waits for the scores scene, then lets twelve frames pass
	 * before any label is read.
	 */
	private void openScores() {
		device.tap(device.button(3));
		device.waitFor("the scores", () -> device.top() instanceof AchievementsScene);
		device.frames(12);
	}

	/** The value shown beside the statistic's title. */
	private static String stat(List<String> texts, String key) {
		return texts.get(texts.indexOf(Strings.getString(key)) + 1);
	}

	/**
	 * Converts the view's middle into the coordinates of the top level (null as the target view),
	 * the point used for hit tests and taps.
	 */
	private static Point centre(View v) {
		return View.convertPoint(v, null, new Point.Float(v.getWidthf() / 2, v.getHeightf() / 2), new Point.Float());
	}
}
