/*
 * Carries one trackball or d-pad reading, fixed at construction; ScrollController uses only the
 * sign of x.
 */
package com.welronix.ui.event;

/**
 * A trackball or d-pad step: a movement of x and y (-1, 0 or 1 for a d-pad), or a click.
 */
public class TrackballEvent {
	private final float x, y;
	private final boolean click;

	public TrackballEvent(float x, float y, boolean click) {
		this.x = x;
		this.y = y;
		this.click = click;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isClick() {
		return click;
	}
}
