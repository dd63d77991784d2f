/*
 * Taps each main-menu link button by its tag and waits until Robolectric records a started
 * activity, then checks that it is an ACTION_VIEW intent whose data is the expected address. Three
 * of the addresses are read from the build layout. Once every button is done, no further activity
 * may be queued, so no tap started more than one.
 */
package com.welronix.hearts_demobuynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welronix.system.layout.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Facebook, Twitter, More Games, Concrete and Remove Ads on the main menu each open their
 * page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.AudioService.class)
public class LinksTest {
	@Test
	public void linkButtonsOpenTheirPages() {
		Device device = new Device();
		device.frames(12);
		Object[][] links = { { 11, "http://www.gamestudio.example/redir/hearts_android_facebook.html" },
				{ 12, "http://www.gamestudio.example/redir/hearts_android_twitter.html" },
				{ 7, Layout.getBuild().getString("mcgURL") }, { 13, Layout.getBuild().getString("concreteURL") },
				{ 6, Layout.getBuild().getString("buyNowURL") } };
		for (Object[] link : links) {
			Intent[] started = new Intent[1];
			device.tap(device.button(link[0]));
			// The lambda cannot assign a local variable, so the intent goes into a one-element
			// array; each poll pops the next recorded intent.
			device.waitFor("page of button " + link[0], () -> (started[0] = shadowOf(device.app).getNextStartedActivity()) != null);
			Intent intent = started[0];
			assertEquals("button " + link[0], Intent.ACTION_VIEW, intent.getAction());
			assertEquals("button " + link[0], link[1], intent.getDataString());
		}
		assertNull(shadowOf(device.app).getNextStartedActivity());
	}
}
