/*
 * Three two-key curves, one per axis. Their first keys are placeholders that the group's current
 * coordinates replace at the first update, and each step sets all three coordinates together.
 */
package com.welronix.ui.action;

import com.welronix.ui.objects.Group3D;
import com.welronix.util.Point3D;

/** Moves a 3D group from its current position to a point. */
public class Move3DAction extends CurveAction {
	private final Group3D target;

	public Move3DAction(float duration, Group3D target, Point3D end) {
		this(duration, target, new float[][] {{0, end.x}, {0, end.y}, {0, end.z}});
	}

	private Move3DAction(float duration, Group3D target, float[][] controlPoints) {
		super(duration, controlPoints, false, true);
		this.target = target;
	}

	@Override
	public void prepareForFirstUpdate() {
		startFrom(target.getX(), target.getY(), target.getZ());
	}

	@Override
	void set(float[] v) {
		target.setPosition(v[0], v[1], v[2]);
	}

	@Override
	public Action deepCopy() {
		// Copies the curves, so the copy reads its own start position.
		return new Move3DAction(duration, target, copy(controlPoints));
	}
}
