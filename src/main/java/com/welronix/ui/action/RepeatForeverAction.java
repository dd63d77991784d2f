/*
 * Loops one inner action. Its infinite duration makes containers that sum or compare durations
 * treat it as endless.
 */
package com.welronix.ui.action;

/**
 * Runs an action again and again, rewinding it before each repeat; it never ends, and finish()
 * only ends the current round. A round without duration runs once per update.
 */
public class RepeatForeverAction extends Action {
	private final Action action;

	public RepeatForeverAction(Action a) {
		super(Float.POSITIVE_INFINITY);
		this.action = a;
	}

	@Override
	float advance(float dt) {
		// Only infinite time, as given by finish(), ends it: the current round is finished and the
		// action is marked done.
		if (Float.isInfinite(dt)) {
			action.finish();
			done = true;
			return dt;
		}
		do {
			dt = action.run(dt);
			if (!action.isDone()) {
				return 0;
			}
			action.rewind();
		} while (dt > 0 && action.getDuration() > 0);
		return 0;
	}

	@Override
	public void rewind() {
		super.rewind();
		action.rewind();
	}

	@Override
	public Action deepCopy() {
		return new RepeatForeverAction(action.deepCopy());
	}
}
