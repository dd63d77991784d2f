/*
 * Shows the pause menu during a game and the game-over screen at its end, chosen by the endGame
 * flag. The flag picks the title, the kind of score view, the resume button's style and which
 * inner menu class handles the buttons. A sound toggle appears only in the pause case. A one-time
 * difficulty hint appears over the resume button on the first game over, remembered in shared
 * preferences. Layout comes from the style dictionary and is reapplied on each layout pass.
 */
package com.welronix.hearts_demobuynow.scene;

import com.welronix.hearts_demobuynow.Achievements;
import com.welronix.hearts_demobuynow.HeartsApplication;
import com.welronix.hearts_demobuynow.Leaderboards;
import com.welronix.hearts_demobuynow.Sound;
import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.node.Border;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.RGBAColor;

import java.util.Stack;

public class PauseScene extends BackgroundScene {

	private MenuView menuView = new MenuView();
	private Border menuBorder;
	private ScoresView scoresView;

	private Button soundButton;

	private Button resumeButton;
	private Sprite difficulty_popup;
	public PauseScene(final boolean endGame) {
		super("app.PauseScene", 0, -1);
		
		addChild(menuView);

		String title = Strings.getString(endGame ? "GAME_OVER" : "PAUSE_MENU_TITLE");

		menuBorder = new Border("menu_diamond_blue.ctx", new RGBAColor(0.19f, 0.25f, 0.35f, 1.0f), new RGBAColor(0.1f, 0.13f, 0.2f, 1.0f), title);

		scoresView = new ScoresView(HeartsApplication.getHeartsApplication().getCurrentGame(), endGame ? ScoresView.ScoreViewType.EndOfGame : ScoresView.ScoreViewType.PauseMenu);
		resumeButton = new Button(endGame ? "app.SettingsButton" : "app.PlayButton", false);
		// At game over this button leads to game setup and also hides the hint; otherwise it
		// simply closes the pause scene.
		resumeButton.addListener(new Button.Listener() {
			public void buttonClicked(Button b) {
				if (endGame) {
					difficulty_popup.setVisible(false);
					Director.pushScene(new GameSetupScene(), new MoveToSceneTransition());
				} else {
					popScene();
				}
			}
		});
		resumeButton.setClickAreaPadding(10, 10, 10, 10);
		
		// Swallows every touch so nothing under the hint receives it while it is shown, and hides
		// itself on events of type 1.
		difficulty_popup = new Sprite("difficulty_popup.ctx"){
			public boolean touchEvent (TouchEvent.Touch[] touches, TouchEvent event){
				if(event.getType() == 1){
					setVisible(false);
				}
				return true;
			}
		};
		difficulty_popup.setInteractionEnabled(true);
		// A negative padding of half the sprite's height trims its hit area on one side.
		difficulty_popup.setClickAreaPadding(0,  -difficulty_popup.getHeight() / 2, 0, 0);
		addChild(difficulty_popup);
		
		
		if (!endGame) {
			soundButton = new Button("app.SoundButton", false);
			soundButton.setBehavior(1);
			soundButton.setSelected(Sound.getSoundsEnabled());
			// The listener copies the button's selected state into the sound setting, so the
			// button mirrors whether sounds are on.
			soundButton.addListener(new Button.Listener() {
				public void buttonClicked (Button b){
					Sound.setSoundsEnabled(soundButton.isSelected());
				}
			});
		}

		menuBorder.installAroundView(menuView);

		addChild(scoresView);
		addChild(resumeButton);
		if (!endGame) addChild(soundButton);

		setupNode();
		
		// The preference is set before the hint is shown, so it appears on only one game over.
		if(!Preferences.getSharedPreferences().getBoolean("DifHintShown") && endGame){
			Preferences.getSharedPreferences().set("DifHintShown", true);
			difficulty_popup.setVisible(true);
		} else {
			difficulty_popup.setVisible(false);
		}
		

		menuView.pushMenu(endGame ? new EndGameMenu(menuView) : new InGameMenu(menuView), false);
	}

	/**
	 * Runs from both the constructor and layout(), which is why the sound button is null-checked:
	 * it exists only in the pause case.
	 */
	private void setupNode() {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary(style, true);

		menuBorder.setupNode(dict.getRect("MenuBorder"));
		scoresView.setPosition(dict.getPoint("ScorePosition"));
		resumeButton.setPosition(AnchorAlignment.align(resumeButton.getSize(), getSize(), 17));
		if (soundButton != null) soundButton.setPosition(AnchorAlignment.align(soundButton.getSize(), getSize(), 16));
		resumeButton.setAnchorPoint(.5f,  .5f);
		// Anchoring the hint at its bottom-right corner and placing it at the resume button's
		// position makes it sit above and to the left of that point; it is brought to the front so
		// other children do not cover it.
		difficulty_popup.setAnchorPoint(1.0f, 1.0f);
		difficulty_popup.setPosition(resumeButton.getPosition());
		bringChildToFront(difficulty_popup);
	}

	protected void layout() {
		super.layout();
		setupNode();
	}

	public void sceneWillAppear(boolean animated) {
		// Input stays off while the scene is moving in and comes back in sceneDidAppear.
		setInteractionEnabled(false);
		HeartsApplication.getHeartsApplication().prepareRateInterstitial();  // prepare the rate interstitial ad, if applicable
		super.sceneWillAppear(animated);
	}

	public void sceneDidAppear(boolean animated) {
		setInteractionEnabled(true);
		super.sceneDidAppear(animated);
	}

	private void gotoMainMenu () {
		// get back to the main menu
		Director.getSceneStack().get(0).addAction(new CallFunctionAction(new Runnable() { public void run() {
			HeartsApplication.getHeartsApplication().showRateInterstitialAd(null);  // show the rate ad, if applicable
		}}));
		Director.popToRootScene(new MoveToSceneTransition());
	}

	private void startNewGame () {
		// restart the game, but first get back to the main menu, then put
		// this scene back on top of the stack and pop it
		Director.popToRootScene();
		HeartsApplication.getHeartsApplication().beginVersusGame();
		Stack<Scene> stack = Director.getSceneStack();
		// Putting this scene back on the stack gives popScene() something to pop, so the
		// transition runs from the pause screen to the newly begun game beneath it.
		stack.push(this);
		Director.setSceneStack(stack);
		popScene();
	}

	/**
	 * this class handles the "play again", "main menu", and "high scores" buttons at the end of the game
	 */
	private class EndGameMenu extends PauseMenu {

		private static final int RESTART_IDX = 1;
		private static final int HIGH_SCORES_IDX = 2;
		private static final int MAIN_MENU_IDX = 3;

		public EndGameMenu(MenuView menuView) {
			super(menuView);
			// Tags are independent of the order buttons are added, so main menu is shown second
			// but carries tag 3.
			addButton(Strings.getString("PLAY_AGAIN"), RESTART_IDX);
			addButton(Strings.getString("MAIN_MENU"), MAIN_MENU_IDX);
			addButton(Strings.getString("HIGH_SCORES"), HIGH_SCORES_IDX);
			verticalCenterContent();
			
			
			// The score label is shown only when the screen is wider than 480; otherwise it is
			// hidden and only the achievement count remains.
			boolean showScore = Director.screenSize.width > 480;
			View achievements = addLabel(Strings.getString("ACHIEVEMENTS") + ": " + Achievements.getAchievementCount(), showScore ? 0 : 34, "ui.Label.Info");
			achievements.setX(achievements.getX()+10);
			View score = addLabel(Strings.getString("SCORE") + ": " + Achievements.getAchievementScore(), 1, "ui.Label.Info");
			
			Insets insets = getMargins();
			// Pins the label above the bottom margin; a menu height of 400, bottom margin 20 and
			// label height 24 gives y = 400 - 20 - 42 = 338.
			achievements.setY(menuView.getHeight() - insets.getBottom() - achievements.getHeight()*1.75f);
			if (showScore) {
				score.setY(achievements.getY());
				score.setX(score.getX()-10);
			}
			else score.setVisible(false);
		}
		
		// we process touches on the inner class
		@Override
		public void clickedMenuButton(int tag, Button b) {
			switch (tag) {
			case RESTART_IDX:
				startNewGame ();
				break;
				
			case MAIN_MENU_IDX:
				gotoMainMenu();
				break;

			case HIGH_SCORES_IDX:
				// submit a pending (automatic) leaderboard score, if necessary
				Leaderboards.submitScore(Leaderboards.SubmissionType.Automatic);
				// The pause scene is replaced rather than covered, so leaving the achievements
				// scene does not return to it.
				Director.replaceScene(new AchievementsScene(), new MoveToSceneTransition());
				break;
			}
		}
	}
	
	/**
	 * this class handles the "forfeit", "show tutorial", and "main menu" buttons from the pause (in-game) scene
	 */
	private class InGameMenu extends PauseMenu {

		private static final int RESTART_IDX = 1;
		private static final int TUTORIALS_IDX = 2;
		private static final int MAIN_MENU_IDX = 3;

		public InGameMenu(MenuView menuView) {
			super(menuView);
			addButton(Strings.getString("NEW_GAME"), RESTART_IDX);
			addButton(Strings.getString("TUTORIALS"), TUTORIALS_IDX);
			addButton(Strings.getString("MAIN_MENU"), MAIN_MENU_IDX);
			verticalCenterContent();
		}
		
		// we process touches on the inner class
		@Override
		public void clickedMenuButton(int tag, Button b) {
			switch (tag) {
			case RESTART_IDX:
				// The game restarts only when the dialog returns 2; any other answer leaves the
				// game paused.
				if (DialogView.ask(Strings.getString("FORFEIT_PROMPT"), 6) == 2) {
					startNewGame ();
				}
				break;
				
			case TUTORIALS_IDX:
				Director.pushScene(new TutorialScene(), GameScene.shouldAnimate() ? new MoveToSceneTransition() : null);
				Director.startRunningInputHandlerThread();
				break;
				
			case MAIN_MENU_IDX:
				gotoMainMenu();
				break;
			}
		}
	}

	private abstract class PauseMenu extends Menu {
		public PauseMenu(MenuView menuView) {
			super(menuView);
			setMargins(Layout.getDefaultProperties().getChildDictionary("app.PauseMenu", true).getInsets("ContentMargins", Insets.INSETS_ZERO));
		}
		
		/**
		 * Adds the item heights and the gaps between them, then starts at half the leftover
		 * height; three 50-high items with padding 10 take 170, and a parent of 400 with margins
		 * of 20 and 20 puts them at 95, 155 and 215.
		 */
		protected void verticalCenterContent() {
			int count = getItemCount();
			int y = 0;
			
			int i;
			for(i = 0; i < count; i++) {
				y += getItem(i).getHeight();
			}
			
			int spacing = getPadding();
			y += (count - 1) * spacing;

			Insets insets = getMargins();
			y = (parent.getHeight() - insets.getTop() - insets.getBottom() - y) / 2;
			
			for(i = 0; i < count; i++) {
				View button = getItem(i);
				button.setY(y);
				y += button.getHeight() + spacing;
			}
		}
	}
}
