/*
 * Zero-duration actions: Action.advance ends an action of duration 0 on its first run with
 * apply(1), so doAction() runs once until the action is rewound. Each nested class acts on one
 * view.
 */
package com.welronix.ui.action;

import com.welronix.ui.View;

/** An action without duration: doAction() runs once, at its first update or on finish(). */
public abstract class CommonAction extends Action {
	public CommonAction() {
		super(0);
	}

	@Override
	void apply(float t) {
		doAction();
	}

	protected abstract void doAction();

	/** Turns on interaction with a view. */
	public static class ChangeEnabledAction extends CommonAction {
		private final View view;

		public ChangeEnabledAction(View view) {
			this.view = view;
		}

		@Override
		protected void doAction() {
			// Always passes true; none of these actions turns interaction off.
			view.setInteractionEnabled(true);
		}

		@Override
		public Action deepCopy() {
			return new ChangeEnabledAction(view);
		}
	}

	/** Shows a view, or hides it when given false. */
	public static class ChangeVisibilityAction extends CommonAction {
		private final View view;
		private final boolean visible;

		public ChangeVisibilityAction(View view) {
			this(view, true);
		}

		public ChangeVisibilityAction(View view, boolean visible) {
			this.view = view;
			this.visible = visible;
		}

		@Override
		protected void doAction() {
			view.setVisible(visible);
		}

		@Override
		public Action deepCopy() {
			return new ChangeVisibilityAction(view, visible);
		}
	}

	/**
	 * Detaches its view from its parent when it runs.
	 */
	public static class RemoveFromParentAction extends CommonAction {
		private final View view;

		public RemoveFromParentAction(View view) {
			this.view = view;
		}

		@Override
		protected void doAction() {
			view.removeFromParent();
		}

		@Override
		public Action deepCopy() {
			return new RemoveFromParentAction(view);
		}
	}
}
