package com.welronix.ui.action;

import com.welronix.ui.View;

/** Scales a view from one scale to another, or along curves {{x…}, {y…}}. */
public class ScaleAction extends CurveAction {
	private final View target;

	public ScaleAction(float duration, View target, float from, float to) {
		// Both axes share the same two keys, so the scale stays uniform; e.g. from 1 to 2 gives
		// 1.5 halfway.
		this(duration, target, new float[][] {{from, to}, {from, to}});
	}

	public ScaleAction(float duration, View target, float[][] controlPoints) {
		// The curves are absolute, and the view's current scale is never read.
		super(duration, controlPoints, false, false);
		this.target = target;
	}

	@Override
	void set(float[] v) {
		target.setScale(v[0], v[1]);
	}

	@Override
	public Action deepCopy() {
		return new ScaleAction(duration, target, copy(controlPoints));
	}
}
