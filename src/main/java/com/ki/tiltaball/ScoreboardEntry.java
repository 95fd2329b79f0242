package com.ki.tiltaball;

/**
 * One player's score on the leaderboard. Entries are ordered by score, lowest first.
 */
public class ScoreboardEntry implements Comparable<ScoreboardEntry> {
	private final String id;
	private final String name;
	private final int score;

	public ScoreboardEntry(String id, String name, int score) {
		this.id = id;
		this.name = name;
		this.score = score;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}

	@Override
	public int compareTo(ScoreboardEntry other) {
		return Integer.compare(score, other.score);
	}
}
