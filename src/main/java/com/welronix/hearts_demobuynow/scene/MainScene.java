/*
 * Root scene holding a menu view with MainMenu at its base, refreshing that menu each time it
 * appears. Escape goes to the superclass, because exitApp returns false.
 */
package com.welronix.hearts_demobuynow.scene;

import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.KeyEvent;

public class MainScene extends BackgroundScene {
	private final MenuView menuView = new MenuView();

	public MainScene() {
		super(1, 0);
		addChild(menuView);
		menuView.pushMenu(new MainMenu(menuView), false);
	}

	public boolean exitApp() {
		return false;
	}

	@Override
	public void sceneWillAppear(boolean animated) {
		super.sceneWillAppear(animated);
		updatePlayButton();
	}

	public void updatePlayButton() {
		// Only the bottom menu is refreshed, and only when it is a MainMenu.
		if (menuView.getMenuAtIndex(0) instanceof MainMenu)
			((MainMenu)menuView.getMenuAtIndex(0)).updatePlayButton();
	}

	@Override
	public boolean escapePressed(KeyEvent event) {
		return exitApp() || super.escapePressed(event);
	}
}
