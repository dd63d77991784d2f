/*
 * Builds and shows a bordered scoreboard for four players in one of three layouts chosen by
 * ScoreViewType. The constructor first creates every node through addContent, with rows in sorted
 * score order, and then positions them through setupNode, which layout runs again so sizes from
 * the layout dictionary are reapplied. The static showScores presents the end-of-hand variant as
 * an overlay above a black backdrop, and removeScoresView takes both down again. The static
 * isShowing flag is set by showScores and cleared only by removeScoresView, which keeps a second
 * board from opening while one is up.
 */
package com.welronix.hearts_demobuynow.scene;

import com.welronix.hearts_demobuynow.HeartsApplication;
import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.game.HeartsGame;
import com.welronix.hearts_demobuynow.game.Player;
import com.welronix.hearts_demobuynow.game.PlayerSorter;
import com.welronix.hearts_demobuynow.game.PlayerVector;
import com.welronix.hearts_demobuynow.node.Border;
import com.welronix.hearts_demobuynow.node.GradientView;
import com.welronix.hearts_demobuynow.node.TitleBracket;
import com.welronix.hearts_demobuynow.node.YouWinAnimation;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

public class ScoresView extends View {
    /**
     * Shared by every instance; it stays true from the moment showScores opens a board until
     * removeScoresView runs.
     */
    private static boolean isShowing = false;
    private ScoreViewType displayType;
    private View scoreContent;
    private Border border;

    public static enum ScoreViewType {
        PauseMenu, EndOfGame, EndOfHand,
    }

    private TitleBracket title;
    private Sprite leftHeart;
    private Sprite rightHeart;
    private Label[] titleLabels;
    /**
     * These arrays are indexed by display row, not by seat; each arrow's tag holds the seat index
     * of the player shown in that row.
     */
    private Sprite arrows[];
    private Label names[];
    private Label handScores[];
    private Label totalScores[];
    private Label handsPlayed;
    private Label gameScore;
    private GradientView bottomGradient;
    private YouWinAnimation winAnim;

    /**
     * These icons exist only in the end-of-hand layout, and each one's tag holds the seat index of
     * the player who earned that mark.
     */
    private Sprite queenOfSpadesIcon;
    private Sprite jackOfDiamondsIcon;
    private Sprite shootTheMoonIcon;

    public ScoresView(HeartsGame game, ScoreViewType displayType) {
        // Passes -1 for all three seat indexes, so in the end-of-hand layout the jack and moon
        // icons are not created and the queen icon is tagged -1.
        this(game, displayType, -1, -1, -1);
    }

    /**
     * The seat indexes are positions in the game's own player order; a negative jack or moon index
     * means that icon is not created.
     */
    private ScoresView(HeartsGame game, ScoreViewType displayType, int queenPlayerIndex, int jackPlayerIndex,
            int stmPlayerIndex) {
        titleLabels = new Label[3];
        arrows = new Sprite[4];
        names = new Label[4];
        handScores = new Label[4];
        totalScores = new Label[4];

        this.displayType = displayType;

        scoreContent = new View();
        addChild(scoreContent);

        String borderText = null;
        // Only the end-of-hand board carries a caption on its border.
        if (displayType == ScoreViewType.EndOfHand) {
            borderText = Strings.getString("HAND_OVER");
        }

        border = new Border("menu_diamond_grey.ctx", new RGBAColor(0.25f, 0.25f, 0.25f, 1f), new RGBAColor(0.15f,
                0.15f, 0.15f, 1f), borderText);
        border.installAroundView(scoreContent);
        // addContent must run before setupNode, which positions the nodes it creates without null
        // checks. The game must therefore hold exactly four players, because the row arrays have
        // four slots and setupNode reads every one.
        addContent(game, queenPlayerIndex, jackPlayerIndex, stmPlayerIndex);

        setupNode();
    }

    /**
     * Places everything inside the inner area, which is scoreContent's size minus the dictionary's
     * Margins. A running currentY moves down through the title line, the optional winner offset,
     * the optional column headers and then four rows, while the two footer labels rest on the
     * inner bottom edge.
     */
    private void setupNode() {
        if (border != null) {
            LayoutDictionary dict = Layout.getDefaultProperties()
                    .getChildDictionary("app.ScoresView", true);

            // The end-of-hand keys are merged over the shared app.ScoresView keys, so that layout
            // can override individual values.
            if (displayType == ScoreViewType.EndOfHand)
                dict = dict.getMergedDictionary(Layout.getDefaultProperties().getChildDictionary(
                        "app.ScoresView.EndOfHand", false));

            setSize(dict.getSize("Size"));

            // The border is laid out in the view's own coordinates, so the rect is moved to the
            // origin.
            Rect rect = getRect();
            rect.setPosition(0, 0);

            border.setupNode(rect);

            Insets margins = dict.getInsets("Margins", Insets.INSETS_ZERO);

            float innerWidth = scoreContent.getWidthf() - margins.getLeftf() - margins.getRightf();
            float innerHeight = scoreContent.getHeightf() - margins.getTopf() - margins.getBottomf();
            float innerX = margins.getLeftf();
            float innerY = margins.getTopf();
            float currentY = innerY;

            // The hearts are anchored at their horizontal middle, so they straddle the left and
            // right inner edges.
            if (leftHeart != null) {
                leftHeart.setPosition(innerX, currentY);
                rightHeart.setPosition(innerX + innerWidth, currentY);
            }

            if (displayType == ScoreViewType.EndOfHand) {
                int titleWidth = dict.getInt("TitleWidth");
                title.setFixedWidth(titleWidth);

                // Centers the title three quarters of the way across the inner width, pulled left
                // by a quarter of the total-score header's width. For example, innerWidth 400,
                // header width 80, innerX 20 and TitleWidth 120 give x = (1200-80)/4 + 20 - 60 =
                // 240, which puts the title's center at 300.
                title.setPosition(
                        ((3 * innerWidth - titleLabels[2].getWidth()) / 4) + innerX - (titleWidth / 2), currentY);
            } else {
                // Here the title is placed by its middle at the inner center; addContent anchors
                // it at 0.5 horizontally whenever it creates the hearts.
                title.setPosition(innerWidth / 2 + innerX, currentY);
            }

            // The title's height also serves as the height of every score row.
            float lineHeight = title.getHeightf();

            int bottomGradientHeight = dict.getInt("BottomGradientHeight");

            // The gradient spans the full content width along the bottom edge and ignores the
            // margins.
            bottomGradient.setRect(new Rect.Int(0, scoreContent.getHeight() - bottomGradientHeight, scoreContent
                    .getWidth(), bottomGradientHeight));

            if (winAnim != null) {
                // The winner animation is centered over the whole view with its bottom edge at
                // WinnerBannerYOffset, and the rows are pushed down by WinnerContentYOffset.
                winAnim.setPosition((getWidth() - winAnim.getWidth()) / 2, dict.getInt("WinnerBannerYOffset")
                        - winAnim.getHeight());

                currentY += dict.getFloat("WinnerContentYOffset", 0);
            }

            if (displayType == ScoreViewType.EndOfHand) {
                // Column headers sit one title line below the current position
                float titleLabelY = currentY + lineHeight;
                // The Player header starts 1.5 arrow widths in, where the names also start; This
                // Hand is centered and Total Score is flush with the inner right edge.
                titleLabels[0].setPosition(arrows[0].getWidth() * 1.5f + innerX, titleLabelY);
                titleLabels[1].setPosition(((innerWidth - titleLabels[1].getWidth()) / 2) + innerX, titleLabelY);
                titleLabels[2].setPosition(innerWidth + innerX - titleLabels[2].getWidth(), titleLabelY);

                currentY += titleLabels[0].getHeight();
            }

            float rowPitch = dict.getFloat("PaddingPercent");

            for (int i = 0; i < 4; i++) {
                // Each row first advances by lineHeight times PaddingPercent, so a 30-pixel title
                // line with a value of 1.2 starts the rows 36 pixels apart.
                currentY += lineHeight * rowPitch;

                Sprite arrow = arrows[i];
                // The arrow is rotated and placed about its center. The angle is π/2 times (seat
                // index − 2), so seat 2 gets 0, seat 3 gets π/2, seat 1 gets −π/2 and seat 0 gets
                // −π.
                arrow.setAnchorPoint(0.5f, 0.5f);

                // Point the arrow toward the player's seat
                arrow.setRotation((float) (Math.PI * (arrow.tag - 2) / 2));
                arrow.setPosition(arrow.getWidth() / 2 + innerX, (lineHeight / 2) + currentY);
                // After placement the anchor returns to the top-left corner, and the position is
                // then set again from the sprite's own coordinates.
                arrow.setAnchorPoint(0, 0);

                arrow.setPosition(arrow.getX(), arrow.getY());

                Label name = names[i];
                // Names start where the Player header does and are centered vertically in the row,
                // with coordinates truncated to whole pixels.
                name.setPosition((int) (innerX + arrow.getWidth() * 1.5f), (int) ((lineHeight - name.getHeight()) / 2 + currentY));

                Label score = totalScores[i];
                if (displayType == ScoreViewType.EndOfHand) {
                    Label handScore = handScores[i];
                    handScore.setPosition(((innerWidth - handScore.getWidth()) / 2) + innerX, name.getY());

                    // Icons line up right after the hand score in queen, jack, moon order, and
                    // each placed icon pushes the next one right by its own width. For example,
                    // with the score ending at x 200 and a 16-pixel queen icon, a jack icon for
                    // the same seat lands at 216.
                    int nextIconX = handScore.getX() + handScore.getWidth();
                    nextIconX = placeIcon(arrow.tag, currentY, lineHeight, nextIconX, queenOfSpadesIcon);
                    nextIconX = placeIcon(arrow.tag, currentY, lineHeight, nextIconX, jackOfDiamondsIcon);
                    placeIcon(arrow.tag, currentY, lineHeight, nextIconX, shootTheMoonIcon);

                    // Centers the total under the Total Score header.
                    score.setPosition(titleLabels[2].getX() + (titleLabels[2].getWidth() - score.getWidth()) / 2,
                            name.getY());
                } else {
                    // Without headers, the total is flush with the inner right edge.
                    score.setPosition((int) (innerX + innerWidth - score.getWidth()), name.getY());
                }
            }

            // Each footer label takes half the inner width, rests on the inner bottom edge and is
            // pushed outward by BottomTextOutdent: hands played to the left, game points to the
            // right.
            int bottomTextOutdent = dict.getInt("BottomTextOutdent");
            handsPlayed.setWidth(innerWidth / 2);
            gameScore.setWidth(innerWidth / 2);
            handsPlayed.setPosition(innerX - bottomTextOutdent, innerY + innerHeight - handsPlayed.getHeight());
            gameScore.setPosition(innerX + innerWidth - gameScore.getWidth() + bottomTextOutdent, innerY + innerHeight
                    - gameScore.getHeight());
        }
    }

    /**
     * Places the icon at nextIconX, centered vertically in the row, only when the icon exists and
     * its tag equals this row's seat index. Returns the x for the next icon, which is unchanged
     * when nothing was placed.
     */
    private int placeIcon(int playerIndex, float currentY, float lineHeight, int nextIconX, Sprite icon) {
        if (icon != null && icon.tag == playerIndex) {
            icon.setPosition(nextIconX, currentY + ((lineHeight - icon.getHeight()) / 2));
            nextIconX += icon.getWidth();
        }
        return nextIconX;
    }

    @Override
    protected void layout() {
        super.layout();
        // Runs the full placement again after the base layout, so positions follow the current
        // dictionary sizes.
        setupNode();
    }

    private void addContent(HeartsGame game, int queenIndex, int jackIndex, int moonIndex) {
        PlayerVector players = game.getPlayers();

        // Sorting works on a copy, so the game's own order, which the seat indexes refer to, stays
        // intact.
        PlayerVector sortedPlayers = new PlayerVector(players);
        sortedPlayers.sortBy(PlayerSorter.ScoreSorter);
        // The first player after sorting by score is taken as the winner; only the end-of-game
        // title uses this value.
        Player winningPlayer = sortedPlayers.get(0);

        switch (displayType) {
        case EndOfGame:
            if (winningPlayer.isHuman()) {
                title = new TitleBracket(Strings.getString("YOU_WIN"));
                // A human win adds the animation to this view itself rather than to scoreContent;
                // in that case the title is not added and no hearts are created.
                addChild(winAnim = new YouWinAnimation());
            } else {
                title = new TitleBracket(String.format(Strings.getString("PLAYER_WINS"), winningPlayer.getName()));
            }
            break;
        case EndOfHand:
            title = new TitleBracket(Strings.getString("SCORE"));
            break;
        default:
            title = new TitleBracket(Strings.getString("TOTAL_SCORE"));
            break;
        }

        if (winAnim == null) {
            scoreContent.addChild(title);

            if (displayType != ScoreViewType.EndOfHand) {
                // Hearts flank the title only outside the end-of-hand layout, and only then is the
                // title anchored at its middle.
                scoreContent.addChild(leftHeart = new Sprite("menu_heart_embellishment.ctx"));
                leftHeart.setAnchorPoint(0.5f, 0);
                title.setAnchorPoint(0.5f, 0);
                scoreContent.addChild(rightHeart = new Sprite("menu_heart_embellishment.ctx"));
                rightHeart.setAnchorPoint(0.5f, 0);
            }
        }

        // Runs from fully transparent black to 77% opaque black, and is added before any row node.
        bottomGradient = new GradientView(new RGBAColor(0, 0, 0, 0f), new RGBAColor(0, 0, 0, 0.77f));
        scoreContent.addChild(bottomGradient);

        int i = 0;

        if (displayType == ScoreViewType.EndOfHand) {
            titleLabels[0] = new Label(Strings.getString("PLAYER"), "ui.Label.Info");
            titleLabels[1] = new Label(Strings.getString("THIS_HAND"), "ui.Label.Info");
            titleLabels[2] = new Label(Strings.getString("TOTAL_SCORE"), "ui.Label.Info");
            titleLabels[0].sizeToFit();
            titleLabels[1].sizeToFit();
            titleLabels[2].sizeToFit();
            scoreContent.addChild(titleLabels[0]);
            scoreContent.addChild(titleLabels[1]);
            scoreContent.addChild(titleLabels[2]);

            // The queen icon is always created in this layout, whatever its index; the jack and
            // moon icons are created only when their index is not negative.
            queenOfSpadesIcon = new Sprite("icon_spade.ctx");
            queenOfSpadesIcon.tag = queenIndex;
            scoreContent.addChild(queenOfSpadesIcon);

            if (jackIndex >= 0) {
                jackOfDiamondsIcon = new Sprite("icon_diamond.ctx");
                jackOfDiamondsIcon.tag = jackIndex;
                scoreContent.addChild(jackOfDiamondsIcon);
            }

            if (moonIndex >= 0) {
                shootTheMoonIcon = new Sprite("icon_stm.ctx");
                shootTheMoonIcon.tag = moonIndex;
                scoreContent.addChild(shootTheMoonIcon);
            }
        }

        for (Player p : sortedPlayers) {
            Sprite arrow = arrows[i] = new Sprite("scoreboard_arrow.ctx");
            // The tag records the player's position in the unsorted list; setupNode uses it both
            // for the arrow's rotation and to match the icons.
            arrow.tag = players.indexOf(p);
            scoreContent.addChild(arrow);

            Label name = names[i] = new Label(p.getName());
            name.sizeToFit();
            scoreContent.addChild(name);

            if (displayType == ScoreViewType.EndOfHand) {
                int lastHandScore = p.getLastHandScore();

                Label handScore = handScores[i] = new Label(String.valueOf(lastHandScore));
                handScore.sizeToFit();
                scoreContent.addChild(handScore);
            }

            int lastTotalScore = p.getLastScore();
            Label score = totalScores[i] = new Label(String.valueOf(lastTotalScore));
            score.sizeToFit();
            scoreContent.addChild(score);

            // The human player's arrow and name pulse forever, fading to 25% opacity over half a
            // second and back to full over another half second.
            if (p.isHuman()) {
                arrow.addAction(new RepeatForeverAction(new SequenceAction(new FadeToAction(0.5f, arrow, 0.25f),
                        new FadeToAction(0.5f, arrow, 1f))));
                name.addAction(new RepeatForeverAction(new SequenceAction(new FadeToAction(0.5f, name, 0.25f),
                        new FadeToAction(0.5f, name, 1f))));
            }
            i++;
        }

        String handsPlayedString, gameScoreString;
        // Screens wider than 480 pixels get the long footer texts and others get the short ones;
        // the hands-played count is read from player 0.
        if (Director.screenSize.width > 480) {
            handsPlayedString = String.format(Strings.getString("HANDS_PLAYED"), game.getPlayer(0).getHandsPlayed());
            gameScoreString = String.format(Strings.getString("GAME_POINTS"), game.getMaxPoints());
        } else {
            handsPlayedString = String.format(Strings.getString("HANDS_PLAYED_SHORT"), game.getPlayer(0)
                    .getHandsPlayed());
            gameScoreString = String.format(Strings.getString("GAME_POINTS_SHORT"), game.getMaxPoints());
        }
        handsPlayed = new Label(handsPlayedString, "ui.Label.Info");
        handsPlayed.sizeToFit();
        scoreContent.addChild(handsPlayed);

        gameScore = new Label(gameScoreString, "ui.Label.Info");
        gameScore.setAlignment(1);
        gameScore.sizeToFit();
        scoreContent.addChild(gameScore);
    }

    public static boolean isShowing() {
        return isShowing;
    }

    public static void showScores(final HeartsGame game, int queenPlayerIndex, int jackPlayerIndex, int stmPlayerIndex) {
        // Repeat calls while a board is up do nothing until removeScoresView clears the flag.
        if (!isShowing) {
            isShowing = true;

            final ScoresView scoresView = new ScoresView(game, ScoreViewType.EndOfHand, queenPlayerIndex,
                    jackPlayerIndex, stmPlayerIndex);
            final View background = new View();
            background.setBackgroundColor(RGBAColor.getBlackColor());
            // When animated, the backdrop fades to half opacity over one second while the board
            // starts below the bottom edge and an eased 0.5-second move brings it to the vertical
            // center. Otherwise both appear in place at once.
            if (GameScene.shouldAnimate()) {
                background.setOpacity(0);
                background.addAction(new FadeToAction(1f, background, 0.5f));
                scoresView.setPosition((Director.screenSize.width - scoresView.getWidth()) / 2,
                        Director.screenSize.height + scoresView.getHeight() / 2);
                scoresView.addAction(DistortTimeAction.easeOut(new MoveAction(0.5f, scoresView, new Point.Int(
                        scoresView.getX(), -scoresView.getHeight() / 8), new Point.Int(scoresView.getX(),
                        (Director.screenSize.height - scoresView.getHeight()) / 2), false)));
            } else {
                background.setOpacity(0.5f);
                scoresView.setPosition((Director.screenSize.width - scoresView.getWidth()) / 2,
                        (Director.screenSize.height - scoresView.getHeight()) / 2);
            }

            // The checkmark sits on the backdrop and dismisses both. When animated, the backdrop
            // fades out while the board eases off past the bottom edge, and removal runs at the
            // end of that move; otherwise removal is immediate.
            Button backButton = new Button("app.CheckmarkButton", false);
            backButton.setClickAreaPadding(10, 10, 10, 10);
            backButton.setOpacity(2.0f);
            backButton.addListener(new Button.Listener() {
                public void buttonClicked(Button button) {
                    if (GameScene.shouldAnimate()) {
                        background.addAction(new FadeToAction(0.5f, background, 0f));
                        scoresView.addAction(new SequenceAction(DistortTimeAction.easeIn(new MoveAction(0.5f,
                                scoresView, new Point.Int(scoresView.getX(), -scoresView.getHeight() / 8),
                                new Point.Int(scoresView.getX(), Director.screenSize.height), false)),
                                new CallFunctionAction(new Runnable() {
                                    public void run() {
                                        removeScoresView(scoresView, background);
                                    }
                                })));
                    } else {
                        removeScoresView(scoresView, background);
                    }

                }
            });
            backButton.setPosition(AnchorAlignment.align(backButton.getSize(), background.getSize(), 17));
            background.addChild(backButton);

            // removeScoresView passes the mirror-image flags when the board closes.
            Director.setMainAndOverlaySceneStatus(false, false, true, true);
            Director.addOverlayView(background);
            Director.addOverlayView(scoresView);
            // Sending the board to the back first and the backdrop second leaves the backdrop
            // behind the board.
            scoresView.getScene().sendChildToBack(scoresView);
            background.getScene().sendChildToBack(background);

            // The banner stays hidden while the board is up; removeScoresView shows it again only
            // if ads are enabled and a game is current.
            game.getGameScene().hideBanner();
        }
    }

    /**
     * Clears isShowing last, after both overlays are gone, so a new showScores call is accepted
     * again.
     */
    private static void removeScoresView(ScoresView scoresView, View background) {
        Director.setMainAndOverlaySceneStatus(true, true, false, false);
        Director.removeOverlayView(scoresView);
        Director.removeOverlayView(background);
        if (HeartsApplication.getHeartsApplication().shouldShowAds()
                && HeartsApplication.getHeartsApplication().getCurrentGame() != null) {
            HeartsApplication.getHeartsApplication().getCurrentGame().getGameScene().showBanner();
        }
        isShowing = false;
    }
}
