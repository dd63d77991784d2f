/*
 * Absolute three-channel curves: with no prepareForFirstUpdate the current scale is never read,
 * and each step sets the x, y and z scale together.
 */
package com.welronix.ui.action;

import com.welronix.ui.objects.Group3D;

/** Scales a 3D group along curves {{x…}, {y…}, {z…}}. */
public class Scale3DAction extends CurveAction {
	private final Group3D target;

	public Scale3DAction(float duration, Group3D target, float[][] controlPoints) {
		super(duration, controlPoints, false, false);
		this.target = target;
	}

	@Override
	void set(float[] v) {
		target.setScale(v[0], v[1], v[2]);
	}

	@Override
	public Action deepCopy() {
		return new Scale3DAction(duration, target, copy(controlPoints));
	}
}
