package com.welronix.highscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welronix.hearts_demobuynow.Achievements;
import com.welronix.hearts_demobuynow.Leaderboards;
import com.welronix.system.ConcreteApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.HeartsServer;

/**
 * The leaderboard client against the stand-in server, started in-process on the port of the build
 * settings' serverURL.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsServerTest {
	private static final int PORT = 8642;

	@Before
	public void startServer() throws Exception {
		if (ConcreteApplication.getConcreteApplication() == null) {
			Robolectric.buildActivity(ConcreteApplication.class).create();
		}
		HeartsServer.start(PORT);
	}

	@After
	public void stopServer() {
		HeartsServer.stop();
	}

	/** Refreshes the tables and waits for the list's listener; returns whether the download worked. */
	private static boolean refresh(ScoreList list) throws InterruptedException {
		final boolean[] worked = new boolean[1];
		final CountDownLatch done = new CountDownLatch(1);
		ScoreListListener listener = new ScoreListListener() {
			public void dataRefreshed(ScoreList l) {
				worked[0] = true;
				done.countDown();
			}

			public void refreshFailed(ScoreList l) {
				done.countDown();
			}
		};
		list.addListener(listener);
		HighScores.getInstance().get().refresh();
		assertTrue("no answer from the score lists", done.await(10, TimeUnit.SECONDS));
		list.removeListener(listener);
		return worked[0];
	}

	@Test
	public void submittedScoreAppearsInOverallListUnderNewName() throws Exception {
		assertEquals("", Leaderboards.setUsername("Tester".equals(Leaderboards.getUsername()) ? "Tester2" : "Tester"));
		Leaderboards.submitScore(Leaderboards.SubmissionType.ForceSubmit);
		ScoreTables tables = HighScores.getInstance().get();
		assertTrue(tables.isStale());
		ScoreList overall = tables.getScoreList("overall");
		assertTrue(refresh(overall));
		assertFalse(tables.isStale());

		Score mine = new Score(Leaderboards.getUsername(), Achievements.getAchievementScore());
		assertEquals(mine, Leaderboards.getLastSubmittedScore());
		boolean listed = false;
		for (int i = 0; i < overall.getScoreCount(); i++) {
			listed |= overall.getScoreAt(i).equals(mine);
		}
		assertTrue("the score is not in the overall list", listed);
		assertEquals(1, overall.getScoreCount());
	}

	@Test
	public void nameOfBlanksIsRefusedWithTheServersText() {
		String before = Leaderboards.getUsername();
		assertEquals("A user name needs more than blanks.", Leaderboards.setUsername("   "));
		assertEquals(before, Leaderboards.getUsername());
	}

	@Test
	public void failedDownloadIsReported() throws Exception {
		HighScores.getInstance().submitScore("someone", "Someone", 7, s -> { });
		ScoreList daily = HighScores.getInstance().get().getScoreList("daily");
		assertTrue(refresh(daily));
		assertEquals(1, daily.getScoreCount());

		HeartsServer.stop();
		assertFalse(refresh(daily));
		assertEquals("the last list is kept", new Score("Someone", 7), daily.getScoreAt(0));
	}
}
