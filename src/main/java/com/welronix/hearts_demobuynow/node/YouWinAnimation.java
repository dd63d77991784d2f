/*
 * Builds a "you win" banner view and schedules its whole animation on itself as a set of actions,
 * each delayed by a shared running delay. The constructor creates the star layer first, then
 * createWinnerBanner builds the sprites and queues the timed actions, and then setupNode places
 * those sprites using layout values. Big hearts fly out in pairs with star bursts and glow
 * flashes, then small glows flash, then the centre hearts, text and headpiece glow appear. After
 * that, twinkles repeat forever. The nested Stars group owns every spark sprite and makes the
 * burst and twinkle actions.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.hearts_demobuynow.Sound;
import com.welronix.system.Image;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.TextureImage;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.CommonAction.ChangeVisibilityAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RepeatForeverAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.Random;

import java.util.Vector;

public class YouWinAnimation extends View
{
	private Sprite youWinImage;
	private Sprite youWinGlow;
	private Sprite centerHearts;
	private Sprite LIBH, RIBH;	//inner big hearts left and right
	private Sprite LOBH, ROBH;	//outer big hearts left and right
	/**
	 * Glow overlays: the four big-heart glows are children of their hearts, and the four
	 * small-heart glows are children of this view.
	 */
	private Sprite LISHGlow, LIBHGlow, RISHGlow, RIBHGlow, LOBHGlow, LOSHGlow, ROBHGlow, ROSHGlow;
	private Sprite fleurGlow;
	
	/**
	 * Made before createWinnerBanner runs, because that method asks this group for burst and
	 * twinkle actions.
	 */
	private Stars stars;
	
	public YouWinAnimation()
	{
		stars = new Stars();

		// Must come before setupNode, which positions sprites that are only created here.
		createWinnerBanner();
		setupNode();

		// Sized after createWinnerBanner has fitted this view to the banner, so the twinkle
		// fractions scale against the banner's size.
		stars.setSize(getSize());
		addChild(stars);
	}
	
	private void setupNode()
	{
		LayoutDictionary winnerBannerDict = Layout.getDefaultProperties().getChildDictionary("app.ScoresView.WinnerBanner", true);
		
		Point fleurPos = winnerBannerDict.getPoint("fleurOffset");
		// The offset is taken from the horizontal centre. For a 400-wide view and an offset of (0,
		// 10), the glow's top centre lands at (200, 10).
		fleurPos.offset(getWidth()/2, 0);
		fleurGlow.setAnchorPoint(0.5f, 0);
		fleurGlow.setPosition(fleurPos);
		
		youWinImage.setAnchorPoint(0.5f, 0.5f);
		youWinImage.setPosition(winnerBannerDict.getPoint("bannerCenter"));
		
		youWinGlow.setAnchorPoint(0.5f, 0.5f);
		youWinGlow.setPosition(youWinImage.getX(), youWinImage.getY());
		
		centerHearts.setAnchorPoint(0.5f, 0.5f);
		centerHearts.setPosition(youWinImage.getX(), youWinImage.getY());
		
		Point position = winnerBannerDict.getPoint("OBHPosition", 50, 92);
		LOBH.setPosition(position);
		// Right-hand copies mirror the left about the view's width. For a 400-wide view with the
		// default x of 50, the right heart sits at x 350.
		position.setX(getWidth()-position.getX());
		ROBH.setPosition(position);
		
		position = winnerBannerDict.getPoint("IBHPosition", 50, 120);
		LIBH.setPosition(position);
		position.setX(getWidth()-position.getX());
		RIBH.setPosition(position);
		
		
		float scaleFactor = winnerBannerDict.getFloat("OSHScale", 0.2f);
		float radians = winnerBannerDict.getFloat("OSHAngle", (float)Math.toRadians(-139));
		position = winnerBannerDict.getPoint("OSHPosition", 58, 126);
		LOSHGlow.setScale(scaleFactor);
		LOSHGlow.setRotation(radians);
		LOSHGlow.setPosition(position);
		position.setX(getWidth()-position.getX());
		ROSHGlow.setScale(scaleFactor);
		// The rotation is negated so the right glow mirrors the left. With the default -139
		// degrees, the right glow turns +139 degrees.
		ROSHGlow.setRotation(-radians);
		ROSHGlow.setPosition(position);
		
		scaleFactor = winnerBannerDict.getFloat("ISHScale", 0.25f);
		radians = winnerBannerDict.getFloat("ISHAngle", (float)Math.toRadians(-90));
		position = winnerBannerDict.getPoint("ISHPosition", 67, 106);
		LISHGlow.setScale(scaleFactor);
		LISHGlow.setRotation(radians);
		LISHGlow.setPosition(position);
		position.setX(getWidth()-position.getX());
		RISHGlow.setScale(scaleFactor);
		RISHGlow.setRotation(-radians);
		RISHGlow.setPosition(position);
	}
	
	private void createWinnerBanner()
	{
		float delay = 0;
		Sprite banner = new Sprite("win_banner.ctx");
		addChild(banner);
		// Fits this view to the banner just added, so the getHeight calls that follow give the
		// banner's height.
		sizeToFit();
		
		delay += 0.25f;
		// Queued after a delay of 0.25 s and given a point of (0, banner height).
		addAction(new MoveAction(delay, this, new Point.Int(0, getHeight()), true));
		
		LOBH = new Sprite("win_heart_white.ctx");
		ROBH = new Sprite("win_heart_white.ctx");
		LIBH = new Sprite("win_heart_white.ctx");
		// All four hearts are always created, so setupNode and the actions below can refer to them
		// even when the hearts are not added.
		RIBH = new Sprite("win_heart_white.ctx");
		// the big hearts are only shown on screens wider than 480
		if (Director.screenSize.width > 480)
		{
			addChild(LOBH);
			addChild(ROBH);
			addChild(LIBH);
			addChild(RIBH);
		}
		LOBH.setAnchorPoint(0.5f,0.5f);
		ROBH.setAnchorPoint(0.5f,0.5f);
		LIBH.setAnchorPoint(0.5f,0.5f);
		RIBH.setAnchorPoint(0.5f,0.5f);
		// Scale starts at 0, so each heart stays invisible until its ScaleAction runs.
		LOBH.setScale(0);
		ROBH.setScale(0);
		LIBH.setScale(0);
		RIBH.setScale(0);

		LOBHGlow = new Sprite("win_heart_glow.ctx");
		LOBHGlow.setAnchorPoint(0.5f,0.5f);
		// Placed at half the parent heart's size, which centres the glow on its heart because of
		// the 0.5 anchor.
		LOBHGlow.setPosition(LOBH.getWidth()/2,LOBH.getHeight()/2);
		LOBH.addChild(LOBHGlow);
		LOBHGlow.setVisible(false);

		ROBHGlow = new Sprite("win_heart_glow.ctx");
		ROBHGlow.setAnchorPoint(0.5f,0.5f);
		ROBHGlow.setPosition(ROBH.getWidth()/2,ROBH.getHeight()/2);
		ROBH.addChild(ROBHGlow);
		ROBHGlow.setVisible(false);

		LIBHGlow = new Sprite("win_heart_glow.ctx");
		LIBHGlow.setAnchorPoint(0.5f,0.5f);
		LIBHGlow.setPosition(LIBH.getWidth()/2,LIBH.getHeight()/2);
		LIBH.addChild(LIBHGlow);
		LIBHGlow.setVisible(false);

		RIBHGlow = new Sprite("win_heart_glow.ctx");
		RIBHGlow.setAnchorPoint(0.5f,0.5f);
		RIBHGlow.setPosition(RIBH.getWidth()/2,RIBH.getHeight()/2);
		RIBH.addChild(RIBHGlow);
		RIBHGlow.setVisible(false);
		
		float playbackSpeed = 1.0f;
		// The step between stages of the timeline: 1/6 s, about 0.167 s.
		float flashDelay = 1.0f / 6.0f;
		
		// Left-side mid and end points, given in multiples of the heart's size. For a 40 by 50
		// heart, mid is (-60, 75) and end is (-40, 50).
		Point midCenter = new Point.Float(-LOBH.getWidth() * 1.5f, LOBH.getHeight() * 1.5f);
		Point endCenter = new Point.Float(-LOBH.getWidth(), LOBH.getHeightf());
		final Vector<Action> actionVector = new Vector<Action>(); 
		actionVector.add(new CallFunctionAction(new Runnable()
		{
			public void run()
			{
				Sound.getSoundNamed("you_win.ogg").play();
			}
		}));
		actionVector.add(new MoveAction(2.0f / (3.0f * playbackSpeed), LOBH, midCenter, endCenter, true));
		// The left outer heart gets a scale action, then a 20-star burst at its position, then its
		// glow becomes visible and fades to 0 over 2/3 s.
		actionVector.add(new SequenceAction(new ScaleAction(0.5f, LOBH, new float[][] {{0, -1}, {0, 1}}), stars.createBurstAction(LOBH), new ChangeVisibilityAction(LOBHGlow),
				new FadeToAction(2.0f / (3.0f * playbackSpeed), LOBHGlow, 0.0f)));
		// Negating x turns the left-side points into the matching right-side points for the right
		// heart.
		midCenter.setX(-midCenter.getX());
		endCenter.setX(-endCenter.getX());
		actionVector.add(new MoveAction(2.0f / (3.0f * playbackSpeed), ROBH, midCenter, endCenter, true));
		actionVector.add(new SequenceAction(new ScaleAction(0.5f, ROBH, 0, 1), stars.createBurstAction(ROBH), new ChangeVisibilityAction(ROBHGlow),
				new FadeToAction(2.0f / (3.0f * playbackSpeed), ROBHGlow, 0.0f)));
		CompositeAction compositeActionOBH = new CompositeAction(actionVector);
		
		delay += flashDelay;
		// With delay = 0.25 + 1/6, the outer pair starts at about 0.417 s.
		addAction(new SequenceAction(new WaitAction(delay), compositeActionOBH));
		midCenter.set(-LIBH.getWidth() * 1.5f, -LIBH.getHeight()/2 * 1.5f);
		endCenter.set(-LIBH.getWidth(), -LIBH.getHeightf()/2);
		
		final Vector<Action> actionVectorI = new Vector<Action>(); 
		actionVectorI.add(new MoveAction(2.0f / (3.0f * playbackSpeed), LIBH, midCenter, endCenter, true));
		// The inner hearts grow only to half scale and get no star burst, only the glow flash.
		actionVectorI.add(new SequenceAction(new ScaleAction(0.5f, LIBH, new float[][] {{0, -0.5f}, {0, 0.5f}}), new ChangeVisibilityAction(LIBHGlow),
				new FadeToAction(2.0f / (3.0f * playbackSpeed), LIBHGlow, 0.0f)));
		midCenter.setX(-midCenter.getX());
		endCenter.setX(-endCenter.getX());
		actionVectorI.add(new MoveAction(2.0f / (3.0f * playbackSpeed), RIBH, midCenter, endCenter, true));
		actionVectorI.add(new SequenceAction(new ScaleAction(0.5f, RIBH, 0, 0.5f), new ChangeVisibilityAction(RIBHGlow),
				new FadeToAction(2.0f / (3.0f * playbackSpeed), RIBHGlow, 0.0f)));
		CompositeAction compositeActionIBH = new CompositeAction(actionVectorI);
		delay += flashDelay;
		// The inner pair starts at about 0.583 s, one step after the outer pair.
		addAction(new SequenceAction(new WaitAction(delay), compositeActionIBH));

		// Leaves a 0.5 s gap (three steps) after the inner hearts, before the small glows.
		delay += 3.0f * flashDelay;
		
		// Brings the banner in front of the hearts and their glows added so far. Sprites added
		// after this line still draw above it.
		bringChildToFront(banner);
		
		// small heart glows
		LOSHGlow = new Sprite("win_heart_glow.ctx");
		LISHGlow = new Sprite("win_heart_glow.ctx");
		ROSHGlow = new Sprite("win_heart_glow.ctx");
		RISHGlow = new Sprite("win_heart_glow.ctx");
		addChild(LOSHGlow);
		addChild(LISHGlow);
		addChild(ROSHGlow);
		addChild(RISHGlow);
		LOSHGlow.setAnchorPoint(0.5f, 0.5f);
		LISHGlow.setAnchorPoint(0.5f, 0.5f);
		ROSHGlow.setAnchorPoint(0.5f, 0.5f);
		RISHGlow.setAnchorPoint(0.5f, 0.5f);

		
		LOSHGlow.setVisible(false);
		LISHGlow.setVisible(false);
		ROSHGlow.setVisible(false);
		RISHGlow.setVisible(false);
		
		CompositeAction compositeActionOSH = new CompositeAction(new ChangeVisibilityAction(LOSHGlow), 
				new ChangeVisibilityAction(ROSHGlow), new FadeToAction(2.0f/(3.0f * playbackSpeed), LOSHGlow, 0), 
				new FadeToAction(2.0f/(3.0f * playbackSpeed), ROSHGlow, 0));
		
		final CompositeAction compositeActionISH = new CompositeAction(new ChangeVisibilityAction(LISHGlow), 
				new ChangeVisibilityAction(RISHGlow), new FadeToAction(2.0f/(3.0f * playbackSpeed), LISHGlow, 0), 
				new FadeToAction(2.0f/(3.0f * playbackSpeed), RISHGlow, 0));
		
		delay += flashDelay;
		SequenceAction sequenceActionOSH = new SequenceAction(new WaitAction(delay), compositeActionOSH);
		
		delay += flashDelay;
		// The outer small glows wait until 1.25 s and the inner ones until about 1.417 s. Each
		// pair is shown and fades to 0 over 2/3 s.
		addAction(new CompositeAction(sequenceActionOSH, new SequenceAction(new WaitAction(delay), compositeActionISH)));
		
		fleurGlow = new Sprite("win_headpiece_glow.ctx");
		addChild(fleurGlow);
		fleurGlow.setVisible(false);
		
		youWinImage = new Sprite("win_text.ctx");
		addChild(youWinImage);
		youWinImage.setVisible(false);
		
		youWinGlow = new Sprite("win_text_glow.ctx");
		addChild(youWinGlow);
		youWinGlow.setVisible(false);
		
		centerHearts = new Sprite("win_hearts_center.ctx");
		addChild(centerHearts);

		midCenter.set(0, (int) (centerHearts.getHeight() * 1.5f));
		endCenter.set(0, centerHearts.getHeight());
		// The centre hearts move between points in multiples of their own height, and the
		// headpiece glow, text and text glow are shown. A star burst fires at the text's position.
		// The headpiece glow fades out over 0.8 s, and after that the text glow fades to half
		// opacity over 0.5 s.
		CompositeAction centerActions = new CompositeAction(new MoveAction(2.0f / (3.0f * playbackSpeed), centerHearts, midCenter, endCenter, true),
			new ChangeVisibilityAction(fleurGlow),
			new ChangeVisibilityAction(youWinImage),
			new ChangeVisibilityAction(youWinGlow),
			stars.createBurstAction(youWinImage),
			new SequenceAction(new FadeToAction(1.6f / (2.0f * playbackSpeed), fleurGlow, 0), new FadeToAction(1.0f / (2.0f * playbackSpeed), youWinGlow, 0.5f))
		);
		delay += flashDelay;
		// The centre stage starts at about 1.583 s.
		addAction(new SequenceAction(new WaitAction(delay), centerActions));
		
		// twinkle positions as fractions of the view size
		Point.Float[] positions = new Point.Float[] {
				new Point.Float(-0.05120482f, 0.5280899f),
				new Point.Float(-0.021084337f, 0.78089887f),
				new Point.Float(1.0240964f, 0.752809f),
				new Point.Float(1.0120482f, 0.505618f),
				new Point.Float(0.57228917f, 0.6741573f),
				new Point.Float(0.62650603f, 0.123595506f),
				new Point.Float(0.11746988f, 0.76404494f),
				new Point.Float(0.9307229f, 0.47191012f),
				new Point.Float(0.4246988f, 0.6123595f),
				new Point.Float(0.44277108f, 0.38202247f),
				new Point.Float(0.7379518f, 0.66853935f),
				new Point.Float(0.35843372f, 0.2977528f),
				new Point.Float(0.24397591f, 0.6797753f),
				new Point.Float(0.20180723f, 0.5898876f),
				new Point.Float(0.6626506f, 0.46067417f),
			};
		// Twinkles start at the same 1.583 s. Each cycle makes one twinkle attempt and then waits
		// 0.25 s.
		addAction(new SequenceAction(new WaitAction(delay), 
				new RepeatForeverAction(new SequenceAction(stars.createTwinkleAction(positions), new WaitAction(0.25f)))));
	}
	
	private static class Stars extends AtlasSpriteGroup
	{
		public Stars()
		{
			// Every spark in this group draws from the single-image atlas below.
			super(new StarTextureAtlas());
			setIndividuallyColored(true);
		}
		
		public Action createBurstAction(View target)
		{
			return new BurstAction(target);
		}
		
		public Action createTwinkleAction(Point.Float[] positions)
		{
			return new TwinkleAction(positions);
		}
		
		private static class StarTextureAtlas extends TextureAtlas
		{
			TextureImage image;
			private SubtextureInfo si;
			
			public StarTextureAtlas()
			{
				image = (TextureImage) Image.getImage("win_sparkle.ctx");
				
				// Sets the atlas texture field from the sparkle image, and si copies that image's
				// size, offsets and texture bounds.
				texture = image.getTexture();
				
				si = new SubtextureInfo();
				si.height = image.getHeight();
				si.texMaxX = image.getRight();
				si.texMaxY = image.getBottom();
				si.texMinX = image.getLeft();
				si.texMinY = image.getTop();
				si.width = image.getWidth();
				si.x = image.getX();
				si.y = image.getY();
			}
			
			@Override
			public SubtextureInfo getInfoForSprite(String name)
			{
				// Any sprite name, including the null that the spark sprites pass, gets the same
				// sparkle subtexture.
				return si;
			}
		}
		
		private class StarBurst extends AtlasSprite
		{
			float dx, dy, decay;
			float	alpha	= 1.0f;
			float da;

			public StarBurst()
			{
				super(null, Stars.this);
				// A random direction and a speed of 100 to 150 give the velocity: dx is the sine
				// part and dy is the cosine part.
				float angle = Random.sharedRandom.nextFloat(0, (float)Math.PI * 2.0f);
				float speed = Random.sharedRandom.nextFloat(100, 150);
				dx = (float)(Math.sin(angle) * speed);
				dy = (float)(Math.cos(angle) * speed);
				decay = 1.5f;
				// Opacity drops by 1/24 on each update whatever dtS is, so a burst star lasts
				// about 24 to 25 updates however long a frame takes.
				da = -1.0f / 24.0f;
				setScale(Random.sharedRandom.nextFloat(0.33f, 1.0f));
				setAnchorPoint(0.5f, 0.5f);
				setRotation(Random.sharedRandom.nextFloat(0, (float)Math.PI*2.0f));
			}

			protected void update(float dtS)
			{
				setPosition(getX() + dx * dtS, getY() + dy * dtS);
				// Velocity decays by decay * dtS each update. At 60 updates per second the factor
				// is 1 - 1.5/60 = 0.975.
				dx *= 1f - decay * dtS;
				dy *= 1f - decay * dtS;
				alpha += da;
				setOpacity(alpha);
				if (alpha <= 0 && alpha < 0)
					removeFromParent();
			}

			protected boolean needsUpdates()
			{
				return true;
			}
		}
		
		private class StarTwinkle extends AtlasSprite
		{
			float	alpha, da, dda;
			float	scale, ds;

			public StarTwinkle()
			{
				super(null, Stars.this);
				setRotation(Random.sharedRandom.nextFloat(0, (float)Math.PI*2.0f));
				setOpacity(0.0f);
				setAnchorPoint(0.5f, 0.5f);
				// alpha acts as the opacity curve: it rises at 7/s and slows by 32/s². It peaks near
				// 0.77 at about 0.22 s and returns to 0 at about 0.44 s.
				alpha = 0;
				da = 7;
				dda = -32;
				scale = 1.0f;
				// Scale only shrinks while alpha is falling, from about 0.22 s to 0.44 s. That
				// gives 1 - 2.25 * 0.219, so the twinkle ends at roughly half size.
				ds = -2.25f;
			}

			protected boolean needsUpdates()
			{
				return true;
			}

			protected void update(float dtS)
			{
				alpha += da * dtS;
				da += dda * dtS;
				if (da < 0)
				{
					// Only checked while falling, because alpha starts at 0 and would end the
					// twinkle at once.
					if (alpha <= 0)
					{
						removeFromParent();
						return;
					}
					scale += ds * dtS;
					// Shrinking is done here, inside the falling branch, so the star keeps full
					// size while it brightens.
					setScale(scale);
				}
				// Opacity is clamped to 0 to 1, because alpha can step past either end within one
				// update.
				setOpacity(Math.min(1.0f, Math.max(alpha, 0.0f)));
			}
		}
			
		private class BurstAction extends CommonAction
		{
			View target;
			
			public BurstAction(View target)
			{
				this.target = target;
			}
			
			@Override
			protected void doAction()
			{
				// Spawns 20 sparks at the target's position. Each spark is built with this group
				// as its second constructor argument and is not attached anywhere else here.
				for (int i = 0; i < 20; i++)
				{
					StarBurst star = new StarBurst();
					star.setPosition(target.getX(), target.getY());
				}
			}
			
			@Override
			public Action deepCopy()
			{
				return null;
			}
		}
		
		private class TwinkleAction extends CommonAction
		{
			private Point.Float[] positions;
			private int lastRandIdx = -1;
			
			public TwinkleAction(Point.Float[] positions)
			{
				this.positions = positions;
			}
			
			@Override
			protected void doAction()
			{
				// Only about half the runs make a twinkle. The retry loop needs at least two
				// positions: with one, the second successful run would spin forever, because every
				// pick equals lastRandIdx.
				if (Random.sharedRandom.nextBoolean())
				{
					int randIdx;
					// pick a position different from the last one
					while ((randIdx = Random.sharedRandom.nextInt(positions.length)) == lastRandIdx)
					{
					}
					lastRandIdx = randIdx;
					Point.Float	pt	= positions[randIdx];
					// Positions are fractions of this group's size. For a 400 by 200 group, (0.5,
					// 0.25) would become (200, 50), and the negative or above-1 fractions put
					// stars just outside the edges.
					new StarTwinkle().setPosition(pt.x * Stars.this.getWidth(), pt.y * Stars.this.getHeight());
				}
			}
			
			@Override
			public Action deepCopy()
			{
				return null;
			}
		}
	}
}
