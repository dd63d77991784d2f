/*
 * Flies a card from a 2D view hierarchy through 3D space to a target slot, with a shadow that
 * follows it. setupAnimateTo copies the card's on-screen transform into this node, detaches the
 * card from its parent and wraps it as the face of cardGroup. It then returns one composite action
 * that spins or flips the card while moving and scaling both the card and its shadow. The action's
 * last step hides this node and writes the final rotation, position and scale back onto the card,
 * then reinserts it at its old child index. cardParent and cardIndex carry that slot between the
 * two calls, so one node handles one flight at a time.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.system.Image;
import com.welronix.ui.Texture2D;
import com.welronix.ui.TextureImage;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ColorAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.Move3DAction;
import com.welronix.ui.action.Rotation3DAction;
import com.welronix.ui.action.RotationAxis3DAction;
import com.welronix.ui.action.Scale3DAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.objects.Group3D;
import com.welronix.ui.objects.Rectangle;
import com.welronix.ui.objects.ViewWrapper;
import com.welronix.util.Point;
import com.welronix.util.Point3D;
import com.welronix.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class CardNode3D extends Group3D {
  /**
   * Largest random pixel offset, in either direction, added to the target position on each axis.
   */
  private static final int MAX_POSITION_VARIANCE = 4;
  /**
   * The revealed path takes 1/8 + 1/4 + 1/8 = 1/2 second, which matches MOVE_TIME, so the flip
   * ends when the move ends.
   */
  private static final float WAIT_BEFORE_FLIP_TIME = 1f/8f;
  private static final float FLIP_TIME = 1f/4f;
  private static final float FINAL_PHASE_TIME = 1f/8f;
  private static final float MOVE_TIME = .5f;
  private Rectangle topShadow;
  private Rectangle bottomShadow;
  private Group3D shadow;
  private ViewWrapper back;
  private Group3D cardGroup;
  private ViewWrapper face;
  private float cardBackSize;
  private float playedCardSize;
  /**
   * Scratch buffers shared by every instance; their contents hold only within a single method
   * call.
   */
  private static float[] tmpRot=new float[9];
  private View cardParent;
  private int cardIndex;
  private static Point.Float tmpPoint=new Point.Float();

  public CardNode3D() {
    // Both shadow rectangles are unit squares, so setTransformation scales the shadow group up to
    // the card's pixel size.
    topShadow = new Rectangle(1, 1);
    bottomShadow = new Rectangle(1, 1, true);
    
    Texture2D shadowTexture = ((TextureImage)Image.getImage("cardshadow.ctx")).getTexture();
    
    topShadow.texture = shadowTexture;
    bottomShadow.texture = shadowTexture;
    
    shadow = new Group3D();
    shadow.addChild(bottomShadow);
    shadow.addChild(topShadow);
    
    back = new ViewWrapper(backSprite);
    back.setAnchorPoint(backSprite.getWidth()/2, backSprite.getHeight()/2, 0);
    back.setPosition(0, 0, 0);
    // Turned half a turn about Y so the back faces the opposite way from the face wrapper; the
    // negative Y scale mirrors it vertically.
    back.setRotateRad((float) Math.PI, 0f, 1f, 0f);
    back.setScaleY(-1);
    
    cardGroup = new Group3D();
    cardGroup.addChild(back);
    
    addChild(shadow);
    addChild(cardGroup);
  }
  
  public void setCardSize(float normalCardSize, float cardBackSize) {
    this.playedCardSize = normalCardSize;
    this.cardBackSize = cardBackSize;
    // The negative Y factor keeps the vertical mirroring from the constructor, since this call
    // sets the whole scale.
    back.setScale(1/this.cardBackSize, -1/this.cardBackSize, 1);
  }
  
  /**
   * Shows the card as the face of cardGroup, creating the wrapper on first use and rewrapping on
   * later calls; the wrapper's anchor comes from the card's anchor fraction only when the wrapper
   * is created.
   */
  private void setCard(CardNode card) {
    float aX = card.getAnchorX();
    float aY = card.getAnchorY();
    
    if(face == null) {
      face = new ViewWrapper(card);
      face.setAnchorPoint(card.getWidth()*aX, card.getHeight()*aY, 0);
      face.setPosition(0, 0, 0);
      face.setScaleY(-1);
      cardGroup.addChild(face);
    } else {
      face.setWrappedView(card);
    }
    
    // Clears the card's own 2D position, rotation and scale so only the wrapper's 3D transform
    // places it; the card's anchor fraction is restored at the end.
    card.setAnchorPoint(0, 0);
    card.setPosition(0, 0);
    card.setRotation(0);
    card.setScale(1);
    card.setAnchorPoint(aX, aY);
  }
  
  /**
   * Copies the card's current look into 3D: this node sits at the card's center in scene
   * coordinates, and cardGroup takes the card's scale and Z rotation. The shadow gets the same
   * rotation, is lowered, and is sized to the scaled card.
   */
  public void setTransformation(CardNode card) {
    cardGroup.resetRotation();   
    
    float anchorX = card.getAnchorX();
    float anchorY = card.getAnchorY();
    
    // Centering the anchor for a moment makes getXf and getYf report the card's center; the
    // original anchor is put back at once.
    card.setAnchorPoint(.5f, .5f);
    tmpPoint.set(card.getXf(), card.getYf());
    card.setAnchorPoint(anchorX, anchorY);
    View.convertPoint(card.getSuperView(), card.getScene(), tmpPoint, tmpPoint);
    setPosition(tmpPoint.getX(), tmpPoint.getY(), 0);
    
    cardGroup.setScale(card.getScaleX(), card.getScaleY(), 1);
    cardGroup.setPosition(0, 0, 0);
    cardGroup.rotateZ(card.getRotation());
    
    shadow.resetRotation();
    shadow.rotateZ(card.getRotation());
    setShadowHeight(card, 1);
    shadow.setScale(card.getWidthf()*card.getScaleX(), card.getHeightf()*card.getScaleY(), 1);
  }
  
  public void setShadowHeight(CardNode card, float percentZ) {
    // Pushes the shadow a third of the card height down the Z axis; for a 120-pixel card at
    // percentZ 1 that is z = -40, and percentZ 0 puts it flush.
    shadow.setZ(-card.getHeightf()/3f*percentZ);
  }
  
  public Action setupAnimateTo(Point pos, CardNode card, boolean revealed) {
    setVisible(true);
    
    // Remembered so setCardNodeForPosition can put the card back in the same parent at the same
    // index; it must be read before removeChildAt.
    cardParent = card.getSuperView();
    cardIndex = cardParent.getChildrenNodes().indexOf(card);
    
    // Must run before the card is detached, since it converts through the card's superview and
    // scene.
    setTransformation(card);
   
    cardParent.removeChildAt(cardIndex);
    setCard(card);
    
    if(revealed) {
      // A revealed card starts turned over, so the half-turn flip below brings its face up.
      cardGroup.rotateY((float) Math.PI);
      shadow.rotateY((float) Math.PI);
    }
    
    // Calculate direction to spin card in for flipping out
    // x^2+y^2 = 1
    float x = Random.sharedRandom.nextFloat(.9f, 1.0f);
    // y makes (x, y) a unit axis. x from 0.9 to 1.0 gives y from about 0.44 down to 0, and the
    // random swap decides whether the flip axis lies mostly along X or mostly along Y.
    float y = (float)Math.sqrt(1-x*x);
    if(Random.sharedRandom.nextBoolean()) {
      float t = x;
      x = y;
      y = t;
    }
    
    int xPos = pos.getX();
    int yPos = pos.getY();
    
    // Offset card position slightly from slot
    xPos += Random.sharedRandom.nextInt(-MAX_POSITION_VARIANCE, MAX_POSITION_VARIANCE);
    yPos += Random.sharedRandom.nextInt(-MAX_POSITION_VARIANCE, MAX_POSITION_VARIANCE);
    
    // Rotate card slightly around the z axis
    float axisRot = Random.sharedRandom.nextFloat(-.25f, .25f);
    
    // If the card is revealed it flips over on the way, otherwise it only spins
    Action rot = null;
    // Revealed: wait, then flip card and shadow together about the random axis while the color
    // action runs, then make a small eased turn about axis 2.
    if(revealed) {
      rot = new SequenceAction(
          new WaitAction(WAIT_BEFORE_FLIP_TIME),
          new CompositeAction(
              new Rotation3DAction(FLIP_TIME, cardGroup, (float) Math.PI, x, y, 0),
              new Rotation3DAction(FLIP_TIME, shadow, (float) Math.PI, x, y, 0),
              new ColorAction(FLIP_TIME, this, new float[][] {
                  {1,0,1},
                  {1,0,1},
                  {1,0,1}
                  },
                  false)
                  ),
              DistortTimeAction.easeOut(
                  new CompositeAction(
                      new RotationAxis3DAction(FINAL_PHASE_TIME, cardGroup, axisRot, 2, true),
                      new RotationAxis3DAction(FINAL_PHASE_TIME, shadow, axisRot, 2, true))
              ));
    } else {
      // Without a flip the spin lasts the whole move, so the angle is scaled by eight, giving up
      // to plus or minus 2 radians.
      axisRot *= 8f;
      rot = DistortTimeAction.easeOut(new CompositeAction(
          new RotationAxis3DAction(MOVE_TIME, cardGroup, axisRot, 2, true),
          new RotationAxis3DAction(MOVE_TIME, shadow, axisRot, 2, true)));
    }
    
    // All branches run in parallel over MOVE_TIME. The shadow rises back to z = 0 and grows to the
    // played size, and this node and cardGroup glide with easing to the slot and the origin.
    // cardGroup shrinks to playedCardSize before the callback hands the card back.
    return new CompositeAction(
        rot,
              new Move3DAction(MOVE_TIME, shadow, new Point3D(0, 0, 0)),
              new Scale3DAction(MOVE_TIME, shadow, new float[][] {
            {shadow.getScaleX(), card.getWidth()*playedCardSize},
            {shadow.getScaleY(), card.getHeight()*playedCardSize},
            {1, 1}
        }),
              DistortTimeAction.easeOut(
              new CompositeAction(
                      new Move3DAction(MOVE_TIME, this, new Point3D(xPos, yPos, 0)),
                      new Move3DAction(MOVE_TIME, cardGroup, new Point3D(0, 0, 0))
                      )),
              new SequenceAction(
                  new Scale3DAction(MOVE_TIME, cardGroup, new float[][] {
                      {cardGroup.getScaleX(), playedCardSize},
                      {cardGroup.getScaleY(), playedCardSize},
                      {1,1}
                  }),
                  new CallFunctionAction(new Runnable() {
                    @Override
                    public void run() {
                      // Runs only after the scale step, so the card receives the final scale.
                      setCardNodeForPosition(card);
                    }
                  })
              ));
  }
  
  /**
   * Ends the flight: hides the 3D copy and recovers the Z rotation from the first two entries of
   * cardGroup's rotation matrix; an unrotated group gives atan2(1, 0) - PI/2 = 0.
   */
  private void setCardNodeForPosition(CardNode card) {
    setVisible(false);
    
    cardGroup.getRotation(tmpRot);
    float cosV = tmpRot[0];
    float sinV = tmpRot[1];
    
    float r = (float)(Math.atan2(cosV, sinV)-Math.PI/2);
    
    card.setRotation(r);
    // This node's position is where the move action left it, at the jittered slot.
    card.setPosition(getX(), getY());
    card.setScale(cardGroup.getScaleX(), cardGroup.getScaleY());
    cardParent.insertChild(face.getWrappedView(), cardIndex);
  }
  
  @Override
  protected void renderChildren(GL10 gl) {
      // Tints every child with this node's premultiplied color, which the color action animates,
      // then restores white so later drawing is not tinted.
      gl.glColor4f(premultipliedR, premultipliedG, premultipliedB, premultipliedA);
      super.renderChildren(gl);
      gl.glColor4f(1,1,1,1);
  }
  
  /**
   * Static initialization runs when the class loads, so this sprite exists before any constructor
   * reads it.
   */
  private static Sprite backSprite = new Sprite("cardback.ctx");
}
