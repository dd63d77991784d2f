/*
 * Connects a ScrollController to a view: y pages of one pixel become a negative y offset, so
 * location 120 draws the view 120 pixels higher. The controller's animating flag keeps frame
 * updates coming while it eases.
 */
package com.welronix.ui.control;

import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;

import java.util.Vector;

/**
 * A view as tall as its content that scrolls up inside its parent when dragged: its scroll
 * location counts pages of one pixel, from 0 to the content's excess over the parent's height.
 * Listeners hear every change.
 */
public class ScrollView extends View implements ScrollController.Scrollable {
	public interface Listener {
		void setScrollLocation(ScrollController controller, float pageX, float pageY);
	}

	private final ScrollController controller = new ScrollController(this);
	private final Vector<Listener> listeners = new Vector<Listener>();

	public ScrollView() {
		// Scrolling is continuous in pixels and vertical only.
		controller.paging = false;
		controller.setAllowsHorizontalScrolling(false);
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/** The pages past the visible part: the pixels the content reaches below the parent. */
	public int getPageCountY() {
		// The controller holds range + 1 pages, so this returns the range given to setScrollRange.
		return controller.getPageCountY() - 1;
	}

	public int getPageHeight() {
		return 1;
	}

	/** Sets how many pixels the content reaches below the parent. */
	void setScrollRange(int pixels) {
		// A range of 0 gives one page, which the controller does not drag because it needs more
		// than one.
		controller.setPageCountY(pixels + 1);
	}

	public void setScrollLocation(float pageX, float pageY) {
		// The cast truncates toward zero, so fractional locations during easing move the view in
		// whole pixels.
		setY(-(int) pageY);
		// Iterating a copy lets a listener add another listener while it is being told.
		for (Object listener : listeners.toArray()) {
			((Listener) listener).setScrollLocation(controller, pageX, pageY);
		}
	}

	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		controller.touchEvent(touches, event);
		// The controller sees every touch first; the view then routes the touches on as usual.
		return super.touchEvent(touches, event);
	}

	public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event) {
		// Losing the touch to another view ends any drag the same way a lifted finger does.
		controller.release();
		return true;
	}

	protected boolean needsUpdates() {
		return super.needsUpdates() || controller.animating;
	}

	protected void update(float dt) {
		super.update(dt);
		controller.update(dt);
	}
}
