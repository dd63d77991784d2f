/*
 * Holds a static sound on/off flag, on by default, that setSoundsEnabled overwrites.
 */
package com.welronix.system;

/**
 * The engine's record of the sound setting, which the app's Sound passes on; the playing itself is
 * the app's Sound.
 */
public class Sound {
	private static boolean soundsEnabled = true;

	public static void setSoundsEnabled(boolean enabled) {
		soundsEnabled = enabled;
	}
}
