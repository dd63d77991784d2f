/*
 * Builds per-state looks from the layout style and derives everything it draws from the current
 * state. state() picks disabled, pressed, selected or normal; look() falls back to the normal
 * entry; and placeTitle() lays out the title again whenever a change can alter the insets. The
 * touch handlers track pressing and call click(), which applies the behaviour and then tells the
 * listeners.
 */
package com.welronix.ui.control;

import com.welronix.system.Image;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Label;
import com.welronix.util.Insets;
import com.welronix.util.Point;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A button drawn from its layout style: its image (as large as the button), an icon and a title
 * (style "ui.Label.Button") centred in the rect less the title insets. The style's "states"
 * (normal, pressed, selected, disabled; also state numbers 0 to 3) may give each state its own
 * image, icon and titleInsets; what a state lacks comes from the normal state. A tap that ends
 * on the button (click padding included) clicks it: behaviour 1 toggles the selection, 2 selects
 * it and deselects the behaviour-2 buttons beside it (tabs); then the listeners are told.
 */
public class Button extends View {
	public interface Listener {
		void buttonClicked(Button button);
	}

	private static final String[] STATES = { "normal", "pressed", "selected", "disabled" };
	/**
	 * Indexed by state number 0 to 3, as in STATES; a null entry means the normal state's value is
	 * used.
	 */
	private final Image[] images = new Image[4], icons = new Image[4];
	private final Insets[] titleInsets = new Insets[4];
	private final Vector<Listener> listeners = new Vector<Listener>();
	private final Label title;
	private final Point.Float location = new Point.Float();
	private int behavior;
	private boolean pressed, selected;

	/** A button of the style, its title the style's "title" word if it has one. */
	public Button(String style, boolean selected) {
		this(null, style);
		setSelected(selected);
	}

	public Button(String title, String style) {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary(style, true);
		// A "states" entry that is not a dictionary is ignored.
		LayoutDictionary states = dict.get("states") instanceof LayoutDictionary ? dict.getDictionary("states", true) : null;
		for (int i = 0; i < 4; i++) {
			// The normal state defaults to the style itself, so a style without "states" still
			// gives the normal image, icon and insets.
			LayoutDictionary d = i == 0 ? dict : null;
			if (states != null && states.get(STATES[i]) instanceof LayoutDictionary) {
				d = states.getDictionary(STATES[i], i == 0);
			}
			if (d != null) {
				// The normal image is always read, because it sets the button's size. Other states
				// read an image only when their dictionary has "image".
				images[i] = i == 0 || d.get("image") != null ? d.getImage("image") : null;
				icons[i] = d.get("icon") != null ? d.getImage("icon") : null;
				titleInsets[i] = d.getInsets("titleInsets", null);
			}
		}
		// Only a null title falls back to the style's "title" word; with neither there is no
		// label.
		if (title == null) {
			title = dict.getString("title", null);
		}
		this.title = title == null ? null : new Label(title, "ui.Label.Button");
		if (this.title != null) {
			this.title.setAlignment(34);
			addChild(this.title);
		}
		// The normal image must be present, since its size becomes the button's size.
		setSize(images[0].getWidth(), images[0].getHeight());
		placeTitle();
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/** 0 plain, 1 toggles the selection on each click, 2 selects like a tab. */
	public void setBehavior(int behavior) {
		this.behavior = behavior;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		placeTitle();
	}

	public void setIconForState(int state, Image icon) {
		icons[state] = icon;
	}

	public void setTitleInsetsForState(int state, Insets insets) {
		titleInsets[state] = insets;
		placeTitle();
	}

	public void setInteractionEnabled(boolean enabled) {
		super.setInteractionEnabled(enabled);
		placeTitle();
	}

	/** The state shown: 3 disabled, 1 pressed, 2 selected, 0 normal. */
	private int state() {
		// Disabled wins over pressed, and pressed over selected; e.g. a selected button held down
		// shows state 1.
		return !isInteractionEnabled() ? 3 : pressed ? 1 : selected ? 2 : 0;
	}

	private <T> T look(T[] values) {
		T value = values[state()];
		return value != null ? value : values[0];
	}

	private Insets insets() {
		Insets insets = look(titleInsets);
		return insets != null ? insets : Insets.INSETS_ZERO;
	}

	private void placeTitle() {
		if (title != null) {
			Insets in = insets();
			// The title fills the button less the state's insets; e.g. width 100 with left 10 and
			// right 20 gives a title 70 wide at x 10.
			title.setRect(in.getLeft(), in.getTop(), getWidth() - in.getLeft() - in.getRight(), getHeight() - in.getTop() - in.getBottom());
		}
	}

	protected void layout() {
		placeTitle();
	}

	private void setPressed(boolean pressed) {
		// The title is laid out again only on a real change, not on every move within the button.
		if (pressed != this.pressed) {
			this.pressed = pressed;
			placeTitle();
		}
	}

	/** Whether the touch lies on the button, click padding included. */
	private boolean isOver(TouchEvent.Touch touch) {
		touch.getLocationInView(this, location);
		Insets.Int pad = getClickAreaPadding();
		// Padding widens the hit area beyond the drawn bounds; e.g. a left padding of 8 makes x -5
		// count.
		return location.x >= -pad.left && location.y >= -pad.top && location.x < getWidth() + pad.right && location.y < getHeight() + pad.bottom;
	}

	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		setPressed(true);
		return true;
	}

	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
		setPressed(isOver(touch));
		return true;
	}

	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
		setPressed(false);
		// A click needs the touch to end over the button; ending anywhere else only clears the
		// pressed look.
		if (isOver(touch)) {
			click();
		}
		return true;
	}

	public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event) {
		setPressed(false);
		return true;
	}

	private void click() {
		if (behavior == 1) {
			setSelected(!selected);
		} else if (behavior == 2) {
			if (parent != null) {
				// Only sibling buttons with behaviour 2 are deselected, so other buttons under the
				// same parent keep their selection.
				for (Node n : parent.getChildrenNodes()) {
					if (n instanceof Button && n != this && ((Button) n).behavior == 2) {
						((Button) n).setSelected(false);
					}
				}
			}
			setSelected(true);
		}
		// Listeners are called from a copy, so a listener may add or remove listeners while it is
		// being told.
		for (Object listener : listeners.toArray()) {
			((Listener) listener).buttonClicked(this);
		}
	}

	protected void doRender(GL10 gl) {
		look(images).draw(gl, 0, 0, getWidthf(), getHeightf());
		Image icon = look(icons);
		if (icon != null) {
			Insets in = insets();
			float w = getWidthf() - in.getLeft() - in.getRight(), h = getHeightf() - in.getTop() - in.getBottom();
			// The icon is centred in the inset rect at its own size; e.g. an inner width of 100
			// and an icon 40 wide put it 30 past the left inset.
			icon.draw(gl, in.getLeft() + (int) (w - icon.getWidth()) / 2, in.getTop() + (int) (h - icon.getHeight()) / 2, icon.getWidth(), icon.getHeight());
		}
	}
}
