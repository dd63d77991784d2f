/*
 * Loads the marketing configuration. start parses the configuration kept from the last run
 * synchronously. It then fetches /marketing/config on a thread of its own, sets both fields,
 * stores the raw bytes, and posts CONFIG_LOADED. AdPoint listens for that notification and reads
 * getCachedConfig.
 */
package com.welronix.marketingsauron;

import android.util.Log;

import com.welronix.system.PropertyListFetcher;
import com.welronix.system.layout.Layout;
import com.welronix.system.saving.Store;
import com.welronix.util.NotificationCenter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * The marketing configuration from the server (the build settings' serverURL): which ad networks
 * serve each ad point ("adPoints"), and the inbox's unread count ("inboxUnreadCount"). The last
 * one loaded is kept for the next start.
 */
public class MarketingService {
	public static final String CONFIG_LOADED = "CSMarketingConfigurationLoadedNotification";
	private static final String STORE = "marketingConfig";
	/**
	 * Volatile, because the background thread writes these fields and other threads read them.
	 */
	private static volatile Map<?, ?> config, cachedConfig;

	/**
	 * Takes up the configuration kept from the last start, then loads a new one in the background
	 * and posts CONFIG_LOADED (on that thread) when it has it.
	 */
	public static void start() {
		try {
			byte[] kept = Store.readData(STORE);
			if (kept != null) {
				cachedConfig = (Map<?, ?>) PropertyListFetcher.parse(new ByteArrayInputStream(kept));
			}
		} catch (Exception e) {
			logV("No usable kept configuration: " + e);
		}
		new Thread("MarketingService") {
			public void run() {
				try (InputStream in = new URL(Layout.getBuild().getString("serverURL") + "/marketing/config").openStream()) {
					// The raw bytes are kept so that the stored data is exactly what was parsed.
					byte[] data = in.readAllBytes();
					// Parsed before it is written, so a reply that cannot be parsed is never
					// stored. On failure the method returns without posting, and the old cached
					// configuration stays.
					config = cachedConfig = (Map<?, ?>) PropertyListFetcher.parse(new ByteArrayInputStream(data));
					Store.writeData(STORE, data);
				} catch (Exception e) {
					Log.w("MarketingService", "Cannot load the marketing configuration", e);
					return;
				}
				// Posted on this background thread, so observers must move their work to their own
				// thread.
				NotificationCenter.getDefaultCenter().postNotification(CONFIG_LOADED, null);
			}
		}.start();
	}

	/** The configuration loaded in this run, else the one kept from the last; null without either. */
	public static Map<?, ?> getCachedConfig() {
		return cachedConfig;
	}

	/** The configuration loaded from the server in this run; null until it is. */
	public static Map<?, ?> getConfig() {
		return config;
	}

	public static void logV(String message) {
		Log.v("MarketingService", message);
	}
}
