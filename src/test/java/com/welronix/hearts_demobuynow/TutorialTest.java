/*
 * Starts a new game, answers the first-time prompt with 4 and lands on the tutorial. It swipes
 * left three times and right once, checking each page by its n/4 label, by its title's centre
 * lying on screen, and by the previous page's title lying off it. The checkmark, the tag-0 Button
 * directly on the tutorial scene, closes it into the game.
 */
package com.welronix.hearts_demobuynow;

import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.hearts_demobuynow.scene.TutorialScene;
import com.welronix.system.StringFetcher;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Label;
import com.welronix.util.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The first new game, answered "no" to knowing the game, opens the tutorial over it; swipes
 * turn its pages both ways, and the checkmark leaves it for the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class TutorialTest {
	private Device device;

	@Test
	public void pagesTurnBySwipes() {
		device = new Device();
		device.tap(device.button(1));
		device.answer("FIRST_TIME_PROMPT", 4);
		device.waitFor("the tutorial", () -> device.top() instanceof TutorialScene);
		device.frames(12);
		showsPage(1);
		for (int page = 2; page <= 4; page++) {
			// A right-to-left swipe advances one page; the reverse goes back one.
			device.swipe(1000, 400, 300, 400);
			showsPage(page);
		}
		device.swipe(300, 400, 1000, 400);
		showsPage(3);
		device.tap(device.find(Button.class, b -> b.tag == 0 && b.getSuperView() == device.top()));
		device.waitFor("the game", () -> device.top() instanceof GameScene);
	}

	/** The page number reads n/4 and the page's title is on screen, the one before it not. */
	private void showsPage(int n) {
		// waitFor retries, so the check passes only once the page has settled; page 1 has no
		// earlier title to rule out.
		device.waitFor("page " + n, () -> device.label(n + "/4") != null && onScreen(n) && (n == 1 || !onScreen(n - 1)));
	}

	private boolean onScreen(int page) {
		Label title = device.label(StringFetcher.getStringFetcher("tutorials").getString("TUTORIAL_" + page + "_TITLE"));
		// On screen means the title's centre x lies strictly between 0 and Device.WIDTH; the
		// vertical position is not checked.
		return title != null && centre(title).getXf() > 0 && centre(title).getXf() < Device.WIDTH;
	}

	private static Point centre(View v) {
		return View.convertPoint(v, null, new Point.Float(v.getWidthf() / 2, v.getHeightf() / 2), new Point.Float());
	}
}
