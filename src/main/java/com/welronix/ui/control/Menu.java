/*
 * Builds one page of a stacked menu. Items are added in order and placed by a running cursor (the
 * last placed item). Each item goes either into the scroll view or into the fixed page view behind
 * it. A parallel generator slot per item lets MenuView animate it. MenuView reads items,
 * generators, states, view and scrollView directly, and calls fitContent after sizing the page.
 * Margins, padding and alignment are read only when an item is added, so set them before adding
 * the items they should affect. Subclasses react to buttons through clickedMenuButton and to
 * transitions through the appear and disappear hooks.
 */
package com.welronix.ui.control;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.layout.Layout;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.node.Label;
import com.welronix.util.Insets;
import com.welronix.util.Point;

import java.util.Vector;

/**
 * A page of items shown by a MenuView, in a view as large as the MenuView. Items are placed when
 * added, in MenuView coordinates: below the last placed item (the first at the top margin) with the
 * padding between, and across the width inside the margins by the alignment (0 left, 1 right, 2
 * centre; 34 counts as 2). The margins, padding and default alignment in force when an item is
 * added are the ones it gets. Items scroll (in a ScrollView as tall as the content) unless set not
 * to; items that do not scroll are kept behind the scrolling ones unless set in front. Buttons
 * made by addButton call clickedMenuButton with their tag.
 */
public class Menu {
	/** Makes the actions that move a menu's items out and in when MenuView changes menus. */
	public interface ActionGenerator {
		/** The action taking the item out; back is true when the menu is popped. */
		Action getOutAction(MenuView view, View item, int index, Menu menu, boolean back);

		/** The action bringing the item in; length is the longest out action's duration. */
		Action getInAction(MenuView view, View item, int index, Menu menu, boolean back, float length);

		/** Restores what saveState returned when the menu was covered, before it comes back. */
		void loadState(View item, Object state);

		/** What the item must get back when its covered menu comes back. */
		Object saveState(View item);

		/**
		 * Decides whether MenuView runs an action for this item at all; animatingIn is false for
		 * the leaving menu's items and true for the arriving ones. When false, the item gets no
		 * action and adds nothing to the out length.
		 */
		boolean shouldAnimate(MenuView view, View item, Menu menu, boolean animatingIn, boolean back);
	}

	/**
	 * The default: items slide a MenuView width out to the left and in from the right (the other
	 * way when going back) in 0.25 seconds; a covered menu's items get their positions back.
	 */
	public static class ActionGeneratorAdapter implements ActionGenerator {
		public Action getOutAction(MenuView view, View item, int index, Menu menu, boolean back) {
			// Going back moves the items right by the view width and going forward moves them
			// left, so the two menus slide the same way.
			return new MoveAction(0.25f, item, new Point.Float(back ? view.getWidth() : -view.getWidth(), 0), true);
		}

		public Action getInAction(MenuView view, View item, int index, Menu menu, boolean back, float length) {
			// The end point is read before the item is shifted by one view width, so the move
			// brings it back to where it was placed; at x 40 in a 320-wide view going forward, it
			// starts at 360 and ends at 40. All moves last 0.25, so length is not used.
			Point end = item.getPosition();
			item.setX(item.getXf() + (back ? -view.getWidth() : view.getWidth()));
			return new MoveAction(0.25f, item, end);
		}

		public void loadState(View item, Object state) {
			// MenuView calls saveState before the out action starts, so this Point is the
			// on-screen position and loading it undoes the slide-out when the menu comes back.
			item.setPosition((Point) state);
		}

		public Object saveState(View item) {
			return item.getPosition();
		}

		public boolean shouldAnimate(MenuView view, View item, Menu menu, boolean animatingIn, boolean back) {
			return true;
		}
	}

	protected MenuView parent;
	/**
	 * The page itself, sized to the MenuView; it holds the fixed items and, in front of them,
	 * scrollView.
	 */
	final View view = new View();
	final ScrollView scrollView = new ScrollView();
	/**
	 * Parallel lists: index i of generators is item i's own generator or null, and both grow
	 * together only in addMenuItem.
	 */
	final Vector<View> items = new Vector<View>();
	final Vector<ActionGenerator> generators = new Vector<ActionGenerator>();
	/** The items' saved states while the menu is covered, or null. */
	Object[] states;
	private ActionGenerator defaultGenerator = new ActionGeneratorAdapter();
	private Insets margins = Insets.INSETS_ZERO;
	/**
	 * Default read once per Menu from the layout properties' ui.Menu dictionary.
	 */
	private int padding = Layout.getDefaultProperties().getChildDictionary("ui.Menu", true).getInt("padding");
	private int defaultAlignment = 2;
	/**
	 * Cursor for the next placed item's top; items added with place false do not move it.
	 */
	private View lastPlaced;
	/**
	 * One listener shared by every button from addButton; it passes on the clicked button's tag.
	 */
	private final Button.Listener buttonListener = new Button.Listener() {
		public void buttonClicked(Button button) {
			clickedMenuButton(button.tag, button);
		}
	};

	public Menu(MenuView parent) {
		this.parent = parent;
		// Both sizes start at the parent's current size; MenuView resizes the view and calls
		// fitContent again whenever the menu is shown or laid out.
		view.setSize(parent.getWidth(), parent.getHeight());
		view.addChild(scrollView);
		scrollView.setSize(parent.getWidth(), parent.getHeight());
	}

	/** Called with the tag of a button made by addButton when it is clicked. */
	protected void clickedMenuButton(int tag, Button button) {
	}

	public void menuWillAppear(boolean animated) {
	}

	public void menuDidAppear(boolean animated) {
	}

	public void menuWillDisappear(boolean animated) {
	}

	public void setDefaultActionGenerator(ActionGenerator generator) {
		defaultGenerator = generator;
	}

	/**
	 * Null slots fall back to the default read at call time, so a later setDefaultActionGenerator
	 * also changes items added earlier without their own generator.
	 */
	ActionGenerator getGenerator(int index) {
		ActionGenerator generator = generators.get(index);
		return generator != null ? generator : defaultGenerator;
	}

	public Insets getMargins() {
		return margins;
	}

	public void setMargins(Insets margins) {
		this.margins = margins;
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setDefaultAlignment(int alignment) {
		defaultAlignment = alignment;
	}

	/** The width inside the margins. */
	public int getWidth() {
		// Parent width 320 with left and right margins of 10 and 20 gives 290.
		return parent.getWidth() - margins.getLeft() - margins.getRight();
	}

	public int getItemCount() {
		return items.size();
	}

	public View getItem(int index) {
		return items.get(index);
	}

	public void addMenuItem(View item) {
		addMenuItem(item, null, true, true, defaultAlignment);
	}

	public void addMenuItem(View item, int alignment) {
		addMenuItem(item, null, true, true, alignment);
	}

	public void addMenuItem(View item, ActionGenerator generator, boolean place) {
		addMenuItem(item, generator, place, true, defaultAlignment);
	}

	/**
	 * Adds an item with its own action generator (null: the menu's); an item not placed keeps its
	 * position.
	 */
	public void addMenuItem(View item, ActionGenerator generator, boolean place, boolean scrolls, int alignment) {
		if (place) {
			// x is the rect's left edge: the left margin plus the alignment's offset within the
			// inner width; & 3 keeps only the horizontal bits, which is why 34 acts as 2.
			float x = margins.getLeft() + AnchorAlignment.offset(item.getWidth(), getWidth(), alignment & 3);
			// Stacks below the previous placed item's rect bottom: a previous rect top of 40,
			// height 30 and padding 8 give 78.
			float y = lastPlaced == null ? margins.getTop() : lastPlaced.getRectY() + lastPlaced.getHeight() + padding;
			// setPosition takes the anchor point, so the rect corner is shifted by anchor times
			// size; anchor 0.5 on a 100 by 30 item with its corner at (105, 78) gives (155, 93).
			item.setPosition(x + item.getAnchorX() * item.getWidth(), y + item.getAnchorY() * item.getHeight());
			lastPlaced = item;
		}
		items.add(item);
		generators.add(generator);
		// Adding to a parent and refitting here means a scrolling item extends the scroll range as
		// soon as it is added.
		setScrolls(items.size() - 1, scrolls);
	}

	/** Keeps the item in the scroll view (true) or fixed in the menu (false). */
	public void setScrolls(int index, boolean scrolls) {
		View item = items.get(index);
		if (scrolls) {
			scrollView.addChild(item);
		} else {
			// Index 0 puts a fixed item at the back of the page, behind scrollView and behind
			// earlier fixed items.
			view.insertChild(item, 0);
		}
		fitContent();
	}

	/** Draws the item in front of the others (scrolling or not) or behind them. */
	public void setInFront(int index, boolean inFront) {
		View item = items.get(index);
		if (inFront) {
			// Order changes only among the item's siblings; for a fixed item those include
			// scrollView, so putting it in front places it over every scrolling item.
			item.getSuperView().bringChildToFront(item);
		} else {
			item.getSuperView().sendChildToBack(item);
		}
	}

	/** Sizes the scroll view to the content (with the bottom margin) and sets its range. */
	void fitContent() {
		// sizeToFit measures the children first. The height is then raised to at least the page
		// and the width matched to it. The range is the excess: content 700 plus bottom margin 20
		// in a 480 page gives height 720 and range 240, and content shorter than the page gives
		// range 0.
		scrollView.sizeToFit();
		int height = Math.max(scrollView.getHeight() + margins.getBottom(), view.getHeight());
		scrollView.setSize(view.getWidth(), height);
		scrollView.setScrollRange(height - view.getHeight());
	}

	public Label addLabel(String text) {
		return addLabel(text, defaultAlignment, "ui.Label");
	}

	public Label addLabel(String text, String style) {
		return addLabel(text, defaultAlignment, style);
	}

	/** A label as wide as its text, wrapped to the width inside the margins when it is wider. */
	public Label addLabel(String text, int alignment, String style) {
		Label label = new Label(text, style);
		label.setAlignment(alignment);
		// Wrapping only when the text is too wide keeps short labels at their own width, so the
		// alignment can place them. After setWidth, sizeToFit keeps that width and takes the
		// wrapped height.
		if (label.getWidth() > getWidth()) {
			label.setWraps(true);
			label.setWidth(getWidth());
			label.sizeToFit();
		}
		addMenuItem(label, alignment);
		return label;
	}

	/** A label wrapped to the width inside the margins. */
	public Label addTextArea(String text, String style) {
		Label label = new Label(text, style);
		label.setWraps(true);
		// The width must be set before sizeToFit, because the wrapped rows are measured against
		// it.
		label.setWidth(getWidth());
		label.sizeToFit();
		addMenuItem(label);
		return label;
	}

	/** A button of style "ui.Button" whose tag is its item index. */
	public Button addButton(String title) {
		// items.size() is read before addMenuItem adds the button, so the tag equals the index the
		// button is about to take.
		return addButton(title, items.size());
	}

	public Button addButton(String title, int tag) {
		Button button = new Button(title, "ui.Button");
		button.tag = tag;
		button.addListener(buttonListener);
		addMenuItem(button);
		return button;
	}
}
