/*
 * Abstract view base for a hand display; it holds the Hand and the animation speed that layout
 * moves use. Adding cards inserts each card's node at its hand index, copies this view's
 * interaction setting onto it, and then calls the subclass's moveCardsIntoPlace. Removing a card
 * only detaches its node, and leaves any relayout to the subclass.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.hearts_demobuynow.game.Card;
import com.welronix.hearts_demobuynow.game.CardVector;
import com.welronix.hearts_demobuynow.game.Hand;
import com.welronix.ui.View;

public abstract class HandNodeInterface extends View
{
    /**
     * Preset speeds for setAnimationSpeed; animationSpeed starts at the quick one.
     */
    public static final float QUICK_ANIMATION_SPEED = 0.25f;
    public static final float SLOW_ANIMATION_SPEED = 1.0f;
    protected final Hand hand;
    protected float animationSpeed = QUICK_ANIMATION_SPEED;

    public HandNodeInterface(Hand hand)
    {
        this.hand = hand;
    }

    public abstract void moveCardsIntoPlace();

    public void startCardSelection(boolean discarding)
    {
        // Every card in the hand is offered as selectable.
        startCardSelection(discarding, hand.getCards());
    }

    public void setAnimationSpeed(float speed)
    {
        animationSpeed = speed;
    }

    public abstract void endCardSelection();

    public abstract void startCardSelection(boolean discarding, CardVector selectableCards);

    public void cardAdded(Card card)
    {
        card.node().addToHandNode(this, hand.indexOfCard(card));
        card.node().setInteractionEnabled(interactionEnabled);
        moveCardsIntoPlace();
    }

    public void cardsAdded(CardVector cards)
    {
        int count = cards.size();
        // Sorting into hand order means the nodes are inserted at ascending hand indices.
        cards.sortBy(hand.getCardSorter());

        for (int i = 0; i < count; i++)
        {
            Card card = cards.elementAt(i);
            card.node().addToHandNode(this, hand.indexOfCard(card));
            card.node().setInteractionEnabled(interactionEnabled);
        }

        moveCardsIntoPlace();
    }

    public void cardRemoved(Card card)
    {
        card.node().removeFromHandNode();
    }
}
