/*
 * Keeps a horizontal strip of panels that scrolls one page at a time, with only the panels that
 * overlap the screen attached as children. init() works out each panel's fixed left and right
 * edges in strip coordinates and builds the two arrow buttons. Each time the ScrollController
 * reports a new position, setScrollLocation() detaches or attaches panels at either end and shifts
 * them into place. Subclasses supply the panel count and creates panels on demand, and must call
 * addPanels() once to attach the first screenful.
 */
package com.welronix.hearts_demobuynow.scene;

import com.welronix.hearts_demobuynow.node.Panel;
import com.welronix.system.layout.Layout;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.ScrollController;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;

public abstract class MultiPanelScene extends BackgroundScene implements ScrollController.Scrollable {

	private ScrollController controller;
	private Panel[] panels;
	private int panelCount;
	private int panelWidth;
	private int pageWidth;

	private int[] leftEdges;
	private int[] rightEdges;

	private int minVisible;
	private int maxVisible;

	private Button leftArrow;
	private Button rightArrow;

	public MultiPanelScene(int x, int y) {
		super(x, y);
		init();
	}

	public MultiPanelScene(String name, int x, int y) {
		super(name, x, y);
		init();
	}

	/**
	 * Runs from the constructor, so the overridden getPanelWidth, getPanelSpacing and
	 * getPanelCount are called before any subclass constructor body has run and cannot rely on
	 * subclass fields.
	 */
	private void init() {
		controller = new ScrollController(this);
		controller.setAllowsVerticalScrolling(false);
		controller.setAllowsHorizontalScrolling(true);

		panelWidth = getPanelWidth();
		int panelSpacing = getPanelSpacing();
		pageWidth = panelWidth + panelSpacing;
		controller.setPageWidth(pageWidth);
		
		panelCount = getPanelCount();
		controller.setPageCountX(panelCount);
		panels = new Panel[panelCount];
		leftEdges = new int[panelCount];
		rightEdges = new int[panelCount];
		
		// Panel 0 is centred on screen and each later panel follows one page to the right; with
		// width 480, panel width 300 and spacing 20, panel 0 spans 90..390 and panel 1 spans
		// 410..710.
		int x = (getWidth() - panelWidth) / 2;
		for (int i = 0; i < panelCount; i++) {
			leftEdges[i] = x;
			x += panelWidth;
			rightEdges[i] = x;
			x += panelSpacing;
		}
		
		// Both arrows share this listener, and each button's tag (-1 or +1) is the page offset it
		// adds to the current page.
		Button.Listener arrowListener = new Button.Listener() {
			public void buttonClicked(Button b) {
				controller.setTargetPageX(controller.getCurrentPageIndexX() + b.tag, true);
			}
		};

		leftArrow = new Button("app.ArrowButton", false);
		leftArrow.setAnchorPoint(0.5f, 0.5f);
		// The same arrow image is turned half a turn to point left, and it is placed half a page
		// left of centre, just beyond the centred panel's left edge.
		leftArrow.setRotation((float)Math.PI);
		leftArrow.setPosition((getWidth() - pageWidth) / 2, getHeight() / 2);
		leftArrow.setClickAreaPadding(panelSpacing, panelSpacing, panelSpacing, panelSpacing);
		// Starts hidden because the strip opens on page 0, where there is nothing to the left.
		leftArrow.setVisible(false);
		leftArrow.tag = -1;
		leftArrow.addListener(arrowListener);
		addChild(leftArrow);

		rightArrow = new Button("app.ArrowButton", false);
		rightArrow.setAnchorPoint(0.5f, 0.5f);
		rightArrow.setPosition((getWidth() + pageWidth) / 2, getHeight() / 2);
		rightArrow.setClickAreaPadding(panelSpacing, panelSpacing, panelSpacing, panelSpacing);
		rightArrow.tag = 1;
		rightArrow.addListener(arrowListener);
		addChild(rightArrow);		
	}

	protected void addPanels() {
		minVisible = 0;
		int width = getWidth();
		// Attaches panels from index 0 for as long as their left edge is still on screen, so
		// maxVisible ends as the last panel that is at least partly visible.
		for (int i = 0; i < panelCount && leftEdges[i] < width; i++) {
			maxVisible = i;
			addChild(internalGetPanelAtIndex(i).addingToView());
		}
		controller.setCurrentPageX(0);
	}

	private Panel internalGetPanelAtIndex(int i) {
		// Panels are created on first use and cached, so a panel scrolled off and back on is the
		// same object.
		if (panels[i] == null) {
			panels[i] = getPanelAtIndex(i);
		}
		return panels[i];
	}

	protected void update(float dt) {
		super.update(dt);
		controller.update(dt);
	}

	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		// The controller sees every touch for drag scrolling before normal child handling, and the
		// result returned is the superclass's.
		controller.touchEvent(touches, event);
		return super.touchEvent(touches, event);
	}

	public boolean trackballEvent(TrackballEvent event) {
		controller.trackballEvent(event);
		return super.trackballEvent(event);
	}

	protected int getPanelWidth() {
		return Layout.getDefaultProperties().getChildDictionary(style, true).getRect("MenuBorder").getWidth();
	}

	protected int getPanelSpacing() {
		return Layout.getDefaultProperties().getChildDictionary(style, true).getInt("Spacing");
	}

	public void setScrollLocation(float pageX, float pageY) {
		int width = getWidth();
		// The visible window in strip coordinates is [leftSide, leftSide + width]; for example
		// pageX 1.0 with a page width of 320 gives leftSide 320.
		float leftSide = pageWidth * pageX;
		float rightSide = leftSide + width;
		if (leftSide >= rightEdges[minVisible]) {
			// Drops panels whose right edge has scrolled past the left of the window, but always
			// keeps at least the last panel, so minVisible stays in range.
			while (minVisible < panelCount - 1 && leftSide >= rightEdges[minVisible]) {
				panels[minVisible].removeFromParent();
				minVisible++;
			}
		} else if (minVisible > 0 && leftSide < rightEdges[minVisible - 1]) {
			while (minVisible > 0 && leftSide < rightEdges[minVisible - 1]) {
				// Panels coming back into view are inserted at a fixed child index rather than
				// appended.
				insertChild(internalGetPanelAtIndex(minVisible - 1).addingToView(), 4);
				minVisible--;
			}
		}

		if (rightSide <= leftEdges[maxVisible]) {
			// Mirrors the left-side logic for the right end, keeping maxVisible at 0 or above.
			while (maxVisible > 0 && rightSide <= leftEdges[maxVisible]) {
				panels[maxVisible].removeFromParent();
				maxVisible--;
			}
		} else if (maxVisible < panelCount - 1 && rightSide > leftEdges[maxVisible + 1]) {
			while (maxVisible < panelCount - 1 && rightSide > leftEdges[maxVisible + 1]) {
				insertChild(internalGetPanelAtIndex(maxVisible + 1).addingToView(), 4);
				maxVisible++;
			}
		}

		rightArrow.setVisible(controller.getCurrentPageIndexX() < controller.getPageCountX() - 1);
		leftArrow.setVisible(controller.getCurrentPageIndexX() > 0);

		// Converts strip coordinates to screen coordinates; in the example above, panel 1 (left
		// edge 410) lands at x 90, where panel 0 sits on page 0.
		for (int i = minVisible; i <= maxVisible; i++) {
			panels[i].setX((int)(leftEdges[i] - leftSide));
		}
	}

	protected abstract Panel getPanelAtIndex(int i);

	protected abstract int getPanelCount();

}
