/*
 * Counts SoundPool plays through a Robolectric shadow and checks that main-menu button 10 turns
 * the sound off and on. The button's selected state and the soundDisabled preference must follow
 * each change. A game dealt while the sound is off must leave the count at zero. After leaving
 * through the pause menu, turning the sound on and resuming with button 2, play runs until at
 * least one sound is counted.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertEquals;

import android.media.SoundPool;

import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.hearts_demobuynow.scene.MainScene;
import com.welronix.hearts_demobuynow.scene.PauseScene;
import com.welronix.system.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The main menu's sound button turns the sound off, so that a game dealt then is silent,
 * and on again, so that the game resumed makes its sounds; the setting is kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.CountingAudio.class)
public class SoundTest {
	/** The device's audio service, counting the sounds played. */
	@Implements(SoundPool.class)
	public static class CountingAudio extends Device.AudioService {
		/**
		 * Static, so the test can read the count without reaching the shadow instance Robolectric
		 * creates.
		 */
		static int plays;

		/**
		 * Both _play overloads add to the count, so a play is seen whichever one SoundPool calls;
		 * each then defers to Device.AudioService.
		 */
		@Implementation
		protected int _play(int id, float left, float right, int priority, int loop, float rate) {
			plays++;
			return super._play(id, left, right, priority, loop, rate);
		}

		@Implementation
		protected int _play(int id, float left, float right, int priority, int loop, float rate, int session) {
			plays++;
			return super._play(id, left, right, priority, loop, rate, session);
		}
	}

	@Test
	public void soundOffAndOn() {
		Device device = new Device();
		assertSound(device, true);
		device.tap(device.button(10));
		assertSound(device, false);

		device.tap(device.button(1));
		device.answer("FIRST_TIME_PROMPT", 2);
		String message = String.format(Strings.getString("PASS_MESSAGE"), Strings.getStringArray("PASS_DIRECTIONS")[0]);
		device.waitFor("the cards dealt", () -> device.label(message) != null);
		assertEquals(0, CountingAudio.plays);

		device.menu();
		device.waitFor("the pause menu", () -> device.top() instanceof PauseScene);
		device.frames(12);
		device.tap(device.button(Strings.getString("MAIN_MENU")));
		device.waitFor("the main menu", () -> device.top() instanceof MainScene);
		device.frames(12);
		device.tap(device.button(10));
		assertSound(device, true);
		device.tap(device.button(2));
		device.waitFor("the game", () -> device.top() instanceof GameScene);
		// Allows up to 100 play steps for the first counted sound.
		device.playUntil("a sound", 100, () -> CountingAudio.plays > 0);
	}

	private static void assertSound(Device device, boolean on) {
		// Waits for Sound's flag first, then requires the button's selected state to equal it and
		// the stored soundDisabled flag to be its opposite.
		device.waitFor("the sound " + (on ? "on" : "off"), () -> Sound.getSoundsEnabled() == on);
		assertEquals(on, device.button(10).isSelected());
		assertEquals(!on, Preferences.getSharedPreferences().getBoolean("soundDisabled"));
	}
}
