/*
 * Turns touches and trackball steps into a scroll location in page units, where x pages are
 * pageWidth pixels wide and y pages are one pixel, and pushes every new location to its
 * Scrollable. A touch becomes a drag once it passes the slop along an allowed axis, then follows
 * the finger with rubber-banded ends. On release it sets a target, and update eases toward that
 * target each frame. The animating flag decides whether update moves anything, and every direct
 * move (setCurrentPageX, setPageCountY, a drag start) clears it.
 */
package com.welronix.ui.control;

import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;

/**
 * Scrolls a Scrollable over pages, pageWidth pixels wide and one pixel high: its location (pageX,
 * pageY) runs from 0 to the page count − 1 on each axis. A touch dragged along an allowed axis
 * that has pages moves it (past the ends by half the distance) and is taken from the view that had
 * it; when the touch ends the location settles on a page (paging, the default: the next one after
 * a drag of a sixth of a page) or back inside the range. Trackball steps left and right and
 * setTargetPageX go to a page with an animation. Every change of location is reported through
 * setScrollLocation.
 */
public class ScrollController {
	public interface Scrollable {
		void setScrollLocation(float pageX, float pageY);
	}

	/** Pixels a touch moves before it counts as a drag. */
	private static final float SLOP = 10;
	private final Scrollable target;
	private boolean horizontal = true, vertical = true;
	/**
	 * Package-visible because ScrollView turns paging off and reads animating to keep updates
	 * coming.
	 */
	boolean paging = true, animating;
	private int pageWidth = 1, pageCountX = 1, pageCountY = 1;
	/**
	 * x and y are the current location, target the end of an animation, start the drag's reference
	 * location, and down the touch's begin point in screen pixels.
	 */
	private float x, y, targetX, targetY, startX, startY, downX, downY;
	private TouchEvent.Touch touch;
	private boolean dragging;

	public ScrollController(Scrollable target) {
		this.target = target;
	}

	public void setAllowsHorizontalScrolling(boolean allows) {
		horizontal = allows;
	}

	public void setAllowsVerticalScrolling(boolean allows) {
		vertical = allows;
	}

	public void setPageWidth(int width) {
		pageWidth = width;
	}

	public int getPageCountX() {
		return pageCountX;
	}

	public void setPageCountX(int count) {
		pageCountX = count;
	}

	public int getPageCountY() {
		return pageCountY;
	}

	/** Sets the vertical page count, moving the location back inside it if it is past the end. */
	void setPageCountY(int count) {
		pageCountY = count;
		// Shrinking from 301 to 101 pages while at 250 jumps to 100 and reports it.
		if (y > count - 1) {
			animating = false;
			move(x, count - 1);
		}
	}

	/** The page shown, or the page being moved to. */
	public int getCurrentPageIndexX() {
		// While animating, the target is reported, so repeated trackball steps chain from where
		// the animation is going.
		return clamp(Math.round(animating ? targetX : x), pageCountX);
	}

	/** Shows the page at once (and reports it, even when it is the same). */
	public void setCurrentPageX(int page) {
		animating = false;
		move(page, y);
	}

	public void setTargetPageX(int page, boolean animated) {
		page = clamp(page, pageCountX);
		if (!animated) {
			setCurrentPageX(page);
		} else {
			// Keeps the vertical target of an animation under way instead of stopping it at the
			// current y.
			animateTo(page, animating ? targetY : y);
		}
	}

	private static int clamp(int page, int count) {
		// With a count of 0 the min gives −1 and the max then gives 0.
		return Math.max(0, Math.min(count - 1, page));
	}

	private void animateTo(float px, float py) {
		targetX = px;
		targetY = py;
		animating = true;
	}

	private void move(float px, float py) {
		x = px;
		y = py;
		target.setScrollLocation(x, y);
	}

	/** Follows the touches reaching the scrollable's view (all of them, whoever has them). */
	public void touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		for (TouchEvent.Touch t : touches) {
			// Each new touch replaces the one being followed, so only the latest finger to go down
			// can scroll.
			if (t.getState() == 0) {
				touch = t;
				dragging = false;
				downX = t.getLocation().getXf();
				downY = t.getLocation().getYf();
			} else if (t == touch) {
				float dx = t.getLocation().getXf() - downX, dy = t.getLocation().getYf() - downY;
				// An axis counts only when it is allowed, has more than one page, has moved past
				// SLOP and has moved at least as far as the other axis; a 45-degree move satisfies
				// both.
				boolean alongX = horizontal && pageCountX > 1 && Math.abs(dx) > SLOP && Math.abs(dx) >= Math.abs(dy);
				boolean alongY = vertical && pageCountY > 1 && Math.abs(dy) > SLOP && Math.abs(dy) >= Math.abs(dx);
				// Only a move state can start a drag; an end or cancel past the slop does not.
				if (!dragging && t.getState() == 2 && (alongX || alongY)) {
					dragging = true;
					animating = false;
					// The location where it is now stays under the finger.
					startX = x + dx / pageWidth;
					// y pages are one pixel, so dy is used unscaled. With pageWidth 320 at x 1 and
					// dx −40, startX is 0.875, and a later dx of −200 gives 0.875 + 0.625 = 1.5.
					startY = y + dy;
					// The target view takes the touch, and the previous owner hears touchCancel so
					// it stops tracking the finger; a target that is not a View leaves the touch
					// with no owner.
					View taker = target instanceof View ? (View) target : null;
					if (t.owner != taker) {
						if (t.owner != null) {
							t.owner.touchCancel(t, event);
						}
						t.owner = taker;
					}
				}
				if (dragging) {
					// Once dragging, both allowed axes follow the finger, whichever one started
					// the drag.
					move(horizontal ? drag(startX - dx / pageWidth, pageCountX) : x, vertical ? drag(startY - dy, pageCountY) : y);
				}
				// End and cancel release after the final move has been applied.
				if (t.getState() != 2) {
					release();
				}
			}
		}
	}

	/** A location past an end moves half as far as the finger. */
	private static float drag(float location, int count) {
		// With 3 pages, −0.4 shows as −0.2 and 2.6 shows as 2.3; values from 0 to 2 are unchanged.
		return location < 0 ? location / 2 : location > count - 1 ? count - 1 + (location - count + 1) / 2 : location;
	}

	/** Ends the touch being followed; after a drag, settles on a page or inside the range. */
	void release() {
		// A tap without a drag only forgets the touch, and the location stays where it is.
		if (touch != null && dragging) {
			animateTo(settle(x, startX, pageCountX), settle(y, startY, pageCountY));
		}
		touch = null;
	}

	private float settle(float location, float start, int count) {
		if (!paging) {
			// Without paging the location only clamps to the range, so −12 becomes 0.
			return Math.max(0, Math.min(count - 1, location));
		}
		int page = Math.round(location);
		// A drag that ends on the start's page but moved over a sixth goes one page that way:
		// start 1.0 and location 1.2 round to page 1, moved 0.2, so the result is page 2.
		if (page == Math.round(start) && Math.abs(location - start) > 1 / 6f) {
			page += location > start ? 1 : -1;
		}
		return clamp(page, count);
	}

	/** A step left or right goes to the page beside the current one. */
	public void trackballEvent(TrackballEvent event) {
		if (horizontal && event.getX() != 0) {
			// Any nonzero x counts as one page, whatever its size.
			setTargetPageX(getCurrentPageIndexX() + (event.getX() > 0 ? 1 : -1), true);
		}
	}

	/** Moves toward the target page; call it every frame. */
	public void update(float dt) {
		if (animating) {
			// Each frame covers a share dt × 10 of the remaining gap, capped at all of it; at 60
			// frames that is a sixth, so the motion slows as it nears the target.
			float k = Math.min(1, dt * 10), nx = x + (targetX - x) * k, ny = y + (targetY - y) * k;
			// Snaps once both gaps are under half a pixel; x gaps are turned into pixels through
			// pageWidth, while y pages already are pixels.
			if (Math.abs(targetX - nx) * pageWidth < 0.5f && Math.abs(targetY - ny) < 0.5f) {
				nx = targetX;
				ny = targetY;
				animating = false;
			}
			move(nx, ny);
		}
	}
}
