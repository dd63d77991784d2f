/*
 * Keeps the three ScoreList objects by name. changes counts sent scores, changesLoaded is the
 * count seen when the last successful download was requested, and loadedAt is when that download
 * ended. isStale compares these values. refresh queues the download on the HighScores executor and
 * feeds each list its part of the reply.
 */
package com.welronix.highscores;

import android.os.SystemClock;
import android.util.Log;

import com.welronix.ui.Director;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The "daily", "weekly" and "overall" score lists, downloaded together. They are stale until the
 * first download, after a score was sent since the last one began, and five minutes after it.
 */
public class ScoreTables {
	private static final long FRESH_MS = 5 * 60 * 1000;
	private static final String[] NAMES = { "daily", "weekly", "overall" };
	private final HighScores highScores;
	private final Hashtable<String, ScoreList> lists = new Hashtable<String, ScoreList>();
	/**
	 * changesLoaded starts at -1 so it differs from changes (0) before the first download. Both
	 * are volatile because they are written and read on different threads.
	 */
	private volatile int changes, changesLoaded = -1;
	private volatile long loadedAt;

	ScoreTables(HighScores highScores) {
		this.highScores = highScores;
		for (String name : NAMES) {
			lists.put(name, new ScoreList());
		}
	}

	public ScoreList getScoreList(String name) {
		return lists.get(name);
	}

	public boolean isStale() {
		// FRESH_MS is 300,000 ms. For example, lists loaded at an uptime of 1,000,000 ms turn
		// stale after 1,300,000 ms.
		return changesLoaded != changes || SystemClock.uptimeMillis() - loadedAt > FRESH_MS;
	}

	/** Counts a score sent to the server: the lists must be downloaded again. */
	void changed() {
		changes++;
	}

	/**
	 * Downloads the lists in the background, after the scores sent before; their listeners then
	 * hear of it under the Director's lock.
	 */
	public void refresh() {
		// The count is captured now. A score sent after this call is queued behind the download,
		// is not in it, and leaves the tables stale.
		final int seen = changes;
		highScores.enqueue(new Runnable() {
			public void run() {
				Map<?, ?> reply = null;
				try {
					reply = (Map<?, ?>) highScores.request("/scores", null);
				} catch (IOException e) {
					Log.w("HighScores", "Cannot download the score lists", e);
				}
				synchronized (Director.getLock()) {
					// A failed download changes neither value, so the lists stay stale.
					if (reply != null) {
						changesLoaded = seen;
						loadedAt = SystemClock.uptimeMillis();
					}
					for (String name : NAMES) {
						// A list that is missing from the reply gets null and is reported as
						// failed.
						lists.get(name).refreshed(reply == null ? null : (List<?>) reply.get(name));
					}
				}
			}
		});
	}
}
