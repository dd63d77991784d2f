/*
 * Wraps a Runnable as a zero-length action so it can sit in sequences and runner queues; a copy
 * shares the same Runnable.
 */
package com.welronix.ui.action;

/** Runs a Runnable once, at its first update or on finish(). */
public class CallFunctionAction extends CommonAction {
	private final Runnable runnable;

	public CallFunctionAction(Runnable r) {
		runnable = r;
	}

	@Override
	protected void doAction() {
		runnable.run();
	}

	@Override
	public Action deepCopy() {
		return new CallFunctionAction(runnable);
	}
}
