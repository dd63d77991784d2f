package com.welronix.ui.action;

import com.welronix.ui.objects.Group3D;

/**
 * Turns a 3D group by an angle about axis 0 (x), 1 (y) or 2 (z): on top of its rotation when
 * relative, otherwise from no rotation.
 */
public class RotationAxis3DAction extends Rotation3DAction {
	private final int axis;
	private final boolean relative;

	public RotationAxis3DAction(float duration, Group3D target, float angle, int axis, boolean relative) {
		// The axis number becomes a unit vector; e.g. axis 1 gives (0, 1, 0).
		super(duration, target, angle, axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
		this.axis = axis;
		this.relative = relative;
	}

	@Override
	public void prepareForFirstUpdate() {
		super.prepareForFirstUpdate();
		// The reset happens once, before the first step, so the turn starts from no rotation. A
		// rewind repeats the reset.
		if (!relative) {
			target.resetRotation();
		}
	}

	@Override
	public Action deepCopy() {
		return new RotationAxis3DAction(duration, target, angle, axis, relative);
	}
}
