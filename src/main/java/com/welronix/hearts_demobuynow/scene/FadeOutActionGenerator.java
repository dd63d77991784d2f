/*
 * Menu transition that fades an outgoing item to opacity 0 and an incoming item to full opacity
 * over 0.25 s, whatever the direction, index or length argument.
 */
package com.welronix.hearts_demobuynow.scene;

import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;

public class FadeOutActionGenerator extends Menu.ActionGeneratorAdapter {
	@Override
	public Action getOutAction(MenuView menuView, View item, int index, Menu menu, boolean forward) {
		return new FadeToAction(0.25f, item, 0.0f);
	}

	@Override
	public Action getInAction(MenuView menuView, View item, int index, Menu menu, boolean forward, float length) {
		return new FadeToAction(0.25f, item, 1.0f);
	}
}
