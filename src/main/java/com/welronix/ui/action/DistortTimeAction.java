/*
 * Drives a wrapped action by handing it the difference between successive eased times, so the
 * inner action moves on its own eased clock while this one counts real time.
 */
package com.welronix.ui.action;

/**
 * Runs an action over its own duration with time eased: easeIn starts slowly (t²), easeOut
 * ends slowly (1 - (1 - t)²).
 */
public class DistortTimeAction extends Action {
	private final Action action;
	private final boolean in;
	private float innerTime;

	private DistortTimeAction(Action action, boolean in) {
		super(action.getDuration());
		this.action = action;
		this.in = in;
	}

	public static Action easeIn(Action a) {
		return new DistortTimeAction(a, true);
	}

	public static Action easeOut(Action a) {
		return new DistortTimeAction(a, false);
	}

	@Override
	public void prepareForFirstUpdate() {
		innerTime = 0;
	}

	@Override
	void apply(float t) {
		// At the end, finish() completes the inner action whatever its eased time has reached.
		if (t >= 1) {
			action.finish();
			return;
		}
		// E.g. with duration 2 and t 0.5, easeIn gives 0.5 s and easeOut gives 1.5 s. The inner
		// action runs only the time since the previous step.
		float time = duration * (in ? t * t : t * (2 - t));
		action.run(time - innerTime);
		innerTime = time;
	}

	@Override
	public void rewind() {
		super.rewind();
		action.rewind();
	}

	@Override
	public Action deepCopy() {
		return new DistortTimeAction(action.deepCopy(), in);
	}
}
