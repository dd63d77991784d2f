/*
 * Lays out an opponent's face-down cards as a fan turning about a shared pivot below them.
 * setNumberOfCards adds or removes card-back sprites at the end of the child list and then
 * recomputes the fan. It either places the cards at once or returns a composite move-and-rotate
 * action for the caller to run. removeCardAt does the same after removing one card, but runs the
 * action on this view itself. The view's size and each card's angle and anchor come from radius,
 * angleSpread and the first child's scaled height.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.RotationAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

import java.util.Vector;

public class ComputerHandNode extends View {
  private float radius;
  private float angleSpread;
  private boolean reverseStack;
  private float maxAngle;
  
  private static final float SLOW_ANIMATION_SPEED=1f;
  private static final float QUICK_ANIMATION_SPEED=.25f;
  
  public ComputerHandNode(float radius, float angleSpread) {
    this.radius = radius;
    this.angleSpread = angleSpread;
    // Fixed at construction; setAngleSpread does not change this cap.
    maxAngle = angleSpread/6;
  }

  public void setAngleSpread(float angleSpread) {
    this.angleSpread = angleSpread;
  }

  public void setReverseStack(boolean b) {
    reverseStack = b;
  }

  public Action setNumberOfCards(int numberOfCards, boolean animate) {
    int dif = numberOfCards - getNumberOfChildren();
    float centerX=Float.NaN;
    // New cards all start at one point, computed once from the first new sprite, and the layout
    // then moves them into place.
    if (dif > 0) {
      for (int i = 0; i < dif; i++) {
        Sprite s = new Sprite("cardback.ctx");
        if (Float.isNaN(centerX)) {
          centerX=(float) (Math.sin(angleSpread / 2) * s.getHeight() * (1 + radius));
        }
        s.setPosition(centerX, s.getHeight()*2);
        addChild(s);
      }
    } else if (dif < 0) {
      for (int i = 0; i < -dif; i++) {
        removeChildAt(getNumberOfChildren() - 1);
      }
    } else {
      // Unchanged count: no layout and a null action.
      return null;
    }
    return setCardPositions(animate?SLOW_ANIMATION_SPEED:0.0f);
  }

  /** Set the positions of the cards so they're in an arc.
   * 
   */
  private Action setCardPositions(float animationSpeed) {
    int numberOfCards = getNumberOfChildren();
    if (numberOfCards == 0) {
      return null;
    }
    
    View child = getChildAt(0);
    float cardHeight=child.getHeight()*child.getScaleY();
    // y is the distance from the top to the pivot and width is the chord of the fan's arc; x is
    // its middle.
    float y = cardHeight * (1+radius);
    float width = (float) (2 * Math.sin(angleSpread / 2) * y);
    float x = width/2;
    float spriteX=child.getHeight()*child.getScaleY()*radius;
    float xOff=(float) (Math.cos(angleSpread / 2) * spriteX);
    float height = y-xOff;

    setSize(width, height);
    
    float anchor = 0;
    // With one card these divide by zero, giving an infinite angleStep that the cap below
    // replaces. The single card then sits at angle 0 with anchor 0.5.
    float step = 1f / (numberOfCards - 1);
    float angle = -angleSpread / 2;
    float angleStep = angleSpread / (numberOfCards - 1);
    // Example: spread 1.2 gives a cap of 0.2. Four cards would be 0.4 apart, so they are clamped
    // to 0.2 apart at -0.3, -0.1, 0.1 and 0.3, with anchors 0.2, 0.4, 0.6 and 0.8.
    if (angleStep > maxAngle) {
      angleStep = maxAngle;
      angle = (-maxAngle / 2) * (numberOfCards - 1);
      step = 1f / (numberOfCards + 1);
      anchor = step;
    }
    // Mirrors the fan so the cards stack from the other side.
    if (reverseStack) {
      anchor = 1 - anchor;
      angle = -angle;
      angleStep = -angleStep;
      step = -step;
    }
    
    if ( animationSpeed > 0.0f ) {
      return animateCardPositionsInternal( numberOfCards, anchor, step, angle, angleStep, y, x, animationSpeed);
    } else {
      setCardPositionsInternal( numberOfCards, anchor, step, angle, angleStep, y, x);
      return null;
    }
  }

  /**
   * Position the cards immediately without animation.
   */
  private void setCardPositionsInternal( int numberOfCards, float anchor, float step, float angle, float angleStep, float y, float x) {
    for (int i = 0; i < numberOfCards; i++) {
      View child = getChildAt(i);
      // The anchor lies radius card heights below the card, so every card turns about the same
      // pivot at (x, y).
      child.setAnchorPoint(anchor, 1 + radius);
      child.setPosition(x, y);
      child.setRotation(angle);
      child.setAnchorPoint(0, 0);
      angle += angleStep;
      anchor += step;
    }
  }

  /**
   * Animate the cards into place
   */
  private Action animateCardPositionsInternal( int numberOfCards, float anchor, float anchorStep, float angle, float angleStep, float y, float x, float animationSpeed) {
    Vector<Action> actions=new Vector<Action>();
    for (int i = 0; i < numberOfCards; i++) {
      View child = getChildAt(i);
      Point startPos=child.getPosition();
      float r=child.getRotation();
      
      // Cards further from the middle sit a little lower
      float h=angle*angle*.25f+Math.abs(angle)*.03f;
      // The card is placed at its target only to read the end position and rotation for the
      // actions; startPos is restored below so the move starts where the card was.
      child.setAnchorPoint(anchor, 1 + radius-h);
      child.setPosition(x,y);
      child.setRotation(angle);
      child.setAnchorPoint(0,0);
      RotationAction ra = new RotationAction(child, new float[][] {
          {
            r, child.getRotation()
          }
      }, animationSpeed);
      
      actions.add(new MoveAction(animationSpeed,child,child.getPosition()));
      actions.add(ra);
      child.setPosition(startPos);
      angle += angleStep;
      anchor += anchorStep;
    }
    return new CompositeAction(actions);
  }

  public void removeCardAt(int cardSelected, boolean animate) {
    removeChildAt(cardSelected);
    // Unlike setNumberOfCards, the resulting action is run here, at the quicker speed, rather than
    // returned.
    Action a=setCardPositions(animate?QUICK_ANIMATION_SPEED:0.0f);
    if ( a!=null ) {
      this.addAction(a);
    }
  }
}
