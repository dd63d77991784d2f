package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import com.inmobi.androidsdk.IMAdView;
import com.welronix.hearts_demobuynow.game.HeartsGame;
import com.welronix.hearts_demobuynow.scene.MainScene;
import com.welronix.hearts_demobuynow.scene.PauseScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HeartsServer;

/**
 * With the marketing config served, the game screen shows the InMobi banner, the
 * Chartboost interstitial holds the game between hands until it is closed, and the pause menu's
 * main-menu button shows the AdColony rate interstitial; each through its adapter and stand-in SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class AdsTest {
	@After
	public void stopServer() {
		HeartsServer.stop();
	}

	@Test
	public void bannerAndInterstitials() throws Exception {
		HeartsServer.start(8642);
		Device device = new Device();
		HeartsGame game = device.newGame();

		ViewGroup layout = device.app.findViewById(R.id.adwhirl_layout);
		device.waitFor("the banner", () -> layout.getChildCount() == 1);
		assertTrue(layout.getChildAt(0) instanceof IMAdView);

		device.playUntil("the interstitial between hands", 3000, () -> showing() != null);
		AlertDialog ad = showing();
		assertEquals("Chartboost", shadowOf(ad).getTitle());
		device.frames(40);
		assertEquals("the game waits for the ad", 0, game.getPlayer(0).getHand().getCards().size());
		close(ad);
		// The pause button takes taps again once the deal is over.
		device.waitFor("the next hand dealt", () -> game.getPlayer(0).getHand().getCards().size() == 13 && device.top().isInteractionEnabled());
		assertEquals(1, layout.getChildCount());

		device.tap(device.button("Menu"));
		device.waitFor("the pause menu", () -> device.top() instanceof PauseScene);
		device.frames(40); // the rate ad loads meanwhile; it shows only on the way to the main menu
		assertEquals(null, showing());
		device.tap(device.button(Strings.getString("MAIN_MENU")));
		device.waitFor("the rate interstitial", () -> showing() != null);
		assertEquals("AdColony", shadowOf(showing()).getTitle());
		close(showing());
		device.waitFor("the main menu", () -> device.top() instanceof MainScene);
		assertEquals(0, layout.getChildCount());
	}

	private static AlertDialog showing() {
		AlertDialog ad = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return ad != null && ad.isShowing() ? ad : null;
	}

	private static void close(AlertDialog ad) {
		ad.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
