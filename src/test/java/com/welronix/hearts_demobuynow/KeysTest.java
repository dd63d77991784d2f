/*
 * Walks the back and menu keys through the scene stack. Each tap or key press is followed by a
 * wait in shows until a scene of the expected type is on top and accepts input, because scenes
 * change through transitions that span several frames. The last two back presses check that back
 * at the main menu is left to the system, so only that press finishes the activity.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.hearts_demobuynow.scene.GameSetupScene;
import com.welronix.hearts_demobuynow.scene.MainScene;
import com.welronix.hearts_demobuynow.scene.PauseScene;
import com.welronix.ui.Scene;
import com.welronix.ui.control.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Back in the settings returns to the main menu; in a game the menu key opens the pause
 * menu and back there returns to the game; back in the game returns to the main menu, and back at
 * the main menu is left to the system, which finishes the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class KeysTest {
	@Test
	public void backAndMenuKeys() {
		Device device = new Device();
		device.tap(device.button(4));
		shows(device, GameSetupScene.class);
		device.back();
		shows(device, MainScene.class);

		device.tap(device.button(1));
		device.answer("FIRST_TIME_PROMPT", 2);
		GameScene game = (GameScene) shows(device, GameScene.class);
		// The menu key is pressed only once the pass is ready: the hint button shows and the scene
		// takes input.
		device.waitFor("the pass", () -> ((Button) Device.field(game, "hintButton")).isVisible() && game.isInteractionEnabled());
		device.menu();
		shows(device, PauseScene.class);
		device.back();
		device.waitFor("the game again", () -> device.top() == game && game.isInteractionEnabled());
		device.back();
		shows(device, MainScene.class);
		// Leaving the game with back must not finish the activity; only the next back, at the main
		// menu, does.
		assertFalse(device.app.isFinishing());
		device.back();
		assertTrue(device.app.isFinishing());
	}

	/** Waits until a scene of the type is on top and takes input (its transition over). */
	private static Scene shows(Device device, Class<? extends Scene> type) {
		// Both the type and isInteractionEnabled are checked, so a scene still transitioning in
		// does not count as shown.
		device.waitFor(type.getSimpleName(), () -> type.isInstance(device.top()) && device.top().isInteractionEnabled());
		return device.top();
	}
}
