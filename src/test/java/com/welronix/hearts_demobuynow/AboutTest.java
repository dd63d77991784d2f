package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welronix.hearts_demobuynow.node.NotchSlider;
import com.welronix.hearts_demobuynow.scene.AboutScene;
import com.welronix.system.layout.Layout;
import com.welronix.ui.View;
import com.welronix.ui.node.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The about screen shows the version; its credits roll and return; sixteen taps on the
 * logo open the hidden cheats menu, whose save sets the cheats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class AboutTest {
	private Device device;

	@Test
	public void aboutCreditsAndCheats() {
		device = new Device();
		device.tap(device.button(14));
		device.waitFor("the about screen", () -> device.top() instanceof AboutScene);
		device.frames(12);
		String version = Strings.getString("VERSION") + " " + device.app.getVersionName() + " " + Layout.getBuild().getString("buildversion") + "GP";
		assertTrue(device.labels().toString(), device.labels().contains(version));

		device.tap(device.button(Strings.getString("CREDITS")));
		device.waitFor("the credits", () -> device.label(Strings.getString("CONCRETE_SOFTWARE")) != null);
		device.waitFor("the end of the credits", 4000, () -> device.label(Strings.getString("CONCRETE_SOFTWARE")) == null);
		device.frames(12);

		Sprite logo = device.find(Sprite.class, s -> s.isInteractionEnabled());
		for (int i = 1; i < 16; i++) {
			device.tap(logo);
		}
		assertNull(device.label("Cheats"));
		device.tap(logo);
		device.waitFor("the cheats menu", () -> device.label("Cheats") != null);
		device.frames(12);
		device.tap(thumb(slider("Disabled")));
		device.tap(thumb(slider("None")));
		device.tap(thumb(slider("Off")));
		device.tap(device.button("Save"));
		device.waitFor("the about menu", () -> device.label(version) != null);
		assertTrue(device.app.areCheatsEnabled());
		assertEquals(1, device.app.getStackedDeck());
		assertEquals(9, device.app.getAchievementCountOverride());
	}

	/** The slider showing this title. */
	private NotchSlider slider(String shown) {
		View v = device.label(shown);
		while (!(v instanceof NotchSlider)) {
			v = v.getSuperView();
		}
		return (NotchSlider) v;
	}

	/** The slider's thumb, the last view on its track. */
	private static View thumb(NotchSlider slider) {
		View track = slider.getChildAt(1);
		return track.getChildAt(track.getNumberOfChildren() - 1);
	}
}
