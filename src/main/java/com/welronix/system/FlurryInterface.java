/*
 * Sends each analytics event to the Android info log, with its parameter table appended when one
 * is given.
 */
package com.welronix.system;

import android.util.Log;

import java.util.Hashtable;

/**
 * Analytics events. The Flurry service is not part of this build: an event is only logged.
 */
public class FlurryInterface {
	public static void logFlurryEvent(String event, Hashtable<String, String> parameters) {
		Log.i("Flurry", parameters == null ? event : event + " " + parameters);
	}
}
