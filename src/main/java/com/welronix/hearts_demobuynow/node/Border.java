/*
 * Frames a view with a gradient, a background image, a border image and an optional title bracket,
 * all inserted as siblings in the framed view's parent. installAroundView must run before
 * setupNode, which gives the border a rect, insets it by the layout's content inset and hands that
 * inner area to the gradient, background and framed view; remove detaches the added nodes again.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.system.Image;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

public class Border {
	GradientView gradient;
	ExpandingImageView background;
	ExpandingImageView border;
	Sprite titleContainer;
	Label titleLabel;

	public Border(String diamondImage, RGBAColor top,
			RGBAColor bottom, String title) {
		gradient = new GradientView(top, bottom);
		background = new ExpandingImageView();
		background.setImage(Image.getImage(diamondImage));
		background.setFillMode(1);

		border = new ExpandingImageView();
		border.setImage(Image.getImage("menuborder.ctx"));
		border.setFillMode(0);

		if (title != null) {
			titleContainer = new Sprite("menu_titlebracket.ctx");
			titleLabel = new Label(title);
			titleLabel.setAlignment(34);
			titleContainer.addChild(titleLabel);
		}
	}

	View installedView;

	/**
	 * Insertion order sets drawing order: with the view at index 2, the gradient goes to 2 and the
	 * background to 3, the view moves to 4, and the border and title take 5 and 6.
	 */
	public void installAroundView(View view) {
		View parent = view.getSuperView();
		int idx = parent.getChildrenNodes().indexOf(view);
		parent.insertChild(gradient, idx++);
		parent.insertChild(background, idx++);
		// Skip over the view itself so the border and title are drawn above it
		idx++;
		parent.insertChild(border, idx++);
		if (titleContainer != null)
			parent.insertChild(titleContainer, idx++);
		installedView = view;
	}

	public void remove() {
		gradient.removeFromParent();
		background.removeFromParent();
		border.removeFromParent();
		if (titleContainer != null)
			titleContainer.removeFromParent();
		installedView = null;
	}

	public void setTitle(String title) {
		// Only a border built with a title has a label, so on any other border the call does
		// nothing. A null title hides the bracket and keeps the old text.
		if(titleLabel != null) {
			if (title == null) {
				titleContainer.setVisible(false);
			} else {
				titleContainer.setVisible(true);
				titleLabel.setText(title);
			}
		}
	}

	public void setBackground(String diamondImage, RGBAColor top, RGBAColor bottom) {
		background.setImage(Image.getImage(diamondImage));
		gradient.setColors(top, bottom);
	}

	public void setupNode(Rect rect) {
		LayoutDictionary menuBorderDict = Layout.getDefaultProperties()
		.getChildDictionary("app.MenuBorder", true);

		border.setRect(rect);
		border.setStaticEdgeInsets(menuBorderDict
				.getInsets("BorderStaticInset")
				);

		// The border keeps the full rect; a clone shrunk by BorderContentInset becomes the area
		// for the gradient, background and installed view.
		Rect contentRect = Rect.clone(rect);
		contentRect.inset(menuBorderDict
				.getInsets("BorderContentInset"));

		gradient.setRect(contentRect);
		background.setRect(contentRect);
		installedView.setRect(contentRect);

		if (titleContainer != null) {
			// The bracket offset is relative to the border's position, so the title moves with the
			// rect.
			Point titleContainerPos = menuBorderDict.getPoint("TitleBracketOffset");
			titleContainerPos.offset(border.getPosition());
			titleContainer.setPosition(titleContainerPos);
			titleLabel.setRect(menuBorderDict.getRect("MenuTitleLabel"));
		}

	}
}
