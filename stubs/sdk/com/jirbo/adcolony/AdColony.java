/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony.AdColony), which cannot be had here. It keeps
 * the private members that AdColonyAdapter reads by reflection (the jar version, the ad manager
 * with its last refresh time and startRefresh). Nothing is fetched: a refresh makes a video ready
 * at once in every zone given to configure.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {
	/** The version of the jar this stands in for (read by reflection). */
	private static String adc_version = "1.9.11";

	static AdManager ad_manager;
	static Activity activity;

	/** Keeps the zones' videos; a zone's video is ready from a refresh until it is shown. */
	static class AdManager {
		static long last_refresh_time_ms;

		final List<String> zones;
		final Set<String> ready = Collections.synchronizedSet(new HashSet<String>());

		AdManager(List<String> zones) {
			this.zones = zones;
		}

		void startRefresh() {
			last_refresh_time_ms = System.currentTimeMillis();
			ready.addAll(zones);
		}
	}

	/** Configures the SDK once: the app ID comes first, then the zone IDs. */
	public static void configure(Activity activity, String clientOptions, String... appAndZoneIds) {
		if (ad_manager != null) {
			return;
		}
		AdColony.activity = activity;
		ad_manager = new AdManager(Arrays.asList(appAndZoneIds).subList(1, appAndZoneIds.length));
		ad_manager.startRefresh();
	}

	public static boolean isConfigured() {
		return ad_manager != null;
	}
}
