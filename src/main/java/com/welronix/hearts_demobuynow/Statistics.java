/*
 * Keeps Hearts statistics as static counters and running averages. save writes them in a fixed
 * order as version 1, with doubles stored as raw long bits, and load reads them back in the same
 * order. Missing or empty data leaves the current values untouched, and any other version is
 * ignored. reset restores the starting values.
 */
package com.welronix.hearts_demobuynow;

import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.Store;
import com.welronix.system.saving.ordered.OrderedStateLoader;
import com.welronix.system.saving.ordered.OrderedStateSaver;

public class Statistics {
	public static double avgHandPointsTaken, avgHandPointsGiven, avgGamePointsTaken, avgGamePointsGiven, avgPlace;
	/**
	 * bestGameScore starts at Integer.MAX_VALUE so that the first finished game's score replaces
	 * it, since lower is better.
	 */
	public static int handsCompleted, gamesCompleted, gamesWon, qosTaken, qosGiven, bestGameScore = Integer.MAX_VALUE, currentStreak;
	public static final String storeName = "statistics";
		
	public static void save() {
		OrderedStateSaver saver = new OrderedStateSaver(1, 64);
		saver.write(Double.doubleToRawLongBits(avgHandPointsTaken));
		saver.write(Double.doubleToRawLongBits(avgHandPointsGiven));
		saver.write(Double.doubleToRawLongBits(avgGamePointsTaken));
		saver.write(Double.doubleToRawLongBits(avgGamePointsGiven));
		saver.write(Double.doubleToRawLongBits(avgPlace));
		saver.write(handsCompleted);
		saver.write(gamesCompleted);
		saver.write(gamesWon);
		saver.write(qosTaken);
		saver.write(qosGiven);
		saver.write(bestGameScore);
		saver.write(currentStreak);
		
		byte[] data = saver.getData();
		Store.writeData(storeName, data);
	}
	
	public static void load() throws StateSaverException {
		byte[] data = Store.readData(storeName);
		if (data == null || data.length == 0) {
			return;
		}
		OrderedStateLoader loader = new OrderedStateLoader(data);
		if (loader.getDataVersion() == 1) {
			avgHandPointsTaken = Double.longBitsToDouble(loader.readLong());
			avgHandPointsGiven = Double.longBitsToDouble(loader.readLong());
			avgGamePointsTaken = Double.longBitsToDouble(loader.readLong());
			avgGamePointsGiven = Double.longBitsToDouble(loader.readLong());
			avgPlace = Double.longBitsToDouble(loader.readLong());
			handsCompleted = loader.readInt();
			gamesCompleted = loader.readInt();
			gamesWon = loader.readInt();
			qosTaken = loader.readInt();
			qosGiven = loader.readInt();
			bestGameScore = loader.readInt();
			currentStreak = loader.readInt();
		}
	}
	
	public static void reset() {
		avgHandPointsTaken = 0;
		avgHandPointsGiven = 0;
		avgGamePointsTaken = 0;
		avgGamePointsGiven = 0;
		avgPlace = 0;
		handsCompleted = 0;
		gamesCompleted = 0;
		gamesWon = 0;
		qosTaken = 0;
		qosGiven = 0;
		bestGameScore = Integer.MAX_VALUE;
		currentStreak = 0;
	}

	/**
	 * Updates the mean incrementally, where newCount includes the new value. With avg 4, value 10
	 * and count 3: 4 - 1.333 + 3.333 = 6. A count of 0 divides by zero.
	 */
	private static double addAverage(double currentAverage, int newValue, int newCount) {
		return currentAverage - currentAverage / newCount + (double) newValue / newCount;
	}
	
	public static void handPointsTaken(int pointsTaken) {
		// Uses handsCompleted + 1, so it must be called before handOver.
		avgHandPointsTaken = addAverage(avgHandPointsTaken, pointsTaken, handsCompleted + 1);
	}
	
	public static void handPointsGiven(int pointsGiven) {
		avgHandPointsGiven = addAverage(avgHandPointsGiven, pointsGiven, handsCompleted + 1);
	}
	
	public static void gamePointsGiven(int gamePointsGiven) {
		avgGamePointsGiven = addAverage(avgGamePointsGiven, gamePointsGiven, gamesCompleted + 1);
	}
	
	public static void gamePointsTaken(int gamePointsTaken) {
		// Uses gamesCompleted + 1, so it must be called before gameOver.
		avgGamePointsTaken = addAverage(avgGamePointsTaken, gamePointsTaken, gamesCompleted + 1);
		if (gamePointsTaken < bestGameScore) {
			bestGameScore = gamePointsTaken;
		}
	}
	
	public static void gaveQueenOfSpades() {
		qosGiven++;
	}
	
	public static void tookQueenOfSpades() {
		qosTaken++;
	}
	
	public static void gamePlace(int place) {
		// Uses gamesCompleted without + 1, so it must be called after gameOver.
		avgPlace = addAverage(avgPlace, place, gamesCompleted);
		// A positive streak counts consecutive wins and a negative one counts losses. A win after
		// a streak of -3 gives 1, and a loss after 2 gives -1.
		if (place == 1) {
			gamesWon++;
			if (currentStreak < 0) {
				currentStreak = 1;
			} else {
				currentStreak++;
			}
		} else {
			if (currentStreak > 0) {
				currentStreak = -1;
			} else {
				currentStreak--;
			}
		}
	}
	
	public static void handOver() {
		handsCompleted++;
	}
	
	public static void gameOver() {
		gamesCompleted++;
	}
}
