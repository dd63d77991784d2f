/*
 * A timed action whose inherited apply does nothing, so it only uses up time and hands on the
 * rest.
 */
package com.welronix.ui.action;

/** Does nothing for the given time. */
public class WaitAction extends Action {
	public WaitAction(float seconds) {
		super(seconds);
	}

	@Override
	public Action deepCopy() {
		return new WaitAction(duration);
	}
}
