/*
 * Base of every timed action: run() does the one-time preparation and then advance(), which turns
 * elapsed time into progress from 0 to 1 for apply() and returns the unused time. Containers
 * override advance() to drive their child actions instead, and finish() is simply a run with
 * infinite time.
 */
package com.welronix.ui.action;

/**
 * Something that happens over a duration in seconds. update(dt) advances it; its first update
 * calls prepareForFirstUpdate, which reads start values from the target. rewind() lets it run
 * again from the start (RepeatAction), finish() jumps to its end.
 */
public abstract class Action {
	protected float duration;
	private float elapsed;
	boolean started, done;

	protected Action(float duration) {
		this.duration = duration;
	}

	public void update(float dt) {
		run(dt);
	}

	/**
	 * Advances by dt and returns the part of dt left over once the action has ended, which a
	 * sequence hands on to its next action (0 while the action still runs).
	 */
	float run(float dt) {
		if (done) {
			return dt;
		}
		if (!started) {
			started = true;
			prepareForFirstUpdate();
		}
		return advance(dt);
	}

	/** Moves on by dt after the first update's preparation; sets done at the end. */
	float advance(float dt) {
		// A negative left means the action still runs. E.g. duration 1, elapsed 0.8 and dt 0.5
		// give left 0.3, so the action ends and hands 0.3 on. With duration 0 left is not
		// negative, so the action ends on its first update with apply(1).
		float left = elapsed + dt - duration;
		if (left < 0) {
			elapsed += dt;
			apply(elapsed / duration);
			return 0;
		}
		elapsed = duration;
		done = true;
		apply(1);
		return Math.min(left, dt);
	}

	/** Sets the target to progress t, 0 at the start to 1 at the end (a wait changes nothing). */
	void apply(float t) {
	}

	/** Called once before the first update, and again after each rewind. */
	public void prepareForFirstUpdate() {
	}

	public void rewind() {
		elapsed = 0;
		started = done = false;
	}

	public void finish() {
		run(Float.POSITIVE_INFINITY);
	}

	public boolean isDone() {
		return done;
	}

	public float getDuration() {
		return duration;
	}

	public abstract Action deepCopy();

	/** The value at progress t of a curve through equally spaced keys, linear between them. */
	static float valueAt(float[] keys, float t) {
		int n = keys.length - 1;
		if (n == 0) {
			return keys[0];
		}
		float p = t * n;
		// Clamping keeps i + 1 in range at t = 1. E.g. keys {0, 10, 20}: t 0.75 gives p 1.5, i 1
		// and value 15, and t 1 gives i 1 and value 20.
		int i = Math.min((int) p, n - 1);
		return keys[i] + (keys[i + 1] - keys[i]) * (p - i);
	}

	/**
	 * Clones each curve, so a copy never shares the keys that CurveAction.startFrom overwrites.
	 */
	static float[][] copy(float[][] curves) {
		float[][] ret = new float[curves.length][];
		for (int i = 0; i < curves.length; i++) {
			ret[i] = curves[i].clone();
		}
		return ret;
	}
}
