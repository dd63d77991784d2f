/*
 * Main menu built from absolutely positioned buttons whose tags send every click through
 * clickedMenuButton. Positions come from the app.MainMenu layout dictionary, keyed by the last
 * segment of each button's position style. The big heart acts as either play or resume: its tag,
 * icon and insets change with whether a current game exists, and the small spade new-game button
 * is shown only while resuming is possible. updatePlayButton brings the heart, the remove-ads
 * button and the sound toggle back in line with the application state.
 */
package com.welronix.hearts_demobuynow.scene;

import com.welronix.hearts_demobuynow.HeartsApplication;
import com.welronix.hearts_demobuynow.Sound;
import com.welronix.hearts_demobuynow.Strings;
import com.welronix.marketingsauron.inbox.AlertNumber;
import com.welronix.system.Image;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

public class MainMenu extends Menu {
	/**
	 * Tags must be distinct because clickedMenuButton dispatches on them. The heart is created
	 * with tag 0, which the switch ignores, and is retagged straight away.
	 */
	private static final int NEW_GAME_IDX = 1;
	private static final int RESUME_GAME_IDX = 2;
	private static final int LEADERBOARDS_IDX = 3;
	private static final int SETTINGS_IDX = 4;
	private static final int SOUND_IDX = 10;
	private static final int FACEBOOK_IDX = 11;
	private static final int TWITTER_IDX = 12;
	private static final int CONCRETE_IDX = 13;
	private static final int ABOUT_IDX = 14;
	private static final int MCG_IDX = 7;
	private static final int BUY_NOW_IDX = 6;

	/**
	 * A single listener is shared by all buttons and forwards each button's tag.
	 */
	private Button.Listener defaultListener = new Button.Listener() {
		@Override
		public void buttonClicked(Button button) {
			clickedMenuButton(button.tag, button);
		}
	};
	private Button bigHeart;
	private Button littleSpade;
	private Button soundButton;
	private Button removeAds;

	public MainMenu(MenuView view) {
		super(view);
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.MainMenu", true);
		Sprite title = new Sprite("title.ctx");
		addMenuItem(title);
		title.setPosition(dict.getPoint("Title"));

		// The remove-ads button stays hidden until updatePlayButton finds hasBuyNow true.
		createRemoveAdsButton();
		bigHeart = addStaticButton(0, "app.MainMenu.Heart", dict);
		littleSpade = addStaticButton(NEW_GAME_IDX, "app.MainMenu.NewGame", dict);

		// A negative padding of a quarter of the height (for example -20 on an 80-pixel button)
		// shrinks the spade's click area on that edge.
		littleSpade.setClickAreaPadding(-littleSpade.getHeight() / 4, 0, 0, 0);
		// switchToResume and switchToNew test the spade's visibility to tell the current mode, so
		// this branch must leave the spade visible exactly when a game exists.
		if (HeartsApplication.getHeartsApplication().getCurrentGame() != null) {
			bigHeart.tag = RESUME_GAME_IDX;
			bigHeart.setIconForState(0, Image.getImage("resume.ctx"));
		}
		else {
			bigHeart.tag = NEW_GAME_IDX;
			bigHeart.setIconForState(0, Image.getImage("play.ctx"));
			bigHeart.setTitleInsetsForState(0, dict.getInsets("PlayInsets"));
			littleSpade.setVisible(false);
		}

		addStaticButton(LEADERBOARDS_IDX, "app.MainMenu.Leaderboards", dict);
		addStaticButton(SETTINGS_IDX, "app.MainMenu.Settings", dict);
		soundButton = addStaticButton(SOUND_IDX, "app.SoundButton", dict);
		soundButton.setClickAreaPadding(10, 10, 10, 10);
		soundButton.setBehavior(1);

		Button tmpButton = null;

		if (HeartsApplication.getHeartsApplication().hasMCG()) {
			// With hasMCG, these buttons take their positions from the MCG keys instead of their
			// own style names.
			addStaticButton(FACEBOOK_IDX, "app.MainMenu.Facebook", "app.MainMenu.FacebookMCG", dict);
			addStaticButton(TWITTER_IDX, "app.MainMenu.Twitter", "app.MainMenu.TwitterMCG", dict);
			addStaticButton(MCG_IDX, "app.MainMenu.MoreGames", dict);
			if (HeartsApplication.getHeartsApplication().hasConcrete())
				tmpButton = addStaticButton(CONCRETE_IDX, "app.MainMenu.Concrete", "app.MainMenu.ConcreteMCG", dict);
		}
		else {
			addStaticButton(FACEBOOK_IDX, "app.MainMenu.Facebook", dict);
			addStaticButton(TWITTER_IDX, "app.MainMenu.Twitter", dict);
			if (HeartsApplication.getHeartsApplication().hasConcrete())
				tmpButton = addStaticButton(CONCRETE_IDX, "app.MainMenu.Concrete", dict);
		}
		// A final copy is needed so the deferred action can use it. It stays null without
		// Concrete, and in that case the action below is never added.
		final Button concreteButton = tmpButton;

		if (HeartsApplication.getHeartsApplication().hasConcrete()) {
			view.addAction(new CallFunctionAction(new Runnable() {
				@Override
				public void run() {
					AlertNumber alertCount = new AlertNumber();
					concreteButton.addChild(alertCount);
					// The badge is placed at the button's right edge with anchor (0.75, 0.25). The
					// anchor is then reset to zero and the position is set again from the current
					// coordinates.
					alertCount.setAnchorPoint(0.75f, 0.25f);
					alertCount.setPosition(concreteButton.getWidth(), 0);
					alertCount.setAnchorPoint(0, 0);
					alertCount.setPosition(alertCount.getX(), alertCount.getY());
				}
			}));
		}
		addStaticButton(ABOUT_IDX, "app.MainMenu.Info", dict).setClickAreaPadding(10, 10, 10, 10);
	}

	private void createRemoveAdsButton() {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.MainMenu", true);
		removeAds = addStaticButton(BUY_NOW_IDX, "app.MainMenu.RemoveAds", dict);
		removeAds.setVisible(false);
	}

	/**
	 * MainScene calls this each time its scene appears.
	 */
	public void updatePlayButton() {
		if (HeartsApplication.getHeartsApplication().hasBuyNow()) {
			if (!removeAds.visible) {
				removeAds.setVisible(true);
				// The move action captures the button's resting position before the button is
				// shifted below the heart, so it eases back up from there over half a second.
				removeAds.addAction(DistortTimeAction.easeOut(new MoveAction(0.5f, removeAds, removeAds.getPosition())));

				// Both anchors are centered only while the heart's coordinates are read and the
				// new position is set, then returned to zero.
				bigHeart.setAnchorPoint(0.5f, 0.5f);
				removeAds.setAnchorPoint(0.5f, 0.5f);

				removeAds.setPosition(Point.makePoint(bigHeart.getX(), bigHeart.getY() + removeAds.getHeight()));

				bigHeart.setAnchorPoint(0, 0);
				removeAds.setAnchorPoint(0, 0);
			}
		}
		else {
			if (removeAds != null && removeAds.visible)
				removeAds.setVisible(false);
		}

		soundButton.setSelected(Sound.getSoundsEnabled());

		// Resume mode is chosen exactly when a current game exists.
		if (HeartsApplication.getHeartsApplication().getCurrentGame() != null)
			switchToResume();
		else
			switchToNew();
	}

	private void switchToResume() {
		// The spade's visibility records the heart's mode, so each switch runs only on a real
		// change.
		if (!littleSpade.isVisible()) {
			bigHeart.setIconForState(0, Image.getImage("resume.ctx"));
			// Resume uses the heart's own normal-state title insets, while switchToNew uses
			// PlayInsets from app.MainMenu.
			bigHeart.setTitleInsetsForState(
					0,
					Layout.getDefaultProperties().getChildDictionary("app.MainMenu.Heart.states.normal", true)
							.getInsets("titleInsets"));
			bigHeart.tag = RESUME_GAME_IDX;
			littleSpade.setVisible(true);
		}
	}

	private void switchToNew() {
		if (littleSpade.isVisible()) {
			bigHeart.setIconForState(0, Image.getImage("play.ctx"));
			bigHeart.setTitleInsetsForState(
					0,
					Layout.getDefaultProperties().getChildDictionary("app.MainMenu", true).getInsets("PlayInsets"));
			bigHeart.tag = NEW_GAME_IDX;
			littleSpade.setVisible(false);
		}
	}

	private Button addStaticButton(int tag, String style, LayoutDictionary dict) {
		return addStaticButton(tag, style, style, dict);
	}

	private Button addStaticButton(int tag, String style, String posStyle, LayoutDictionary dict) {
		Button b = new Button(style, false);
		b.addListener(defaultListener);
		b.tag = tag;
		super.addMenuItem(b, null, false, true, 0);
		// The position key is the text after the last dot, so app.MainMenu.FacebookMCG reads
		// FacebookMCG. A style without a dot uses the whole string, because lastIndexOf returns
		// -1.
		b.setPosition(dict.getPoint(posStyle.substring(posStyle.lastIndexOf('.') + 1)));
		return b;
	}

	@Override
	public void clickedMenuButton(int tag, Button button) {
		switch (tag) {
			case NEW_GAME_IDX: {
				if (HeartsApplication.getHeartsApplication().getCurrentGame() != null) {
					// While a game exists, any answer other than 2 leaves the current game in
					// place.
					if (DialogView.ask(Strings.getString("FORFEIT_PROMPT"), 6) != 2)
						break;
				}
				else {
					if (!Preferences.getSharedPreferences().getBoolean("HowToShown")) {
						// HowToShown is set before asking, so the first-time prompt appears at
						// most once, whatever the answer.
						Preferences.getSharedPreferences().set("HowToShown", true);

						// On an answer other than 2, the game starts and the tutorial is pushed on
						// top, animated only if GameScene.shouldAnimate(). Otherwise execution
						// falls through to a plain start.
						if (DialogView.ask(Strings.getString("FIRST_TIME_PROMPT"), 6) != 2) {
							HeartsApplication.getHeartsApplication().beginVersusGame();
							MoveToSceneTransition transition = null;
							if (GameScene.shouldAnimate())
								transition = new MoveToSceneTransition();
							Director.pushScene(new TutorialScene(), transition);
							break;
						}
					}
				}
				HeartsApplication.getHeartsApplication().beginVersusGame();
				break;
			}
			case RESUME_GAME_IDX: {
				HeartsApplication.getHeartsApplication().resumeGame();
				break;
			}
			case MCG_IDX:
				HeartsApplication.getHeartsApplication().gotoMCG();
				break;
			case LEADERBOARDS_IDX:
				Director.pushScene(new AchievementsScene(), new MoveToSceneTransition());
				break;
			case SOUND_IDX:
				// This reads the button's selected state, which updatePlayButton syncs from Sound
				// on each appearance.
				Sound.setSoundsEnabled(button.isSelected());
				break;
			case FACEBOOK_IDX:
				HeartsApplication.getHeartsApplication().gotoURL("http://www.gamestudio.example/redir/hearts_android_facebook.html");
				break;
			case TWITTER_IDX:
				HeartsApplication.getHeartsApplication().gotoURL("http://www.gamestudio.example/redir/hearts_android_twitter.html");
				break;
			case CONCRETE_IDX:
				HeartsApplication.getHeartsApplication().openConcrete();
				break;
			case BUY_NOW_IDX:
				HeartsApplication.getHeartsApplication().gotoBuyNow();
				break;
			case SETTINGS_IDX:
				Director.pushScene(new GameSetupScene(), new MoveToSceneTransition());
				break;
			case ABOUT_IDX:
				Director.pushScene(new AboutScene(), new MoveToSceneTransition());
				break;
			default:
				break;
		}
	}
}
