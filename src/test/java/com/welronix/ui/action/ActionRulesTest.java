/*
 * Unit tests that pin the timing of actions. SequenceAction passes time left over by one step to
 * the next, and RepeatAction reruns and re-prepares its child each round. finish runs every
 * remaining step exactly once. ActionRunner's cancel skips ahead only while it is cancelable and
 * stops at a cancel point or when an action clears cancelable. say and note write to the shared
 * log so each test can read the order in which steps ran.
 */
package com.welronix.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ActionRulesTest {
	/**
	 * Filled by say and note in the order the steps run; every test starts with it empty.
	 */
	private final List<String> log = new ArrayList<String>();

	private Runnable say(String s) {
		return () -> log.add(s);
	}

	/**
	 * An action that appends s to the log when the sequence reaches it, taking no time of its own.
	 */
	private Action note(String s) {
		return new CallFunctionAction(say(s));
	}

	/** Counts its preparations, as GameScene's deal move plays a sound in each. */
	private static class Counted extends CommonAction {
		int prepared, done;

		@Override
		public void prepareForFirstUpdate() {
			prepared++;
		}

		@Override
		protected void doAction() {
			done++;
		}

		@Override
		public Action deepCopy() {
			// The copy starts at zero counts; c's counts of 3 in the repeat test show that the
			// repeated sequence runs c itself each round.
			return new Counted();
		}
	}

	@Test
	public void sequenceHandsLeftoverTimeToTheNextAction() {
		Action seq = new SequenceAction(new WaitAction(0.75f), note("a"), new WaitAction(0.75f), note("b"));
		seq.update(0.5f);
		assertEquals("[]", log.toString());
		// The first wait ends 0.25 s into this update, a runs at once, and the rest goes to the
		// second wait.
		seq.update(0.5f);
		assertEquals("[a]", log.toString());
		// The second wait started 0.25 s into the last update, so it ends 0.5 s later.
		seq.update(0.5f);
		assertEquals("[a, b]", log.toString());
		assertTrue(seq.isDone());
	}

	@Test
	public void repeatRewindsAndPreparesEachRound() {
		Counted c = new Counted();
		Action repeat = new RepeatAction(new SequenceAction(c, new WaitAction(0.5f)), 3);
		// 1.25 s covers two rounds of 0.5 s and c's third run, leaving the third wait 0.25 s
		// short.
		repeat.update(1.25f);
		assertEquals(3, c.done);
		assertEquals(3, c.prepared);
		assertFalse(repeat.isDone());
		// The last 0.25 s ends the third round; no fourth round starts, so c stays at 3.
		repeat.update(0.25f);
		assertTrue(repeat.isDone());
		assertEquals(3, c.done);
	}

	@Test
	public void finishRunsEveryStepOnce() {
		Counted c = new Counted();
		Action seq = new SequenceAction(new WaitAction(2), new CompositeAction(c, new WaitAction(1)), note("end"));
		// Halfway through the first wait; finish then runs c and the note once each, though
		// neither has been reached.
		seq.update(0.5f);
		seq.finish();
		assertTrue(seq.isDone());
		assertEquals(1, c.done);
		assertEquals("[end]", log.toString());
	}

	@Test
	public void tapSkipsToTheNextCancelPointOnlyWhileCancelable() {
		ActionRunner runner = new ActionRunner(false);
		runner.addWaitAction(1);
		runner.addRunnableAction(say("a"));
		runner.addCancelPoint();
		runner.addWaitAction(1);
		runner.addRunnableAction(say("b"));
		// Ignored while the runner is not cancelable: the half-second update below still leaves
		// the first wait running and logs nothing.
		runner.cancel();
		runner.update(0.5f);
		assertEquals("[]", log.toString());
		runner.setCancelable(true);
		// Skips the rest of the first wait, runs a and stops at the cancel point.
		runner.cancel();
		assertEquals("[a]", log.toString());
		// The wait after the cancel point runs its full time.
		runner.update(0.75f);
		assertEquals("[a]", log.toString());
		runner.update(0.25f);
		assertEquals("[a, b]", log.toString());
	}

	@Test
	public void skippingStopsWhenAnActionClearsCancelable() {
		ActionRunner runner = new ActionRunner(true);
		runner.addWaitAction(1);
		runner.addRunnableAction(() -> runner.setCancelable(false));
		runner.addRunnableAction(say("later"));
		// Skipping ends the wait and runs the first runnable, which clears cancelable, so it halts
		// before "later".
		runner.cancel();
		assertFalse(runner.isCancelable());
		assertEquals("[]", log.toString());
		// A zero-length update is enough to run the remaining runnable.
		runner.update(0);
		assertEquals("[later]", log.toString());
	}
}
