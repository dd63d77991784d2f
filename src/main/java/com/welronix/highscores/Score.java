/*
 * An immutable pair of name and score. equals and hashCode both use the name, which may be null,
 * together with the score, so equal scores always hash alike.
 */
package com.welronix.highscores;

import java.util.Objects;

/**
 * One row of a score list: a user name and a score. Equal when both are.
 */
public class Score {
	private final String name;
	private final int score;

	public Score(String name, int score) {
		this.name = name;
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Score && ((Score) o).score == score && Objects.equals(((Score) o).name, name);
	}

	@Override
	public int hashCode() {
		// A null name hashes to 0, so the result is just the score.
		return Objects.hashCode(name) * 31 + score;
	}
}
