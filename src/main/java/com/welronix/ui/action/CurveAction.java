/*
 * Base for actions that interpolate several channels at once. Subclasses read the target in
 * prepareForFirstUpdate, pass the values to startFrom, and receive the interpolated values in set.
 */
package com.welronix.ui.action;

/**
 * Moves values along the curves of controlPoints ([channel][key], the keys equally spaced over
 * the duration) and hands them to the target. The start key can be taken from the target's
 * current values at the first update, or all keys can be offsets from those values (relative).
 */
abstract class CurveAction extends Action {
	protected float[][] controlPoints;
	final boolean relative, fromCurrent;
	/**
	 * origin stays all zeros unless the action is relative, so absolute curves are used as they
	 * are. value is one array, overwritten on every apply.
	 */
	private final float[] origin, value;

	CurveAction(float duration, float[][] controlPoints, boolean relative, boolean fromCurrent) {
		super(duration);
		this.controlPoints = controlPoints;
		this.relative = relative;
		this.fromCurrent = fromCurrent;
		origin = new float[controlPoints.length];
		value = new float[controlPoints.length];
	}

	/** Takes the target's current values, one per channel, as the start or the origin. */
	void startFrom(float... now) {
		// With neither relative nor fromCurrent the curves are left untouched. now must not have
		// more values than there are channels.
		for (int i = 0; i < now.length; i++) {
			if (relative) {
				origin[i] = now[i];
			} else if (fromCurrent) {
				controlPoints[i][0] = now[i];
			}
		}
	}

	@Override
	void apply(float t) {
		for (int i = 0; i < value.length; i++) {
			// E.g. a relative action with origin 100 and keys {0, 50} gives 125 at t 0.5.
			value[i] = origin[i] + valueAt(controlPoints[i], t);
		}
		set(value);
	}

	/** Gives the target the current values, one per channel. */
	abstract void set(float[] v);
}
