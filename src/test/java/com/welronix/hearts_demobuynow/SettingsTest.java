/*
 * Opens the settings with button 4 and moves each of five NotchSliders, found by the title of its
 * row, then saves with the top scene's own button. The test then checks the stored preferences,
 * and a new game, against the same choices. A slider is driven through its thumb: a tap steps it,
 * and a drag swipes the thumb to a notch's screen position or part of the way to the next notch.
 * The helpers walk the view tree directly: a row's title is child 0 of the slider's parent, the
 * track is child 1 of the slider, and the thumb is the track's last child.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welronix.hearts_demobuynow.game.HeartsGame;
import com.welronix.hearts_demobuynow.game.players.HardPlayer;
import com.welronix.hearts_demobuynow.node.NotchSlider;
import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.hearts_demobuynow.scene.GameSetupScene;
import com.welronix.hearts_demobuynow.scene.MainScene;
import com.welronix.system.Preferences;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Label;
import com.welronix.util.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings are changed on their sliders by taps and drags, saved with the checkmark,
 * and the next new game is played with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class SettingsTest {
	private Device device;

	@Test
	public void settingsAreSavedAndUsedByTheNextGame() {
		device = new Device();
		device.tap(device.button(4));
		device.waitFor("the settings", () -> device.top() instanceof GameSetupScene);
		device.frames(12);
		// The titles are used in row order, matching difficulty, jack rule, points limit, pass
		// mode and animations as the preferences below check them.
		String[] titles = Strings.getStringArray("OPTION_TITLES");
		drag(slider(titles[0]), 2); // Hard
		tap(slider(titles[1])); // jack of diamonds on
		tap(slider(titles[2])); // 100 -> 200 points
		drag(slider(titles[3]), 3); // pass right
		// Index 2.45 ends the drag 45% of the way from notch 2 to notch 3, and the stored pass
		// mode of 2 shows the thumb settles on the nearer notch.
		drag(slider(titles[3]), 2.45f); // let go nearer across than right: across
		tap(slider(titles[4])); // animations off
		// The checkmark is the only Button whose parent is the top scene itself.
		device.tap(device.find(Button.class, b -> b.getSuperView() == device.top()));
		device.waitFor("the main menu", () -> device.top() instanceof MainScene);
		device.frames(12);

		Preferences prefs = Preferences.getSharedPreferences();
		assertEquals(2, prefs.getInt("difficulty"));
		assertTrue(prefs.getBoolean("jackOfDiamonds"));
		assertEquals(200, prefs.getInt("maxPoints"));
		assertEquals(2, prefs.getInt("passMode"));
		assertFalse(prefs.getBoolean("animations"));

		device.tap(device.button(1));
		device.answer("FIRST_TIME_PROMPT", 2);
		// The game is inspected only once its first pass message, formatted with PASS_DIRECTIONS
		// index 1, is showing.
		String message = String.format(Strings.getString("PASS_MESSAGE"), Strings.getStringArray("PASS_DIRECTIONS")[1]);
		device.waitFor("the pass message", () -> device.label(message) != null);
		HeartsGame game = device.app.getCurrentGame();
		// Seats 1 to 3 must all be HardPlayer for difficulty 2; seat 0 is not checked.
		for (int i = 1; i < 4; i++) {
			assertTrue(game.getPlayer(i).getClass().getName(), game.getPlayer(i) instanceof HardPlayer);
		}
		assertEquals(200, game.getMaxPoints());
		assertTrue(game.getJackOfDiamondsRule());
		assertEquals(2, game.getPassMode());
		assertFalse(GameScene.shouldAnimate());
	}

	/** The slider in the settings row with this title. */
	private NotchSlider slider(String title) {
		// Matches the slider whose parent's first child is a Label with this text; the cast
		// assumes every NotchSlider's row starts with a Label.
		return device.find(NotchSlider.class, s -> title.equals(((Label) s.getSuperView().getChildAt(0)).getText()));
	}

	/** The slider's thumb, the last view on its track. */
	private static View thumb(NotchSlider slider) {
		View track = slider.getChildAt(1);
		return track.getChildAt(track.getNumberOfChildren() - 1);
	}

	private static Point centre(View v) {
		return View.convertPoint(v, null, new Point.Float(v.getWidthf() / 2, v.getHeightf() / 2), new Point.Float());
	}

	private void tap(NotchSlider slider) {
		device.tap(thumb(slider));
	}

	/** Drags the thumb onto the notch of this index, or between two notches by the fraction. */
	private void drag(NotchSlider slider, float index) {
		View track = slider.getChildAt(1);
		// The notch indices are the floor and ceiling of index, so a whole index gives the same
		// notch twice and no offset.
		Point from = centre(thumb(slider)), to = centre(track.getChildAt((int) index)), next = centre(track.getChildAt((int) Math.ceil(index)));
		// Only x is interpolated: for 2.45 the swipe ends at notch 2's x plus 0.45 of the gap to
		// notch 3, at notch 2's height.
		device.swipe(from.getXf(), from.getYf(), to.getXf() + (next.getXf() - to.getXf()) * (index - (int) index), to.getYf());
	}
}
