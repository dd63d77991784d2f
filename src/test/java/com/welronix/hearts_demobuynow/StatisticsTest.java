/*
 * Feeds the static Statistics calls in the game's reporting order and checks the derived averages,
 * streaks and best score. It then sends every public static field through save, reset and load.
 * all() renders those fields as one string, so a single comparison covers them without naming any.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Statistics over hands and games, reported in the order the game reports them: running averages,
 * the win/loss streak, the best (lowest) game score, and the record kept in the app's store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class StatisticsTest {
	/**
	 * Reads each public static field by reflection; f.get(null) works only because the fields are
	 * static.
	 */
	private static String all() throws IllegalAccessException {
		StringBuilder s = new StringBuilder();
		for (Field f : Statistics.class.getFields()) {
			s.append(f.getName()).append('=').append(f.get(null)).append(' ');
		}
		return s.toString();
	}

	@Test
	public void averagesStreaksAndBestScoreAreKeptAcrossASave() throws Exception {
		new Device();
		Statistics.reset();
		// Taken points 10+16+4+0+20 = 50 over 5 hands average 10; given is 26 minus each, 130-50 =
		// 80, so the average is 16.
		for (int taken : new int[] { 10, 16, 4, 0, 20 }) {
			Statistics.handPointsTaken(taken);
			Statistics.handPointsGiven(26 - taken);
			Statistics.handOver();
		}
		assertEquals(10, Statistics.avgHandPointsTaken, 1e-9);
		assertEquals(16, Statistics.avgHandPointsGiven, 1e-9);

		// Per game: the player's own totals (HumanPlayer.gameEnd), then its place (gameOver).
		int[][] games = { { 40, 60, 1 }, { 25, 80, 1 }, { 70, 30, 3 }, { 30, 70, 1 }, { 90, 10, 4 }, { 55, 45, 2 } };
		int[] streaks = new int[games.length];
		for (int i = 0; i < games.length; i++) {
			Statistics.gamePointsTaken(games[i][0]);
			Statistics.gamePointsGiven(games[i][1]);
			// The streak is read only after both gameOver and gamePlace have run.
			Statistics.gameOver();
			Statistics.gamePlace(games[i][2]);
			streaks[i] = Statistics.currentStreak;
		}
		// Places 1, 1, 3, 1, 4, 2: a win extends a positive streak or restarts at 1, and any other
		// place extends a negative one or restarts at -1.
		assertArrayEquals(new int[] { 1, 2, -1, 1, -1, -2 }, streaks);
		assertEquals(6, Statistics.gamesCompleted);
		assertEquals(3, Statistics.gamesWon);
		// Places sum to 12 over 6 games, an average of 2; taken sums to 310 and given to 295; the
		// best score is the lowest taken, 25.
		assertEquals(2, Statistics.avgPlace, 1e-9);
		assertEquals(310 / 6.0, Statistics.avgGamePointsTaken, 1e-9);
		assertEquals(295 / 6.0, Statistics.avgGamePointsGiven, 1e-9);
		assertEquals(25, Statistics.bestGameScore);

		Statistics.tookQueenOfSpades();
		Statistics.tookQueenOfSpades();
		Statistics.gaveQueenOfSpades();
		String saved = all();
		Statistics.save();
		Statistics.reset();
		Statistics.load();
		assertEquals(saved, all());
	}
}
