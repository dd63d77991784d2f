/*
 * Keeps an index into its actions that only moves forward; rewind resets the index and every
 * child.
 */
package com.welronix.ui.action;

/**
 * Runs its actions one after another. The time left over when one ends goes to the next in the
 * same update, so the sequence lasts the sum of their durations.
 */
public class SequenceAction extends Action {
	private final Action[] actions;
	private int index;

	public SequenceAction(Action... actions) {
		super(0);
		this.actions = actions;
		for (Action a : actions) {
			duration += a.getDuration();
		}
	}

	@Override
	float advance(float dt) {
		// The index persists across updates, so finished children are skipped. E.g. actions of 1 s
		// and 2 s given 1.5 s: the first ends with 0.5 left, which the second uses in the same
		// update. An empty sequence ends at once with all of dt.
		for (; index < actions.length; index++) {
			dt = actions[index].run(dt);
			if (!actions[index].isDone()) {
				return 0;
			}
		}
		done = true;
		return dt;
	}

	@Override
	public void rewind() {
		super.rewind();
		index = 0;
		for (Action a : actions) {
			a.rewind();
		}
	}

	@Override
	public Action deepCopy() {
		Action[] copies = new Action[actions.length];
		for (int i = 0; i < actions.length; i++) {
			copies[i] = actions[i].deepCopy();
		}
		return new SequenceAction(copies);
	}
}
