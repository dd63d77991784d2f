/*
 * Holds one key code, fixed at construction.
 */
package com.welronix.ui.event;

/**
 * A key press given to a scene (back reaches escapePressed, menu reaches menuPressed).
 */
public class KeyEvent {
	private final int keyCode;

	public KeyEvent(int keyCode) {
		this.keyCode = keyCode;
	}

	/** The Android key code (android.view.KeyEvent.KEYCODE_…). */
	public int getKeyCode() {
		return keyCode;
	}
}
