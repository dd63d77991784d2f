/*
 * Holds one list's scores. ScoreTables feeds each download attempt into refreshed, which replaces
 * the scores on success and then tells every listener. A failed download keeps the previous scores
 * and calls refreshFailed instead.
 */
package com.welronix.highscores;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One leaderboard list (daily, weekly or overall) as last downloaded: ten scores at most, best
 * first. Its listeners hear of each refresh.
 */
public class ScoreList {
	private static final int MAX_SCORES = 10;
	/**
	 * Copy-on-write, so a listener may add or remove listeners while refreshed is iterating.
	 */
	private final CopyOnWriteArrayList<ScoreListListener> listeners = new CopyOnWriteArrayList<ScoreListListener>();
	/**
	 * Empty until the first successful download.
	 */
	private Score[] scores = new Score[0];

	public void addListener(ScoreListListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(ScoreListListener listener) {
		listeners.remove(listener);
	}

	public int getScoreCount() {
		return scores.length;
	}

	public Score getScoreAt(int index) {
		return scores[index];
	}

	/**
	 * Takes the server's rows ({name, score} each), or tells of a failed download when null. The
	 * caller holds the Director's lock.
	 */
	void refreshed(List<?> rows) {
		if (rows != null) {
			// For example, 25 rows keep the first 10, and 3 rows keep 3.
			Score[] s = new Score[Math.min(rows.size(), MAX_SCORES)];
			for (int i = 0; i < s.length; i++) {
				Map<?, ?> row = (Map<?, ?>) rows.get(i);
				s[i] = new Score((String) row.get("name"), ((Number) row.get("score")).intValue());
			}
			// The array is replaced whole, so readers see either the old scores or the new ones.
			scores = s;
		}
		for (ScoreListListener l : listeners) {
			if (rows != null) {
				l.dataRefreshed(this);
			} else {
				l.refreshFailed(this);
			}
		}
	}
}
