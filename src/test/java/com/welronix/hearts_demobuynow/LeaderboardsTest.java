/*
 * Starts the local HeartsServer, unlocks an achievement so the player has a score, submits it
 * silently, and adds two rival scores that rival back-dates into different time windows. The test
 * opens the scores screen, renames the player through Android's dialog, and checks that a blank
 * name is refused with the server's text. It slides the leaderboards panel into view and compares
 * each tab's rows with the expected lists. Last, it stops the server, advances the main looper
 * past the lists' freshness and expects the download failure label on reload.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.welronix.hearts_demobuynow.scene.AchievementsScene;
import com.welronix.highscores.HighScores;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.node.Label;
import com.welronix.util.Point;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HeartsServer;

/**
 * From the main menu's Scores screen, the user name is changed (a name of blanks is
 * refused with the server's text), and the leaderboards panel's daily, weekly and overall tabs
 * show the server's lists under the new name; with the server gone, a reload reports the failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class LeaderboardsTest {
	/**
	 * Must equal the server's refusal word for word, because the test finds the alert by this
	 * label.
	 */
	private static final String REFUSED = "A user name needs more than blanks.";

	@After
	public void stopServer() {
		HeartsServer.stop();
	}

	@Test
	public void listsAndUserName() throws Exception {
		HeartsServer.start(8642);
		Device device = new Device();
		synchronized (Director.getLock()) {
			Achievements.unlock("BreakHearts");
		}
		Leaderboards.submitScore(Leaderboards.SubmissionType.Silent);
		// Read after the unlock, so it includes the achievement's points; this is the player's
		// expected score in every list.
		int mine = Achievements.getAchievementScore();
		rival("Rita", 40, 3);
		rival("Otto", 90, 30);
		device.tap(device.button(3));
		device.waitFor("the scores screen", () -> device.top() instanceof AchievementsScene);

		// The player has no name yet: the label beside the edit button is empty.
		Label name = device.label("");
		// The edit button is the sibling that directly follows the name label in the same parent
		// view.
		Button edit = (Button) name.getSuperView().getChildAt(name.getSuperView().indexOfChild(name) + 1);
		// It lies below the achievements: the player scrolls down to it.
		for (int i = 0; i < 10 && centre(edit).getYf() > 600; i++) {
			device.swipe(640, 600, 640, 300);
			device.frames(20);
		}
		rename(device, edit, "Ann");
		assertEquals("Ann", name.getText());
		// A name made only of blanks; after the refusal, both the label and the stored user name
		// must keep the previous name.
		rename(device, edit, "   ");
		device.waitFor("the server's refusal", () -> device.label(REFUSED) != null);
		assertEquals("Ann", name.getText());
		assertEquals("Ann", Leaderboards.getUsername());
		DialogView alert = device.find(DialogView.class, d -> true);
		// The search is limited to the alert's descendants because the scores screen has its own
		// tag-1 button, used next to slide the panel.
		device.tap(device.find(Button.class, b -> b.tag == 1 && b.isDescendentOf(alert)));
		device.waitFor("the alert closed", () -> device.label(REFUSED) == null);

		String[] titles = Strings.getStringArray("LEADERBOARD_LISTS");
		Button weekly = device.button(titles[1]);
		device.tap(device.find(Button.class, b -> b.tag == 1 && b.getSuperView() == device.top()));
		// The slide is done when the weekly tab's centre lies within one unit of the screen's
		// horizontal middle.
		device.waitFor("the leaderboards in the middle", () -> Math.abs(centre(weekly).getXf() - Device.WIDTH / 2) < 1);
		// A score three days old misses the daily list but makes the weekly one, and a score
		// thirty days old shows only in the overall list; so daily holds one row, weekly two,
		// overall three.
		String[] boards = { "Ann " + mine, "Rita 40 Ann " + mine, "Otto 90 Rita 40 Ann " + mine };
		for (int i = 0; i < 3; i++) {
			Button tab = device.button(titles[i]);
			device.tap(tab);
			String board = boards[i];
			device.waitFor(titles[i] + ": " + board, () -> board.equals(board(device)));
			// The tapped tab becomes selected and the next tab, cycling from the last back to the
			// first, does not.
			assertTrue(tab.isSelected() && !device.button(titles[(i + 1) % 3]).isSelected());
		}

		// Five minutes later the lists are stale; the server is gone, so the reload fails.
		HeartsServer.stop();
		// Six minutes of idle looper time exceed the five-minute freshness, so tapping the overall
		// tab reloads instead of reusing the lists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		device.tap(device.button(titles[2]));
		device.waitFor("the failure", () -> device.label(Strings.getString("LEADERBOARD_DOWNLOAD_FAILED")) != null);
	}

	/** Another player's score, sent some days ago. */
	private static void rival(String name, int score, int daysAgo) throws Exception {
		// Submits through HighScores and waits up to ten seconds for the callback. It then reads
		// the server's private entries list by reflection and back-dates the newest entry's time
		// by whole days.
		CountDownLatch kept = new CountDownLatch(1);
		HighScores.getInstance().submitScore(name, name, score, s -> kept.countDown());
		assertTrue(kept.await(10, TimeUnit.SECONDS));
		Field field = HeartsServer.class.getDeclaredField("entries");
		field.setAccessible(true);
		List<?> entries = (List<?>) field.get(null);
		Object entry = entries.get(entries.size() - 1);
		field = entry.getClass().getDeclaredField("time");
		field.setAccessible(true);
		// 24L keeps the product in long: thirty days is 2,592,000,000 ms, which would overflow
		// int.
		field.setLong(entry, System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000);
	}

	/** Taps the edit button and submits the name in Android's dialog. */
	private static void rename(Device device, Button edit, String name) {
		device.tap(edit);
		// Waits until Robolectric's latest AlertDialog exists and is showing; the name is then
		// typed and the positive button pressed, and two frames let the app take the result.
		device.waitFor("the name dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.frames(2);
	}

	private static Point centre(View v) {
		// Converts the view's centre into coordinates outside the view (null target); both the
		// scroll loop and the slide check use this.
		return View.convertPoint(v, null, new Point.Float(v.getWidthf() / 2, v.getHeightf() / 2), new Point.Float());
	}

	/** The names and scores in the leaderboard's rows. */
	private static String board(Device device) {
		List<String> texts = device.labels();
		// Takes the labels from "1." up to but excluding "10.", joins them with spaces and strips
		// the rank numbers, e.g. "1. Otto 90 2. Rita 40" becomes "Otto 90 Rita 40".
		return String.join(" ", texts.subList(texts.indexOf("1."), texts.indexOf("10."))).replaceAll("\\d+\\. ?", "").trim();
	}
}
