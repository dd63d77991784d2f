/*
 * Builds a two-panel menu scene: the first panel shows achievements, the total achievement score,
 * an editable leaderboard user name and play statistics, and the second shows a ten-row
 * leaderboard that can switch between daily, weekly and overall score lists. The panels come from
 * getPanelAtIndex. setupNode places the checkmark button and sets each panel's y to the
 * "MenuBorder" top, and it runs again on every layout pass. The leaderboard panel listens to its
 * current score list, moves that registration when a list button is clicked, and is unregistered
 * when the scene is about to disappear.
 */
package com.welronix.hearts_demobuynow.scene;

import android.content.DialogInterface;

import com.welronix.hearts_demobuynow.Achievements;
import com.welronix.hearts_demobuynow.HeartsApplication;
import com.welronix.hearts_demobuynow.Leaderboards;
import com.welronix.hearts_demobuynow.Statistics;
import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.node.AchievementCell;
import com.welronix.hearts_demobuynow.node.Panel;
import com.welronix.hearts_demobuynow.node.TitleBracket;
import com.welronix.highscores.HighScores;
import com.welronix.highscores.Score;
import com.welronix.highscores.ScoreList;
import com.welronix.highscores.ScoreListListener;
import com.welronix.highscores.ScoreTables;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.Menu;
import com.welronix.ui.node.Label;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

public class AchievementsScene extends MultiPanelScene {
	private Button checkButton;
	private AchievementsPanel mainView;
	private LeaderboardsPanel secondView;
	/**
	 * Y of the "MenuBorder" rect, kept so a leaderboard panel built later in getPanelAtIndex gets
	 * the same top.
	 */
	private int top;

	public AchievementsScene() {
		super("app.FullMenuScene", 1, 1);
		
		// The checkmark closes this scene by popping it.
		checkButton = new Button("app.CheckmarkButton", false);
		checkButton.addListener(new Button.Listener() {
			
			public void buttonClicked(Button button) {
				popScene();
			}
		});
		// Extends the tap area 10 px beyond the button on every side.
		checkButton.setClickAreaPadding(10, 10, 10, 10);
		addChild(checkButton);

		addPanels();
		
		// Raised again because the panels are added after the button and would otherwise be drawn
		// over it.
		bringChildToFront(checkButton);

      	// setupNode reads mainView, so it has to run after addPanels.
      	setupNode();
		mainView.menuView.setClippingEnabled(true);
	}
	
	private void setupNode() {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary(style, true);

		// Layout the checkmark button
		Point pt = AnchorAlignment.align(checkButton.getSize(), getSize(), 17);
		// Missing "BottomRightOffset" falls back to a zero offset, leaving the button at the
		// aligned spot.
		pt.offset(dict.getPoint("BottomRightOffset", Point.POINT_ZERO));
		checkButton.setPosition(pt);
		
		// Calculate the top y of the categories menu views
		top = dict.getRect("MenuBorder").getY();
		
		mainView.setY(top);
		// secondView may have been built while top was still 0, so its y is set again here once
		// top is known.
		if (secondView != null) {
			secondView.setY(top);
		}
	}
	
	/**
	 * Sizes can change on a layout pass, so the button and panel tops are recomputed after the
	 * base layout.
	 */
	protected void layout() {
		super.layout();
		setupNode();
	}
	
	public void sceneWillDisappear(boolean animated) {
		super.sceneWillDisappear(animated);
		// Detaches the panel from its score list so refresh callbacks stop updating it once the
		// scene leaves.
		if(secondView != null) {
			secondView.list.removeListener(secondView);
		}
	}
	
	/**
	 * Built once and cached, so index 0 always returns the same panel.
	 */
	private Panel getMainView() {
		if(mainView == null) {
			mainView = new AchievementsPanel();
		}
		return mainView;
	}


	@Override
	protected int getPanelCount() {
		return 2;
	}

	@Override
	protected Panel getPanelAtIndex(int index) {
		// Index 0 reuses the cached achievements panel; any other index builds a new
		// LeaderboardsPanel each call and stores it in secondView.
		if(index == 0) {
			return getMainView();
		} else {
			secondView = new LeaderboardsPanel();
			secondView.menuView.setClippingEnabled(true);
			secondView.setY(top);
			return secondView;
		}
	}
	
	private static class AchievementsPanel extends Panel {

		@Override
		protected Menu createContent() {
			border.setTitle(Strings.getString("PERSONAL_SCORE"));
			Menu ret = new Menu(menuView);

			LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.AchievementsMenu", true);
			
			ret.setMargins(dict.getInsets("ContentMargins"));

			// Each section header uses HeaderPadding and the rows use Padding, and the menu's own
			// padding is restored between them from this saved value.
			int oldPadding = ret.getPadding();
			ret.setPadding(dict.getInt("Padding"));
			
			int headerPadding = dict.getInt("HeaderPadding");
			
			ret.addMenuItem(new TitleBracket(Strings.getString("ACHIEVEMENTS")));
			
			
			int count = Achievements.size();
			
			int achievedCount = 0;
			int score = 0;
			// Counts achieved entries and sums their points; an achievement earned twice and worth
			// 10 points adds 20 to the score.
			for(int i = 0; i < count; ++i) {
				Achievements.Achievement achievement = Achievements.get(i);
				if(achievement.isAchieved()) {
					++achievedCount;
				}
				score += achievement.getAchievedCount() * achievement.points;
				AchievementCell cell = new AchievementCell(achievement);
				// Screens wider than 480 px get two columns: even indexes go to column 0, odd ones
				// to column 1 and copy the y of the item added just before, so entries 0 and 1
				// share a row, then 2 and 3, and so on.
				if(Director.screenSize.width > 480) {
					if(i % 2 == 1) {
						ret.addMenuItem(cell, 1);
						cell.setY(ret.getItem(ret.getItemCount()-2).getY());
					} else {
						ret.addMenuItem(cell, 0);
					}				
				} else {
					ret.addMenuItem(cell, 34);
				}
			}
			
			ret.setPadding(oldPadding);
			// Shows the achieved count over the total, such as 3/10.
			ret.addLabel(Strings.getString("ACHIEVEMENTS")+": " + achievedCount + "/"+count, "ui.Label.Info");

			String tmpName = Leaderboards.getUsername();
			final String userName;
			// A null stored name is shown as an empty label and passed to the dialog as empty
			// text.
			if (tmpName == null) {
				userName = "";
			} else {
				userName = tmpName;
			}
			final Label editUsername = new Label(userName);
			final Button editButton = new Button("app.EditButton", false);
			final ConcreteFont font = editUsername.getFont();
			editUsername.sizeToFit();
			// The label is as wide as its text plus 10 px so the edit button can sit just to its
			// right.
			editUsername.setWidth(font.stringWidth(editUsername.getText()) + 10);
			
			editButton.setClickAreaPadding(10, 10, 10, 10);
			editButton.setBehavior(1);
			editButton.addListener(new Button.Listener() {
				
				public void buttonClicked(Button button) {
					// Display the dialog
					HeartsApplication.showNativeDialogOnMainThread(
							null, 
							"Edit your user name.", 
							"Submit", "Cancel", 
							new HeartsApplication.NativeDialogListener() {
								@Override
								public void buttonClicked(DialogInterface dialog, int whichButton, String inputText) {
									// Null or empty input skips the update, but the label below is
									// still refreshed.
									if(inputText != null && inputText.length() != 0) {
										String error = Leaderboards.setUsername(inputText);
										// setUsername returns null to do nothing, an empty string
										// to force a score submission, or a message to show in an
										// alert.
										if (error != null) {
											if (error.length() == 0) {
												Leaderboards.submitScore(Leaderboards.SubmissionType.ForceSubmit);
											} else {
												DialogView.alertModal(error);
											}
											
										}
									}

									// Reads the name back so the label shows the stored value
									// rather than the typed text.
									String newUserName = Leaderboards.getUsername();
									if (newUserName == null) {
										newUserName = "";
									}
									editUsername.setText(newUserName);
									editUsername.setWidth(font.stringWidth(newUserName) + 10);
									// Keeps the button beside the resized label: a label rect at x
									// 100 with width 80 and a 40 px button gives 100 + 80 + 20 =
									// 200.
									editButton.setX(editUsername.getRectX() + editUsername.getWidth() + editButton.getWidth() / 2);
								}
							}, 
							new HeartsApplication.NativeDialogListener() {
								@Override
								public void buttonClicked(DialogInterface dialog, int whichButton, String inputText) {}
							},
							true,
							userName,
							15,
							false);
				}
			});

			ret.setPadding(headerPadding);
			ret.addMenuItem(editUsername);
			ret.addMenuItem(editButton);
			editUsername.setAnchorPoint(0.5f, 0);
			// The button sits right of the label and is centred vertically on it: y = label y +
			// (label height − button height) / 2.
			editButton.setPosition(editUsername.getRectX() + editUsername.getWidth() + editButton.getWidth() / 2, editUsername.getY() + (editUsername.getHeight() - editButton.getHeight()) / 2);
			
			ret.setPadding(oldPadding);
			View totalScore = new View();
			Label totalScoreLabel = new Label(Strings.getString("TOTAL_SCORE")+": ");
			totalScoreLabel.sizeToFit();
			float scale = 1.25f;
			totalScoreLabel.setScale(scale);
			// setScale does not change the stored size, so the size is scaled by hand and the
			// score value and sizeToFit see the enlarged width; a 100 px label becomes 125 px and
			// the value starts at x 125.
			totalScoreLabel.setSize(totalScoreLabel.getWidth() * scale, totalScoreLabel.getHeight() * scale);

			Label totalScoreValue = new Label(String.valueOf(score), "ui.Label.Info.Bold");
			totalScoreValue.sizeToFit();
			totalScore.addChild(totalScoreLabel);
			// The value's y offset falls back to 3 when "scoreValueYOffset" is not in the layout.
			totalScoreValue.setPosition(totalScoreLabel.getWidth(), dict.getInt("scoreValueYOffset", 3));
			totalScore.addChild(totalScoreValue);
			totalScore.sizeToFit();
			ret.addMenuItem(totalScore);
			
			View title = new TitleBracket(Strings.getString("STATS"));
			ret.setPadding(headerPadding);
			ret.addMenuItem(title);
			ret.setPadding(oldPadding);
			
			Button resetButton = new Button("app.ResetButton", false);
			// Places the reset button right of the STATS title and centres it vertically on the
			// title the same way as the edit button.
			resetButton.setPosition(title.getX() + title.getWidth() + resetButton.getWidth() / 2, title.getY() + (title.getHeight() - resetButton.getHeight()) / 2);
			ret.addMenuItem(resetButton, null, false);
			
			resetButton.addListener(new Button.Listener() {
				
				@Override
				public void buttonClicked(Button button) {
					// Statistics are reset only when the dialog returns 2, and the scene is then
					// popped with a move transition.
					if(DialogView.ask(Strings.getString("CONFIRM_RESET_STATS"), 6) == 2) {
						Statistics.reset();
						
						Director.popScene(new MoveToSceneTransition());
					}
				}
			});
			
			// StatMargins apply only to the stat rows, and the earlier margins come back at the
			// end.
			Insets oldMargins = ret.getMargins();
			ret.setMargins(dict.getInsets("StatMargins"));

			// Integer division truncates: 7 wins of 9 games gives 700 / 9 = 77. With no completed
			// games it shows 0 instead of dividing by zero.
			int percent = (Statistics.gamesCompleted == 0) ? 0 : (Statistics.gamesWon * 100 / Statistics.gamesCompleted);
			addStat(ret, Strings.getString("STATS_GAMES_WON"), Statistics.gamesWon + "/" + Statistics.gamesCompleted + "  (" + percent + "%)");
			addStat(ret, Strings.getString("STATS_AVG_PLACE"), formatString(Statistics.avgPlace, 1));
			// The best-game row is left out while bestGameScore is still Integer.MAX_VALUE.
			if(Statistics.bestGameScore < Integer.MAX_VALUE) {
				addStat(ret, Strings.getString("STATS_BEST_GAME"), String.valueOf(Statistics.bestGameScore));
			}
			ret.setPadding(headerPadding);
			ret.addLabel(Strings.getString("STATS_PER_GAME"));
			ret.setPadding(oldPadding);
			addStat(ret, Strings.getString("STATS_POINTS_TAKEN"), formatString(Statistics.avgGamePointsTaken, 1));
			addStat(ret, Strings.getString("STATS_POINTS_GIVEN"), formatString(Statistics.avgGamePointsGiven, 1));
			// Queens per game to two decimals, or 0 when no games are completed.
			String qos = formatString((Statistics.gamesCompleted == 0) ? 0 : ((float)Statistics.qosTaken / (float)Statistics.gamesCompleted), 2);
			addStat(ret, Strings.getString("STATS_QUEEN_TAKEN"), qos);
			qos = formatString((Statistics.gamesCompleted == 0) ? 0 : ((float)Statistics.qosGiven / (float)Statistics.gamesCompleted), 2);
			addStat(ret, Strings.getString("STATS_QUEEN_GIVEN"), qos);

			ret.setPadding(headerPadding);
			ret.addLabel(Strings.getString("STATS_PER_HAND"));
			ret.setPadding(oldPadding);
			addStat(ret, Strings.getString("STATS_POINTS_TAKEN"), formatString(Statistics.avgHandPointsTaken, 2));
			addStat(ret, Strings.getString("STATS_POINTS_GIVEN"), formatString(Statistics.avgHandPointsGiven, 2));
			
			ret.setMargins(oldMargins);

			return ret;
		}
		
		/**
		 * Puts the title in column 0 and the value in column 1 on the title's row.
		 */
		private void addStat(Menu menu, String title, String stat) {
			Label label = menu.addLabel(title,  0, "ui.Label.Info");
			menu.addLabel(stat, 1, "ui.Label.Info").setY(label.getY());
		}
		/**
		 * Truncates toward zero rather than rounding: 2.567 with 2 places → 256.7 → 256 → 2.56,
		 * and -1.27 with 1 place → -1.2. String.valueOf drops trailing zeros but keeps one, so 3
		 * prints as 3.0.
		 */
		private String formatString(double value, int decimalPlaces) {
			long multiplier = (long)Math.pow(10, decimalPlaces);
			value = (double)(long)(value * multiplier) / multiplier;
			String ret = String.valueOf(value);
			return ret;
		}
	}

	/**
	 * Ten fixed rows of place, name and score labels, filled from the selected ScoreList and shown
	 * or hidden as scores arrive.
	 */
	private static class LeaderboardsPanel extends Panel implements ScoreListListener, Button.Listener {
		/**
		 * Current list this panel is registered on as a listener; buttonClicked moves the
		 * registration when the list changes.
		 */
		private ScoreList list;
		private ScoreTables tables;
		private Label[] names;
		private Label[] scores;
		/**
		 * Overlay for the loading and download-failed messages, kept above the scrolling rows.
		 */
		private Label messageLabel;
		
		@Override
		protected Menu createContent() {
			border.setTitle(Strings.getString("LEADERBOARDS"));
			border.setBackground("menu_diamond_blue.ctx", new RGBAColor(0.19f, 0.25f, 0.35f, 1.0f), new RGBAColor(0.1f, 0.13f, 0.2f, 1.0f));
			Menu ret = new Menu(menuView);
			
			LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.LeaderboardsMenu", true);
			
			ret.setMargins(dict.getInsets("ContentMargins"));
			ret.setPadding(dict.getInt("Padding"));
			
			int numWidth = dict.getInt("PlaceWidth");
			int nameWidth = dict.getInt("NameWidth");
			int scoreWidth = dict.getInt("ScoreWidth");
			
			tables = HighScores.getInstance().get();
			// Starts on the overall list, which matches the all-time button being selected below.
			list = tables.getScoreList("overall");
			list.addListener(this);
			
			names = new Label[10];
			scores = new Label[10];
			
			int lineWidth = ret.getWidth();
			// Name and score labels start hidden until showScore fills them. Scores are
			// right-aligned in the last scoreWidth pixels of each line.
			for(int i = 0; i < 10; ++i) {
				View line = new View();
				line.setWidth(lineWidth);
				
				Label number = new Label(String.valueOf(i+1)+".", "ui.Label.Small");
				number.sizeToFit();
				number.setAlignment(1);
				number.setWidth(numWidth);
				line.addChild(number);
				
				names[i] = new Label("---------------", "ui.Label.Info");
				names[i].sizeToFit();
				names[i].setWidth(nameWidth);
				names[i].setX(number.getWidth() + number.getX());
				names[i].setVisible(false);
				line.addChild(names[i]);
				
				scores[i] = new Label("0", "ui.Label.Info.Bold.Small");
				scores[i].sizeToFit();
				scores[i].setAlignment(1);
				scores[i].setWidth(scoreWidth);
				scores[i].setX(lineWidth - scoreWidth);
				scores[i].setVisible(false);
				line.addChild(scores[i]);
				
				line.sizeToFit();
				ret.addMenuItem(line);
			}
			
			ret.setMargins(dict.getInsets("ButtonMargins"));
			String[] titles = Strings.getStringArray("LEADERBOARD_LISTS");
			ret.setDefaultAlignment(0);
			// buttonClicked maps tags 1, 2 and 3 to daily, weekly and overall, and the numbers
			// passed here line up with those cases.
			Button daily = ret.addButton(titles[0], 1);
			daily.addListener(this);
			daily.setBehavior(2);
			
			ret.setDefaultAlignment(2);
			Button weekly = ret.addButton(titles[1], 2);
			weekly.addListener(this);
			weekly.setBehavior(2);
			// The weekly and all-time buttons copy the daily button's y so all three sit on one
			// row.
			weekly.setY(daily.getY());

			ret.setDefaultAlignment(1);
			Button allTime = ret.addButton(titles[2], 3);
			allTime.addListener(this);
			allTime.setBehavior(2);
			allTime.setSelected(true);
			allTime.setY(daily.getY());
			
			messageLabel = new Label("", "ui.Label.Info.Bold");
			messageLabel.setVisible(false);
			ret.addMenuItem(messageLabel);
			messageLabel.setAnchorPoint(0.5f, 0.5f);
			messageLabel.setPosition(menuView.getWidth() / 2, menuView.getHeight() / 2);
			// Centred overlay as wide as the menu view and twice the label height, on 75%-opaque
			// black.
			messageLabel.setSize(menuView.getWidth(), messageLabel.getHeight() * 2);
			messageLabel.setAlignment(34);
			messageLabel.setBackgroundColor(new RGBAColor(0, 0, 0, 0.75f));
			messageLabel.setWraps(true);
			
			// The message label is the last item added, so this index keeps it from scrolling and
			// keeps it in front of the rows.
			int idx = ret.getItemCount() - 1;
			ret.setScrolls(idx, false);
			ret.setInFront(idx, true);
			
			displayScores();
			return ret;
		}

		public void buttonClicked(Button button) {
			// Leaves the old list before switching so it stops calling this panel. A tag outside
			// 1–3 keeps the same list and registers on it again.
			list.removeListener(this);
			switch(button.tag) {
			case 1:
				list = tables.getScoreList("daily");
				break;
			case 2:
				list = tables.getScoreList("weekly");
				break;
			case 3:
				list = tables.getScoreList("overall");
				break;
			}
			list.addListener(this);
			displayScores();
		}
		
		private void displayScores() {
			// Stale tables show the loading message and start a refresh. showScore runs later
			// through dataRefreshed.
			if(tables.isStale()) {
				messageLabel.setVisible(true);
				messageLabel.setText(Strings.getString("LOADING"));
				// Height is one line more than the wrapped rows: two rows give three font heights.
				messageLabel.setHeight((messageLabel.getNumberOfRows() + 1) * messageLabel.getFont().getHeight());
				tables.refresh();
			} else {
				showScore();
			}
		}

		private void showScore() {
			messageLabel.setVisible(false);
			// count must not exceed 10, the size of the label arrays.
			int count = list.getScoreCount();
			int i;
			for(i = 0; i < count; ++i) {
				names[i].setVisible(true);
				scores[i].setVisible(true);
				Score score = list.getScoreAt(i);
				// The row matching the last submitted score pulses forever, fading to 0.25 opacity
				// and back over 0.5 s each way. Other rows are reset to full opacity with no
				// actions.
				if(score.equals(Leaderboards.getLastSubmittedScore())) {
					names[i].addAction(new RepeatForeverAction(new SequenceAction(new FadeToAction(0.5f, names[i], 0.25f), new FadeToAction(0.5f, names[i], 1))));
				} else {
					names[i].setOpacity(1);
					names[i].removeAllActions();
				}
				String name = score.getName();
				// Names are cut to 15 characters, the width of the placeholder dashes.
				if (name.length() > 15) {
					name = name.substring(0, 15);
				}
				names[i].setText(name);
				scores[i].setText(String.valueOf(score.getScore()));
			}
			// Rows beyond the list's count are hidden.
			for(i = count; i < 10; ++i) {
				names[i].setVisible(false);
				scores[i].setVisible(false);
			}
		}
		
		public void dataRefreshed(ScoreList list) {
			showScore();
		}
		
		/**
		 * Shows the failure message with the same height rule as the loading message.
		 */
		public void refreshFailed(ScoreList list) {
			messageLabel.setText(Strings.getString("LEADERBOARD_DOWNLOAD_FAILED"));
			messageLabel.setHeight((messageLabel.getNumberOfRows() + 1) * messageLabel.getFont().getHeight());
			messageLabel.setVisible(true);
		}
	}
}
