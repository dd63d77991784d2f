/*
 * Short character animations that rise into view from below a clipped strip and then remove
 * themselves. The base class owns an interaction-disabled container; each subclass adds sprites to
 * it, places them, queues actions and calls animationSetupComplete, which drops the container to y
 * equal to the view's height and turns clipping on so the content starts hidden. Each subclass's
 * main sequence slides the container to the origin and ends by removing the whole view from its
 * parent.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.hearts_demobuynow.Sound;
import com.welronix.system.AnchorAlignment;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

abstract public class AvatarAnimationView extends View {
	protected View animationContainer;
	
	public AvatarAnimationView(){
		
		// Can't interact
		setInteractionEnabled(false);

		// Create the animation container
		
		animationContainer = new View();
		animationContainer.setInteractionEnabled(false);
		addChild(animationContainer);
	}
	
	/**
	 * Must run after the subclass sets the view height, since the hidden starting offset is
	 * getHeight(); with height 140 the container begins at y 140, below the clipped area.
	 */
	protected void animationSetupComplete(){
		
		// Start with the content pushed below the clipped area
		animationContainer.setY(getHeight());
		setClippingEnabled(true);
		setAnchorPoint(0.5f, 1.0f);
	}
	

	/**
	 * Wolf, moon and clouds drift for 2.33 s, the moon's glow fades in over the last 0.5 s of that
	 * drift, then the wolf and clouds fade with a gunshot sound while the glow grows and fades.
	 */
	static public class HowlingWolfView extends AvatarAnimationView {
		public static final float SHOOT_DELAY = 2.497f;
		 
		public static final float APPEAR_DURATION = 0.33f;
		public static final float MOVE_DURATION = 2.33f;
		public static final float MOON_GLOW_DURATION = 0.5f;
		public static final float FADE_OUT_DURATION = 0.167f;
		
		public final static float MOON_GROW_DURATION = 0.33f;
		
		/**
		 * 2.33 - 0.5 = 1.83 s into the drift, so the glow finishes fading in exactly as the drift
		 * ends.
		 */
		public final static float MOON_GLOW_START = MOVE_DURATION - MOON_GLOW_DURATION;

		Sprite moon;
		Sprite moonGlow;
		Sprite leftCloud;
		Sprite rightCloud; 
		Sprite wolf;
		
		public HowlingWolfView() {
					
			moon = new Sprite("stm_moon.ctx");
			moonGlow = new Sprite("stm_moon_glow.ctx");
			leftCloud = new Sprite("stm_cloud_left.ctx");
			rightCloud = new Sprite("stm_cloud_right.ctx");
			wolf = new Sprite("stm_wolf.ctx");
			
			moonGlow.setOpacity(0);

			animationContainer.addChild(moon);
			animationContainer.addChild(moonGlow);
			animationContainer.addChild(leftCloud);
			animationContainer.addChild(rightCloud);
			animationContainer.addChild(wolf);
			
			setupNode();
			setupAnimation();
			animationSetupComplete();
		}
		
	
		private void setupNode() {      				
			int x = getWidth() / 2;
			
			// Screens at least 1200 wide get a 280-high strip, all others 140; the view's height
			// then follows the container.
			if (Director.screenSize.width >= 1200) {
				animationContainer.setHeight(70 * 4);
			} else {
				animationContainer.setHeight(70 * 2);
			}
			
			setHeight(animationContainer.getHeight());

			int y = getHeight();
			
			int multiplier = 1;
			
			// Sprite offsets are given at scale 1 and multiplied: width 1200 and up gives 4, above
			// 480 gives 2, otherwise 1. At width 800 the wolf sits 26 left of centre and 104 above
			// the bottom.
			if (Director.screenSize.width >= 1200) {
				multiplier = 4;
			} else if (Director.screenSize.width > 480) {
				multiplier = 2;
			}
			
			wolf.setPosition(x - (multiplier * 13), y - (multiplier * 52));
			moon.setPosition(x - (multiplier * 41), y - (multiplier * 63));
			moonGlow.setPosition(x - (multiplier * 41), y - (multiplier * 63));
			moonGlow.setAnchorPoint(.5f,.5f);
			leftCloud.setPosition(x - (multiplier * 72), y - (multiplier * 66));
			rightCloud.setPosition(x - (multiplier * 36), y - (multiplier * 47));
		}
		
		private void setupAnimation() {

			// Slides the container to the origin over 0.33 s, bringing the sprites into the
			// clipped area.
			Action displayContent = new MoveAction(APPEAR_DURATION, animationContainer, Point.POINT_ZERO);
			
			Sound.getSoundNamed("stm_wolf_howl.ogg").play();

			int multiplier;
			
			if (Director.screenSize.width >= 1200) {
				multiplier = 4;
			} else if (Director.screenSize.width > 480) {
				multiplier = 2;
			} else {
				multiplier = 1;
			}
			
			
			// All five drifts run together for MOVE_DURATION, each by a screen-scaled offset; moon
			// and glow share one offset so they stay aligned. The nested sequence waits 1.83 s,
			// fades the glow in, then removes the moon sprite so only the glow remains.
			CompositeAction moveSprites = new CompositeAction(
					new MoveAction(MOVE_DURATION, wolf,new Point.Float(multiplier * -12, 0f), true),
					new MoveAction(MOVE_DURATION, leftCloud,new Point.Float(multiplier * -8, 1.0f * multiplier), true),
					new MoveAction(MOVE_DURATION, rightCloud,new Point.Float(multiplier * 30f, 1.0f * multiplier), true),
					new MoveAction(MOVE_DURATION, moon,new Point.Float(multiplier * 10, multiplier* -1f), true),
					new MoveAction(MOVE_DURATION, moonGlow,new Point.Float(multiplier * 10, multiplier * - 1f), true),
					new SequenceAction(
						new WaitAction(MOON_GLOW_START),
						
						new CallFunctionAction(new Runnable() {
							@Override
							public void run() {
								// Clipping is turned off when the glow starts so the glow, later
								// scaled up to twice its size, is not cut at the view's edges.
								setClippingEnabled(false);
								Sound.getSoundNamed("stm_moon_glow.ogg").play();
							}

						}),
						
						new FadeToAction(MOON_GLOW_DURATION, moonGlow, 1f),
						new CommonAction.RemoveFromParentAction(moon)
						)
					);
			
			// Gun shot
			
			Action moonGrow = new CompositeAction(
					new FadeToAction(FADE_OUT_DURATION,wolf,0),
					new FadeToAction(FADE_OUT_DURATION,leftCloud,0),
					new FadeToAction(FADE_OUT_DURATION,rightCloud,0),
					new CallFunctionAction(new Runnable() {
						@Override
						public void run() {
							Sound.getSoundNamed("stm_gunshot.ogg").play();
						}
						
					}),
					new ScaleAction(MOON_GROW_DURATION, moonGlow, 1.0f,2.0f)
					
					);
			
			// Last visible step: the enlarged glow fades over 0.167 s, after which the sequence
			// removes this view.
			Action moonFadeOut = new FadeToAction(FADE_OUT_DURATION, moonGlow,0);
			
			// Runs strictly in order: slide in (0.33 s), drift (2.33 s), gunshot burst, glow fade,
			// then removal from the parent.
			SequenceAction animationSequence = new SequenceAction(displayContent,
					moveSprites,
					moonGrow,
					moonFadeOut,
					new CommonAction.RemoveFromParentAction(this)
					);
			
			addAction(animationSequence);

			
		}
	}

	
	
	
	/**
	 * Card reveal: the suit image slides up, the face glow flashes and shrinks while the face
	 * appears, and a suit border glow and a flare pulse, with every part optionally delayed by 1.5
	 * s.
	 */
	public static class TookCardView extends AvatarAnimationView {
		private Sprite suitImage;
		private Sprite suitGlow;
		private Sprite faceImage;
		private Sprite faceGlow;
		
		private static final float APPEAR_DURATION = 1f/2;
		private static final int LINEAR_DISTANCE = 13;
		private static final float LINEAR_MOVE_DURATION = 1f;
		private static final float DELAY_TIME = 1.5f;
		
		private static final float BORDER_GLOW_START = 0.5833334f;
		private static final float BORDER_GLOW_FADE_OUT = 0.5f;
		private static final float BORDER_GLOW_FADE_IN = 0.25f;
		
		private static final float LETTER_GLOW_START = 0.25f;
		private static final float LETTER_GLOW_FADE_IN = 1f/6;
		private static final float LETTER_GLOW_SHRINK = 0.5f;
		
		private Sprite flare;
		
		private static final float FLARE_FADE_IN = 1f /3;
		private static final float FLARE_FADE_LOW = 1f/3;
		
		public TookCardView(String cardID, boolean delay) {
			super();

			suitImage = new Sprite(cardID + "_suit.ctx");
			suitGlow = new Sprite(cardID + "_suit_glow.ctx");
			faceImage = new Sprite(cardID + "_face.ctx");
			faceGlow = new Sprite(cardID + "_face_glow.ctx");
			flare = new Sprite("flare.ctx");

			
			animationContainer.addChild(suitImage);
			animationContainer.addChild(suitGlow);
			
			suitImage.addChild(faceImage);
			suitImage.addChild(faceGlow);
			
			animationContainer.addChild(flare);

			suitGlow.setOpacity(0);
			faceImage.setOpacity(0);
			faceGlow.setOpacity(0);
			flare.setOpacity(0);

			setupNode();
			
			// Unlike HowlingWolfView, the hidden offset is applied before setupAnimation, which
			// reads the container position there.
			animationSetupComplete();
			setupAnimation(delay);
			
		}
		
		

		private void setupNode() {      				
			int x = getWidth() / 2;
			

			animationContainer.setHeight(150 * 2);

			setHeight(animationContainer.getHeight());

			int y = getHeight();
		
			// The suit image is centred horizontally with its bottom on the strip's bottom edge;
			// each glow sprite copies the position of the image it overlays.
			suitImage.setPosition(x - (suitImage.getWidth()/2), y - (suitImage.getHeight()));
			suitGlow.setPosition(suitImage.getX(), suitImage.getY());
			
			faceImage.setPosition(AnchorAlignment.align(faceImage.getSize(), suitImage.getSize(), 34));
			faceGlow.setPosition(faceImage.getX(), faceImage.getY());
			faceGlow.setAnchorPoint(.5f,.5f);
			flare.setAnchorPoint(.5f,.5f);
			flare.setPosition(x, suitImage.getY()+10);
		}
		
		
		
		private void setupAnimation( boolean delay ) {
			Sound.getSoundNamed("jack_queen.ogg").play();

			// The same optional 1.5 s delay is repeated on every track because the glows and flare
			// run as separate actions on their own sprites, in parallel with this view's sequence.
			Action initialDelay = new WaitAction(delay ? DELAY_TIME : 0);
			Action displayContent = DistortTimeAction.easeOut(new MoveAction(APPEAR_DURATION, animationContainer, Point.POINT_ZERO));
			Action linearMove = new MoveAction(LINEAR_MOVE_DURATION, animationContainer, new Point.Int(0,-LINEAR_DISTANCE));
			// At this moment the container sits at the hidden start offset from
			// animationSetupComplete, and that position is the target of the ease-in slide-out.
			// The main sequence lasts delay + 0.5 + 1 + 0.5 s.
			Action undisplayContent = DistortTimeAction.easeIn(
					new MoveAction(APPEAR_DURATION, animationContainer, animationContainer.getPosition()));
			
			Action remove = new CommonAction.RemoveFromParentAction(this);

			addAction(new SequenceAction(initialDelay,displayContent,linearMove,undisplayContent,remove));
			
			// Once the glow has covered it (after delay + 0.25 + 1/6 s) the face image becomes
			// fully opaque in one step, then the glow shrinks from scale 1 to 0 over 0.5 s.
			faceGlow.addAction(new SequenceAction(
					new WaitAction((delay ? DELAY_TIME : 0) + LETTER_GLOW_START),
					new FadeToAction(LETTER_GLOW_FADE_IN, faceGlow, 1),
					new FadeToAction(0, faceImage, 1),
					new ScaleAction(LETTER_GLOW_SHRINK, faceGlow, 1, 0)
					));

			suitGlow.addAction(new SequenceAction(
					new WaitAction((delay ? DELAY_TIME : 0) + BORDER_GLOW_START),
					new FadeToAction(BORDER_GLOW_FADE_IN, suitGlow, 1),
					new FadeToAction(BORDER_GLOW_FADE_OUT, suitGlow, 0)
					));
			
			// Starts together with the border glow at delay + 0.583 s, brightens over 1/3 s and
			// settles at 0.6 opacity; the flare is not faded out and goes away only with the view.
			flare.addAction(new SequenceAction(
					new WaitAction((delay ? DELAY_TIME : 0) + BORDER_GLOW_START  ),
					new FadeToAction(FLARE_FADE_IN, flare, 1),
					new FadeToAction(FLARE_FADE_LOW, flare,  .6f)
					));
		}
	}

}
