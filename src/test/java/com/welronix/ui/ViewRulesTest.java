/*
 * Robolectric tests that pin View rules with worked numbers. The first test moves a child's
 * anchor, turn, scale and size, and checks getPosition, getRectX and convertPoint in both
 * directions. The second builds a Scene holding one row of three Probe views and sends raw
 * MotionEvents through TouchEvent. It checks the order in which children are tried, clipping by
 * every ancestor's padded area, and which view owns the touch. Probe writes each call into the
 * shared log, and the assertions compare that log.
 */
package com.welronix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;
import com.welronix.util.Size;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Anchors and sizes keep views in place; touches reach views whose padded rects hold them. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
	/**
	 * Written by every Probe and read through toString, which gives the "[a, b]" form that the
	 * assertions compare; tests clear it between steps.
	 */
	private final Vector<String> log = new Vector<String>();

	/**
	 * A view that logs each touch and layout call; takes is what touchDown answers, so false lets
	 * the touch pass on to views behind it, while touchUp always accepts.
	 */
	private class Probe extends View {
		final String name;
		final boolean takes;
		Probe(String name, boolean takes) {
			this.name = name;
			this.takes = takes;
		}
		public boolean touchDown(TouchEvent.Touch t, TouchEvent e) {
			log.add(name + " down");
			return takes;
		}
		public boolean touchUp(TouchEvent.Touch t, TouchEvent e) {
			log.add(name + " up");
			return true;
		}
		protected void layout() {
			log.add(name + " layout " + getWidth());
		}
	}

	private static Point at(View from, View to, float x, float y) {
		return View.convertPoint(from, to, new Point.Float(x, y), new Point.Float());
	}
	private static void assertAt(Point p, float x, float y) {
		// The tolerance absorbs float error: a quarter turn built from (float) Math.PI does not
		// give a cosine of exactly zero.
		assertEquals(x, p.getXf(), 1e-3);
		assertEquals(y, p.getYf(), 1e-3);
	}

	@Test
	public void anchorsRotationAndScaleKeepTheViewInPlace() {
		View parent = new View(), v = new View();
		parent.addChild(v);
		v.setRect(100, 50, 40, 20);
		v.setAnchorPoint(0.5f, 0.5f);
		// The rect is x 100, y 50, 40 wide and 20 high, so the centre anchor reports 100 + 40 ×
		// 0.5 = 120 and 50 + 20 × 0.5 = 60.
		assertAt(v.getPosition(), 120, 60);
		v.setRotation((float) Math.PI / 2);
		v.setScale(2);
		// A quarter turn (clockwise on screen, y down) doubled: the local top-left corner lies
		// 20 right and 40 up of the centre.
		assertAt(at(v, parent, 0, 0), 140, 20);
		// Moving the anchor keeps the view still, so the position becomes the parent point of the
		// new anchor, the local top-left worked out above.
		v.setAnchorPoint(0, 0);
		assertAt(v.getPosition(), 140, 20);
		// The inverse conversion takes that parent point back to the local origin.
		assertAt(at(parent, v, 140, 20), 0, 0);
		v.setRotation(0);
		v.setScale(1);
		// With no turn or scale the rect is 140, 20, 40 × 20, so anchor (1, 1) reports its far
		// corner 180, 40; setSize keeps that corner fixed, so at 60 × 30 the left edge is 180 − 60
		// = 120.
		v.setAnchorPoint(1, 1);
		v.setSize(60, 30);
		assertAt(v.getPosition(), 180, 40);
		assertEquals(120, v.getRectX());
	}

	@Test
	public void touchesGoToTheFrontmostTakerInsideEveryLevel() {
		// The field is static, so it is set before the Scene is made and stays set for later tests
		// in the same run.
		Director.screenSize = new Size.Int(1280, 720);
		Scene scene = new Scene();
		View row = new View();
		scene.addChild(row);
		row.setRect(100, 100, 200, 40);
		// The first two values widen the click area above and below: the row answers from y 85 to
		// 155 (100 − 15, 140 + 15).
		row.setClickAreaPadding(15, 15, 0, 0);
		Probe back = new Probe("back", true), front = new Probe("front", false), off = new Probe("off", true);
		back.setRect(0, 0, 50, 40);
		front.setRect(0, 0, 50, 40);
		front.setClickAreaPadding(10, 10, 0, 0);
		off.setRect(0, 60, 50, 40);
		off.setClickAreaPadding(30, 0, 0, 0);
		row.addChild(back);
		// Added after back, front lies in front and is offered touches first.
		row.addChild(front);
		row.addChild(off);
		// Setting front's unchanged rect again must add no second layout entry.
		front.setRect(0, 0, 50, 40);
		// layout() runs on each change of size only.
		assertEquals("[back layout 50, front layout 50, off layout 50]", log.toString());
		log.clear();
		// 10 above the row: inside its padding and front's, not back's; front declines it.
		send(MotionEvent.ACTION_DOWN, 120, 90).dispatch(scene);
		// y 90 is exactly front's padded top (100 − 10), so the edge counts as inside.
		assertEquals("[front down]", log.toString());
		log.clear();
		// Inside back and front: front declines, back takes it and gets its end.
		TouchEvent down = send(MotionEvent.ACTION_DOWN, 120, 110);
		down.dispatch(scene);
		// The up lands far outside every view yet still reaches back, as the touch belongs to the
		// view that took its down.
		send(MotionEvent.ACTION_UP, 500, 500).dispatch(scene);
		assertEquals("[front down, back down, back up]", log.toString());
		// The owner is kept on the touch of the down event that was dispatched.
		assertSame(back, down.getTouches()[0].owner);
		log.clear();
		// off (y 160 to 200) reaches up to 130 with its padding, but only inside the row's padded
		// rect (down to 155): y 150 reaches it, y 160 does not.
		send(MotionEvent.ACTION_DOWN, 120, 150).dispatch(scene);
		send(MotionEvent.ACTION_UP, 120, 150).dispatch(scene);
		send(MotionEvent.ACTION_DOWN, 120, 160).dispatch(scene);
		assertEquals("[off down, off up]", log.toString());
		// hitTest gives off rather than the row that also holds the point; at 160, which no padded
		// area reaches, it falls back to the scene.
		assertSame(off, scene.hitTest(120, 150));
		assertSame(scene, scene.hitTest(120, 160));
		// With interaction off, the row and its children are skipped: at (120, 110), where back
		// took the touch before, hitTest now returns the scene.
		row.setInteractionEnabled(false);
		assertSame(scene, scene.hitTest(120, 110));
	}

	private static TouchEvent send(int action, float x, float y) {
		// Makes one pointer at (x, y) with both event times 0 and no meta state; each call is a
		// separate event, so a down and its up take two dispatches.
		return TouchEvent.fromMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0), 1, 1);
	}
}
