/*
 * Draws and animates the Hearts table for a HeartsGame: the background, the human hand, a HUD for
 * each of the three computer players, a 3D view for flipping played cards, the pause, hint and
 * pass buttons, and a banner when ads are on. The constructor registers the scene with the game
 * through setGameScene, and the game then calls the public event methods (startedHand, playedCard,
 * discardTrickToPlayer, finishedHand, the passing methods). Most visual steps are queued on
 * actionQueue so they run one after another. That queue is attached in sceneDidAppear and detached
 * in sceneWillDisappear. setupNode derives every position from layout-dictionary values with
 * screen-size defaults, and layout() runs it again. When the "animations" preference is off, each
 * event method places nodes directly instead of queueing moves.
 */
package com.welronix.hearts_demobuynow.scene;

import com.welronix.hearts_demobuynow.HeartsApplication;
import com.welronix.hearts_demobuynow.Leaderboards;
import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.game.Card;
import com.welronix.hearts_demobuynow.game.CardVector;
import com.welronix.hearts_demobuynow.game.Hand;
import com.welronix.hearts_demobuynow.game.HeartsGame;
import com.welronix.hearts_demobuynow.game.Player;
import com.welronix.hearts_demobuynow.game.players.ComputerPlayer;
import com.welronix.hearts_demobuynow.game.players.HumanPlayer;
import com.welronix.hearts_demobuynow.node.AvatarAnimationView;
import com.welronix.hearts_demobuynow.node.CardNode;
import com.welronix.hearts_demobuynow.node.CardNode3D;
import com.welronix.hearts_demobuynow.node.ComputerHandNode;
import com.welronix.hearts_demobuynow.node.HandNodeInterface;
import com.welronix.hearts_demobuynow.node.PlayerHUD;
import com.welronix.marketingsauron.ads.AdPoint;
import com.welronix.marketingsauron.ads.AdPointDelegate;
import com.welronix.marketingsauron.ads.BannerAdPoint;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.Image;
import com.welronix.system.Preferences;
import com.welronix.hearts_demobuynow.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.OpenGLState;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.View3D;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.ActionRunner;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ColorAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatAction;
import com.welronix.ui.action.RotationAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.SpriteAnimation;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.IntVector;
import com.welronix.util.Point;
import com.welronix.util.Random;

import java.util.Vector;
import javax.microedition.khronos.opengles.GL10;

public class GameScene extends Scene implements ScenePosition{
	/**
	 * Ad callbacks for the game-screen banner: it keeps retrying for an ad, and every other
	 * notification is ignored.
	 */
	private class BannerAdDelegate implements AdPointDelegate {

        @Override
        public boolean adShouldKeepTryingToGetAdAfterDelay(AdPoint point, float[] delay) {
        	// Returning true asks the ad point to try again after the delay; the delay array is
        	// not changed.
        	return true;
        }

        @Override
        public void adDidReceiveAd(AdPoint point) {
        }

        @Override
        public void adClicked(AdPoint point) {
        }

        @Override
        public void adDidShowModalView(AdPoint point) {
        }

        @Override
        public void adDidHideModalView(AdPoint point) {
        }

        @Override
        public void adWillShowModalView(AdPoint point) {
        }

        @Override
        public void adWillHideModalView(AdPoint point) {
        }
		
	}
	
	/**
	 * A queueable action that sets or toggles an ActionRunner's cancelable flag at the moment it
	 * runs in a sequence.
	 */
	public static class ChangeCancelableAction extends CommonAction{

		private ActionRunner runner;
		/**
		 * Mode: -1 toggles the current flag, 0 sets it false, 1 sets it true. It has package
		 * access so deepCopy can copy it.
		 */
		int type;
		
		public ChangeCancelableAction(ActionRunner runner) {
			this.runner = runner;
			this.type = -1;
		}
		public ChangeCancelableAction(ActionRunner runner, boolean canCancel) {
			this.runner = runner;
			type = canCancel ? 1 : 0;
		}
		
		@Override
		protected void doAction() {
			switch(type){
			case 0: runner.setCancelable(false); break;
			case 1: runner.setCancelable(true); break;
			default: runner.setCancelable(!runner.isCancelable()); break;
			}
		}

		@Override
		public Action deepCopy() {
			// The copy is built with the toggle constructor and then given this mode, so it shares
			// the same runner and behaves identically.
			ChangeCancelableAction ret = new ChangeCancelableAction(runner);
			ret.type = type;
			return ret;
		}
		
	}

	/**
	 * Children are added in draw order: background, lighting overlay, human hand, HUDs, flip view
	 * and buttons. setupNode runs last because it positions every child created here.
	 */
	public GameScene(HeartsGame game) {
		super("app.GameScene");

		this.game = game;

		backgroundImage = new ExpandingImageView();
		Image image = Image.getImage("background.ctx");
		backgroundImage.setImage(image);
		backgroundImage.setRect(0,0,Director.screenSize.width,Director.screenSize.height);
		backgroundImage.setFillMode(1);
		addChild(backgroundImage);
		lighting = new ExpandingImageView();
		lighting.setImage(Image.getImage("overlay.ctx"));
		lighting.setRect(0,0,Director.screenSize.width,Director.screenSize.height);
		lighting.setFillMode(0);
		addChild(lighting);
		// Player 0 is the human. Players 1 to 3 are computers and map to playerHUDs[0] to [2].
		addChild(game.getPlayerHand(0).handNode());

		for(int i = 0; i < 3; i++){
			// The cast requires players 1 to 3 to be ComputerPlayer instances; any other type
			// throws ClassCastException here.
			playerHUDs[i] = new PlayerHUD(i, (ComputerPlayer)game.getPlayer(i+1));
			addChild(playerHUDs[i]);
		}

		humanHUD = new Sprite("display_hearts.ctx");
		addChild(humanHUD);
		humanScore = new Label("");
		humanScore.setAnchorPoint(0.5f, 1f);
		humanScore.setRotation((float) Math.PI / 4);
		humanScore.setAlignment(34);
		humanHUD.addChild(humanScore);

		hintButton = new Button("app.GameScene.Hint", false);
		hintButton.addListener(new Button.Listener(){

			@Override
			public void buttonClicked(Button button) {
				GameScene.this.game.showHint();
			}
			
		});
		hintButton.setClickAreaPadding(10, 10, 10, 3);
		hintButton.setVisible(false);
		addChild(hintButton);

		passButton = new Button(Strings.getString("PASS"), "app.GameScene.PassButton");
		passArrow = new Sprite("scoreboard_arrow.ctx");
		passButton.addChild(passArrow);
		// Places the arrow's anchor at its middle, so the rotation set in displayDiscardHand turns
		// it in place.
		passArrow.setAnchorPoint(passArrow.getWidth() / 2 / passArrow.getWidthf(), passArrow.getHeight() / 2 / passArrow.getHeightf());
		// Two-thirds across the pass button and vertically centred. The button itself is not added
		// here; displayDiscardHand adds it when passing starts.
		passArrow.setPosition(passButton.getWidth() * 2 / 3, passButton.getHeight() / 2);

		// The message is also added only in displayDiscardHand, and showPassButton removes it
		// again.
		message = new Label("");
		message.setHeight(message.getFont().getHeight());
		message.setAlignment(34);

		// The game needs this reference to call back into the event methods below.
		game.setGameScene(this);

		// Serializes animations and queued game steps. It is only attached to the scene in
		// sceneDidAppear, so nothing queued runs before the scene is shown.
		actionQueue = new ActionRunner(false);
		flipView = new View3D();
		flipView.setInteractionEnabled(false);
		// The camera sits one scene height from the z=0 plane and looks at its centre. With a
		// 53.13° field of view the half-angle's tangent is 0.5, so at distance h the visible
		// height is exactly h and the 3D plane lines up 1:1 with scene pixels.
		flipView.setUp(0, -1, 0);
		flipView.setCameraLocation(getWidth()/2, getHeight()/2, -getHeight());
		flipView.setCameraTarget(getWidth()/2, getHeight()/2, 0, false);
		flipView.setFieldOfViewAngle(53.13f);
		// A far plane at twice the height keeps the z=0 plane, which is at distance h, inside the
		// view volume.
		flipView.setFarClippingPlane(getHeight()*2);
		// Replaces the default depth and blending states: the depth test is off, blending is on
		// and front faces are culled for the card flip.
		flipView.removeStateChangeNamed(OpenGLState.DEPTH_TEST);
		flipView.addStateChange(new OpenGLState.DepthTestChanger(false));
		flipView.removeStateChangeNamed(OpenGLState.BLENDING);
		flipView.addStateChange(new OpenGLState.BlendingChanger(true));
		flipView.addStateChange(new OpenGLState.CullFaceModeChanger(GL10.GL_FRONT));
		// One shared 3D card, reused for every played-card flip through setupAnimateTo.
		flipCard = new CardNode3D();
		flipCard.setVisible(false);
		flipView.addChild(flipCard);

		addChild(flipView);
		// Raises the HUDs, hand and buttons above the flip view that was just added.
		bringHandsToFront();

		pauseButton = new Button("app.GameScene.Pause" ,false);
		pauseButton.addListener(new Button.Listener(){

			@Override
			public void buttonClicked(Button button) {
				gotoInGameMenu();
			}

		});
		pauseButton.setClickAreaPadding(10, 10, 3, 10);
		addChild(pauseButton);

		if(HeartsApplication.getHeartsApplication().shouldShowAds()){
			int bannerWidth = Director.screenSize.width;
			// Example: a width of 1200 becomes 1280, and 1280 × 0.725 gives a banner width of 928.
			// A width of 1080 is unchanged and gives 783. The float product is truncated back into
			// the int.
			if(bannerWidth > 1100 && bannerWidth < 1280){
				// Widths just below 1280 are treated as 1280
				bannerWidth = 1280;
			}
			bannerWidth *= 0.725f;
			gameBannerAd = new BannerAdPoint("gamescreen_banner", bannerWidth, 100);
			gameBannerAd.setDelegate(new BannerAdDelegate());
			gameBannerAd.setAdAlignment(0);
			View v = gameBannerAd.getView();
			addChild(v);
		}

		// Has to run after every child above exists, because it positions all of them.
		setupNode();
	}
	
	/**
	 * The preference is read on every call, so a change takes effect at the next game event.
	 */
	public static boolean shouldAnimate() {
		return Preferences.getSharedPreferences().getBoolean("animations");
	}

	/**
	 * Returns 0 when there is no ad point or no view, so callers can use the value without checks.
	 */
	public int getBannerHeight(){
		return gameBannerAd != null && gameBannerAd.getView() != null ? gameBannerAd.getView().getHeight() : 0;
	}
	public void showBanner(){
		if(gameBannerAd != null){
			gameBannerAd.setViewOnScreen(true);
		}
	}

	public void hideBanner(){
		if(gameBannerAd != null){
			gameBannerAd.setViewOnScreen(false);
		}
	}

	@Override
	public int getSceneX() {
		return 0;
	}
	@Override
	public int getSceneY() {
		return 0;
	}

	/**
	 * Computes every layout position from this scene's style dictionary, using screen-size
	 * defaults where a key is missing.
	 */
	private void setupNode(){
		LayoutDictionary gameDict = Layout.getDefaultProperties().getChildDictionary(style, true);
		
		// The default hand width is 65% of the screen: 1280 gives 832.
		handWidth = gameDict.getInt("handWidth", (int) (Director.screenSize.width * 0.65f));
		handPos = gameDict.getPoint("handPosition", getWidth() / 2, getHeight());
		game.getPlayerHand(0).handNode().setAnchorPoint(gameDict.getPoint("handAnchor", 0.5f, 0.3f));
		
		int horizCardOffset = gameDict.getInt("horizCardOffset");
		int vertCardOffset = gameDict.getInt("vertCardOffset");
		int vertTotalOffset = gameDict.getInt("vertOffset");
		float screenWidthOver2 = Director.screenSize.width / 2.0f;
		float screenWidth13Over16 = 13.0f * Director.screenSize.width / 16.0f;
		float screenHeightOver2 = Director.screenSize.height / 2.0f;
		// 5·(h/2)/4 = 5h/8. For h = 800 this is 500, against 400 for h/2.
		float screenHeight5Over8 = 5 * screenHeightOver2 / 4.0f;
		
		
		float discard3ToTop = 0;
		// Only screens 1920 or more wide move seat 2's discard point 15 px from the edge.
		if(Director.screenSize.width >= 1920){
			discard3ToTop = 15;
		}
		
		boolean adsOnLeft = HeartsApplication.getHeartsApplication().shouldShowAds();
		// Side seats shift from h/2 to 5h/8 only when ads are shown on a screen at most 1280 wide.
		boolean moveLeftAndRight = adsOnLeft && Director.screenSize.width <= 1280;
		// Indexed by player: each seat's played card sits one card offset from the centre toward
		// that seat, and the whole group is shifted by vertOffset.
		playedCardPositions[0] = gameDict.getPoint("playedCard1Pos", screenWidthOver2, screenHeightOver2 + vertCardOffset + vertTotalOffset);
		playedCardPositions[1] = gameDict.getPoint("playedCard2Pos", screenWidthOver2 - horizCardOffset, screenHeightOver2 + vertTotalOffset);
		playedCardPositions[2] = gameDict.getPoint("playedCard3Pos", screenWidthOver2, screenHeightOver2 - vertCardOffset + vertTotalOffset);
		playedCardPositions[3] = gameDict.getPoint("playedCard4Pos", screenWidthOver2+ horizCardOffset, screenHeightOver2 + vertTotalOffset);
		// The seat positions at the screen edges. They also serve as the HUD positions for players
		// 1 to 3 and as the targets for the deal, trick and pass animations.
		discardPositions[0] = gameDict.getPoint("discard1Pos", screenWidthOver2, Director.screenSize.height);
		discardPositions[1] = gameDict.getPoint("discard2Pos", 0,moveLeftAndRight ? screenHeight5Over8 : screenHeightOver2);
		// With ads, seat 2 moves right: for a width of 1280, x goes from 640 to 1040.
		discardPositions[2] = gameDict.getPoint("discard3Pos", adsOnLeft ? screenWidth13Over16 : screenWidthOver2, discard3ToTop);
		discardPositions[3] = gameDict.getPoint("discard4Pos", Director.screenSize.width, moveLeftAndRight ? screenHeight5Over8 : screenHeightOver2);
		playedCardSize = gameDict.getFloat("playedCardSize", 0.5f);
		cardBackSize = 0.4f;
		// The anchor for each seat. Code that needs a view to come from the opposite seat uses
		// anchorPoints[(i + 2) % 4].
		anchorPoints[0] = Point.makePoint(0.5f,1);
		anchorPoints[1] = Point.makePoint(0,0.5f);
		anchorPoints[2] = Point.makePoint(0.5f,0);
		anchorPoints[3] = Point.makePoint(1,0.5f);
		for(int i = 1; i < 4; i++){
			playerHUDs[i-1].setAnchorPoint(anchorPoints[i]);
			playerHUDs[i-1].setPosition(discardPositions[i]);
		}
		
		// FarHUDOffset defaults to 5 and nudges only seat 2's HUD.
		playerHUDs[1].setY(playerHUDs[1].getY() + gameDict.getInt("FarHUDOffset", 5));
		humanHUD.setPosition(0,getHeight() - humanHUD.getHeight());
		humanScore.setSize(gameDict.getInt("HumanScoreWidth"), humanScore.getFont().getHeight());
		Point humanScorePos = gameDict.getPoint("HumanScoreOffset");
		// The HUD height is added to the configured y offset before the score label is placed
		// inside the HUD.
		humanScorePos.offset(0, humanHUD.getHeight());
		humanScore.setPosition(humanScorePos);
		
		flipCard.setCardSize(playedCardSize, cardBackSize);
		pauseButton.setPosition(AnchorAlignment.align(pauseButton.getSize(), getSize(), 17));
		// The hint button sits directly left of the pause button, on the same y.
		hintButton.setPosition(pauseButton.getX() - hintButton.getWidth(), pauseButton.getY());
		discardPos = gameDict.getPoint("Discard");
		passButton.setAnchorPoint(0.5f, 0.5f);
		passButton.setPosition(gameDict.getPoint("Pass"));
		message.setAnchorPoint(0.5f, 0.5f);
		// The message falls back to the pass button's position when no "Message" key exists.
		message.setPosition(gameDict.getPoint("Message", passButton.getPosition()));
	}

	@Override
	protected void layout() {
		super.layout();
		setupNode();
	}

	/**
	 * The game start is queued rather than called directly, so it runs only once the queue is
	 * attached and any earlier queued steps have finished.
	 */
	public void startGame() {
		actionQueue.addRunnableAction(new Runnable(){
			@Override
			public void run() {
				GameScene.this.game.startGame();
			}
		});
	}

	@Override
	public void update(float elapsedTime){
		super.update(elapsedTime);
	}

	@Override
	public void sceneWillAppear(boolean animated) {
		// Input stays off during the transition and sceneDidAppear turns it back on. In an
		// animated transition, clearing and the background are suspended until the scene has fully
		// appeared.
		this.setInteractionEnabled(false);
		super.sceneWillAppear(animated);
		if(animated){
			clearBits = 0;
			lighting.setVisible(false);
			backgroundImage.setVisible(false);
		}
	}
	@Override
	public void sceneDidDisappear(boolean animated) {
		super.sceneDidDisappear(animated);
		if(animated){
			// Restores clearing of the colour and depth buffers after an animated exit.
			clearBits = GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT;
			lighting.setVisible(true);
			backgroundImage.setVisible(true);
		}
	}
	@Override
	public void sceneDidAppear(boolean animated) {
		this.setInteractionEnabled(true);
		super.sceneDidAppear(animated);
		// Paired with removeDelegate in sceneWillDisappear, so the queue is attached only while
		// this scene is on screen.
		addDelegate(actionQueue);

		if (flipView != null) {
			flipView.setVisible(true);
		}
		if(animated){
			clearBits = GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT;
			lighting.setVisible(true);
			backgroundImage.setVisible(true);
		}
		// The banner stays hidden while the scores view is up.
		if(HeartsApplication.getHeartsApplication().shouldShowAds() && !ScoresView.isShowing()){
			showBanner();
		}
	}
	@Override
	public void sceneWillDisappear(boolean animated) {
		super.sceneWillDisappear(animated);
		// Cancels any touches still in progress so none stays half-handled once another scene
		// takes over.
		TouchEvent te = TouchEvent.cancelAllTouches();
		if(te != null){
			te.dispatch(this);
		}
		removeDelegate(actionQueue);

		if (flipView != null) {
			flipView.setVisible(false);
		}
		if(animated){
			clearBits = 0;
			lighting.setVisible(false);
			backgroundImage.setVisible(false);
		}
		hideBanner();
	}

	/**
	 * Called when a new hand begins. handStarted is later read by particlePoints' score updater.
	 */
	public void startedHand() {
		handStarted = true;
		for (int i = 0; i < 4; i++) {
			updateScore(i);
		}
		game.getPlayerHand(0).setWidth(handWidth);
		View handNode = game.getPlayerHand(0).handNode();
		if (shouldAnimate()) {
			setInteractionEnabled(false);
			animateDeal();
			Vector<Action> actions = new Vector<Action>();
			for (int i = 0; i < 3; i++) {
				// Ends any running HUD animations before the card-back counts animate up to 13.
				playerHUDs[i].finishAllActions();
				actions.add(playerHUDs[i].cardBacks.setNumberOfCards(13, true));
			}

			// The hand starts one hand-height past the scene height, then slides to handPos over
			// 0.75 s alongside the card-back counts.
			handNode.setPosition(handPos.getX(), getHeight() + handNode.getHeight());
			actions.add(new MoveAction(0.75f, handNode, handPos));

			actionQueue.addAction(new CompositeAction(actions));
			// Queued after the deal so the interaction change, after the disable above, happens
			// only once every deal animation has finished.
			actionQueue.addAction(new CommonAction.ChangeEnabledAction(this));
		} else {
			for (int i = 0; i < 3; i++) {
				playerHUDs[i].cardBacks.setNumberOfCards(13, false);
			}
			handNode.setPosition(handPos);
		}
	}

	/**
	 * Flies 8 card backs from the centre, two waves of one card per seat (i and i+4 both go to
	 * seat i % 4). Each card repeats its flight 7 times in the first wave and 6 in the second,
	 * which gives 13 deals per seat.
	 */
	private void animateDeal() {
		Vector<Action> actions = new Vector<Action>();		

		final Sound dealSound = Sound.getSoundNamed("card_deal.ogg");
		for(int i = 0; i < 8; i++){
			final Sprite cardBack = new Sprite("cardback.ctx");
			cardBack.setAnchorPoint(.5f, .5f);
			cardBack.setPosition(getWidth()/2, getHeight()/2);
			cardBack.setAnchorPoint(anchorPoints[(i + 2) % 4]);

			// Seats are staggered by 0.11 s and the second wave adds 0.165 s. Example: i = 5 (seat
			// 1) waits 0.11 + 0.165 = 0.275 s.
			float waitTime = 0.330f/3 * (i % 4) + (i < 4 ? 0 : 0.330f/2);
			// Seats 0 and 2 spread their cards along x, seats 1 and 3 along y.
			final boolean horizontal = (i % 2 == 0);
			// Starts a quarter screen back along the seat's edge. Each repeat lands offsetStep
			// further, spanning half the screen. Width 1280 with 7 steps gives a start 320 px back
			// and steps of 1280/2/7 = 91 px, using integer division.
			Point.Int start = new Point.Int(discardPositions[i % 4]);
			int steps = i < 4 ? 7 : 6;
			final float offsetStep;
			if (horizontal) {
				start.x -= Director.screenSize.width / 4;
				offsetStep = Director.screenSize.width / 2 / steps;
			} else {
				start.y -= Director.screenSize.height / 4;
				offsetStep = Director.screenSize.height / 2 / steps;
			}
			// Snaps back to the centre, waits 0.055 s, then flies for 0.275 s. The sound plays as
			// each flight begins.
			Action dealSingle = new SequenceAction(new MoveAction(0, cardBack, cardBack.getPosition()),
					new WaitAction(0.330f/6),
					new MoveAction(0.55f/2, cardBack, start){
						@Override
						public void prepareForFirstUpdate() {
							super.prepareForFirstUpdate();
							dealSound.play();
						}

						@Override
						public void rewind() {
							super.rewind();
							// Rewinding shifts the move's end point by offsetStep, on x for
							// horizontal seats and on y otherwise, so successive repeats fan the
							// cards out.
							if (horizontal) {
								controlPoints[0][1] += offsetStep;
							} else {
								controlPoints[1][1] += offsetStep;
							}
						}});
			float rotation = 0;
			// Side seats turn a quarter turn, −π/2 for seat 1 and +π/2 for seat 3. Seats 0 and 2
			// stay unrotated.
			if(i%2 == 1){
				rotation = i % 4 == 1 ? (float) -Math.PI/2 : (float)Math.PI/2;
			}
			Action dealRotationSingle = new SequenceAction(new RotationAction(cardBack, 0,0),
					new WaitAction(0.330f/6),
					new RotationAction(cardBack, rotation, 0.550f/2));
			Action dealSingleMulti = new CompositeAction(dealRotationSingle, dealSingle);
			Action dealMulti = new RepeatAction(dealSingleMulti, steps);
			Action dealAction = new SequenceAction(new WaitAction(waitTime), dealMulti, new CommonAction.RemoveFromParentAction(cardBack));
			actions.add(dealAction);
			addChild(cardBack);
		}

		// Keeps the flying card backs beneath the HUDs, the hand and the buttons.
		bringHandsToFront();

		actionQueue.addAction(new CompositeAction(actions));
	}

	/**
	 * Rebuilds the table from the saved game state without animation, including any trick already
	 * on the table.
	 */
	public void resumedHand() {
		for(int i = 1; i < 4; i++){
			playerHUDs[i-1].cardBacks.setNumberOfCards(game.getPlayerHand(i).size(), false);
		}
		game.getPlayerHand(0).setWidth(handWidth);
		game.getPlayerHand(0).handNode().finishAllActions();
		game.getPlayerHand(0).handNode().setPosition(handPos);
		for (int i = 0; i < 4; i++) {
			updateScore(i);
		}

		int playerIdx = game.firstPlayer();
		// The trick is laid out only when firstPlayer is non-negative. Cards go to seats in order
		// from the player who led: leading seat 3 with 2 cards places them at seats 3 and then 0.
		if(playerIdx >= 0){
			CardVector trick = game.getTrick();
			for(int i = 0; i < trick.size(); i++){
				Card c = trick.elementAt(i);
				CardNode node = c.node();
				addChild(node);
				node.setAnchorPoint(0.5f, 0.5f);
				node.setPosition(playedCardPositions[playerIdx]);
				// Random rotation in [0, 2π), the same look as a non-animated play.
				node.setRotation(Random.sharedRandom.nextFloat((float)Math.PI*2));
				node.setScale(playedCardSize);
				playerIdx = (playerIdx+1) % 4;
			}
		}
	}

	public void finishedHand(boolean isGameOver, int queenOfSpadesIndex, int jackOfDiamondsIndex, int shootTheMoonIndex) {
		handStarted = false;
		// At game over the end menu replaces this scene. Otherwise the between-hands scores view
		// opens.
		if(isGameOver){
			gotoEndGameMenu();
		}else{
			Sound.getSoundNamed("between_hand_dialog.ogg").play();
			ScoresView.showScores(game, queenOfSpadesIndex, jackOfDiamondsIndex, shootTheMoonIndex);
		}
	}

	public void finishedGame() {
		Leaderboards.submitScore(Leaderboards.SubmissionType.Silent);
	}

	public void setHintAvailable(boolean available){
		hintButton.setVisible(available);
	}

	/**
	 * Moves the flip view into the card's parent at the card's child index so the shadow draws
	 * just beneath it. The negative parent offset keeps 3D coordinates in scene space.
	 */
	public void showShadow(CardNode3D shadow, CardNode card){
		bringHUDToFront();
		flipView.addChild(shadow);
		View parent = card.getSuperView();
		if(parent != this && parent != null){
			flipView.removeFromParent();
			int idx = parent.getChildrenNodes().indexOf(card);
			parent.insertChild(flipView, idx);
			flipView.setPosition(-parent.getX(), -parent.getY());
		}
	}
	/**
	 * Undoes showShadow: the view goes back to the scene at the origin.
	 */
	public void hideShadow(CardNode3D shadow){
		flipView.removeChild(shadow);
		flipView.setPosition(0,0);
		addChild(flipView);
	}
	/**
	 * Animates a card from its hand to its seat's played-card spot.
	 */
	public void playedCard(Card c){
		// The index must be read before removeFromHand. For a computer player it selects the
		// matching card back.
		int cardIndex = c.getHand().indexOfCard(c);
		c.removeFromHand();
		c.node().removeAllActions();
		CardNode node = c.node();

		// A node with no parent is a computer card that was never drawn, so it starts face down at
		// its card back.
		boolean faceDown = node.getSuperView() == null;
		if (faceDown) {
			int player = game.currentPlayer();
			ComputerHandNode hand = playerHUDs[player-1].cardBacks;
			View cardBack = hand.getChildAt(cardIndex);
			Point.Float tmp = new Point.Float(0,0);
			// Converts the card back's origin into scene coordinates and combines its rotation
			// with the hand's rotation, so the face card starts exactly where the back was.
			node.setPosition(View.convertPoint(cardBack, this, Point.POINT_ZERO, tmp));
			node.setRotation(cardBack.getRotation() + hand.getRotation());
			node.setScale(cardBackSize);
			hand.removeCardAt(cardIndex, shouldAnimate());
			addChild(node);
			Sound.getSoundNamed("card_flip.ogg").play();
		}
		Sound.getSoundNamed("card_land.ogg").play();
		node.getParentNode().bringChildToFront(node);
		node.setAnchorPoint(0.5f, 0.5f);
		if (shouldAnimate()) {
			bringChildToFront(flipView);
			if(faceDown){
				bringHandsToFront();
			}
			// Queued so that later game steps wait for the flip to finish.
			actionQueue.addAction(flipCard.setupAnimateTo(playedCardPositions[game.currentPlayer()], node, faceDown));
		} else {
			// The node moves immediately, but the queued 0.5 s wait still spaces out the following
			// game steps.
			actionQueue.addWaitAction(0.5f);
			bringHandsToFront();
			node.setRotation(Random.sharedRandom.nextFloat((float)Math.PI*2));
			node.setScale(playedCardSize);
			node.setPosition(playedCardPositions[game.currentPlayer()]);
		}
	}

	/**
	 * Draw order from the bottom: computer HUDs, human HUD, human hand, then the pause and hint
	 * buttons on top.
	 */
	private void bringHandsToFront(){
		for(int i = 0; i < 3; i++){
			bringChildToFront(playerHUDs[i]);
		}
		bringChildToFront(humanHUD);
		bringChildToFront(game.getPlayerHand(0).handNode());
		bringHUDToFront();
	}
	public void bringHUDToFront(){
		bringChildToFront(pauseButton);
		bringChildToFront(hintButton);
	}
	/**
	 * Sends the four trick cards toward the winner's seat. Returns how much longer the points
	 * animation runs than the card move: 0 with no points or no animation, otherwise the particle
	 * duration minus the move duration.
	 */
	public float discardTrickToPlayer(int trickPlayer, int points){
		Sound.getSoundNamed("take_trick.ogg").play();
		float duration = 0;
		Point discardPos = Point.clone(discardPositions[trickPlayer]);
		Point center = Point.makePoint(Director.screenSize.width / 2, Director.screenSize.height / 2);
		// Pushes the target 1.5× further from the centre so the cards leave the screen. Example on
		// 1280×800: seat 3 at (1280,400) becomes (1600,400).
		discardPos.set((discardPos.getXf() - center.getXf()) * 1.5f + center.getXf(), (discardPos.getYf() - center.getYf()) * 1.5f + center.getYf());
		if (shouldAnimate()) {
			bringHandsToFront();
			bringChildToFront(game.getPlayerHand(0).handNode());
			Vector<Action> takeTrickActions = new Vector<Action>();
			CardVector trick = game.getTrick();
			boolean animationShown = false;
			for (int i = 0; i < 4; i++) {
				CardNode node = trick.elementAt(i).node();
				// The jack of diamonds animates only when that rule is on. Passing animationShown
				// lets a second TookCardView know one is already showing.
				if (node.card.face == Card.FACE_JACK && node.card.suit == Card.SUIT_DIAMOND && game.getJackOfDiamondsRule()) {
					showAnimation(new AvatarAnimationView.TookCardView("jd", animationShown), trickPlayer);
					animationShown = true;
				} else if (node.card.face == Card.FACE_QUEEN && node.card.suit == Card.SUIT_SPADE) {
					showAnimation(new AvatarAnimationView.TookCardView("qs", animationShown), trickPlayer);
					animationShown = true;
				}
				takeTrickActions.addElement(new MoveAction(0.75f, node, center, discardPos, false));
				float currentRot = node.getRotation();
				double goalRot;
				if (currentRot < 0) {
					goalRot = -Math.PI;
				} else {
					goalRot = Math.PI;
				}
				// Snaps each card to the nearest allowed angle: multiples of π for seats 0 and 2,
				// odd multiples of π/2 for seats 1 and 3. The loop steps by ±π, following the sign
				// of the rotation. Example: seat 1 at rotation 4.0 starts at π/2 ≈ 1.571 (2.43
				// away), steps to 4.712 (0.71 away) and stops.
				double closest = (float) (trickPlayer % 2 == 0 ? 0 : goalRot/2);
				while (Math.abs(closest - currentRot) > Math.PI / 2) {
					closest += goalRot;
				}
				takeTrickActions.addElement(new RotationAction(node, new float[][] {{node.getRotation(), (float) closest}}, 0.5f));
			}
			Action takeCardsAction = new CompositeAction(takeTrickActions);
			actionQueue.addAction(takeCardsAction);
			if (points > 0) {
				Sound.getSoundNamed("take_points.ogg").play();
				float particles = particlePoints(points, trickPlayer, false);
				float cards = takeCardsAction.getDuration();
				duration = particles - cards;
			}
		} else {
			// Without animation the score label updates at once.
			updateScore(trickPlayer);
		}
		return duration;
	}

	/**
	 * Spawns one glowing heart per point around the player's score. Normally the hearts converge
	 * on the score and shrink. For shooting the moon they burst outward and fade. A large heart
	 * showing the count then pulses. Both sequences run on the score view, not on actionQueue, and
	 * the return value is the final sequence's duration.
	 */
	private float particlePoints(int points, final int playerIdx, boolean shootTheMoon) {
		// Spawn radius is 30 + 30√points, divided by 3 for the moon. 4 points give 90, and 26 moon
		// points give about 81. Distances are drawn from [30, radius].
		float heartDistance = (float) (30 + 30 * Math.sqrt(points) / (shootTheMoon ? 3 : 1));
		float minTime = shootTheMoon ? 0.670f : 0.250f;
		float maxTime = shootTheMoon ? 1.250f : 0.750f;
		Random r = Random.sharedRandom;
		final View scoreLabel;
		Point.Int labelCenter;
		float minRot, maxRot;
		// Computer seats spread hearts over a half turn starting at the HUD's heart angle. The
		// human spreads them over the quarter turn from −π/2 to 0.
		if (playerIdx > 0) {
			PlayerHUD hud = playerHUDs[playerIdx - 1];
			scoreLabel = hud;
			labelCenter = hud.getHeartCenter();
			minRot = hud.getHeartAngleStart();
			maxRot = (float) (minRot + Math.PI);
		} else {
			scoreLabel = humanHUD;
			// Temporarily centres the anchor to read the label's centre, then restores the top
			// anchor used for layout.
			humanScore.setAnchorPoint(0.5f, 0.5f);
			labelCenter = new Point.Int(humanScore.getX(), humanScore.getY());
			humanScore.setAnchorPoint(0.5f, 1f);
			minRot = (float) -Math.PI / 2;
			maxRot = 0;
		}
		Vector<Action> actions = new Vector<Action>();
		for (int i = 0; i < points; i++) {
			Sprite heart = new Sprite("heart_glow.ctx");
			scoreLabel.addChild(heart);
			heart.setAnchorPoint(0.5f, 0.5f);
			float angle = r.nextFloat(minRot, maxRot);
			float distance = r.nextFloat(30,heartDistance);
			float incX = (float) (Math.cos(angle) * distance);
			float incY = (float) (Math.sin(angle) * distance);
			heart.setPosition(labelCenter.x + incX, labelCenter.y + incY);
			float time = r.nextFloat(minTime,maxTime);
			float fadeTime = time / 3;
			heart.setVisible(false);
			CommonAction.ChangeVisibilityAction show = new CommonAction.ChangeVisibilityAction(heart);
			Action blank = new FadeToAction(0, heart, 0);
			Action fadeIn = new FadeToAction(fadeTime, heart, 1);
			Action heartSequence = new SequenceAction(show, blank, fadeIn);
			actions.add(heartSequence);
			if (shootTheMoon) {
				heart.setScale(r.nextFloat(0.25f, 1));
				// The fade-in above already took time/3. This 0.125 s value is only for the moon's
				// fade-out.
				fadeTime = 0.125f;
				float moveTime = r.nextFloat(1.25f, 2);
				// Flies outward to 1.25–2× the spawn offset. Example: incX 40 with moveTime 1.5
				// ends 60 px from the centre.
				Point.Float toPoint = new Point.Float(labelCenter.x + incX * moveTime, labelCenter.y + incY * moveTime);
				MoveAction move = new MoveAction(time, heart, toPoint);
				Action easedMove = DistortTimeAction.easeOut(move);
				FadeToAction fadeOut = new FadeToAction(fadeTime, heart, 0);
				CommonAction.RemoveFromParentAction remove = new CommonAction.RemoveFromParentAction(heart);
				actions.add(new SequenceAction(easedMove, fadeOut, remove));
			} else {
				float endingScale = r.nextFloat(0.25f, 0.5f);
				MoveAction move = new MoveAction(time, heart, labelCenter);
				CommonAction.RemoveFromParentAction remove = new CommonAction.RemoveFromParentAction(heart);
				actions.add(new SequenceAction(move,remove));
				// Shrinks from 1 to 0.25–0.5 over the same time the heart takes to reach the
				// centre.
				float scaleTime = time;
				actions.add(new ScaleAction(scaleTime, heart, 1, endingScale));
			}
		}

		Sprite moreHeart = new Sprite("heart_glow.ctx");
		Sprite scoreLabelBg;
		if (playerIdx == 0) {
			moreHeart.setRotation(humanScore.getRotation());
			scoreLabelBg = new Sprite("display_glow.ctx");
			scoreLabelBg.setAnchorPoint(0f, 1f);
			scoreLabelBg.setPosition(0, scoreLabel.getHeight());
			moreHeart.setAnchorPoint(0.5f, 0.5f);
			moreHeart.setPosition(labelCenter);
		} else {
			scoreLabelBg = new Sprite("avatar_overlay_glow.ctx");
			moreHeart.setAnchorPoint(.5f, .5f);
			moreHeart.setPosition(labelCenter);

			scoreLabelBg.setAnchorPoint(0.5f, 0.5f);
			scoreLabelBg.setPosition(labelCenter);
			scoreLabelBg.setAnchorPoint(0, 0);
		}
		scoreLabel.addChild(scoreLabelBg);
		scoreLabel.addChild(moreHeart);
		scoreLabelBg.setVisible(false);
		moreHeart.setVisible(false);

		// About 0.889.
		float scale = 0.5f / 0.56250f;
		Label pointIndicator = new Label(String.valueOf(points));
		pointIndicator.setFont(ConcreteFont.getFont("glow"));
		pointIndicator.sizeToFit();
		pointIndicator.setAnchorPoint(0.5f, 0.33f);
		pointIndicator.setPosition(moreHeart.getWidth() / 2, moreHeart.getHeight() / 2);
		pointIndicator.setScale(scale);
		moreHeart.addChild(pointIndicator);
		// Waits 0.5 s, or 2.827 s for the moon, then ends any running flashPlayer effect early
		// before all the hearts start.
		float wait = shootTheMoon ? 2.8270f : 0.5f;
		Action waitAction = new WaitAction(wait);
		Runnable flash = new Runnable() {
			public void run() {
				if (flashPlayerAction != null && !flashPlayerAction.isDone()) {
					flashPlayerAction.finish();
				}
			}
		};
		Action callAction = new CallFunctionAction(flash);
		CompositeAction actionSet = new CompositeAction(actions);
		Action counterAction = new SequenceAction(waitAction, callAction, actionSet);
		final float counterDuration = counterAction.getDuration();


		Runnable update = new Runnable() {
			public void run() {
				// While a player is current, this shows the running hand score. After the hand has
				// ended it shows the last round's gain: previous scores [10, 36] show 26, and a
				// single entry shows itself.
				if (game.currentPlayer() != -1) {
					updateScore(playerIdx);
				} else if (!handStarted) {
					IntVector scores = game.getPlayer(playerIdx).getPreviousScores();
					int score = scores.lastElement().intValue();
					if (scores.size() > 1) {
						score = score - scores.get(scores.size() - 2).intValue();
					}
					updateScore(playerIdx, score);
				}
			}
		};
		Action scoreAction = new CallFunctionAction(update);
		Action show = new CommonAction.ChangeVisibilityAction(moreHeart);
		Action showBg = new CommonAction.ChangeVisibilityAction(scoreLabelBg);
		float t = shootTheMoon ? 1.00f : 0.5f;
		Action heartScale = new ScaleAction(t, moreHeart, 1.25f * 0.90f, 1.66f);
		t = shootTheMoon ? 1.00f : 0.5f;
		Action heartFade = new FadeToAction(t, moreHeart, 0);
		t = shootTheMoon ? 1.33f : 0.66f;
		Action bgFade = new FadeToAction(t, scoreLabelBg, 0);
		Action animationAction = new CompositeAction(heartScale, heartFade, bgFade);
		Action bgRemove = new CommonAction.RemoveFromParentAction(scoreLabelBg);
		Action heartRemove = new CommonAction.RemoveFromParentAction(moreHeart);
		// For normal points the score changes only after the whole counter sequence. For
		// shooting the moon it changes after `wait`, while the hearts are still flying.
		SequenceAction finalActionSet = new SequenceAction(new WaitAction(shootTheMoon ? wait : counterDuration), scoreAction, show, showBg, animationAction, bgRemove, heartRemove);
		scoreLabel.addAction(counterAction);
		scoreLabel.addAction(finalActionSet);
		// Both sequences start together on the score view. In the normal case this duration spans
		// the counter and the pulse.
		return finalActionSet.getDuration();
	}

	/**
	 * Places the avatar animation: the human's is centred along the top of the scene, raised 8 px
	 * on screens at least 1200 wide and 4 px otherwise. A computer's goes above its avatar, at the
	 * avatar's horizontal centre.
	 */
	private void showAnimation(AvatarAnimationView avatarAnimationView, int playerIdx) {
		if (playerIdx == 0) {
			int vertAdjust = Director.screenSize.width >= 1200 ? 8 : 4;
			avatarAnimationView.setPosition(getWidth() / 2, getHeight() + vertAdjust);
			addChild(avatarAnimationView);
		} else {
			playerHUDs[playerIdx - 1].insertViewAboveAvatar(avatarAnimationView);
			Sprite avatar = playerHUDs[playerIdx - 1].getAvatar();
			avatarAnimationView.setPosition(avatar.getX() + avatar.getWidth() / 2, avatar.getHeight());
		}
	}
	/**
	 * Plays the howling wolf at the shooter's seat, a 26-heart moon burst at each other seat, and
	 * a moon-shot sprite flying from the shooter toward each other seat. The queue then updates
	 * the shooter's score and stops the input-handler thread that was started at the end of this
	 * method.
	 */
	public void animateShootTheMoon(final int playerIdx) {
		AvatarAnimationView howlingWolf = new AvatarAnimationView.HowlingWolfView();
		showAnimation(howlingWolf, playerIdx);
		float duration = 0;
		float wolfDur = 2.160f;
		float wait = 2.827f;
		float offset = 1.25f;
		Vector<String> frames = new Vector<String>();
		// Frames 1 to 7 at 1/12 s each make the sprite animation about 0.583 s long.
		for (int i = 1; i < 8; i++) {
			frames.add(String.format("stm_moonshot%d.ctx", i));
		}
		for (int i = 0; i < 4; i++) {
			if (playerIdx == i) {
				continue;
			}
			// Keeps the longest burst, so the queue waits for the slowest seat.
			duration = Math.max(duration,particlePoints(26, i, true));
			Sprite s = new Sprite("stm_moonshot1.ctx");
			s.setAnchorPoint(0.5f, offset);
			s.setPosition(discardPositions[playerIdx]);
			// Moves the sprite in from the shooter's edge by half of the first HUD's size. For
			// seats 1 and 2 the coordinate is set outright rather than offset.
			switch(playerIdx) {
			case 0:
				s.setY(s.getY() - playerHUDs[0].getHeight() / 2);
				break;
			case 1:
				s.setX(playerHUDs[0].getWidth() / 2);
				break;
			case 2:
				s.setY(playerHUDs[0].getHeight() / 2);
				break;
			case 3:
				s.setX(s.getX() - playerHUDs[0].getWidth() / 2);
				break;
			}
			Point target;
			// The human's target is the point (0, screen height) rather than its discard position.
			if (i == 0) {
				target = new Point.Int(0, Director.screenSize.height);
			} else {
				target = discardPositions[i];
			}
			float destY = target.getY();
			float destX = target.getX();
			float incY = destY - s.getY();
			float incX = destX - s.getX();
			// Adding π/2 to the direction angle sets the sprite's rotation. Since sin(θ+π/2) =
			// cosθ and −cos(θ+π/2) = sinθ, the move below keeps the original direction, shortened
			// by 1.5 sprite heights when offset is 1.25. A non-positive length means no move.
			float rot = (float) (Math.atan2(incY, incX) + Math.PI / 2);
			double dist = Math.hypot(incX, incY) - s.getHeight() * (1 + (offset - 1) * 2);
			if (dist > 0) {
				incX = (float) (Math.sin(rot) * dist);
				incY = (float) (-Math.cos(rot) * dist);
			} else {
				incX = incY = 0;
			}
			s.setRotation(rot);
			addChild(s);
			s.setVisible(false);
			s.addAction(new SequenceAction(new WaitAction(wait), new CommonAction.ChangeVisibilityAction(s),
					new CompositeAction(new SpriteAnimation(1/12f, s, frames),
							new MoveAction(1/12f * frames.size(), s, new Point.Float(incX, incY), true)),
							new CommonAction.RemoveFromParentAction(s)));
		}
		actionQueue.addWaitAction(wolfDur);
		actionQueue.addRunnableAction(new Runnable(){
			@Override
			public void run() {
				updateScore(playerIdx);
			}
		});
		// Waits out the rest of the longest burst after the wolf: a 3.5 s burst leaves about 1.34
		// s.
		actionQueue.addWaitAction(duration - wolfDur);
		actionQueue.addRunnableAction(new Runnable() {
			public void run() {
				Director.stopRunningInputHandlerThread();
			}
		});
		Director.startRunningInputHandlerThread();
	}

	/**
	 * Shows the player's current hand score on their HUD or on the human label.
	 */
	private void updateScore(int playerIdx) {
		Player p = game.getPlayer(playerIdx);
		if (playerIdx > 0) {
			playerHUDs[playerIdx - 1].setScore(p.getHandScore());
		} else {
			humanScore.setText(String.valueOf(p.getHandScore()));
		}
	}
	private void updateScore(int playerIdx, int score) {
		if (playerIdx > 0) {
			playerHUDs[playerIdx - 1].setScore(score);
		} else {
			humanScore.setText(String.valueOf(score));
		}
	}

	private Action flashPlayerAction;
	/**
	 * Tints the player's view four times at 0.25 s each, about 1 s. Only the latest flash is kept,
	 * so particlePoints can end it early.
	 */
	public void flashPlayer(int playerIdx){
		View v = playerIdx > 0 ? playerHUDs[playerIdx-1] : humanHUD;
		Action colorAction = new ColorAction(0.25f, v, new float[][]{{1,0.25f,1},{1,0.25f,1},{1,0.25f,1}}, false);
		flashPlayerAction = new RepeatAction(colorAction,4);
		addAction(flashPlayerAction);
	}
	
	@Override
	public boolean menuPressed(KeyEvent event) {
		gotoInGameMenu();
		return true;
	}
	
	/**
	 * The pause menu is pushed so this scene stays underneath, while the end-game menu replaces
	 * it.
	 */
	public PauseScene gotoInGameMenu(){
		PauseScene ret =  new PauseScene(false);
		Director.pushScene(ret, new MoveToSceneTransition());
		return ret;
	}
	private void gotoEndGameMenu(){
		PauseScene endScene = new PauseScene(true);
		Director.replaceScene(endScene, new MoveToSceneTransition());
	}
	@Override
	protected boolean popScene() {
		Director.popScene(new MoveToSceneTransition());
		return true;
	}

	private ExpandingImageView backgroundImage, lighting;
	private Sprite humanHUD;
	private Label humanScore;
	private Button hintButton;
	private int handWidth;
	public Button passButton;
	private Sprite passArrow;
	private Label message;
	public ActionRunner actionQueue;
	private View3D flipView;
	private CardNode3D flipCard;
	private Button pauseButton;

	private float cardBackSize;
	private float playedCardSize;
	private PlayerHUD[] playerHUDs = new PlayerHUD[3];
	private Point handPos;
	private HeartsGame game;

	private Point[] playedCardPositions = new Point[4];
	private Point[] discardPositions = new Point[4];
	private Point discardPos;

	private Point[] anchorPoints = new Point[4];

	/**
	 * Set in displayDiscardHand and cleared after removeDiscardHand.
	 */
	private HandNodeInterface discardHand;
	/**
	 * True between startedHand and finishedHand; read by the score updater in particlePoints.
	 */
	private boolean handStarted;
	private BannerAdPoint gameBannerAd;

	/**
	 * Shows cards received in a pass. The queue is cancelable from the first queued runnable until
	 * the last, covering the card moves and the 1.5 s wait. The last runnable settles the cards
	 * into the hand.
	 */
	public void displayTradedCards(final HandNodeInterface hand, CardVector cardVector, int passFromIndex) {
		passButton.removeFromParent();
		Vector<Action> actions = new Vector<Action>();
		int i = 0;
		boolean animate = shouldAnimate();
		for (Card c : cardVector) {
			CardNode node = c.node();
			node.finishActions();
			// Each card rises from half a card-height away and slides in, with durations 0.5,
			// 0.625 and 0.75 s for successive cards.
			node.setY(-node.getHeight() / 4);
			if (animate) {
				Point tmpPoint = new Point.Int(node.getX(), node.getHeight() / 4);
				actions.add(new MoveAction(0.5f + i++ * 0.125f, node, tmpPoint, node.getPosition(), false));
				node.setAnchorPoint(anchorPoints[(passFromIndex + 2) % 4]);
				// Converts the sending seat's position into the card's parent coordinates to set
				// the card's starting point.
				View.convertPoint(this, node.getSuperView(), discardPositions[passFromIndex], tmpPoint);
				node.setPosition(tmpPoint);
				node.setAnchorPoint(0, 0);
			}
		}
		actionQueue.addRunnableAction(new Runnable() {
			public void run() {
				actionQueue.setCancelable(true);
				Sound.getSoundNamed("receive_pass_cards.ogg").play();
				for (int i = 0; i < 3; i++) {
					playerHUDs[i].removeDim();
				}
			}
		});
		actionQueue.addAction(new CompositeAction(actions));
		actionQueue.addWaitAction(1.5f);
		actionQueue.addCancelPoint();
		actionQueue.addRunnableAction(new Runnable() {
			public void run() {
				actionQueue.setCancelable(false);
				Sound.getSoundNamed("replace_cards.ogg").play();
				hand.moveCardsIntoPlace();
			}
		});
	}

	/**
	 * Starts the human's pass step. otherPlayer is the receiving seat's HUD index; the other two
	 * HUDs are dimmed. The player must be a HumanPlayer.
	 */
	public void displayDiscardHand(Player player) {
		int otherPlayer = game.getPassMode() - 1;
		for (int i = 0; i < 3; i++) {
			if (otherPlayer != i) {
				playerHUDs[i].dim();
			}
		}
		HumanPlayer hp = (HumanPlayer) player;
		Hand h = hp.getDiscardHand();
		discardHand = h.handNode();
		discardHand.finishAllActions();
		discardHand.setAnchorPoint(0.5f, 0.5f);
		discardHand.setPosition(discardPos);
		message.setText(String.format(Strings.getString("PASS_MESSAGE"), Strings.getStringArray("PASS_DIRECTIONS")[otherPlayer]));
		// Rotates the arrow by π(otherPlayer − 1)/2: −π/2, 0 or π/2 for HUDs 0, 1 and 2.
		passArrow.setRotation((float) (Math.PI * (otherPlayer - 1) / 2));
		addChild(discardHand);
		addChild(message);
		addChild(passButton);
		bringChildToFront(humanHUD);
		bringChildToFront(game.getPlayerHand(0).handNode());
		bringHUDToFront();
		if (shouldAnimate()) {
			discardHand.setOpacity(0);
			message.setOpacity(0);
			// The pass button stays hidden in both branches until showPassButton is called.
			passButton.setVisible(false);
			actionQueue.addAction(new CompositeAction(new FadeToAction(0.25f, message, 1), new FadeToAction(0.25f, discardHand, 1)));
		} else {
			passButton.setVisible(false);
		}
	}
	public void showPassButton() {
		message.removeFromParent();
		passButton.setVisible(true);
	}
	/**
	 * Sends the pass selection toward the receiving seat, first pulling back a quarter of the
	 * distance. Example: hand at (640,400) passing to (1280,400) bounces to (480,400) over 0.66 s
	 * before moving to the target.
	 */
	public void removeDiscardHand(int passToIndex, CardVector cards) {
		Sound.getSoundNamed("confirm_pass_cards.ogg").play();
		if (shouldAnimate()) {
			discardHand.setAnchorPoint(anchorPoints[(passToIndex + 2) % 4]);
			((HumanPlayer) game.getPlayer(0)).getDiscardHand().addAllCards(cards.copyCards());

			Point bounce = Point.clone(discardPositions[passToIndex]);
			bounce.subtract(discardHand.getPosition());
			bounce.set(discardHand.getXf() + bounce.getXf() * -0.25f, discardHand.getYf() + bounce.getYf() * -0.25f);
			actionQueue.addAction(new MoveAction(0.66f, discardHand, bounce, discardPositions[passToIndex], false));

			// The discard hand is removed only after the queued move finishes.
			actionQueue.addRunnableAction(new Runnable() {
				public void run() {
					discardHand.removeFromParent();
					discardHand = null;
				}
			});
		} else {
			discardHand.removeFromParent();
			discardHand = null;
		}
	}
	
}
