/*
 * A one-channel curve on a view's rotation: the rotation is read at the first update and set on
 * every step.
 */
package com.welronix.ui.action;

import com.welronix.ui.View;

/** Turns a view (radians) from its current rotation to an angle, or along a given curve. */
public class RotationAction extends CurveAction {
	private final View target;

	public RotationAction(View target, float rotation, float duration) {
		// The first key is a placeholder that the current rotation replaces.
		this(target, new float[][] {{0, rotation}}, duration, true);
	}

	public RotationAction(View target, float[][] controlPoints, float duration) {
		// The given curve is absolute: the current rotation is read but never used.
		this(target, controlPoints, duration, false);
	}

	private RotationAction(View target, float[][] controlPoints, float duration, boolean fromCurrent) {
		super(duration, controlPoints, false, fromCurrent);
		this.target = target;
	}

	@Override
	public void prepareForFirstUpdate() {
		startFrom(target.getRotation());
	}

	@Override
	void set(float[] v) {
		target.setRotation(v[0]);
	}

	@Override
	public Action deepCopy() {
		return new RotationAction(target, copy(controlPoints), duration, fromCurrent);
	}
}
