/*
 * Builds the whole dialog in its constructor: a wrapped label sized to fit, then a centred row of
 * buttons below it, with the box sized around both and centred in the view. Every button reports
 * its flag to answer(), which stores it, removes the dialog and notifies the Director's lock, the
 * same lock ask() waits on.
 */
package com.welronix.ui.control;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.util.Insets;

/**
 * A message in a box over everything in the top scene (style "ui.DialogView"), with a row of
 * buttons given by bit flags: 2 yes, 4 no, 1 OK (styles "ui.Button.Yes", "ui.Button.No",
 * "ui.Button.OK"). A button closes the dialog and is its answer. A modal dialog shades the screen
 * and takes every touch; another takes only those on its box.
 */
public class DialogView extends View {
	/**
	 * Same order as STYLES. A button's flag is also its tag and the answer it gives.
	 */
	private static final int[] FLAGS = { 2, 4, 1 };
	private static final String[] STYLES = { "ui.Button.Yes", "ui.Button.No", "ui.Button.OK" };
	private final ExpandingImageView box = new ExpandingImageView();
	private final boolean modal;
	private int answer;

	private DialogView(String message, int buttons, boolean modal) {
		this.modal = modal;
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("ui.DialogView", true);
		Insets margins = dict.getInsets("margins");
		int width = dict.getInt("width"), spacing = dict.getInt("spacing");
		if (modal) {
			// Only a modal dialog gets the shade colour as its background.
			setBackgroundColor(dict.getColor("shade", null));
		}
		box.setImage(dict.getImage("image"));
		box.setStaticEdgeInsets(dict.getInsets("imageInsets"));
		box.setInteractionEnabled(true);
		addChild(box);
		Label label = new Label(message, "ui.Label.Dialog");
		label.setAlignment(2);
		label.setWraps(true);
		// The height is 0 here; sizeToFit then gives the wrapped text its height at this width.
		label.setRect(margins.getLeft(), margins.getTop(), width - margins.getLeft() - margins.getRight(), 0);
		label.sizeToFit();
		box.addChild(label);
		// rowWidth starts at -spacing so the first button sits at x 0; e.g. spacing 10 and two
		// buttons 80 wide go at 0 and 90, and rowWidth ends at 170.
		int rowWidth = -spacing, rowHeight = 0, top = margins.getTop() + label.getHeight() + spacing;
		Button.Listener listener = new Button.Listener() {
			public void buttonClicked(Button button) {
				answer(button.tag);
			}
		};
		for (int i = 0; i < FLAGS.length; i++) {
			if ((buttons & FLAGS[i]) != 0) {
				Button button = new Button(STYLES[i], false);
				button.tag = FLAGS[i];
				button.addListener(listener);
				button.setPosition(rowWidth + spacing, top);
				box.addChild(button);
				rowWidth += spacing + button.getWidth();
				rowHeight = Math.max(rowHeight, button.getHeight());
			}
		}
		// Index 0 is the label, so only the buttons are shifted, by half the free width; e.g.
		// width 300 and rowWidth 170 move each button 65 to the right.
		for (int i = 1; i < box.getNumberOfChildren(); i++) {
			View button = box.getChildAt(i);
			button.setX(button.getXf() + (width - rowWidth) / 2);
		}
		int height = top + rowHeight + margins.getBottom();
		// The box is centred in this view's own size as it is at construction.
		box.setRect((getWidth() - width) / 2, (getHeight() - height) / 2, width, height);
	}

	/** Closes the dialog with the answer and wakes the thread waiting in ask. */
	private void answer(int answer) {
		synchronized (Director.getLock()) {
			this.answer = answer;
			removeFromParent();
			Director.getLock().notifyAll();
		}
	}

	/** Over everything in the top scene, which takes the input while the dialog shows. */
	private void show() {
		Director.getSceneStack().peek().addChild(this);
	}

	/** Touches beside the box are taken only by a modal dialog. */
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		return modal;
	}

	/** Shows the message with an OK button; touches beside it reach the screen beneath. */
	public static void alert(String message) {
		new DialogView(message, 1, false).show();
	}

	/** Shows the message with an OK button over a shade that takes every touch until it closes. */
	public static void alertModal(String message) {
		new DialogView(message, 1, true).show();
	}

	/**
	 * Asks with the buttons given by the flags (6: yes and no) and returns the flag of the one
	 * pressed. Called on an input thread (a button listener): it shows the modal dialog, starts one
	 * more input thread, waits on the Director's lock until the answer, then stops that thread.
	 */
	public static int ask(String question, int buttons) {
		DialogView dialog = new DialogView(question, buttons, true);
		Object lock = Director.getLock();
		synchronized (lock) {
			dialog.show();
			Director.startRunningInputHandlerThread();
			try {
				// The answer is checked again after every wake, because notifyAll wakes every
				// thread waiting on the shared lock.
				while (dialog.answer == 0) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				// On interruption the dialog is removed and the answer stays 0.
				dialog.removeFromParent();
			} finally {
				Director.stopRunningInputHandlerThread();
			}
		}
		// This is 0 only when the wait was interrupted; otherwise it is one of the flags given in
		// buttons.
		return dialog.answer;
	}
}
