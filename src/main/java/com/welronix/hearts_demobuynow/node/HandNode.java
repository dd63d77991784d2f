/*
 * Shows a hand as a fan of card nodes along a shallow arc, lets the player pick a card by touch,
 * and draws a textured shadow strip under the cards that are at rest. Card changes, selection,
 * touch handling and deferred updates all lead to moveCardsIntoPlace, which works out each card's
 * slot, rotation and height and animates the card there. During a touch, sliding across the fan
 * changes the focused card. Lifting the focused card past half a card height marks it as dragged
 * out, and the rest of the fan closes the gap. On render, the shadow vertices are rebuilt from the
 * cards found at their resting spots.
 */
package com.welronix.hearts_demobuynow.node;

import com.welronix.hearts_demobuynow.Sound;
import com.welronix.hearts_demobuynow.game.Card;
import com.welronix.hearts_demobuynow.game.CardVector;
import com.welronix.hearts_demobuynow.game.Hand;
import com.welronix.hearts_demobuynow.scene.GameScene;
import com.welronix.system.Image;
import com.welronix.ui.Director;
import com.welronix.ui.TextureImage;
import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.ColorAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class HandNode extends HandNodeInterface
{
    /**
     * Fractions of card height, measured from the focused card's starting Y: past
     * ACCORDION_THRESHOLD_Y the focus stops following a sideways slide, and past THRESHOLD_Y the
     * card counts as dragged out of the fan.
     */
    private static final float ACCORDION_THRESHOLD_Y = 0.175f;
	private static final float THRESHOLD_Y = 0.5f;
	/**
	 * Total rotation across the fan, split evenly either side of zero; ANGLE_RADIUS is the anchor
	 * Y used while rotating, which puts the pivot three card heights from the card's origin edge.
	 */
	private static final float ANGLE_RANGE = 0.2f;
	/**
	 * DISCARD_SCALE is the scale a discarded card shrinks to at the drag threshold, MAX_Y_PERCENT
	 * is how far the end cards drop as a fraction of card height, and MAX_X_DISTANCE caps the step
	 * between cards as a fraction of card width.
	 */
	private static final float DISCARD_SCALE = 0.7f;
	private static final float MAX_Y_PERCENT = 0.075f;
	private static final float MAX_X_DISTANCE = 0.75f;
	private static final float ANGLE_RADIUS = 3.0f;
	private static final int MIN_SHADOW_COUNT = 1;

	/**
	 * The card under the finger; layout skips it, so only touch moves it.
	 */
	private CardNode focusedCard;
	private boolean needToMoveCardsIntoPlace;
    private float startDragY;
    private FloatBuffer vertexBuffer;
    /**
     * Room for 13 strip vertex pairs of 8 floats each: x, y, u, v for a top vertex, then the same
     * for a bottom vertex; drawnShadows holds up to 13 hand indices.
     */
    private float[] backgroundVertices = new float[13*8];
    /**
     * When true, doRender rebuilds the shadow vertices before drawing.
     */
    private boolean invalidVertices = true;
    /**
     * With startDragY, holds the focused card's rotation and Y from when it gained focus; both are
     * restored when focus moves on.
     */
    private float startAngle;
    private int[] drawnShadows = new int[13];
    private int drawnShadowCount;
    /**
     * Most recently focused card; shadow building skips it until moveCardsIntoPlace clears it once
     * an animation length has passed.
     */
    private CardNode lastSelectedCard;
    private boolean accordion;
    /**
     * View width at touch start, used as the layout width while a card is focused but not dragged,
     * so the other cards keep their spacing.
     */
    private float startWidth;
    private CardNode3D shadow3D;
    private boolean discarding;
    private boolean draggingCard;

	public HandNode(Hand hand, int width)
	{
		super(hand);

		// Interaction stays off until startCardSelection turns it on.
		setInteractionEnabled(false);
		setWidth(width);
		addCards();
		sizeToFit();
		
	    // Texture for the shadow strip drawn in doRender.
	    texture = ((TextureImage)Image.getImage("handshadow.ctx")).getTexture();
	}

	@Override
	public void setRect(float x, float y, float width, float height)
	{
	    int oldWidth = getWidth();
	    
	    setRect((int) x, (int) y, (int) width, (int) height);
	    
	    if (focusedCard != null && oldWidth != (int) width)
	    {
	        // Layout skips the focused card, so it is shifted here by half the width change;
	        // shrinking from 400 to 300 moves it 50 to the left.
	        int offset = (oldWidth - (int) width) / 2;
	        focusedCard.setX(focusedCard.getX() - offset);
	    }
	}

	private void addCards()
	{
	    int size = hand.size();

	    for (int i = 0; i < size; i++)
	    {
	        CardNode cardNode = hand.cardAt(i).node();
	        cardNode.setInteractionEnabled(interactionEnabled);
	        addChild(cardNode);
	    }

	    moveCardsIntoPlace();
	}

	@Override
	public void moveCardsIntoPlace()
	{
	    // Every layout change makes the shadow vertices stale.
	    invalidVertices = true;
	    int count = hand.getCards().size();
	    // maxPos is the last slot index; a card dragged out of the fan takes no slot.
	    int maxPos = count - 1;

	    // Ignore the card that we are currently dragging
	    if (draggingCard)
	    {
	        maxPos--;
	    }

	    // With no slot left (an empty hand, or only the dragged card), there is nothing to lay
	    // out.
	    if (maxPos < 0)
	    {
	        needToMoveCardsIntoPlace = false;
	        return;
	    }

	    int focusedIdx;
	    if (focusedCard == null)
	    {
	        focusedIdx = -1;
	    }
	    else
	    {
	        focusedIdx = hand.indexOfCard(focusedCard.card);
	    }

	    float width = getWidthf();

	    // While a card is only focused, the touch-start width keeps the other cards from spreading
	    // out again.
	    if (focusedIdx >= 0 && !draggingCard)
	    {
	        width = startWidth;
	    }

	    // cardOffset is the step between slots; it stays infinite for one or two slots and is then
	    // capped at maxOffset. Width 500, card width 100 and maxPos 12 give (500-100)/12 ≈ 33.3,
	    // which is under the cap of 75.
	    float cardOffset = Float.POSITIVE_INFINITY;
	    float cardWidth = hand.cardAt(0).node().getWidthf();
	    float maxOffset = cardWidth * MAX_X_DISTANCE;

	    if (maxPos > 1)
	    {
	        cardOffset = (width - cardWidth) / maxPos;
	    }

	    // Otherwise the width shrinks to fit the capped step: three cards in a width of 500 would
	    // step 200, so the step is capped at 75 and the width becomes 2*75+100 = 250.
	    if (focusedIdx == -1 || draggingCard)
	    {
	        if (maxOffset < cardOffset)
	        {
	            width = maxPos * maxOffset + cardWidth;
	        }
	        else
	        {
	            width = (maxPos * cardOffset + cardWidth);
	        }
	    }

	    cardOffset = Math.min(cardOffset, maxOffset);

	    setHeight(hand.cardAt(0).node().getHeightf());
	    float maxY = getHeightf() * MAX_Y_PERCENT;

	    for (int i = 0, j = 0; i < count; j++, i++)
	    {
	        CardNode cardNode = hand.cardAt(i).node();

	        // The focused card keeps the place the touch gave it; while it is dragged out, j steps
	        // back so the next card takes its slot.
	        if (focusedIdx == i)
	        {
	            if (draggingCard)
	            {
	                j--;
	            }
	        }
	        else
	        {
	            // saveLocation records the current spot, so animateToLocation can move the card
	            // from there to the place set below.
	            cardNode.saveLocation();
	            int y;

	            if (maxPos > 0)
	            {
	                // Rotating about an anchor at this slot's horizontal fraction and ANGLE_RADIUS
	                // out fans the cards, from -0.1 at the first slot to +0.1 at the last.
	                cardNode.setAnchorPoint((float) j / maxPos, ANGLE_RADIUS);
	                cardNode.setRotation(-ANGLE_RANGE / 2 + ((float) j / maxPos) * ANGLE_RANGE);
	                cardNode.setAnchorPoint(cardNode.getAnchorX(), 0);
	                // Y is set against anchor y 0 at the same fraction: maxY*(1 -
	                // sin(j*pi/maxPos)) is maxY at both ends and 0 in the middle, so j=6 with
	                // maxPos 12 gives 0.
	                cardNode.setY((int) (maxY * (1 - Math.sin(j * Math.PI / maxPos))));
	                cardNode.setAnchorPoint(0, 0);
	                y = cardNode.getY();
	            }
	            else
	            {
	                cardNode.setRotation(0);
	                y = 0;
	            }

	            // The X is the slot times the step, and the Y is read back with the anchor at the
	            // origin.
	            Point newPoint = new Point.Float(j * cardOffset, y);
	            cardNode.setPosition(newPoint);
	        }
	    }

	    // Set the width after the card locations have been set
	    setWidth(width);

	    // Cards are animated only after the width is set; the focused card is left where it is.
	    for (int i = 0; i < count; i++)
	    {
	        if (i != focusedIdx)
	        {
	            CardNode cardNode = hand.cardAt(i).node();
	            cardNode.animateToLocation(animationSpeed);
	        }
	    }

	    // lastSelectedCard is cleared only after one animation length, so the shadow keeps
	    // skipping that card while it may still be moving back.
	    if (focusedCard == null)
	    {

	        if (GameScene.shouldAnimate())
	        {
	            addAction(new SequenceAction(new WaitAction(animationSpeed), new CallFunctionAction(new Runnable()
	            {
	                @Override
	                public void run()
	                {
	                    lastSelectedCard = null;
	                }
	            })));
	        }
	        else
	        {
	            lastSelectedCard = null;
	        }
	    }

	    needToMoveCardsIntoPlace = false;
	}

	@Override
	public void startCardSelection(boolean discarding)
	{
	    startCardSelection(discarding, hand.getCards());
	}

	@Override
	public void startCardSelection(boolean discarding, CardVector selectableCards)
	{
	    setInteractionEnabled(true);
	    this.discarding = discarding;
	    // Cards outside selectableCards are dimmed to 75% grey, either at once or over
	    // animationSpeed.
	    RGBAColor dim = new RGBAColor(0.75f, 0.75f, 0.75f, 1.0f);
	    boolean animate = GameScene.shouldAnimate();
	    
	    for (Card card : hand.getCards())
	    {
	        CardNode cardNode = card.node();

	        if (selectableCards.contains(card))
	        {
	            cardNode.setInteractionEnabled(true);
	        }
	        else if (animate)
	        {
	            cardNode.addAction(new ColorAction(animationSpeed, cardNode, dim));
	        }
	        else
	        {
	            cardNode.setColor(dim);
	        }
	    }

	    // Without a touch screen, the first card takes the focus.
	    if (!Director.isTouchScreen())
	    {
	        getScene().setFocusedView(hand.cardAt(0).node());
	    }
	}

	@Override
	public void endCardSelection()
	{
	    // Turns every card's interaction off and its tint back to white, then drops the hand's
	    // interaction and any focused view.
	    int count = hand.size();
	    boolean animate = GameScene.shouldAnimate();
	    
	    for (int i = 0; i < count; i++)
	    {
	        CardNode cardNode = hand.cardAt(i).node();
	        cardNode.setInteractionEnabled(false);

	        if (animate)
	        {
	            cardNode.addAction(new ColorAction(animationSpeed, cardNode, RGBAColor.getWhiteColor()));
	        }
	        else
	        {
	            cardNode.setColor(1, 1, 1, 1);
	        }
	    }

	    setInteractionEnabled(false);
	    getScene().setFocusedView(null);
	}

	@Override
	protected boolean needsUpdates()
	{
	    // A relayout left pending by cardRemoved keeps updates running.
	    return needToMoveCardsIntoPlace || super.needsUpdates();
	}

	@Override
	protected void update(float dt)
	{
	    // Runs the deferred layout, then stops updates if nothing else still needs them.
	    if (needToMoveCardsIntoPlace)
	    {
	        moveCardsIntoPlace();

	        if (!needsUpdates())
	        {
	            setNeedsUpdates(false);
	        }
	    }

	    super.update(dt);
	}

	/**
	 * Scratch point used by touchEvent and setBufferData; it is static, so every instance shares
	 * it.
	 */
	private static final Point.Int tmpPoint = new Point.Int(0,0);
	@Override
	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event)
	{
	    TouchEvent.Touch t = touches[0];

	    switch (t.getState())
	    {
	        // A new touch resets the drag state, records the layout width, replaces any shadow
	        // left from an earlier touch and raises the hand with the HUD kept on top, then falls
	        // into the move handling.
	        case 0: // began
	        {
	            draggingCard = false;
	            accordion = true;
	            startWidth = getWidthf();

	            if (shadow3D != null)
	            {
	                ((GameScene) getScene()).hideShadow(shadow3D);
	                shadow3D = null;
	            }

	            shadow3D = new CardNode3D();
	            parent.bringChildToFront(this);
	            ((GameScene) getScene()).bringHUDToFront();
	        }
	            // Fall through
	        case 2: // moved
	        {
	            // A move with no shadow comes after the touch ended, and is declined.
	            if (shadow3D == null)
	            {
	                return false;
	            }

	            // The touch point is taken in the parent's coordinates for the hit test below.
	            t.getLocationInView(getSuperView(), tmpPoint);

	            if (focusedCard != null)
	            {
	                // Until the card has moved past ACCORDION_THRESHOLD_Y it follows only vertical
	                // movement; after that it follows horizontal movement too.
	                int dy = t.getLocation().getY() - t.getPreviousLocation().getY();
	                int dx = 0;

	                if (!accordion)
	                {
	                    dx = t.getLocation().getX() - t.getPreviousLocation().getX();
	                }

	                focusedCard.setPosition(focusedCard.getX() + dx, focusedCard.getY() + dy);
	                shadow3D.setPosition(shadow3D.getX() + dx, shadow3D.getY() + dy, 0);

	                float distY = Math.abs(startDragY - focusedCard.getY());
	                float thresholdY = focusedCard.getHeight() * THRESHOLD_Y;

	                // Past half a card height the card is dragged out; the first time, a sound
	                // plays and the fan closes the gap, and no shaping is done while it stays out.
	                if (distY > thresholdY)
	                {
	                    if (!draggingCard)
	                    {
	                        draggingCard = true;
	                        Sound.getSoundNamed("choose_card.ogg").play();
	                        moveCardsIntoPlace();
	                    }

	                    return false;
	                }

	                if (distY > focusedCard.getHeight() * ACCORDION_THRESHOLD_Y)
	                {
	                    accordion = false;
	                }

	                // When discarding, rotation and scale blend toward 0 and DISCARD_SCALE by the
	                // share of the threshold reached; at half the threshold the scale is 0.85 and
	                // the angle is half of startAngle.
	                if (discarding)
	                {
	                    focusedCard.setRotation(startAngle - (distY / thresholdY) * startAngle);
	                    focusedCard.setScale(1 - (distY / thresholdY) * (1 - DISCARD_SCALE));
	                    shadow3D.setTransformation(focusedCard);
	                }

	                shadow3D.setShadowHeight(focusedCard, distY / thresholdY);

	                // Back under the threshold after a drag-out, the card rejoins the fan and the
	                // other cards reopen its slot.
	                if (draggingCard)
	                {
	                    draggingCard = false;
	                    Sound.getSoundNamed("replace_cards.ogg").play();
	                    moveCardsIntoPlace();
	                }
	            }

	            // While accordion is on, the card under the finger becomes the focused one.
	            if (accordion)
	            {
	                View hitNode = hitTest(tmpPoint.x, tmpPoint.y);

	                if (hitNode == focusedCard || hitNode == null)
	                {
	                    break;
	                }

	                // Sliding onto a part of this view that is not a card restores the focused
	                // card and drops the focus.
	                if (!(hitNode instanceof CardNode))
	                {
	                    getScene().setFocusedView(null);

	                    if (focusedCard != null)
	                    {
	                        focusedCard.setY(startDragY);
	                        focusedCard.setRotation(startAngle);
	                        focusedCard.setScale(1);
	                    }

	                    if (shadow3D != null)
	                    {
	                        ((GameScene) getScene()).hideShadow(shadow3D);
	                    }

	                    focusedCard = null;
	                    break;
	                }

	                CardNode cardNode = (CardNode) hitNode;

	                if (cardNode != null)
	                {
	                    // The old start values are kept before being overwritten, because they are
	                    // needed to restore the previously focused card.
	                    float oldStartDragY = startDragY;
	                    float oldStartAngle = startAngle;
	                    startDragY = cardNode.getYf();
	                    startAngle = cardNode.getRotation();

	                    if (!cardNode.isFocused())
	                    {
	                        getScene().setFocusedView(cardNode);
	                    }

	                    if (focusedCard != null)
	                    {
	                        focusedCard.setY(oldStartDragY);
	                        focusedCard.setRotation(oldStartAngle);
	                        focusedCard.setScale(1);
	                    }

	                    focusedCard = cardNode;
	                    lastSelectedCard = cardNode;
	                    // Cancelling actions stops a running layout animation from pulling the
	                    // card away from the finger.
	                    focusedCard.cancelAllActions();
	                    ((GameScene) getScene()).showShadow(shadow3D, cardNode);
	                    shadow3D.setTransformation(cardNode);

	                    // The starting shadow height is the card's Y as a share of half its
	                    // height.
	                    shadow3D.setShadowHeight(cardNode, (float) Math.abs(focusedCard.getY()) / (focusedCard.getHeight() * THRESHOLD_Y));
	                }

	                break;
	            }
	        }
	            break;
	        // A cancelled touch clears the drag flag before the shared end handling, so the card
	        // is put back and not selected.
	        case 3: // cancelled
	            draggingCard = false;
	            // Fall through
	        case 1: // ended
	        {
	            if (focusedCard != null)
	            {
	                CardNode cardToSelect = focusedCard;
	                boolean wasDraggingCard = draggingCard;
	                // focusedCard is cleared before moveCardsIntoPlace, so that call lays this
	                // card out with the others.
	                focusedCard = null;
	                draggingCard = false;

	                // Only select the card if it was dragged out; otherwise put it back
	                if (!wasDraggingCard || !cardToSelect.card.selectCard())
	                {
	                    cardToSelect.setScale(1);
	                    moveCardsIntoPlace();
	                }
	            }

	            // No matter what this view no longer has focus.
	            View v = getScene().getFocusedView();

	            // Focus is cleared only if it rests on this view or on a card inside it.
	            if (v != null && v.isDescendentOf(this))
	            {
	                getScene().setFocusedView(null);
	            }

	            draggingCard = false;
	            focusedCard = null;

	            if (shadow3D != null)
	            {
	                ((GameScene) getScene()).hideShadow(shadow3D);
	            }

	            shadow3D = null;
	        }
	            break;
	        // Other touch states are not handled and report false.
	        default:
	            return false;
	    }

	    return true;
	}

	@Override
	public void cardAdded(Card card)
	{
	    card.node().addToHandNode(this, hand.indexOfCard(card));
	    card.node().setInteractionEnabled(interactionEnabled);
	    moveCardsIntoPlace();
	}

	@Override
	public void cardsAdded(CardVector cards)
	{
	    int count = cards.size();
	    // The incoming cards are sorted into hand order first, so their nodes go in at ascending
	    // hand indices.
	    cards.sortBy(hand.getCardSorter());

	    for (int i = 0; i < count; i++)
	    {
	        Card card = cards.elementAt(i);
	        card.node().addToHandNode(this, hand.indexOfCard(card));
	        card.node().setInteractionEnabled(interactionEnabled);
	    }

	    moveCardsIntoPlace();
	}

	private void updateShadow()
	{
	    // The direct, native-order buffer is made once and sized for all of backgroundVertices, as
	    // GL reads vertex data from it.
	    if (vertexBuffer == null)
	    {
	        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(backgroundVertices.length * 4);
	        byteBuffer.order(ByteOrder.nativeOrder());
	        vertexBuffer = byteBuffer.asFloatBuffer();
	    }

	    drawnShadowCount = 0;

	    int numCards = hand.size();

	    if (numCards > 0)
	    {
	        calculateDrawnShadows(numCards);

	        float halfWidth = getWidthf() / 2;
	        float halfHeight = getHeightf() / 2;
	        float texU = 0;
	        float vertX = 0;
	        int vertYBottom = hand.cardAt(0).node().getHeight();

	        // With zero or one resting card, the loop writes two pairs from the first resting
	        // card: its left edge (u 0, x 0), then its right edge (u 1, x card width). The count
	        // then doubles to two pairs; with no card it stays 0 and nothing is drawn.
	        if (drawnShadowCount <= 1)
	        {
	            float vertXWidth = hand.cardAt(0).node().getWidthf();
	            CardNode cn;

	            for (int i = 0; i < drawnShadowCount * 2; i++)
	            {
	                cn = hand.cardAt(drawnShadows[i / 2]).node();

	                setBufferData(halfWidth, halfHeight, texU, vertX, vertYBottom, i, cn);

	                texU = 1 - texU;
	                vertX = vertXWidth - vertX;
	            }

	            drawnShadowCount *= 2;
	        }
	        else
	        {
	            // Otherwise each resting card gives one pair, with u and local x stepping evenly
	            // across one card width. Five cards step u by 0.25 and x by a quarter card width,
	            // so the strip runs from the first card's left edge to the last card's right edge.
	            float texUIncrease = 1.0f / (drawnShadowCount - 1);
	            float vertXIncrease = hand.cardAt(0).node().getWidthf() / (drawnShadowCount - 1);
	            CardNode cn;

	            for (int i = 0; i < drawnShadowCount; i++)
	            {
	                cn = hand.cardAt(drawnShadows[i]).node();

	                setBufferData(halfWidth, halfHeight, texU, vertX, vertYBottom, i, cn);

	                texU += texUIncrease;
	                vertX += vertXIncrease;
	            }
	        }

	        // Fill the buffer with the vertices
	        ((Buffer) vertexBuffer).rewind();
	        vertexBuffer.put(backgroundVertices);
	    }
	}

	private void calculateDrawnShadows(int numCards)
	{
	    // Repeats the slot math of moveCardsIntoPlace to find which cards have reached their
	    // resting place.
	    float maxY = hand.cardAt(0).node().getHeightf() * MAX_Y_PERCENT;
	    int maxPos = numCards - 1;

	    // Ignore the card that we are currently dragging
	    if (draggingCard)
	    {
	        maxPos--;
	    }

	    int selectedIdx;

	    if (lastSelectedCard != null)
	    {
	        selectedIdx = hand.indexOfCard(lastSelectedCard.card);
	    }
	    else
	    {
	        selectedIdx = -1;
	    }

	    for (int i = 0, j = 0; i < numCards; i++, j++)
	    {
	        // With several slots, the last focused card is skipped; while it is dragged out, j
	        // steps back as in the layout.
	        if (i == selectedIdx && maxPos > 0)
	        {
	            if (draggingCard)
	            {
	                j--;
	            }

	            continue;
	        }

	        CardNode cn = hand.cardAt(i).node();

	        float correctY;
	        float yf;

	        if (maxPos > 0)
	        {
	            correctY = (float) (maxY * (1 - Math.sin(j * Math.PI / maxPos)));
	            // The card's Y is read at the same anchor used when its resting Y was set, then
	            // the anchor goes back to the origin.
	            cn.setAnchorPoint((float) j / maxPos, 0);
	            yf = cn.getYf();
	            cn.setAnchorPoint(0, 0);
	        }
	        else
	        {
	            correctY = 0;
	            // With a single slot the resting Y is 0, and the last focused card gets an
	            // unreachable Y so that it is never counted.
	            yf = (i == selectedIdx) ? Integer.MAX_VALUE : 0;
	        }

	        // Cards within 5 units of their resting Y count as settled and get shadow, so cards
	        // still animating are left out.
	        if (Math.abs(yf - correctY) <= 5)
	        {
	            drawnShadows[drawnShadowCount++] = i;
	        }
	    }
	}

	/**
	 * Writes the vertex pair at bufferPos: the card's top and bottom at local x vertX, converted
	 * into this view's coordinates and made relative to its center, with v 0 on top and v 1 at the
	 * bottom.
	 */
	private void setBufferData(float centerX, float centerY, float texU, float vertX, int vertYBottom, int bufferPos, CardNode cn)
	{
	    tmpPoint.x = (int) vertX;
	    tmpPoint.y = 0;
	    View.convertPoint(cn, this, tmpPoint, tmpPoint);

	    // Set the top vertex for the quad
	    backgroundVertices[bufferPos * 8] = tmpPoint.x - centerX;
	    backgroundVertices[bufferPos * 8 + 1] = tmpPoint.y - centerY;
	    backgroundVertices[bufferPos * 8 + 2] = texU;
	    backgroundVertices[bufferPos * 8 + 3] = 0;

	    tmpPoint.x = (int) vertX;
	    tmpPoint.y = vertYBottom;
	    View.convertPoint(cn, this, tmpPoint, tmpPoint);

	    // Set the bottom vertex for the quad
	    backgroundVertices[bufferPos * 8 + 4] = tmpPoint.x - centerX;
	    backgroundVertices[bufferPos * 8 + 5] = tmpPoint.y - centerY;
	    backgroundVertices[bufferPos * 8 + 6] = texU;
	    backgroundVertices[bufferPos * 8 + 7] = 1;
	}

	@Override
	protected void doRender(GL10 gl)
	{
	    // While updates run, the vertices are rebuilt every frame because cards may still be
	    // moving; invalidVertices stays true until updates stop.
	    if (invalidVertices || needsUpdates())
	    {
	        updateShadow();
	        invalidVertices = needsUpdates();
	    }

	    gl.glPushMatrix();
	    // The vertices are centre-relative, so the shadow is scaled about the view's center, 1.2
	    // wide and 1.3 tall.
	    gl.glTranslatef(getWidthf() / 2, getHeightf() / 2, 0);
	    gl.glScalef(1.2f, 1.3f, 1);

	    // Each vertex is four floats (16 bytes), with the position at float 0 and the texture
	    // coordinates at float 2.
	    gl.glVertexPointer(2, GL10.GL_FLOAT, 4 * 4, ((Buffer) vertexBuffer).rewind());
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 4 * 4, ((Buffer) vertexBuffer).position(2));

	    // Draw the triangle strips
	    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, drawnShadowCount * 2);
	    gl.glPopMatrix();
	}

	@Override
	public void cardRemoved(Card card)
	{
	    // The base class detaches the node; relayout is deferred to the next update, and updates
	    // are turned on if they were off.
	    super.cardRemoved(card);

	    if (!needToMoveCardsIntoPlace)
	    {
	        if (!needsUpdates())
	        {
	            // Ensure that updates are enabled
	            setNeedsUpdates(true);
	        }
	        needToMoveCardsIntoPlace = true;
	    }

	    // The removed card may still have the focus
	    if (card.node().isFocused())
	    {
	        getScene().setFocusedView(null);
	    }
	}
}
