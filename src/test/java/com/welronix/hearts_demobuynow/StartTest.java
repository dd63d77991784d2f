/*
 * Starts HeartsServer on a fixed port, builds a Device, runs twenty frames and prints the screen
 * description. It then requires the main menu on top with all ten tagged buttons present. The
 * @After hook stops the server even when an assertion fails, so a later start is not blocked.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welronix.hearts_demobuynow.scene.MainScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.HeartsServer;

/**
 * With the stand-in server running, the app starts at the main menu with its buttons, and
 * prints what the screen shows (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class StartTest {
	@After
	public void stopServer() {
		HeartsServer.stop();
	}

	@Test
	public void startsAtTheMainMenu() throws Exception {
		HeartsServer.start(8642);
		Device device = new Device();
		device.frames(20);
		System.out.println(device.describe());
		assertTrue(device.top() instanceof MainScene);
		for (int tag : new int[] { 1, 3, 4, 10, 11, 12, 7, 13, 14, 6 }) {
			assertNotNull("button " + tag, device.button(tag));
		}
	}
}
