/*
 * Shows one computer player's seat: an avatar, an overlay, score and name labels, and a fan of
 * card backs. playerIndex picks the seat. Seat 0 enters from the left and mirrors its layout, seat
 * 1 enters from the top, and seat 2 enters from the right, and each seat turns the card backs by
 * its own rotation. setupNode places everything from layout values and reruns on each layout pass.
 * Color changes are pushed down to child views, and dim and removeDim toggle a flag that decides
 * whether the card backs are tinted too.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.hearts_demobuynow.HeartsApplication;
import com.welronix.hearts_demobuynow.game.players.ComputerPlayer;
import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ColorAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.interfaces.Colorable;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

public class PlayerHUD extends View {
	private Sprite avatar;
	private Sprite overlay;
	private Label scoreLabel;
	private Label nameLabel;
	private SetChildColorIterator childColorer = new SetChildColorIterator();
	private boolean dimCardBacks;
	private int playerIndex;
	private ComputerPlayer player;
	public final ComputerHandNode cardBacks;
	
	public PlayerHUD(int index, ComputerPlayer player) {
		this.playerIndex = index;
		this.player = player;
		
		cardBacks = new ComputerHandNode(2.0f, 1.0f);
		cardBacks.setAnchorPoint(0.5f, 1.0f);
		addChild(cardBacks);
		
		avatar = new Sprite(player.getImage());
		addChild(avatar);
		overlay = new Sprite("avatar_overlay.ctx");
		// Seat 0 flips the overlay horizontally; the rest of its layout is mirrored in setupNode.
		if(index==0) {
			overlay.setAnchorPoint(0.5f, 0.5f);
			overlay.setScaleX(-1);
			overlay.setAnchorPoint(0,0);
		}
		scoreLabel = new Label("", "ui.Label.Small");
		scoreLabel.setAlignment(34);
		nameLabel = new Label(player.getName(), "ui.Label.Small");
		nameLabel.setAlignment(34);
		addChild(overlay);
		addChild(scoreLabel);
		addChild(nameLabel);
		setSize(overlay.getWidth(), overlay.getHeight());
		setupNode();
	}
	
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
		// The touch is consumed whether or not cheats are enabled.
		if(HeartsApplication.getHeartsApplication().areCheatsEnabled()) {			
			DialogView.alert(player.getHand().toString());
		}
		return true;
	}
	
	private void setupNode() {
		LayoutDictionary props = Layout.getDefaultProperties().getChildDictionary("app.GameScene.PlayerHUD", true); 
		avatar.setPosition(props.getPoint("avatar"));
		if(playerIndex==0) {
			// Mirrors across the HUD width: with a width of 200, an avatar at x 20 that is 60 wide
			// moves to 120.
			avatar.setX(getWidth()-avatar.getX()-avatar.getWidth());
		}
		scoreLabel.setRect(props.getRect("score"));
		nameLabel.setRect(props.getRect("name"));
		cardBacks.setAngleSpread(props.getFloat("angleSpread", 1));
		switch(playerIndex) {
			case 0:{
				scoreLabel.setX(overlay.getWidth()-scoreLabel.getX()-scoreLabel.getWidth());
				nameLabel.setX(overlay.getWidth()-nameLabel.getX()-nameLabel.getWidth());
				cardBacks.setRotation((float) (Math.PI/2));
				cardBacks.setPosition(props.getPoint("sideCardOffset"));
				break;
			}
			case 1:{
				cardBacks.setRotation((float) (Math.PI));
				cardBacks.setPosition(props.getPoint("topCardOffset"));
				// For the top seat, the offset's x is measured from the HUD's horizontal center.
				cardBacks.setX(getWidth()/2+cardBacks.getXf());
				break;
			}
			case 2:{
				cardBacks.setRotation((float) (-Math.PI/2));
				cardBacks.setReverseStack(true);
				cardBacks.setPosition(props.getPoint("sideCardOffset"));
				// For the right seat, the offset's x is measured back from the right edge.
				cardBacks.setX(getWidth()-cardBacks.getXf());
				break;
			}
		}
	}
	
	public void insertViewAboveAvatar(View view) {
		// The constructor adds children in the order card backs, avatar, overlay, labels, so the
		// view lands between the avatar and the overlay.
		insertChild(view, indexOfChild(avatar)+1);
	}
	
	public Action setupAnimateIn() {
		// Call this once the HUD is in its final position, because that position becomes the
		// target; the caller must run the returned action to bring the HUD back.
		Point endPos = getPosition();
		switch(playerIndex) {
			case 0: {
				setX(-getWidth()*1.5f);
				break;
			}
			case 1: {
				setY(-getHeight());
				break;
			}
			case 2: {
				setX(getSuperView().getWidth()+getWidth()*1.5f);
				break;
			}
		}
		return new MoveAction(0.25f, this, endPos);
	}
	
	public void setScore(int score) {
		scoreLabel.setText(String.valueOf(score));
	}
	
	public void setAvatar(String imageName) {
		avatar.setImageName(imageName);
	}
	
	protected void layout() {
		super.layout();
		setupNode();
	}
	
	
	public void setColor(float newR, float newG, float newB, float newA) {
		super.setColor(newR, newG, newB, newA);
		// Each color override pushes the new RGB to children through childColorer, with alpha
		// fixed at 1.
		iterateNodes(childColorer);
	}

	public void setColor(RGBAColor color) {
		super.setColor(color);
		iterateNodes(childColorer);
	}

	public void setBlue(float newB) {
		super.setBlue(newB);
		iterateNodes(childColorer);
	}
	public Point.Int getHeartCenter() {
		return new Point.Int(scoreLabel.getX()+scoreLabel.getWidth()/2, scoreLabel.getY()+scoreLabel.getHeight()/2);
	}
	public float getHeartAngleStart() {
		// Seat 0 gives -π/2, seat 1 gives 0, and seat 2 gives π/2.
		return (float) ((playerIndex-1)*Math.PI/2);
	}
	public Sprite getAvatar() {
		return avatar;
	}
	
	private class SetChildColorIterator implements Node.NodeIterator {
		public int iterateNode(Node node) {
			if(node!=PlayerHUD.this) {
				// The HUD itself is passed over. Views are recolored, and the cast assumes each
				// one is Colorable. The card backs are recolored only while dimming; they and
				// non-View nodes return 1.
				if((node instanceof View) && (dimCardBacks || node!=cardBacks)) {
					((Colorable)node).setColor(PlayerHUD.this.getRed(), PlayerHUD.this.getGreen(), PlayerHUD.this.getBlue(), 1.0f);
				}else {
					return 1;
				}
			}
			return 0;
		}		
	}
	
	public void dim() {
		// Set before the color change so the card backs darken with the rest.
		dimCardBacks = true;
		if(GameScene.shouldAnimate()) {
			addAction(new ColorAction(0.25f, this, new float[][]{{0.0f,0.5f},{0.0f,0.5f},{0.0f,0.5f}}, true));
		}else {
			setColor(0.5f, 0.5f, 0.5f, 1.0f);
		}
	}
	
	public void removeDim() {
		if(GameScene.shouldAnimate()) {
			addAction(new SequenceAction(new ColorAction(0.25f, this, new float[][]{{0.0f,1.0f},{0.0f,1.0f},{0.0f,1.0f}}, true),
					new CallFunctionAction(new Runnable() {
						public void run() {
							// Cleared only once the fade ends, so the card backs are still
							// brightened back during it; clearing it first would leave them grey.
							dimCardBacks = false;
						}})));
		}else {
			setColor(1.0f, 1.0f, 1.0f, 1.0f);
			dimCardBacks = false;
		}
	}
}
