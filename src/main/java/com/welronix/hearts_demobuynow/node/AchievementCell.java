/*
 * Builds one achievement's row: a background cell sprite, a cup sprite picked from the achievement
 * level, and labels for name, description, points and, when above one, how many times it was
 * earned. Positions come from the "app.AchievementsMenu.AchievementCell" layout dictionary; they
 * are applied in the constructor and again on every layout pass, and the view takes the cell
 * sprite's size.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.hearts_demobuynow.Achievements;
import com.welronix.hearts_demobuynow.HeartsApplication;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;

public class AchievementCell extends View {
	private Sprite cell;
	private Sprite cup;
	
	private Label title;
	private Label description;
	private Label points;
	private Label count;
	
	public AchievementCell(Achievements.Achievement achievement) {
		cell = new Sprite("achievement_cell.ctx");
		addChild(cell);
		
		String cupName = null;
		// Levels 1, 2 and 3 map to bronze, silver and gold; any other level leaves cupName null.
		switch (achievement.level) {
		case 1:
			cupName = "achievement_bronze.ctx";
			break;
		case 2:
			cupName = "achievement_silver.ctx";
			break;
		case 3:
			cupName = "achievement_gold.ctx";
			break;
		}
		
		// Fail-safe: if there's no name set it to bronze
		
		if (cupName == null) {
			cupName = "achievement_bronze.ctx";
		}
		
		// Add the Cup
		
		cup = new Sprite(cupName);
		addChild(cup);
		
		title = new Label(achievement.name, "ui.Label.Small");
		addChild(title);
		title.setAlignment(32);
		
		description = new Label(achievement.description, "ui.Label.Info.Small");
		description.setWraps(true);
		addChild(description);
		description.setAlignment(32);
		
		points = new Label(String.valueOf(achievement.points), "ui.Label.Info.Bold.Small");
		addChild(points);
		points.setAlignment(32);
		
		int achievedCount = achievement.getAchievedCount();
		
		HeartsApplication app = HeartsApplication.getHeartsApplication();
		// With cheats on, the override can only raise the shown count, never lower it: earned 2
		// with override 5 shows 5.
		if (app.areCheatsEnabled()) {
			achievedCount = Math.max(achievedCount, app.getAchievementCountOverride());
		}
		
		// A count of 0 or 1 gets no label, so count stays null and setupNode must skip it; from
		// 1000 up (for example 1500) the info style is used instead.
		if (achievedCount > 1) {
			String style = "ui.Label.Small";
			if (achievedCount >= 1000) {
				style = "ui.Label.Info.Small";
			}
			count = new Label(String.valueOf(achievedCount), style);
			count.setAlignment(34);
			
			addChild(count);
		}
		
		// Unearned achievements stay listed but are dimmed to half opacity.
		if (!achievement.isAchieved()) {
			setOpacity(0.5f);
		}
	
		setupNode();
		
		// Called after the children are placed; the view's size comes from the cell sprite alone.
		setSize(cell.getWidth(), cell.getHeight());
	}
	
	private void setupNode() {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.AchievementsMenu.AchievementCell", true);
		
		cup.setPosition(dict.getPoint("CupPosition"));
		title.setRect(dict.getRect("TitleRect"));
		description.setRect(dict.getRect("DescriptionRect"));
		points.setRect(dict.getRect("ScoreRect"));
		if (count != null) {
			count.setRect(dict.getRect("CountRect"));
		}	
	}
		
	@Override
	protected void layout() {
		super.layout();
		
		setupNode();
	}	
}
