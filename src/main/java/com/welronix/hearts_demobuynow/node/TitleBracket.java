/*
 * Draws a label on a stretchable background image styled from layout. Unless setFixedWidth was
 * called, the width is snapped to whole repeats of the image's middle section around the label.
 * setupNode reruns on each layout pass.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.system.Image;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.util.Insets;
import com.welronix.util.Rect;

public class TitleBracket extends View {
	private Label label;
	private ExpandingImageView background;
	private Insets titleInsets;
	private String style;
	private boolean fixed;
	
	public TitleBracket(String text) {
		this(text, null);
	}
	
	public TitleBracket(String text, String style) {
		this.style = style;
		setInteractionEnabled(false);
		
		background = new ExpandingImageView();
		background.setFillMode(1);

		label = new Label(text);
		label.setAlignment(34);
		background.addChild(label);

		addChild(background);
		
		setupNode();
	}
	public void setFixedWidth(int width) {
		// Marks the width as fixed, so later setupNode passes keep it and reset only the height;
		// titleInsets is already set by the constructor's setupNode.
		fixed = true;
		setWidth(width);
		background.setWidth(width);
		Rect rect = background.getRect();
		rect.inset(titleInsets);
		label.setRect(rect);
	}
	
	public void setText(String text) {
		label.setText(text);
	}
	
	private void setupNode() {
		LayoutDictionary dict = Layout.getDefaultLayout().getMergedChildDictionary(style, "app.TitleBracket");
		Image backgroundImage = dict.getImage("background");
		background.setImage(backgroundImage);
		Insets staticInsets = dict.getInsets("BorderStaticInset");
		background.setStaticEdgeInsets(staticInsets);
		titleInsets = dict.getInsets("titleInsets"); 
		label.setFont(dict.getFont("font", label.getFont()));
		if(fixed) {
			background.setHeight(backgroundImage.getHeight());
		}else {
			label.sizeToFit();
			int staticWidth = staticInsets.getLeft()+staticInsets.getRight();
			int repeatWidth = backgroundImage.getWidth()-staticWidth;
			// Rounds to the nearest whole repeat. Example: an image 100 wide with static insets of
			// 20 and 20 gives a repeat of 60. A label 130 wide with title insets of 10 and 10 then
			// gives (130+20-40+30)/60 = 2, so the width is 2*60+40 = 160.
			int finalWidth = (label.getWidth()+titleInsets.getLeft()+titleInsets.getRight()-staticWidth+repeatWidth/2)/repeatWidth;
			finalWidth *= repeatWidth;
			finalWidth += staticWidth;
			background.setSize(finalWidth, backgroundImage.getHeight());
		}
		Rect labelRect = background.getRect();
		labelRect.inset(titleInsets);
		label.setRect(labelRect);
		sizeToFit();
	}
	
	protected void layout() {
		super.layout();
		setupNode();
	}
}
