package com.welronix.hearts_demobuynow.game.players;

import com.welronix.hearts_demobuynow.Strings;
import com.welronix.hearts_demobuynow.game.Card;
import com.welronix.hearts_demobuynow.game.CardVector;
import com.welronix.hearts_demobuynow.game.Player;
import com.welronix.hearts_demobuynow.game.PlayerVector;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;
import com.welronix.util.Random;

/**
 * Subclasses supply names and images arrays; playerIndex picks one entry from each, so it must
 * stay within their bounds.
 */
public abstract class ComputerPlayer extends Player
{
    protected boolean showJoker;
    protected int playerIndex;
   
    protected void doChooseCard(CardVector validCards)
    {
        final Card card = playCard(validCards);
        makeCardChoice(card);
    }

    protected abstract String[] getImages();
    protected abstract String[] getNames();
    protected abstract Card playCard(CardVector validCards);
    protected abstract CardVector selectCardsToDump();

    public void initWithStateLoader(PLStateLoader loader)
    		throws StateSaverException
    {
    	super.initWithStateLoader(loader);
    	playerIndex = loader.getInt("playerIndex");
    	showJoker = loader.getBoolean("joker");
    	setPlayerIndex(playerIndex);	// so we have dependent attributes set correctly
    }
    
    public void saveState(PLStateSaver saver)
    {
    	super.saveState(saver);
    	saver.set("playerIndex", playerIndex);
    	// The joker key is written only when true, so state for a non-joker carries no joker key.
    	if (showJoker)
    	{
    		saver.set("joker", showJoker);
    	}
    }

    protected void setPlayerIndex(int index)
    {
    }
       
    public String getImage()
    {
        return showJoker ? "avatar_motley.ctx" : getImages()[playerIndex];
    }

    protected String generateName()
    {
        return showJoker ? Strings.getString("JOKER_NAME") : getNames()[playerIndex];
    }

    public void choosePassCards()
    {
        game.discardCards(selectCardsToDump(), this);
    }
    
    protected static Card getHighCard(CardVector trick)
    {
        // Highest card of the first card's suit; cards of other suits never count. Null for an
        // empty trick.
        Card highCard;
        if (trick.size() == 0)
        {
            highCard = null;
        }
        else
        {
            highCard = trick.elementAt(0);
            for (int i = 0; i < trick.size(); i++)
            {
                Card c = trick.elementAt(i);
                if (c.suit == highCard.suit)
                {
                    if (c.face > highCard.face)
                    {
                        highCard = c;
                    }
                }
            }
        }
        return highCard;
    }

    protected static boolean hasQueenOfSpades(CardVector cards)
    {
        return cards.hasCard(Card.FACE_QUEEN, Card.SUIT_SPADE);
    }

    protected Card getJackOfDiamonds(CardVector cards)
    {
        return game.getJackOfDiamondsRule() ? cards.getCard(Card.FACE_JACK,
                Card.SUIT_DIAMOND) : null;
    }

    protected static boolean isQueenOfSpades(Card card)
    {
        return card.face == Card.FACE_QUEEN && card.suit == Card.SUIT_SPADE;
    }

    protected void selectPassCard(Card card, CardVector passCards,
            CardVector cardsToPass)
    {
        // A null card, or one no longer in passCards, is ignored, so no card is passed twice.
        if (card != null && passCards.hasCard(card))
        {
            cardsToPass.addElement(card);
            passCards.removeElement(card);
        }
    }

    /** returns true if we can shoot the moon, meaning no one else has any points */
    protected boolean canShootTheMoon()
    {
    	PlayerVector pv = game.getPlayers();
    	for (Player p : pv)
    	{
    		if (p != this)
    		{
    			if (p.getScore() > 0)
    			{
    				return false;
    			}
    		}
    	}
    	return true;
    }
    
    public boolean isHuman()
    {
        return false;
    }

    /**
     * picks an index not yet used by the other players of the same class, and possibly makes this player the joker
     * @param similarPlayers the players already chosen
     */
    public final void randomize(PlayerVector similarPlayers)
    {
        // find which indices are taken and whether the joker is already in use
        boolean[] usedPlayers = new boolean[3];
        boolean foundJoker = false;
        for(Player p:similarPlayers)
        {
        	if(p instanceof ComputerPlayer)
        	{
        		ComputerPlayer cp = (ComputerPlayer)p;
        		// The joker is looked for among all computer players, but an index counts as taken
        		// only for players of this exact class.
        		foundJoker |= cp.showJoker;
        		if(p.getClass() == this.getClass())
        			usedPlayers[cp.playerIndex] = true; // flag this player as taken
        	}
        }
        
        // the joker shouldn't be seen more than once
        if(!foundJoker)
        	showJoker = (Random.sharedRandom.nextFloat() < 0.125f);	// about 1 in 8 players we haven't seen yet is the joker
        
        // even if we are the joker, choose some name to go with it
        int idx = Random.sharedRandom.nextInt(3);
        int picked = 0;
        for(int x=0; x<=idx; )
        {
        	// if not taken, then found next available. otherwise check next
        	if(!usedPlayers[picked%3])
        		x++;
        	picked++;
        }
        playerIndex = (picked-1)%3;
        setPlayerIndex(playerIndex);
    }
    
}
