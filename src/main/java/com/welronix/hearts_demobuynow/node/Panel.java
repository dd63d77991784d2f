/*
 * Frames a subclass-supplied menu in a bordered view sized from layout, and adds a custom scroll
 * bar when the menu's scroll view is taller than the visible menu area. Content is built lazily.
 * The first addingToView call pushes the menu and wires a scroll listener that moves and squashes
 * the bar. setupScrollBar derives the bar's size and travel from the scroll view's pages, and
 * layout reruns it after setupNode.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.system.Image;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.control.ScrollController;
import com.welronix.ui.control.ScrollView;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

public abstract class Panel extends View {
	public final Border border;
	public final MenuView menuView;
	private ScrollView scrollView;
	private ExpandingImageView scrollBarTrack;
	private ExpandingImageView scrollBar;
	private int scrollBarHeight;
	private int scrollBarDistance;
	private int minScrollBarHeight;
	private boolean initialized = false;
	
	public Panel() {
		menuView = new MenuView();
		addChild(menuView);

		border = new Border("menu_diamond_grey.ctx", new RGBAColor(0.25f, 0.25f, 0.25f, 1.0f), new RGBAColor(0.15f, 0.15f, 0.15f , 1.0f), "");
		border.installAroundView(menuView);
		setupNode();
	}
	protected abstract Menu createContent();
	
	
	/**
	 * Builds content only on the first call; later calls just return this.
	 */
	public Panel addingToView() {
		if(!initialized) {
			initContents();
		}
		return this;
	}
	
	private void initContents() {
		// Set first so the content is never pushed twice.
		initialized = true;
		menuView.pushMenu(createContent(), false);
		menuView.iterateNodes(new Node.NodeIterator() {

			public int iterateNode(Node node) {
				if(node instanceof ScrollView) {
					scrollView = (ScrollView)node;
					return -1;
				}
				return 0;
			}});
		// Assumes the pushed menu contains a ScrollView, since scrollView is read here without a
		// null check.
		if(scrollView.getHeight()>menuView.getHeight()) {
			scrollView.addListener(new ScrollView.Listener() {

				public void setScrollLocation(ScrollController controller, float pageX, float pageY) {
					// percent runs from 0 to 1 across the pages; outside that range the view is
					// overscrolled. Above the top, the bar shrinks by the overshoot down to the
					// minimum height. Past the bottom, it shrinks from the top and keeps its
					// bottom at the track end. Example: travel 200, bar 100 and minimum 20 with
					// percent 1.1 give top 220 and height 80; top is capped at 280.
					float percent = (pageY/controller.getPageCountY());
					int top = (int)(scrollBarDistance*percent);
					if(percent<0) {
						scrollBar.setY(0);
						scrollBar.setHeight(Math.max(minScrollBarHeight, scrollBarHeight+top));
					}else if(percent>1) {
						if(top>scrollBarDistance+scrollBarHeight-minScrollBarHeight) {
							top = scrollBarDistance+scrollBarHeight-minScrollBarHeight;
						}
						scrollBar.setY(top);
						scrollBar.setHeight(scrollBarDistance+scrollBarHeight-top);
					}else{
						scrollBar.setY(top);
						scrollBar.setHeight(scrollBarHeight);
					}
				}});
			scrollBarTrack = new ExpandingImageView();
			scrollBarTrack.setFillMode(0);
			Image track = Image.getImage("scrollbar_track.png");
			scrollBarTrack.setImage(track);
			scrollBarTrack.setWidth(track.getWidth());
			menuView.addChild(scrollBarTrack);
			
			scrollBar = new ExpandingImageView();
			scrollBar.setFillMode(0);
			Image bar = Image.getImage("scrollbar_indicator.png");
			scrollBar.setImage(bar);
			scrollBar.setWidth(bar.getWidth());
			scrollBarTrack.addChild(scrollBar);
			setupScrollBar();
		}
	}
	
	private void setupNode() {
		Rect menuRect = Layout.getDefaultProperties().getChildDictionary("app.FullMenuScene", true).getRect("MenuBorder");
		menuRect.setPosition(0, 0);
		border.setupNode(menuRect);
		setSize(menuRect.getWidth(), menuRect.getHeight());
	}
	
	private void setupScrollBar() {
		// scrollBar is null until initContents adds a bar, so a layout before content exists, or
		// with short content, skips this.
		if(scrollBar!=null) {
			LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.ScrollBar", true);
			Insets edgeInsets = dict.getInsets("insets");
			// This minimum height keeps both end caps of the bar image whole.
			minScrollBarHeight = edgeInsets.getTop() + edgeInsets.getBottom();
			scrollBarTrack.setStaticEdgeInsets(edgeInsets);
			scrollBar.setStaticEdgeInsets(edgeInsets);
			Insets barMargins = dict.getInsets("margins");
			int origW = scrollBarTrack.getWidth();
			scrollBarTrack.setRect(menuView.getWidth()-barMargins.getRight()-scrollBarTrack.getWidth(), barMargins.getTop(), 
					origW, menuView.getHeight()-barMargins.getTop()-barMargins.getBottom());
			int pagesY = scrollView.getPageCountY();
			int pageHeight = scrollView.getPageHeight();
			int visibleHeight = scrollView.getSuperView().getHeight();
			// Example: visible 400 with two pages of 400 gives a total of 1200, so a track 360
			// high gets a 120 bar and 240 of travel.
			int totalHeight = visibleHeight+pagesY*pageHeight;
			float visiblePercent = visibleHeight/(float)totalHeight;
			scrollBarHeight = (int) (scrollBarTrack.getHeight()*visiblePercent);
			if(scrollBarHeight<minScrollBarHeight) {
				scrollBarHeight = minScrollBarHeight;
			}
			scrollBar.setRect(0,0,origW,scrollBarHeight);
			scrollBarDistance = scrollBarTrack.getHeight()-scrollBarHeight;
		}

	}
	
	protected void layout() {
		super.layout();
		setupNode();
		setupScrollBar();
	}
}
