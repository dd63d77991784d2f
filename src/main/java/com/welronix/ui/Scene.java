/*
 * Root of a view tree that the Director ticks, renders and sends input to. Each update runs the
 * views and then the delegates, and touches go to the delegates first, reaching the child views
 * only if none takes them. Focus is held here and moved by trackball events across the visible
 * focusable views, walked in tree order.
 */
package com.welronix.ui;

import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A screen: the root view of what the Director shows, as large as the screen. It clears the
 * buffers given by clearBits before drawing, runs its delegates each frame and keeps the focus.
 */
public class Scene extends View {
	/**
	 * Something the scene runs besides its views (such as an ActionRunner): update each frame
	 * the scene is updated, and every touch event the scene gets, before its children; returning
	 * true there keeps the event from the children.
	 */
	public interface Delegate {
		void update(float dt);

		boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event);
	}

	protected String style;
	/** Subclasses may change it; 0 clears nothing. */
	protected int clearBits = GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT;
	private final Vector<Delegate> delegates = new Vector<Delegate>();
	private View focusedView;

	public Scene() {
		this(null);
	}

	public Scene(String style) {
		this.style = style;
	}

	/** Adds a delegate once; adding it again does nothing. */
	public void addDelegate(Delegate delegate) {
		if (!delegates.contains(delegate)) {
			delegates.add(delegate);
		}
	}

	public void removeDelegate(Delegate delegate) {
		delegates.remove(delegate);
	}

	protected boolean needsUpdates() {
		return true;
	}

	protected void update(float dt) {
		super.update(dt);
		// A snapshot, and the contains check skips a delegate removed by an earlier one during the
		// same frame.
		for (Object d : delegates.toArray()) {
			if (delegates.contains(d)) {
				((Delegate) d).update(dt);
			}
		}
	}

	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		for (Object d : delegates.toArray()) {
			// The first delegate returning true ends the dispatch; later delegates and the views
			// never see the event.
			if (((Delegate) d).touchEvent(touches, event)) {
				return true;
			}
		}
		return super.touchEvent(touches, event);
	}

	/** A touch that no view of the scene took is left untaken. */
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		return false;
	}

	public void sceneWillAppear(boolean animated) {
	}

	public void sceneDidAppear(boolean animated) {
	}

	public void sceneWillDisappear(boolean animated) {
	}

	public void sceneDidDisappear(boolean animated) {
	}

	/** The back key: a scene above the root pops itself and takes the key; the root does not. */
	public boolean escapePressed(KeyEvent event) {
		// indexOf is -1 for a scene not on the stack and 0 for the root, and both return false
		// without popping.
		return Director.getSceneStack().indexOf(this) > 0 && popScene();
	}

	public boolean menuPressed(KeyEvent event) {
		return false;
	}

	/** Pops this scene off the Director's stack, without a transition here. */
	protected boolean popScene() {
		Director.popScene(null);
		return true;
	}

	public View getFocusedView() {
		return focusedView;
	}

	/** Moves the focus (null for none), telling the views that lose and gain it. */
	public void setFocusedView(View view) {
		if (view != focusedView) {
			View old = focusedView;
			// Set before the callbacks, so a view told of the change already sees the new focus.
			focusedView = view;
			if (old != null) {
				old.focusChanged(false);
			}
			if (view != null) {
				view.focusChanged(true);
			}
		}
	}

	/**
	 * A click goes to the focused view's trackballClick; a movement moves the focus to the next
	 * (right or down) or previous visible focusable view in tree order.
	 */
	public boolean trackballEvent(TrackballEvent event) {
		if (event.isClick()) {
			// A click with nothing focused is not taken.
			return focusedView != null && focusedView.trackballClick(event);
		}
		final Vector<View> list = new Vector<View>();
		iterateNodes(new NodeIterator() {
			public int iterateNode(Node node) {
				View v = (View) node;
				if (!v.isVisible()) {
					// An invisible view's whole subtree is skipped; the scene itself is included
					// if it is focusable.
					return 1;
				}
				if (v.isFocusable()) {
					list.add(v);
				}
				return 0;
			}
		});
		if (list.isEmpty()) {
			return false;
		}
		// Right or down gives +1 and left or up -1; with nothing focused indexOf is -1, so a
		// forward move lands on the first view, and with 3 views and the last focused, a forward
		// move gives 3.
		int i = list.indexOf(focusedView) + (event.getX() + event.getY() > 0 ? 1 : -1);
		// Clamping keeps the focus at either end rather than wrapping, so the 3 above becomes 2.
		setFocusedView(list.get(Math.max(0, Math.min(list.size() - 1, i))));
		return true;
	}

	/** Clears the buffers given by clearBits, then draws the tree. */
	public void render(GL10 gl) {
		if (clearBits != 0) {
			// Clears to opaque black; the Director's overlay scene has clearBits 0 and skips this.
			gl.glClearColor(0, 0, 0, 1);
			gl.glClear(clearBits);
		}
		super.render(gl);
	}
}
