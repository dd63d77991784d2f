/*
 * Two channels, x and y, each a curve of two or three keys; every step sets the view's position
 * from both.
 */
package com.welronix.ui.action;

import com.welronix.ui.View;
import com.welronix.util.Point;

/**
 * Moves a view's position (its anchor point) to a point, or by an offset when relative. The
 * form with two points moves through the first to the second: from the view's position, or by
 * offsets from it when relative.
 */
public class MoveAction extends CurveAction {
	private final View target;

	public MoveAction(float duration, View target, Point end) {
		this(duration, target, end, false);
	}

	public MoveAction(float duration, View target, Point end, boolean relative) {
		this(duration, target, new float[][] {{0, end.getXf()}, {0, end.getYf()}}, relative);
	}

	public MoveAction(float duration, View target, Point through, Point end, boolean relative) {
		// The through point is the middle key, reached halfway through the duration.
		this(duration, target, new float[][] {{0, through.getXf(), end.getXf()}, {0, through.getYf(), end.getYf()}}, relative);
	}

	private MoveAction(float duration, View target, float[][] controlPoints, boolean relative) {
		// A relative move reads the position as the origin and keeps its first keys at 0, so the
		// curves are offsets. Otherwise the position replaces the first keys. E.g. a relative end
		// (10, 0) from (50, 20) ends at (60, 20).
		super(duration, controlPoints, relative, !relative);
		this.target = target;
	}

	@Override
	public void prepareForFirstUpdate() {
		startFrom(target.getXf(), target.getYf());
	}

	@Override
	void set(float[] v) {
		target.setPosition(v[0], v[1]);
	}

	@Override
	public Action deepCopy() {
		return new MoveAction(duration, target, copy(controlPoints), relative);
	}
}
