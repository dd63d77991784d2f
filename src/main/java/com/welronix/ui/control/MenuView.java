/*
 * Keeps a stack of Menus and swaps the shown one, either at once or by running each item's
 * generator actions while update polls them. The state of one change lives in leaving, arriving,
 * animating and running. Every new push or pop first finishes the change under way through
 * endChange, so at most one change is in progress.
 */
package com.welronix.ui.control;

import com.welronix.ui.View;
import com.welronix.ui.action.Action;

import java.util.Stack;
import java.util.Vector;

/**
 * Shows the top menu of a stack. Pushing or popping with animation runs the generators' out
 * actions on the leaving menu's items and their in actions on the arriving menu's together, with
 * input off until all are done; a covered menu's item states are saved and loaded back when it
 * returns. The leaving menu's view stays until then; the arriving menu then hears menuDidAppear.
 */
public class MenuView extends View {
	private final Stack<Menu> menus = new Stack<Menu>();
	/**
	 * Actions started for the current change; emptied only by endChange.
	 */
	private final Vector<Action> running = new Vector<Action>();
	private Menu leaving, arriving;
	private boolean animating;

	/** The menu at that place in the stack, 0 at the bottom. */
	public Menu getMenuAtIndex(int index) {
		return menus.get(index);
	}

	public void pushMenu(Menu menu, boolean animated) {
		// out is null when the first menu is pushed, so only the in side runs.
		Menu out = menus.isEmpty() ? null : menus.peek();
		menus.push(menu);
		change(out, menu, false, animated);
	}

	/** Pops the top menu, unless it is the only one. */
	public void popMenu(boolean animated) {
		// With a stack of one nothing changes and no hooks are called.
		if (menus.size() > 1) {
			Menu out = menus.pop();
			change(out, menus.peek(), true, animated);
		}
	}

	private void change(Menu out, Menu in, boolean back, boolean animated) {
		// Finishing the previous change first makes its actions jump to their ends and removes its
		// leaving view before the new one starts.
		endChange();
		if (animated) {
			setInteractionEnabled(false);
		}
		if (out != null) {
			out.menuWillDisappear(animated);
		}
		// The arriving page is sized and refit before it is added, so its scroll range matches
		// this view's current size.
		in.view.setSize(getWidth(), getHeight());
		in.fitContent();
		addChild(in.view);
		in.menuWillAppear(animated);
		leaving = out;
		arriving = in;
		animating = animated;
		if (animated) {
			float length = 0;
			if (out != null) {
				// States are saved only when pushing, because only then is out covered and able to
				// return; a popped menu's states are not kept.
				if (!back) {
					out.states = new Object[out.items.size()];
				}
				for (int i = 0; i < out.items.size(); i++) {
					View item = out.items.get(i);
					Menu.ActionGenerator generator = out.getGenerator(i);
					if (!back) {
						out.states[i] = generator.saveState(item);
					}
					if (generator.shouldAnimate(this, item, out, false, back)) {
						// length is the longest out duration: two 0.25 actions and one null give
						// 0.25.
						length = Math.max(length, run(item, generator.getOutAction(this, item, i, out, back)));
					}
				}
			}
			for (int i = 0; i < in.items.size(); i++) {
				View item = in.items.get(i);
				Menu.ActionGenerator generator = in.getGenerator(i);
				// states is null when the menu was covered without animation or never covered, and
				// then nothing is loaded.
				if (back && in.states != null) {
					generator.loadState(item, in.states[i]);
				}
				if (generator.shouldAnimate(this, item, in, true, back)) {
					run(item, generator.getInAction(this, item, i, in, back, length));
				}
			}
			// Cleared after loading so that a later return cannot load stale states.
			in.states = null;
		}
		// With no action started (not animated, or every generator declined or returned null), the
		// change ends here and menuDidAppear runs before this returns.
		if (running.isEmpty()) {
			endChange();
		} else {
			// Turns on per-frame updates so update can poll the actions.
			setNeedsUpdates(true);
		}
	}

	/** Starts the action on the item; returns its duration. */
	private float run(View item, Action action) {
		if (action == null) {
			return 0;
		}
		item.addAction(action);
		running.add(action);
		return action.getDuration();
	}

	/** Ends the change of menus under way (its actions jump to their ends). */
	private void endChange() {
		// Nothing is under way, which also makes the call at the start of change harmless.
		if (arriving == null) {
			return;
		}
		for (Action action : running) {
			action.finish();
		}
		running.clear();
		setNeedsUpdates(false);
		if (leaving != null) {
			leaving.view.removeFromParent();
		}
		Menu in = arriving;
		// Cleared before menuDidAppear, so a push or pop made from inside that hook starts fresh
		// instead of ending this change again.
		leaving = arriving = null;
		// Input is turned back on only when change turned it off.
		if (animating) {
			setInteractionEnabled(true);
		}
		in.menuDidAppear(animating);
	}

	protected void update(float dt) {
		super.update(dt);
		// A single unfinished action keeps the change going.
		for (Action action : running) {
			if (!action.isDone()) {
				return;
			}
		}
		endChange();
	}

	/** The shown menu takes the new size. */
	protected void layout() {
		if (!menus.isEmpty()) {
			menus.peek().view.setSize(getWidth(), getHeight());
			menus.peek().fitContent();
		}
	}
}
