/*
 * ScoreList calls exactly one of these, once per listener, for each download attempt.
 */
package com.welronix.highscores;

/**
 * Told, under the Director's lock, when a ScoreList's scores arrive or fail to.
 */
public interface ScoreListListener {
	void dataRefreshed(ScoreList list);

	void refreshFailed(ScoreList list);
}
