/*
 * A one-channel curve whose placeholder first key is replaced by the view's opacity at the first
 * update.
 */
package com.welronix.ui.action;

import com.welronix.ui.View;

/** Changes a view's opacity from its current value to the given one. */
public class FadeToAction extends CurveAction {
	private final View target;

	public FadeToAction(float duration, View target, float opacity) {
		super(duration, new float[][] {{0, opacity}}, false, true);
		this.target = target;
	}

	@Override
	public void prepareForFirstUpdate() {
		startFrom(target.getOpacity());
	}

	@Override
	void set(float[] v) {
		target.setOpacity(v[0]);
	}

	@Override
	public Action deepCopy() {
		// Rebuilds from the target opacity, which is the second key, so the copy reads its own
		// start opacity.
		return new FadeToAction(duration, target, controlPoints[0][1]);
	}
}
