/*
 * Counts finished rounds of one inner action and rewinds it between them. The duration is the
 * inner duration times the count.
 */
package com.welronix.ui.action;

/** Runs an action the given number of times, rewinding it before each repeat. */
public class RepeatAction extends Action {
	private final Action action;
	private final int times;
	private int count;

	public RepeatAction(Action a, int times) {
		super(a.getDuration() * times);
		this.action = a;
		this.times = times;
	}

	@Override
	float advance(float dt) {
		while (true) {
			// Leftover time from a finished round goes straight into the next. E.g. a 1 s action
			// run three times and given 2.5 s ends two rounds and is 0.5 s into the third.
			dt = action.run(dt);
			if (!action.isDone()) {
				return 0;
			}
			if (++count >= times) {
				done = true;
				return dt;
			}
			action.rewind();
		}
	}

	@Override
	public void rewind() {
		super.rewind();
		count = 0;
		action.rewind();
	}

	@Override
	public Action deepCopy() {
		return new RepeatAction(action.deepCopy(), times);
	}
}
