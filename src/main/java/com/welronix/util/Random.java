package com.welronix.util;

/**
 * java.util.Random with ranged helpers; the game draws every number from sharedRandom.
 */
public class Random extends java.util.Random {
	public static Random sharedRandom = new Random();

	/**
	 * A number from min to max, both included, so nextInt(-3, 3) is symmetric around 0.
	 */
	public int nextInt(int min, int max) {
		return min + nextInt(max - min + 1);
	}

	/**
	 * A number from 0 up to (not including) max.
	 */
	public float nextFloat(float max) {
		return nextFloat() * max;
	}

	public float nextFloat(float min, float max) {
		return min + nextFloat() * (max - min);
	}
}
