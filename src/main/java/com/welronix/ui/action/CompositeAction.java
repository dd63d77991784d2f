/*
 * Groups child actions that all get the same dt on each update. The group's duration is that of
 * its longest child, so an enclosing sequence or repeat counts it correctly.
 */
package com.welronix.ui.action;

import java.util.Vector;

/** Runs its actions side by side; it ends when the longest has ended. */
public class CompositeAction extends Action {
	private final Vector<Action> actions = new Vector<Action>();

	public CompositeAction(Action... actions) {
		super(0);
		for (Action a : actions) {
			add(a);
		}
	}

	/** Null entries are left out (ComputerHandNode.setNumberOfCards returns null for no change). */
	public CompositeAction(Vector<Action> actions) {
		this(actions.toArray(new Action[0]));
	}

	private void add(Action a) {
		if (a != null) {
			actions.add(a);
			duration = Math.max(duration, a.getDuration());
		}
	}

	@Override
	float advance(float dt) {
		// Each unfinished child gets the full dt, and the smallest leftover is handed on. E.g.
		// children of 1 s and 2 s given 1.5 s: the first ends with 0.5 left, the second returns 0,
		// so 0 is handed on. An empty group ends at once with all of dt.
		float left = dt;
		done = true;
		for (Action a : actions) {
			if (!a.isDone()) {
				left = Math.min(left, a.run(dt));
				done &= a.isDone();
			}
		}
		return left;
	}

	@Override
	public void rewind() {
		super.rewind();
		for (Action a : actions) {
			a.rewind();
		}
	}

	@Override
	public Action deepCopy() {
		// Starts from an empty group, whose add() recomputes the duration from the copies.
		CompositeAction ret = new CompositeAction();
		for (Action a : actions) {
			ret.add(a.deepCopy());
		}
		return ret;
	}
}
