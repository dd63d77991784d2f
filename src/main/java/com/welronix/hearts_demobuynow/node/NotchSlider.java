/*
 * Shows a row of evenly spaced notches on a track, with a draggable thumb and a title bracket that
 * shows the title of the selected notch. setupNode places the track and notches from layout values
 * and runs again on every layout pass. setSelectedItemIndex updates the index, the title text and
 * the thumb position together. The inner Thumb turns touches into selections: drags follow the
 * finger and snap near notches, and a release settles on a notch or steps the selection.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.system.Image;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;

public class NotchSlider extends View {
	private TitleBracket title;
	private ExpandingImageView border;
	private Sprite[] notches;
	private Thumb thumb;
	private int selectedIndex;
	private String[] titles;
	
	/**
	 * Expects at least two titles, since notch spacing divides by the gap count and the drag snap
	 * reads the second notch.
	 */
	public NotchSlider(String[] titles) {
		this.titles = titles;
		title = new TitleBracket("", "app.TitleBracket.Red.Small");
		addChild(title);
		
		border = new ExpandingImageView();
		Image trackImage = Image.getImage("slider_track.ctx");
		border.setImage(trackImage);
		border.setSize(trackImage.getWidth(), trackImage.getHeight());
		border.setStaticEdgeInsets(Insets.makeInsets(trackImage.getWidth()/2, trackImage.getWidth()/2, 0, 0));
		addChild(border);
		
		notches = new Sprite[titles.length];
		for(int i=0; i<notches.length; i++) {
			notches[i] = new Sprite("slider_dot.ctx");
			notches[i].setAnchorPoint(0.5f, 0.5f);
			border.addChild(notches[i]);
		}
		
		thumb = new Thumb();
		thumb.setAnchorPoint(0.5f, 0.5f);
		// The thumb and notches share the track's coordinate space, so the thumb is placed by
		// copying a notch position and touches are read relative to the track.
		border.addChild(thumb);
		border.setInteractionEnabled(true);
		setupNode();
		sizeToFit();
		setSelectedItemIndex(0);
	}
	private void setupNode() {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.NotchSlider", true);
		title.setFixedWidth(dict.getInt("LabelWidth"));
		// With two titles the track keeps the image's own width; three or more use the wider
		// layout width.
		border.setWidth(titles.length>2?dict.getInt("WideWidth"):Image.getImage("slider_track.ctx").getWidth());
		int notchInset = dict.getInt("NotchEdgeInset");
		// Example: a track 300 wide, an inset of 20 and three titles give (300-40)/2 = 130, so
		// notches sit at x 20, 150 and 280; integer division can leave the last notch short of the
		// far inset.
		int notchDistance = (border.getWidth()-notchInset*2)/(titles.length-1);
		int spacing = dict.getInt("Spacing");
		border.setPosition(title.getX()+title.getWidth()+spacing, (title.getHeight()-border.getHeight())/2);
		int x = notchInset;
		int y = border.getHeight()/2;
		for(Sprite notch:notches) {
			notch.setPosition(x,y);
			x += notchDistance;
		}
		border.setClickAreaPadding(15, 15, border.getX(), 0);
		setClickAreaPadding(15, 15, 0, 0);
	}
	protected void layout() {
		super.layout();
		setupNode();
	}
	public int getSelectedItemIndex() {
		return selectedIndex;
	}
	public void setSelectedItemIndex(int value) {
		title.setText(titles[value]);
		selectedIndex = value;
		thumb.setPosition(notches[value].getX(), notches[value].getY());
	}
	private class Thumb extends Sprite {
		private Point.Int touchPoint;
		private boolean moved;
		public Thumb() {
			super("slider_indicator.ctx");
			setInteractionEnabled(true);
			setFocusable(true);
			// Two of the padding values are the full screen width, so the thumb's hit area
			// stretches far past the sprite.
			setClickAreaPadding(10, 10, Director.screenSize.width, Director.screenSize.width);
		}
		public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
			touchPoint = new Point.Int(0,0);
			touch.getLocationInView(border, touchPoint);
			moved = false;
			return true;
		}
		public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
			boolean retVal = false;
			if(touchPoint!=null) {
				touch.getLocationInView(border, touchPoint);
				// Clamping to the first and last notch keeps the thumb inside the notch range.
				if(touchPoint.x<notches[0].getX()) {
					touchPoint.x = notches[0].getX();
				}else if(touchPoint.x>notches[notches.length-1].getX()) {
					touchPoint.x = notches[notches.length-1].getX();
				}
				// When movingSnap has handled the move, the thumb stays on a notch instead of
				// following the finger.
				if(!movingSnap()) {
					setX(touchPoint.x);
					moved = true;
				}
				retVal = true;
			}
			return retVal;
		}
		public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
			snap();
			touchPoint = null;
			return true;
		}
		public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event) {
			touchPoint = null;
			return true;
		}
		private boolean movingSnap() {
			int x = touchPoint.x;
			// The threshold is a third of the spacing between the first two notches, truncated
			// before it becomes a float: a spacing of 130 gives 43. Within that distance of the
			// current notch the thumb holds still. Near another notch it selects that notch and
			// marks the drag as moved. Otherwise it returns false so the thumb follows the finger.
			int closestDist = Math.abs(notches[selectedIndex].getX()-x);
			float minDist = (notches[1].getX()-notches[0].getX())/3;
			if(minDist>=closestDist) return true;
			for(int i=0; i<notches.length; i++) {
				int dist = Math.abs(notches[i].getX()-x);
				if(dist<minDist) {
					setSelectedItemIndex(i);
					moved = true;
					return true;
				}
			}
			return false;
		}
		/**
		 * A drag that left the current notch settles on the nearest notch. Ties go to the higher index,
		 * since the scan runs downward and only a strictly smaller distance wins.
		 */
		private void snap() {
			int x = getX();
			if(moved) {
				int closestDist = Integer.MAX_VALUE;
				int closest = 0;
				for(int i=notches.length-1; i>=0; i--) {
					Sprite notch = notches[i];
					int dist = Math.abs(notch.getX()-x);
					if(dist<closestDist) {
						closestDist = dist;
						closest = i;
					}
				}
				setSelectedItemIndex(closest);
			}else {
				int newIdx;
				int idxCount = titles.length;
				// A tap without a drag: with two titles the selection simply toggles.
				if(idxCount==2) {
					newIdx = 1-selectedIndex;
				}else{
					// The thumb is anchored at its center, so distant means the tap landed more
					// than half its width from the middle. A near tap advances with wrap-around. A
					// distant tap left of the thumb, at or right of the track origin, steps back.
					// Any other distant tap steps forward. Example: with three titles and index 0,
					// a far left tap gives -1, which wraps to 2.
					boolean distant = Math.abs(touchPoint.x-x)>getWidth()/2;
					boolean outside = touchPoint.x<0;
					if(!distant) {
						newIdx=((selectedIndex+1)%idxCount);
					}else {
						if(touchPoint.x<x && !outside) {
							newIdx=selectedIndex-1;
							if(newIdx<0) {
								newIdx=idxCount-1;
							}
						}else {
							newIdx=selectedIndex+1;
							if(newIdx>=idxCount) {
								newIdx=0;
							}
						}
					}
				}
				setSelectedItemIndex(newIdx);
			}
		}
	}
}
