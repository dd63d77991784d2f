/*
 * Draws one playing card as a group of atlas sprites: a face background plus corner letters,
 * numbers and pip icons whose positions and image names come from the "app.Card" layout
 * dictionary. The node can move between a hand node and the scene while keeping its on-screen
 * place, and it rises when it gets focus while its card is in a hand. It can also record a scene
 * position so that a later animateToLocation glides it from there to wherever it now sits,
 * animated or not according to a static flag that follows the "animations" preference.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.hearts_demobuynow.game.Card;
import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.system.Preferences;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.util.Vector;

public class CardNode extends AtlasSpriteGroup {
	private static final float JUMP_UP_AMOUNT = 1f/8;
	/**
	 * Shared by all cards: refreshes the static animate flag whenever the watched preference
	 * changes; it is registered in the static block below.
	 */
	private static Preferences.Listener animationListener = new Preferences.Listener() {
		@Override
		public void preferenceChanged(Preferences prefs, String key,
				Object oldValue, Object newValue) {
			animate = GameScene.shouldAnimate();
		}
	};
	private static boolean animate;

	public final Card card;
	public CardNode(Card card) {
		super("card.atlas");

		this.card = card;
		setupNode();
		setFocusable(true);
	}

	public View hitTest(float x, float y) {
		getTouchRect(tempRect);
		if (!isInteractionEnabled() || !tempRect.contains(x, y)) {
			return null;
		}
		return this;
	}

	private String color;
	private String face;
	private String suit;
	/**
	 * x and y are fractions of the area inside cardInsets. With width 100, left and right 10 and x
	 * 0.5, the sprite sits at 50.
	 */
	private void createSprite(LayoutDictionary dict, Insets.Int cardInsets) {
		float xPct = dict.getFloat("x");
		float yPct = dict.getFloat("y");
		String imageName = dict.getString("image");
		boolean flipped = dict.getBoolean("flipped");
		// $1, $2 and $3 in the layout's image name become suit, face and color, so setupNode must
		// fill those fields first; for example "$1_$2" for the queen of hearts gives "heart_q".
		imageName = imageName.replace("$1", suit).replace("$2", face).replace("$3", color);
		AtlasSprite s = new AtlasSprite(imageName, this);
		s.setAnchorPoint(0.5f, 0.5f);
		if (flipped) {
			s.setRotation((float) Math.PI);
		}
		s.setPosition(((float)(getWidth() - cardInsets.left - cardInsets.right)
				* xPct + cardInsets.left),
				((float)(getHeight() - cardInsets.top - cardInsets.bottom)
						* yPct + cardInsets.top));
	}

	private void setupNode() {
		LayoutDictionary dict = Layout.getDefaultProperties()
		.getChildDictionary("app.Card", true);

		AtlasSprite background = new AtlasSprite("cardface.png", this);
		// The size is set from the background before any createSprite call, because sprite
		// positions are fractions of this width and height.
		setSize(background.getWidth(), background.getHeight());

		// Hearts, diamonds and spades map explicitly; any other value becomes club.
		switch (card.suit) {
		case Card.SUIT_HEART:
			suit = "heart";
			color = "red";
			break;
		case Card.SUIT_DIAMOND:
			suit = "diamond";
			color = "red";
			break;
		case Card.SUIT_SPADE:
			suit = "spade";
			color = "black";
			break;
		default:
			suit = "club";
			color = "black";
			break;
		}

		switch (card.face) {
		case Card.FACE_JACK:
			face = "j";
			break;
		case Card.FACE_QUEEN:
			face = "q";
			break;
		case Card.FACE_KING:
			face = "k";
			break;
		case Card.FACE_ACE:
			face = "a";
			break;
		default:
			face = String.valueOf(card.face);
			break;
		}

		Insets.Int cardInsets = (Insets.Int) dict.getInsets("cardInsets");
		createSprite(dict.getDictionary("charTop"), cardInsets);
		createSprite(dict.getDictionary("charBottom"), cardInsets);
		createSprite(dict.getDictionary("numTop"), cardInsets);
		createSprite(dict.getDictionary("numBottom"), cardInsets);

		// The icons list is indexed from face 2: a 2 reads entry 0 and a 10 reads entry 8.
		Vector<?> icons = (Vector<?>)dict.getVector("icons").elementAt(card.face - 2);
		for (Object iconObj : icons) {
			LayoutDictionary iconDict = (LayoutDictionary)iconObj;
			createSprite(iconDict, cardInsets);
		}
	}

	@Override
	public void setRect(float x, float y, float width, float height) {
		super.setRect((int)x, (int)y, (int)width, (int)height);
	}

	@Override
	public boolean touchEvent(TouchEvent.Touch[] changed, TouchEvent event) {
		// Touches go to the hand the card sits in; outside a hand the card does not handle them.
		if (getParentNode() instanceof HandNodeInterface) {
			return getParentNode().touchEvent(changed, event);
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Card) {
			return card.equals(obj);
		}
		return super.equals(obj);
	}

	public void removeFromHandNode() {
		Scene scene = getScene();
		if (scene != null) {
			// Converting the origin to scene coordinates before reparenting keeps the card at the
			// same place on screen.
			setPosition(convertPoint(this, scene, Point.POINT_ZERO, tmpPoint));
		}
		setFocusable(false);
		removeFromParent();
		if (scene != null) {
			scene.addChild(this);
		}
	}

	public void addToHandNode(HandNodeInterface handNode, int idx) {
		View parent = getSuperView();
		if(parent != null) {
			// Only a card that already has a parent is converted into handNode's coordinates; an
			// unparented card keeps its current position.
			setPosition(convertPoint(this, handNode, Point.POINT_ZERO, tmpPoint));
			removeFromParent();
		}
		setFocusable(true);
		handNode.insertChild(this, idx);
	}

	public boolean trackballClick(TrackballEvent event) {
		return card.selectCard();
	}

	protected void focusChanged(boolean gotFocus) {
		super.focusChanged(gotFocus);
		if (card.getHand() != null) {
			if (gotFocus) {
				// Only cards in a hand move: up by an eighth of their height on gaining focus (12
				// for a height of 96) and back down on losing it.
				setY(getY() - getHeight() * JUMP_UP_AMOUNT);
			} else {
				setY(getY() + getHeight() * JUMP_UP_AMOUNT);
			}
		}
	}

	static private Rect.Int tempRect = new Rect.Int();
	Point.Int savedLocationInScene;
	public void saveLocation() {
		// Only the first call records a location; later calls are ignored until animateToLocation
		// clears it.
		if (savedLocationInScene == null) {
			savedLocationInScene = new Point.Int(0, 0);
			convertPoint(this,  getScene(),  Point.POINT_ZERO, savedLocationInScene);
		}
	}

	Action animateToLocationAction;
	/**
	 * finishAllActions ends running actions first, then the card waits idx eighths of a second
	 * (idx 3 waits 0.375 s) before a one-second move built from an upward offset of half its
	 * height, so several cards start one after another.
	 */
	public void popupHint(int idx) {
		finishAllActions();
		animateToLocationAction = new SequenceAction(
				new WaitAction(idx * JUMP_UP_AMOUNT),
				new MoveAction(1, this, new Point.Int(0, -getHeight() / 2), Point.POINT_ZERO, true));
		addAction(animateToLocationAction);
	}

	public void animateToLocation(float animationSpeed) {
		if (savedLocationInScene != null) {
			// The current position is the destination. The start is the saved scene point
			// converted into the present parent's coordinates, and the card jumps there before
			// moving back.
			Point endLocation = getPosition();
			if (animateToLocationAction != null && !animateToLocationAction.isDone()) {
				removeAction(animateToLocationAction);
			}
			Point startLocation = new Point.Int(0, 0);
			convertPoint(getScene(), getSuperView(), savedLocationInScene, startLocation);
			if (!startLocation.equals(endLocation)) {
				setPosition(startLocation);
				// With animations off the move takes 0 s, so the card still ends at its
				// destination.
				animateToLocationAction = new MoveAction((animate) ? animationSpeed : 0, this, endLocation);
				addAction(animateToLocationAction);
			}
			// Cleared whether or not a move was needed, so the next saveLocation records afresh.
			savedLocationInScene = null;
		}
	}

	static {
		Preferences.getSharedPreferences().addListener(animationListener, "animations");
		animate = GameScene.shouldAnimate();
	}

	private static final Point.Int tmpPoint = new Point.Int(0, 0);
}
