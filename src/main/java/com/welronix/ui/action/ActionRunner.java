/*
 * Drives queued actions from the scene: update() runs the head of the Vector and removes it once
 * it is done, then goes on with the leftover time. cancel() removes and finishes entries up to and
 * including the next null.
 */
package com.welronix.ui.action;

import com.welronix.ui.Scene;
import com.welronix.ui.event.TouchEvent;

import java.util.Vector;

/**
 * A queue that runs one action after another, handing the time left over by one to the next.
 * A scene drives it as a delegate. While it is cancelable, a tap finishes the queued actions up
 * to the next cancel point (runnables run), stopping early if one of them clears the flag; the
 * tap then goes on to the scene's views.
 */
public class ActionRunner implements Scene.Delegate {
	/** Cancel points are null entries. */
	private final Vector<Action> queue = new Vector<Action>();
	private boolean cancelable;

	public ActionRunner(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void addAction(Action action) {
		queue.add(action);
	}

	public void addRunnableAction(Runnable r) {
		addAction(new CallFunctionAction(r));
	}

	public void addWaitAction(float seconds) {
		addAction(new WaitAction(seconds));
	}

	public void addCancelPoint() {
		queue.add(null);
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	@Override
	public void update(float dt) {
		// A finished head is removed, and its leftover dt goes to the next entry in the same
		// update. A null cancel point is dropped when it is reached.
		while (!queue.isEmpty()) {
			Action a = queue.firstElement();
			if (a != null) {
				dt = a.run(dt);
				if (!a.isDone()) {
					return;
				}
			}
			queue.remove(a);
		}
	}

	@Override
	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		// Only events of type 0 cancel, and returning false leaves the event unconsumed.
		if (event.getType() == 0) {
			cancel();
		}
		return false;
	}

	/** Skips ahead to the next cancel point while cancelable. */
	void cancel() {
		while (cancelable && !queue.isEmpty()) {
			Action a = queue.remove(0);
			// The cancel point itself has already been removed, so the next cancel skips ahead to
			// the point after it.
			if (a == null) {
				break;
			}
			a.finish();
		}
	}
}
