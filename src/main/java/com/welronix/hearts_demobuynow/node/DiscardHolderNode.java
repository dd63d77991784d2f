/*
 * Shows a numbered card slot with a bracket that closes around a card placed in it. The
 * constructor stacks an underlay of a shadow and a label, then a border and a CardBracket, all
 * sized from the layout's CardBracket dictionary. captureCard scales the card and moves it onto
 * the slot's offset, animated or at once, and puts the bracket into its matching capture state.
 * releaseCard restores the card's scale and returns the bracket to rest. capturedCard holds the
 * card between the two calls.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.hearts_demobuynow.Sound;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CommonAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;

public class DiscardHolderNode extends View {
  /**
   * Static, so each constructor call rewrites them from the layout for all instances.
   */
  private static float SCALE, SHADOW_SCALE_X, SHADOW_SCALE_Y;
  private View underlay;
  private CardBracket topLeft;
  
  private CardNode capturedCard;
  
  private final Point.Int tmpPoint = new Point.Int(0,0);
  
  public DiscardHolderNode(int number) {
    setInteractionEnabled(false);
    
    LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.GameScene.CardBracket", false);
    SCALE = dict.getFloat("scale");
    SHADOW_SCALE_Y = dict.getFloat("shadow_scale_y");
    SHADOW_SCALE_X = dict.getFloat("shadow_scale_x");
    
    Sprite shadow = new Sprite("cardshadow.ctx");
    shadow.setScale(SCALE);
    shadow.setAnchorPoint(.5f,.5f);
    shadow.setScale(SHADOW_SCALE_X, SHADOW_SCALE_Y);
    shadow.setAnchorPoint(0,0);
    
    Label label = new Label(String.valueOf(number));
    label.setColor(.75f,.75f,.75f,1);
    label.sizeToFit();
    // The label is aligned inside the shadow's scaled bounds, with the result written into
    // tmpPoint.
    label.setPosition(AnchorAlignment.align(label.getWidth(), label.getHeight(), (int)(shadow.getWidth()*SCALE), (int)(shadow.getHeight()*SCALE), 34, tmpPoint));
    
    underlay = new View();
    underlay.setInteractionEnabled(false);
    underlay.addChild(shadow);
    underlay.addChild(label);
    addChild(underlay);
    // The holder and the underlay both take the shadow's scaled size, and the border is centered
    // on that rectangle.
    setSize(shadow.getWidth()*SCALE, shadow.getHeightf()*SCALE);
    underlay.setSize(getSize());

    Sprite border = new Sprite("cardbracket_border.ctx");
    border.setAnchorPoint(.5f, .5f);
    border.setPosition(shadow.getWidth()*SCALE/2, shadow.getHeight()*SCALE/2);
    addChild(border);
    
    topLeft = new CardBracket();
    addChild(topLeft);    
  }
  
  public View getUnderlay() {
    // Each call puts the underlay back at its own origin before handing it out.
    underlay.setPosition(0,0);
    return underlay;
  }
  
  public CardNode getCapturedCard() {
    return capturedCard;
  }
  
  public void captureCard(CardNode card, float speed, boolean selectPass) {
    capturedCard = card;
    
    // Raises the card within its own parent, and this holder within its parent, so both draw above
    // their siblings.
    card.getParentNode().bringChildToFront(card);
    
    parent.bringChildToFront(this);
    
    card.setScale(SCALE);
    card.setRotation(0);
    
    // The card lands at the holder's origin, converted into the card's parent's coordinates and
    // shifted by the bracket's card offset.
    View.convertPoint(this, card.getSuperView(), Point.POINT_ZERO, tmpPoint);
    tmpPoint.offset(topLeft.cardOffset);
    
    if(speed > 0) {
      // The current location is saved before the target is set; animateToLocation then runs over
      // speed while the bracket animates on the same timing.
      card.saveLocation();
      card.setPosition(tmpPoint);
      card.animateToLocation(speed);
      topLeft.animateCapture(speed);
    } else {
      card.setPosition(tmpPoint);
      
      // The animated path plays this sound from the bracket's callback, so here it plays only for
      // an instant capture with selectPass set.
      if(selectPass) {
        Sound.getSoundNamed("select_pass_card.ogg").play();
      }
      topLeft.setCapture();
    }
  }
  
  public void releaseCard(boolean animate) {
    // Needs a captured card; calling this with none throws a NullPointerException.
    capturedCard.setScale(1f);
    capturedCard = null;
    
    if(animate) {
      topLeft.animateUncapture();
    } else {
      topLeft.setUncapture();
    }
  }
  
  /**
   * The slot's bracket: two arms, a heart, a top piece and a glow, which the capture methods move
   * between a rest pose and a closed pose.
   */
  private static class CardBracket extends View {
    private Sprite horizSpike, vertSpike, heart, flash, top;
    private Point heartOffset;
    private Point spikeOffset;
    private Point flashOffset;
    public Point cardOffset;
    
    public CardBracket() {
      setInteractionEnabled(false);
      
      LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("app.GameScene.CardBracket", false);
      heartOffset = dict.getPoint("heart");
      spikeOffset = dict.getPoint("spike");
      flashOffset = dict.getPoint("flash");
      setPosition(dict.getPoint("position"));
      // Read by captureCard to place the card relative to the holder.
      cardOffset = dict.getPoint("cardOffset");
      
      flash = new Sprite("cardbracket_glow.ctx");
      addChild(flash);
      flash.setPosition(flashOffset);
      flash.setVisible(false);
      
      heart = new Sprite("cardbracket_center.ctx");
      addChild(heart);
      heart.setAnchorPoint(.5f,.5f);
      heart.setPosition(0,0);
      
      horizSpike = new Sprite("cardbracket_arm.ctx");
      addChild(horizSpike);
      horizSpike.setPosition(spikeOffset);
      
      vertSpike = new Sprite("cardbracket_arm.ctx");
      addChild(vertSpike);
      // A quarter turn with swapped offset coordinates makes the vertical arm mirror the
      // horizontal one across the diagonal, so its rest Y is spikeOffset's X.
      vertSpike.setAnchorPoint(0f, 1f);
      vertSpike.setRotation((float) (Math.PI / 2));
      vertSpike.setPosition(spikeOffset.getY(), spikeOffset.getX());
      
      top = new Sprite("cardbracket_top.ctx");
      addChild(top);
      top.setAnchorPoint(.5f,.5f);
      top.setPosition(0,0);

    }
    
    @Override
    protected void update(float dt) {
      super.update(dt);
    }
    
    private void animateCapture(float speed) {
      // Completes any running capture or uncapture first, so the new animation starts from a
      // settled pose.
      finishAllActions();
      
      // The wait lets the card arrive first. Then the glow shows and the sound plays, the glow
      // fades to half over three times speed, the arms slide until their centers reach the top
      // piece's right and bottom edges, and the heart moves to its offset.
      addAction(
          new SequenceAction(
            new WaitAction(speed),
            new CallFunctionAction(new Runnable() {
              public void run() {
                flash.setOpacity(1);
                flash.setVisible(true);
                
                Sound.getSoundNamed("select_pass_card.ogg").play();
              }
            }),
            new CompositeAction(
                new FadeToAction(speed*3, flash, .5f),
                new MoveAction(speed, horizSpike, new Point.Int(top.getRectX()+top.getWidth()-horizSpike.getWidth()/2, horizSpike.getY())),
                new MoveAction(speed, vertSpike, new Point.Int(vertSpike.getX(), top.getRectY()+top.getHeight()-vertSpike.getHeight()/2)),
                new MoveAction(speed, heart, heartOffset)
            )));
    }
    
    /**
     * Instant version of the end pose that animateCapture reaches.
     */
    private void setCapture() {
      flash.setVisible(true);
      flash.setOpacity(.5f);
      
      horizSpike.setX(top.getRectX()+top.getWidth()-horizSpike.getWidth()/2);
      vertSpike.setY(top.getRectY()+top.getHeight()-vertSpike.getHeight()/2);
      heart.setPosition(heartOffset);
    }
    
    private void animateUncapture() {
      finishAllActions();
      
      // Release always takes a fixed 1/12 second, and the glow is hidden only after it has faded
      // to 0.
      float speed = 1f/12;
      addAction(new SequenceAction(
          new CompositeAction(
              new FadeToAction(speed, flash, 0f),
              new MoveAction(speed, horizSpike, new Point.Int(spikeOffset.getX(), horizSpike.getY())),
              new MoveAction(speed, vertSpike, new Point.Int(vertSpike.getX(), spikeOffset.getX())),
              new MoveAction(speed, heart, Point.POINT_ZERO)
          ), new CommonAction.ChangeVisibilityAction(flash, false)));
    }
    
    private void setUncapture() {
      flash.setVisible(false);
      
      horizSpike.setX(spikeOffset.getX());
      // Uses spikeOffset's X because the vertical arm's coordinates were swapped in the
      // constructor.
      vertSpike.setY(spikeOffset.getX());
      heart.setPosition(0, 0);
    }
  }
}
