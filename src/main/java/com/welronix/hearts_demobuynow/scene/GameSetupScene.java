/*
 * Options screen that shows five notch sliders inside a bordered, clipped menu view. It loads
 * their positions from shared preferences when built and writes them back when the checkmark
 * button is clicked, before popping the scene. The inner menu class creates the sliders and stores
 * them in the outer fields, so loadSettings has to run after the menu is pushed or the selectors
 * would still be null. setupNode places the border and the save button from the layout dictionary
 * and runs again on every layout pass.
 */
package com.welronix.hearts_demobuynow.scene;

import com.welronix.hearts_demobuynow.HeartsApplication;
import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.node.Border;
import com.welronix.hearts_demobuynow.node.NotchSlider;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

public class GameSetupScene extends BackgroundScene {
	/**
	 * These are null until GameSetupMenu's constructor assigns them.
	 */
	private NotchSlider difficultySelector, jackOfDiamondsSelector, pointsSelector, passModeSelector, animationsSelector;
	/**
	 * The points slider's index maps into this array in both directions: index 2 saves 200, and a
	 * stored 200 selects index 2.
	 */
	private static final int[] POINTS = new int[] { 50, 100, 200, 500 };

	private Border border;
	private Button saveButton;
	private MenuView menuView = new MenuView();

	public GameSetupScene() {
		super("app.FullMenuScene", 1, -1);

		addChild(menuView);

		border = new Border("menu_diamond_blue.ctx", new RGBAColor(0.19f, 0.25f, 0.35f, 1f), new RGBAColor(0.1f, 0.13f, 0.2f, 1f), Strings
				.getString("OPTIONS_TITLE"));

		saveButton = new Button("app.CheckmarkButton", false);
		saveButton.addListener(new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				// Settings are written first, then the scene is removed from the stack.
				saveSettings();
				popScene();
			}
		});
		saveButton.setClickAreaPadding(10, 10, 10, 10);

		border.installAroundView(menuView);

		addChild(saveButton);

		// Positioning needs the border and the button's size, so it runs only after both are
		// created.
		setupNode();

		menuView.pushMenu(new GameSetupMenu(menuView), false);

		menuView.setClippingEnabled(true);

		// This must follow pushMenu, because the sliders it sets exist only once GameSetupMenu's
		// constructor has run.
		loadSettings();
	}

	private void setupNode() {
		// Layout values are read from the dictionary for this scene's style.
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary(style, true);
		Rect menuRect = dict.getRect("MenuBorder");
		border.setupNode(menuRect);

		Point backPosition = AnchorAlignment.align(saveButton.getSize(), getSize(), 17);
		// BackOffset defaults to zero when the dictionary has no such entry.
		backPosition.offset(dict.getPoint("BackOffset", Point.POINT_ZERO));
		saveButton.setPosition(backPosition);

	}

	@Override
	protected void layout() {
		super.layout();
		// Repositioning after the superclass layout keeps the border and button in step with the
		// scene's current size.
		setupNode();
	}

	private void saveSettings() {
		Preferences prefs = Preferences.getSharedPreferences();

		prefs.set("difficulty", difficultySelector.getSelectedItemIndex());
		// The two-entry off/on sliders are stored as booleans, where index 1 means on.
		prefs.set("jackOfDiamonds", jackOfDiamondsSelector.getSelectedItemIndex() == 1);
		// The point value is stored, not the index; for example, index 3 stores 500.
		prefs.set("maxPoints", POINTS[pointsSelector.getSelectedItemIndex()]);
		prefs.set("passMode", passModeSelector.getSelectedItemIndex());
		prefs.set("animations", animationsSelector.getSelectedItemIndex() == 1);
	}

	private void loadSettings() {
		Preferences prefs = Preferences.getSharedPreferences();
		difficultySelector.setSelectedItemIndex(prefs.getInt("difficulty"));
		jackOfDiamondsSelector.setSelectedItemIndex(prefs.getBoolean("jackOfDiamonds") ? 1 : 0);
		int maxPoints = prefs.getInt("maxPoints");
		// This is a linear search for the stored value. If it matches no entry in POINTS (for
		// example 75), the points slider keeps the selection it already had.
		for (int i = 0; i < POINTS.length; i++) {
			if (maxPoints == POINTS[i]) {
				pointsSelector.setSelectedItemIndex(i);
				break;
			}
		}
		passModeSelector.setSelectedItemIndex(prefs.getInt("passMode"));
		animationsSelector.setSelectedItemIndex(prefs.getBoolean("animations") ? 1 : 0);
	}

	/**
	 * Builds one labeled row per option and, in doing so, fills the outer scene's selector fields.
	 */
	private class GameSetupMenu extends Menu {
		public GameSetupMenu(MenuView parent) {
			super(parent);

			LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary(GameSetupScene.this.style, true);
			setMargins(dict.getInsets("Margin"));

			// Labels are used by position (0 difficulty, 1 jack of diamonds, 2 points, 3 pass
			// mode, 4 animations), so OPTION_TITLES needs at least five entries. Rows are added in
			// a different order from the labels.
			String[] titles = Strings.getStringArray("OPTION_TITLES");

			Label[] labels = new Label[titles.length];
			int i;
			for (i = 0; i < titles.length; i++) {
				labels[i] = new Label(titles[i]);
			}

			// Every control starts at the widest label's width plus TextPadding (default 50), so
			// all controls line up in one column; a widest label of 120 puts them at x = 170.
			int textPadding = 0;
			for (Label l : labels) {
				l.sizeToFit();
				textPadding = Math.max(textPadding, l.getWidth());
			}
			textPadding += dict.getInt("TextPadding", 50);
			setPadding(dict.getInt("RowPadding"));

			// difficulty
			difficultySelector = new NotchSlider(Strings.getStringArray("OPTION_DIFFICULTIES"));
			addMenuItem(createLabeledView(difficultySelector, labels[0], textPadding));

			// max points
			String[] pointEntries = new String[POINTS.length];
			for (i = 0; i < POINTS.length; i++)
				pointEntries[i] = String.valueOf(POINTS[i]);

			pointsSelector = new NotchSlider(pointEntries);
			addMenuItem(createLabeledView(pointsSelector, labels[2], textPadding));

			passModeSelector = new NotchSlider(Strings.getStringArray("OPTION_PASS_MODES"));
			addMenuItem(createLabeledView(passModeSelector, labels[3], textPadding));

			// Both boolean rows share one off/on array, with index 0 for off and 1 for on,
			// matching saveSettings and loadSettings.
			String[] offOn = Strings.getStringArray("OPTION_OFF_ON");

			jackOfDiamondsSelector = new NotchSlider(offOn);
			addMenuItem(createLabeledView(jackOfDiamondsSelector, labels[1], textPadding));

			animationsSelector = new NotchSlider(offOn);
			addMenuItem(createLabeledView(animationsSelector, labels[4], textPadding));

			// An info text row is added only while a game is in progress.
			if (HeartsApplication.getHeartsApplication().getCurrentGame() != null)
				addTextArea(Strings.getString("OPTIONS_APPLY_LATER"), "ui.Label.Info");
		}

		/**
		 * Wraps a label and a control in one row as wide as the menu. The control is placed at x =
		 * labelPadding, the shorter of the two is centered vertically, and the row takes the
		 * taller height.
		 */
		private View createLabeledView(View view, Label label, int labelPadding) {
			View ret = new View();
			ret.setWidth(getWidth());
			ret.addChild(label);
			ret.addChild(view);
			Insets.Int clickAreaPadding = view.getClickAreaPadding();
			ret.setClickAreaPadding(clickAreaPadding.top, clickAreaPadding.bottom, 0, 0);

			view.setX(labelPadding);

			int viewHeight = view.getHeight();
			int labelHeight = label.getHeight();
			// For a 40-high control and a 20-high label, the label goes to y = 10 and the row is
			// 40 high. Integer division rounds odd differences down.
			if (viewHeight > labelHeight) {
				label.setY((viewHeight - labelHeight) / 2);
			}
			else if (viewHeight < labelHeight) {
				view.setY((labelHeight - viewHeight) / 2);
			}

			ret.setHeight(Math.max(viewHeight, labelHeight));
			return ret;
		}
	}
}
