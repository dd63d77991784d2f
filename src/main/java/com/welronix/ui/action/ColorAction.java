/*
 * Feeds the colour channels through CurveAction: the target's current red, green, blue and alpha
 * are read at the first update and set together on every step.
 */
package com.welronix.ui.action;

import com.welronix.ui.interfaces.Colorable;
import com.welronix.util.RGBAColor;

/**
 * Changes a target's colour from its current colour to a colour, or along per-channel curves
 * {{r…}, {g…}, {b…}}, alpha going to 1. With fromCurrent the curves start at the current colour
 * (the first key of each is a placeholder); otherwise they are absolute.
 */
public class ColorAction extends CurveAction {
	private final Colorable target;

	public ColorAction(float duration, Colorable target, RGBAColor color) {
		// Four two-key curves whose first keys are placeholders, so every channel, alpha included,
		// goes from the current colour to the given one.
		this(duration, target, new float[][] {{0, color.getRed()}, {0, color.getGreen()}, {0, color.getBlue()}, {0, color.getAlpha()}}, true);
	}

	public ColorAction(float duration, Colorable target, float[][] controlPoints, boolean fromCurrent) {
		// Three curves get a fourth {1, 1} for alpha. With fromCurrent its first key is also
		// overwritten by the current alpha, so alpha moves to 1; otherwise alpha stays 1.
		super(duration, controlPoints.length == 3 ? new float[][] {controlPoints[0], controlPoints[1], controlPoints[2], {1, 1}} : controlPoints, false, fromCurrent);
		this.target = target;
	}

	@Override
	public void prepareForFirstUpdate() {
		startFrom(target.getRed(), target.getGreen(), target.getBlue(), target.getAlpha());
	}

	@Override
	void set(float[] v) {
		target.setColor(v[0], v[1], v[2], v[3]);
	}

	@Override
	public Action deepCopy() {
		// The copied curves already have four channels, so no alpha curve is added again, and the
		// copy reads the current colour at its own first update.
		return new ColorAction(duration, target, copy(controlPoints), fromCurrent);
	}
}
