/*
 * Checked exception for stored state that is missing, cut short or cannot be understood.
 */
package com.welronix.system.saving;

/**
 * Saved data that cannot be read or stored.
 */
public class StateSaverException extends Exception {
	public StateSaverException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying IOException or reflection failure as the cause.
	 */
	public StateSaverException(String message, Throwable cause) {
		super(message, cause);
	}
}
