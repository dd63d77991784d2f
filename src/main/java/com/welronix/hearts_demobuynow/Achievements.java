/*
 * Reads the achievement definitions from the layout once into a sorted list, and keeps each one's
 * unlock count in the shared preferences under "achievement." plus its id. unlock raises that
 * count and queues the achievement in pendingNotices. showNextNotice shows one sliding cell at a
 * time, and each cell's last action starts the next. When the queue is empty, it runs the
 * callbacks collected by runAfterAchievementsDone. isShowingNotice drops the queue once the scene
 * holding the current cell has left the Director's stack.
 */
package com.welronix.hearts_demobuynow;

import com.welronix.hearts_demobuynow.node.AchievementCell;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.util.Point;

import java.util.Collections;
import java.util.Vector;

/**
 * The achievements defined in the layout data ("achievements": id -> name, description, points,
 * level). Each unlock is counted in the preferences, so repeats add up across restarts, and shows
 * the achievement's cell at the top of the screen for a moment, one after another.
 */
public class Achievements {
	private static final String PREFIX = "achievement.";
	/**
	 * Built on first use by getAchievements and kept sorted, so the indices used by get(int) stay
	 * the same for the whole run.
	 */
	private static Vector<Achievement> achievements;
	/**
	 * Unlocked achievements still waiting for their notice, in unlock order.
	 */
	private static final Vector<Achievement> pendingNotices = new Vector<Achievement>();
	/**
	 * Callbacks waiting for the notice queue to drain.
	 */
	private static final Vector<Runnable> afterNotices = new Vector<Runnable>();
	/**
	 * The cell on screen; it is non-null exactly while a notice sequence is running.
	 */
	private static AchievementCell notice;

	public static class Achievement implements Comparable<Achievement> {
		public String id, name, description;
		public int points, level;

		public int getAchievedCount() {
			// The preference holds how many times unlock(id) has run for this id.
			return Preferences.getSharedPreferences().getInt(PREFIX + id);
		}

		public boolean isAchieved() {
			return getAchievedCount() > 0;
		}

		/**
		 * Bronze first, then silver and gold; by id within a level.
		 */
		public int compareTo(Achievement other) {
			// Levels are subtracted, so levels 1 and 3 give -2 and the level-1 achievement sorts
			// first.
			return level != other.level ? level - other.level : id.compareTo(other.id);
		}
	}

	private static Vector<Achievement> getAchievements() {
		if (achievements == null) {
			LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("achievements", false);
			achievements = new Vector<Achievement>();
			// The dictionary's key order does not matter, because the list is sorted afterwards.
			for (Object key : dict.keySet()) {
				LayoutDictionary entry = dict.getChildDictionary((String) key, false);
				Achievement a = new Achievement();
				a.id = (String) key;
				a.name = entry.getString("name");
				a.description = entry.getString("description");
				a.points = entry.getInt("points");
				a.level = entry.getInt("level");
				achievements.addElement(a);
			}
			// Sorting here makes the indices of get(int) follow compareTo: by level first, then by
			// id.
			Collections.sort(achievements);
		}
		return achievements;
	}

	public static int size() {
		return getAchievements().size();
	}

	public static Achievement get(int index) {
		return getAchievements().elementAt(index);
	}

	private static Achievement get(String id) {
		for (Achievement a : getAchievements()) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		// An unknown id throws before unlock writes anything to the preferences.
		throw new IllegalArgumentException("No achievement " + id);
	}

	/**
	 * The number of different achievements earned.
	 */
	public static int getAchievementCount() {
		int count = 0;
		for (Achievement a : getAchievements()) {
			if (a.isAchieved()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Each achievement's points once for every time it was earned.
	 */
	public static int getAchievementScore() {
		int score = 0;
		for (Achievement a : getAchievements()) {
			// For example, an achievement worth 10 points and earned 3 times adds 30.
			score += a.getAchievedCount() * a.points;
		}
		return score;
	}

	public static void unlock(String id) {
		Achievement a = get(id);
		Preferences.getSharedPreferences().set(PREFIX + id, a.getAchievedCount() + 1);
		// This is asked before the achievement is queued. The check may clear the queue when the
		// old scene is gone, and the new notice must survive that.
		boolean showing = isShowingNotice();
		pendingNotices.addElement(a);
		if (!showing) {
			showNextNotice();
		}
	}

	/**
	 * Runs r at once when no notice is showing, else after the last one is gone.
	 */
	public static void runAfterAchievementsDone(Runnable r) {
		if (isShowingNotice()) {
			afterNotices.addElement(r);
		} else {
			r.run();
		}
	}

	/**
	 * A notice shows in the scene on top when it was unlocked; once that scene has left the stack,
	 * its notices count as shown.
	 */
	private static boolean isShowingNotice() {
		// A cell whose scene is no longer on the stack will never finish its actions, so its queue
		// is dropped and the state is reset through showNextNotice.
		if (notice != null && !Director.getSceneStack().contains(notice.getScene())) {
			pendingNotices.removeAllElements();
			showNextNotice();
		}
		return notice != null;
	}

	private static void showNextNotice() {
		if (pendingNotices.isEmpty()) {
			notice = null;
			// The callbacks are copied and the list cleared before any of them runs, so a callback
			// that queues more work does not disturb this loop.
			Vector<Runnable> toRun = new Vector<Runnable>(afterNotices);
			afterNotices.removeAllElements();
			for (Runnable r : toRun) {
				r.run();
			}
			return;
		}
		final AchievementCell cell = new AchievementCell(pendingNotices.remove(0));
		notice = cell;
		cell.setInteractionEnabled(false);
		int height = cell.getHeight();
		// The cell is centred horizontally and starts one cell height above the top edge, where it
		// cannot be seen.
		cell.setPosition((Director.screenSize.width - cell.getWidth()) / 2, -height);
		// Two 0.3 s moves around a 2.5 s wait, so each notice lasts about 3.1 s before the next
		// one starts.
		cell.addAction(new SequenceAction(
				new MoveAction(0.3f, cell, new Point.Int(0, height), true),
				new WaitAction(2.5f),
				new MoveAction(0.3f, cell, new Point.Int(0, -height), true),
				new CallFunctionAction(new Runnable() {
					public void run() {
						cell.removeFromParent();
						showNextNotice();
					}
				})));
		// The cell is added to whichever scene is on top now; isShowingNotice later checks for
		// that same scene.
		Director.getSceneStack().peek().addChild(cell);
	}
}
