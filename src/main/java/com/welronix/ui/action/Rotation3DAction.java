/*
 * Rotates step by step: each step gives the group only the angle turned since the last one,
 * tracked in turned, so the total equals angle. E.g. angle π turns π/2 at t 0.5 and another π/2 at
 * t 1.
 */
package com.welronix.ui.action;

import com.welronix.ui.objects.Group3D;

/** Turns a 3D group by an angle (radians) about the axis (x, y, z), on top of its rotation. */
public class Rotation3DAction extends Action {
	/**
	 * Package-visible so RotationAxis3DAction can build its axis and reset the group.
	 */
	final Group3D target;
	final float angle, x, y, z;
	private float turned;

	public Rotation3DAction(float duration, Group3D target, float angle, float x, float y, float z) {
		super(duration);
		this.target = target;
		this.angle = angle;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public void prepareForFirstUpdate() {
		turned = 0;
	}

	@Override
	void apply(float t) {
		target.rotate(angle * t - turned, x, y, z);
		turned = angle * t;
	}

	@Override
	public Action deepCopy() {
		return new Rotation3DAction(duration, target, angle, x, y, z);
	}
}
