/*
 * Turns Android motion events into TouchEvents. Their Touch objects persist in a static table
 * keyed by pointer id, from down to up or cancel. Each event sets the state of all its touches to
 * its own type, so the same Touch reads as moved and then ended as events arrive. Location and
 * previous are updated in place.
 */
package com.welronix.ui.event;

import android.view.MotionEvent;

import com.welronix.ui.View;
import com.welronix.util.Point;

import java.util.Hashtable;

/**
 * The touches that changed together, all in one state: 0 began, 1 ended, 2 moved, 3 cancelled
 * (getType). Locations are in layout pixels of the screen.
 */
public class TouchEvent {
	/**
	 * One finger on the screen, the same object from its beginning to its end.
	 */
	public static class Touch {
		private int state;
		/**
		 * previous holds the location from before the latest move or up.
		 */
		private final Point.Float location = new Point.Float(), previous = new Point.Float();
		/** The view that took the touch when it began; later states are routed to it. */
		public View owner;

		Touch(float x, float y) {
			location.set(x, y);
			previous.set(x, y);
		}

		public int getState() {
			return state;
		}

		public Point getLocation() {
			return location;
		}

		public Point getPreviousLocation() {
			return previous;
		}

		/** Writes the location in the coordinates of the given view into out. */
		public void getLocationInView(View view, Point out) {
			View.convertPoint(null, view, location, out);
		}
	}

	/**
	 * Touches still down, keyed by pointer id; entries are added on down and removed on up or by
	 * cancelAllTouches.
	 */
	private static final Hashtable<Integer, Touch> active = new Hashtable<Integer, Touch>();
	private final Touch[] touches;
	private final int type;

	private TouchEvent(Touch[] touches, int type) {
		this.touches = touches;
		this.type = type;
		for (Touch t : touches) {
			// Overwriting the state here is what moves a shared Touch from began to moved, ended
			// or cancelled.
			t.state = type;
		}
	}

	public int getType() {
		return type;
	}

	public Touch[] getTouches() {
		return touches;
	}

	/** Hands the touches to target.touchEvent, which routes them down its tree. */
	public void dispatch(View target) {
		target.touchEvent(touches, this);
	}

	/**
	 * Ends every touch still down; returns the event that cancels them (state 3), or null when
	 * none is down.
	 */
	public static TouchEvent cancelAllTouches() {
		if (active.isEmpty()) {
			return null;
		}
		TouchEvent e = new TouchEvent(active.values().toArray(new Touch[0]), 3);
		// After clearing, later moves for those pointer ids find nothing and yield null.
		active.clear();
		return e;
	}

	/**
	 * The event for an Android motion event, its coordinates multiplied by the scales to give
	 * layout pixels; null when it changes no touch that is down. Called by the Director's input
	 * thread.
	 */
	public static TouchEvent fromMotionEvent(MotionEvent m, float scaleX, float scaleY) {
		int action = m.getActionMasked();
		int index = m.getActionIndex();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
			// A pointer-down's new finger is at the action index, which is not always 0.
			Touch t = new Touch(m.getX(index) * scaleX, m.getY(index) * scaleY);
			active.put(m.getPointerId(index), t);
			return new TouchEvent(new Touch[] { t }, 0);
		}
		if (action == MotionEvent.ACTION_CANCEL) {
			return cancelAllTouches();
		}
		boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP;
		// Any other action yields no event.
		if (!up && action != MotionEvent.ACTION_MOVE) {
			return null;
		}
		java.util.Vector<Touch> changed = new java.util.Vector<Touch>();
		for (int i = 0; i < m.getPointerCount(); i++) {
			// On up only the lifted pointer is reported; the others stay down and unchanged.
			if (up && i != index) {
				continue;
			}
			// remove takes the Touch out of the table and still returns it for this last event.
			Touch t = up ? active.remove(m.getPointerId(i)) : active.get(m.getPointerId(i));
			if (t != null) {
				// previous is set before location, so it keeps the last reported location.
				t.previous.set(t.location.x, t.location.y);
				t.location.set(m.getX(i) * scaleX, m.getY(i) * scaleY);
				changed.add(t);
			}
		}
		// A move reports every tracked pointer in one event with state 2.
		return changed.isEmpty() ? null : new TouchEvent(changed.toArray(new Touch[0]), up ? 1 : 2);
	}
}
