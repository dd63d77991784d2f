package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertTrue;

import com.welronix.hearts_demobuynow.scene.MainScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: the app starts at the main menu with its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class StartTest {
	@Test
	public void startsAtTheMainMenu() {
		Device device = new Device();
		device.frames(20);
		System.out.println(device.describe());
		assertTrue(device.top() instanceof MainScene);
	}
}
