/*
 * Shows three discard slots side by side and places cards into them. A single added card goes to
 * the empty slot whose center is nearest the card's scaled center, while a batch fills the slots
 * by index without animation. Touch is enabled only between startCardSelection and
 * endCardSelection. A touched captured card is released from its slot and has its selection
 * toggled. getSortedCards reads the slots in index order and expects each slot to hold a card.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.hearts_demobuynow.Sound;
import com.welronix.hearts_demobuynow.game.Card;
import com.welronix.hearts_demobuynow.game.CardVector;
import com.welronix.hearts_demobuynow.game.Hand;
import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;

public class DiscardNode extends HandNodeInterface
{
    private DiscardHolderNode[] holders;
    
    private final Point.Int tmpPoint = new Point.Int( 0, 0 );
    
    public DiscardNode( Hand hand )
    {
        super( hand );
        
        // Exactly three slots, numbered 1 to 3 through the constructor argument i+1.
        holders = new DiscardHolderNode[3];
        
        for( int i=0; i<holders.length; ++i ) {
            holders[i] = new DiscardHolderNode( i+1 );
            
            // Each underlay is added just before its holder, so it comes earlier in the child
            // order.
            addChild( holders[i].getUnderlay() );
            addChild( holders[i] );
        }
        
        setupNode();
    }
    
    public CardVector getSortedCards()
    {
        CardVector ret = new CardVector();
        
        // The order follows slot index, not the order in which cards were chosen.
        ret.add( holders[0].getCapturedCard().card );
        ret.add( holders[1].getCapturedCard().card );
        ret.add( holders[2].getCapturedCard().card );
        
        return ret;
    }
    
    private void setupNode()
    {
        int x = 0;
        
        for( int i=0; i<holders.length; ++i ) {
            holders[i].setX( x );
            
            View underlay = holders[i].getUnderlay();
            // The underlay is shifted by the same x from its current position rather than set to
            // x.
            holders[i].getUnderlay().setPosition( underlay.getX() + x, underlay.getY() );
            
            // Slots are spaced 1.5 slot widths apart, e.g. width 40 gives x = 0, 60, 120.
            x += holders[i].getWidth()*1.5f;
        }
        
        sizeToFit();
    }
    
    @Override
    protected void layout()
    {
        super.layout();
        
        // Positions are recomputed after the base layout so the slots and the node's fitted size
        // stay in step.
        setupNode();
    }
    
    @Override
    public void moveCardsIntoPlace()
    {
        //
        // this function does nothing
        //
    }
    
    @Override
    public void startCardSelection( boolean discarding, CardVector selectableCards )
    {
        setInteractionEnabled( true );
    }
    
    @Override
    public void endCardSelection()
    {
        setInteractionEnabled( false );
    }
    
    @Override
    public boolean touchEvent( TouchEvent.Touch[] touches, TouchEvent event )
    {
        boolean ret = false;
        
        TouchEvent.Touch touch = touches[0];
        // state 0: touch began
        if( touch.getState() == 0 ) {
            // The touch location is taken in the parent's coordinates before it is passed to
            // hitTest.
            touch.getLocationInView( getSuperView(), tmpPoint );
            
            View hitNode = hitTest( tmpPoint.x, tmpPoint.y );
            if( hitNode instanceof CardNode ) {
                ret = true;
                
                CardNode focusedCard = (CardNode)hitNode;
                for( int i=0; i<holders.length; ++i ) {
                    // Matched by reference, and only the first slot holding this card is released.
                    if( holders[i].getCapturedCard() == focusedCard ) {
                        holders[i].releaseCard( GameScene.shouldAnimate() );
                        break;
                    }
                }
                
                focusedCard.card.selectCard();
            }
        }
        
        return ret;
    }
    
    private DiscardHolderNode availableHolder( CardNode cn )
    {
        DiscardHolderNode bestHolder = null;
        int bestSqrDist = Integer.MAX_VALUE;
        
        // Uses the scaled size, e.g. x 10, width 40, scale 0.5 gives a center of 10 + 20/2 = 20.
        int cnX = cn.getX() + (int)((float)cn.getWidth()*cn.getScaleX()) / 2;
        int cnY = cn.getY() + (int)((float)cn.getHeight()*cn.getScaleY()) / 2;
        
        for( int i=0; i<holders.length; ++i ) {
            DiscardHolderNode holder = holders[i];
            // Full slots are skipped, so the result is null when all three are taken.
            if( holder.getCapturedCard() == null ) {
                int dX = cnX - (holder.getX() + holder.getWidth()/2);
                int dY = cnY - (holder.getY() + holder.getHeight()/2);
                int sqrDist = dX*dX + dY*dY;
                if( sqrDist < bestSqrDist ) {
                    bestHolder = holder;
                    bestSqrDist = sqrDist;
                }
            }
        }
        
        return bestHolder;
    }
    
    @Override
    public void cardAdded( Card card )
    {
        super.cardAdded( card );
        
        CardNode cn = card.node();
        
        DiscardHolderNode holder = availableHolder( cn );
        // The capture takes 1/12 when animating and 0 otherwise.
        holder.captureCard( cn, GameScene.shouldAnimate() ? 1.0f/12.0f : 0.0f, true );
    }
    
    @Override
    public void cardsAdded( CardVector cards )
    {
        super.cardsAdded( cards );
        
        for( int i=0; i<cards.size(); ++i ) {
            // Card i goes to slot i, whatever its current position.
            holders[i].captureCard( cards.elementAt(i).node(), 0.0f, false );
        }
    }
    
    @Override
    public void cardRemoved( Card card )
    {
        super.cardRemoved( card );
        
        // Plays the same sound for every single removal.
        Sound.getSoundNamed( "replace_cards.ogg" ).play();
    }
}
