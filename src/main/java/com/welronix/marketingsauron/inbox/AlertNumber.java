/*
 * Builds the badge from the cached marketing configuration: showCount reads the count, resizes
 * label and badge and hides the badge at zero; it runs once in the constructor and again on every
 * CONFIG_LOADED notification.
 */
package com.welronix.marketingsauron.inbox;

import com.welronix.marketingsauron.MarketingService;
import com.welronix.system.PropertyListFetcher;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.node.Label;
import com.welronix.util.Notification;
import com.welronix.util.NotificationCenter;
import com.welronix.util.RGBAColor;

import java.util.Map;

/**
 * A red badge with the inbox's unread count, which the marketing configuration reports
 * ("inboxUnreadCount"); hidden at 0. It follows each configuration loaded.
 */
public class AlertNumber extends View {
	private final Label count = new Label("0", "ui.Label.Info.Bold.Small");

	private final Object configListener = new Object() {
		// addObserver is given this method's name, so it must keep that name and its public
		// signature.
		@SuppressWarnings("unused")
		public void configLoaded(Notification notification) {
			// The notification may come on another thread, so the view is changed under the
			// engine's lock.
			synchronized (Director.getLock()) {
				showCount();
			}
		}
	};

	public AlertNumber() {
		setBackgroundColor(new RGBAColor(0.8f, 0.1f, 0.1f, 1));
		count.setAlignment(34);
		addChild(count);
		showCount();
		NotificationCenter.getDefaultCenter().addObserver(configListener, "configLoaded", MarketingService.CONFIG_LOADED, null);
	}

	private void showCount() {
		Map<?, ?> config = MarketingService.getCachedConfig();
		// A missing config, missing key or non-numeric value counts as 0.
		int unread = config == null ? 0 : PropertyListFetcher.convertToInt(config.get("inboxUnreadCount"), 0);
		count.setText(String.valueOf(unread));
		count.sizeToFit();
		int height = count.getHeight();
		// The badge is never narrower than it is tall: text 14 wide and 20 high gives max(20, 14 +
		// 10) = 24 by 20.
		setSize(Math.max(height, count.getWidth() + height / 2), height);
		count.setSize(getWidth(), height);
		setVisible(unread > 0);
	}
}
