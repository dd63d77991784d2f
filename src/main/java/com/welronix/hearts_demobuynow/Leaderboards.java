/*
 * Manages the player's leaderboard entry, using the device ID as the user key for every request.
 * setUsername registers a new name with the server, waits for the answer, and stores the name only
 * when the server accepts it. submitScore sends the achievement score through HighScores unless it
 * equals the score the server last kept. The callback stores the kept name and score in the
 * preferences, and getLastSubmittedScore rebuilds them from there.
 */
package com.welronix.hearts_demobuynow;

import com.welronix.highscores.HighScores;
import com.welronix.highscores.Score;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * The player's leaderboard entry: the user name (kept in Preferences) and the achievement score,
 * sent to the leaderboard server through HighScores under the device's ID.
 */
public class Leaderboards {
	private static final String USERNAME = "leaderboardUsername";
	private static final String LAST_NAME = "leaderboardLastName";
	private static final String LAST_SCORE = "leaderboardLastScore";

	/**
	 * Silent (at the end of a game) and Automatic (before the lists are shown) send the score only
	 * when it differs from the last one the server kept; ForceSubmit sends it anyway, so that a new
	 * name shows.
	 */
	public enum SubmissionType {
		Silent, Automatic, ForceSubmit
	}

	public static String getUsername() {
		return Preferences.getSharedPreferences().getString(USERNAME);
	}

	/**
	 * Returns null when the name is the current one, "" when the server took it (the caller then
	 * submits the score again), or the text of why it did not.
	 */
	public static String setUsername(String name) {
		// name must not be null. An unchanged name returns before any request is made.
		if (name.equals(getUsername())) {
			return null;
		}
		try {
			String error = HighScores.getInstance().setName(user(), name);
			if (error != null) {
				return error;
			}
		} catch (IOException e) {
			// On a network failure, a message is returned and the stored name stays as it was.
			return "The leaderboard server cannot be reached.";
		}
		Preferences.getSharedPreferences().set(USERNAME, name);
		return "";
	}

	public static void submitScore(SubmissionType type) {
		int score = Achievements.getAchievementScore();
		Score last = getLastSubmittedScore();
		// For example, if the server last kept 120 and the score is still 120, nothing is sent
		// unless the type is ForceSubmit.
		if (type == SubmissionType.ForceSubmit || last == null || last.getScore() != score) {
			HighScores.getInstance().submitScore(user(), getUsername(), score, new Consumer<Score>() {
				public void accept(Score kept) {
					// This runs on the HighScores background thread.
					Preferences.getSharedPreferences().set(LAST_SCORE, kept.getScore());
					Preferences.getSharedPreferences().set(LAST_NAME, kept.getName());
				}
			});
		}
	}

	/**
	 * The score the server last kept, as its lists show it; null before the first.
	 */
	public static Score getLastSubmittedScore() {
		Preferences prefs = Preferences.getSharedPreferences();
		String name = prefs.getString(LAST_NAME);
		// A stored name marks that at least one submission was kept.
		return name == null ? null : new Score(name, prefs.getInt(LAST_SCORE));
	}

	private static String user() {
		return ConcreteApplication.getConcreteApplication().getDeviceID();
	}
}
