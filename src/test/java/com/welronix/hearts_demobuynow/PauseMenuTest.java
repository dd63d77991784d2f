/*
 * Starts a game and repeatedly opens the pause menu through pause. That helper waits for the pass,
 * then taps the scene's private pause button. The test toggles the sound and checks both the live
 * flag and the stored preference, then resumes. It answers the forfeit prompt both ways: one
 * answer keeps the same game and menu, the other replaces the game. Last, it visits the tutorial
 * and leaves for the main menu with the game kept.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.welronix.hearts_demobuynow.game.HeartsGame;
import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.hearts_demobuynow.scene.MainScene;
import com.welronix.hearts_demobuynow.scene.PauseScene;
import com.welronix.hearts_demobuynow.scene.TutorialScene;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pause menu of a game started from the main menu: its sound button toggles the sound
 * setting, resume returns to the game, New Game answered no keeps the game and yes starts a new
 * one, Tutorials opens the tutorial, and Main Menu returns to the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class PauseMenuTest {
	@Test
	public void pauseMenuChoices() {
		Device device = new Device();
		HeartsGame game = device.newGame();
		GameScene scene = game.getGameScene();

		PauseScene pause = pause(device, scene);
		boolean sound = Sound.getSoundsEnabled();
		device.tap((Button) Device.field(pause, "soundButton"));
		assertEquals(!sound, Sound.getSoundsEnabled());
		// The preference is stored as "soundDisabled", so after the toggle it equals the old
		// enabled value: sound on (true) becomes off, and soundDisabled reads true.
		assertEquals(sound, Preferences.getSharedPreferences().getBoolean("soundDisabled"));
		device.tap((Button) Device.field(pause, "resumeButton"));
		device.waitFor("the game again", () -> device.top() == scene && scene.isInteractionEnabled());

		pause = pause(device, scene);
		device.tap(device.button(Strings.getString("NEW_GAME")));
		// The two answers to the same prompt, 4 here and 2 below, are told apart only by the
		// effects checked after each.
		device.answer("FORFEIT_PROMPT", 4);
		// Twenty frames give this answer time to act; the same pause menu must still be on top and
		// the same game current.
		device.frames(20);
		assertSame(pause, device.top());
		assertSame(game, device.app.getCurrentGame());
		device.tap(device.button(Strings.getString("NEW_GAME")));
		device.answer("FORFEIT_PROMPT", 2);
		device.waitFor("a new game", () -> device.top() instanceof GameScene && device.top() != scene);
		HeartsGame second = device.app.getCurrentGame();
		assertNotSame(game, second);
		assertSame(second.getGameScene(), device.top());
		// Only two scenes remain, so the replaced game and its pause menu did not pile up under
		// the new game.
		assertEquals(2, Director.getSceneStack().size());

		pause(device, second.getGameScene());
		device.tap(device.button(Strings.getString("TUTORIALS")));
		device.waitFor("the tutorial", () -> device.top() instanceof TutorialScene && device.top().isInteractionEnabled());
		// The tutorial's check button returns to the pause menu it was opened from.
		device.tap((Button) Device.field(device.top(), "checkButton"));
		device.waitFor("the pause menu again", () -> device.top() instanceof PauseScene && device.top().isInteractionEnabled());
		device.tap(device.button(Strings.getString("MAIN_MENU")));
		device.waitFor("the main menu", () -> device.top() instanceof MainScene && device.top().isInteractionEnabled());
		// The main menu offers resume through button 2, and the same game stays current.
		assertNotNull("resume offered", device.button(2));
		assertSame(second, device.app.getCurrentGame());
	}

	/** Once the cards are dealt, taps the game's pause button; the pause menu shows. */
	private static PauseScene pause(Device device, GameScene scene) {
		device.waitFor("the pass", () -> ((Button) Device.field(scene, "hintButton")).isVisible() && scene.isInteractionEnabled());
		device.tap((Button) Device.field(scene, "pauseButton"));
		device.waitFor("the pause menu", () -> device.top() instanceof PauseScene && device.top().isInteractionEnabled());
		return (PauseScene) device.top();
	}
}
