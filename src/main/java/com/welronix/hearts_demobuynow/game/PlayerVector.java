package com.welronix.hearts_demobuynow.game;

import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.propertylist.PLSavable;
import com.welronix.system.saving.propertylist.PLStateLoader;
import com.welronix.system.saving.propertylist.PLStateSaver;
import com.welronix.util.Random;

import java.util.Collections;
import java.util.Vector;

public class PlayerVector extends Vector<Player> implements PLSavable
{
    public PlayerVector()
    {
    }

    public PlayerVector(PlayerVector copy)
    {
        super(copy);
    }

    public void shuffle()
    {
        // move each player to a position chosen randomly from among its own
        // and all previous ones
        int size = size();
        // Element i moves to a uniformly chosen slot in 0..i, so every order is equally likely
        // given a uniform nextInt. Starting at 1 skips the first element, which has only one slot.
        for (int i = 1; i < size; i++)
        {
            Player p = elementAt(i);
            removeElementAt(i);
            insertElementAt(p, Random.sharedRandom.nextInt(i + 1));
        }
    }

    public void sortBy(PlayerSorter sorter)
    {
        Collections.sort(this, sorter);
    }

    public void saveState(PLStateSaver stateSaver)
    {
        stateSaver.set("players", (Vector) this);
    }

    public void initWithStateLoader(PLStateLoader stateLoader) throws StateSaverException
    {
        Vector tmp = stateLoader.getVector("players");
        // Appends to whatever is already held, so loading into a non-empty vector keeps the old
        // players too.
        addAll(tmp);
    }

    public void addAll(Player p[])
    {
        ensureCapacity(size() + p.length);
        for (int i = 0; i < p.length; i++)
        {
            addElement(p[i]);
        }
    }

    public int indexOfHumanPlayer()
    {
        int count = size();
        for (int i = 0; i < count; i++)
        {
            Player p = elementAt(i);
            if (p.isHuman())
                return i;
        }
        return -1;
    }

    public void reverse()
    {
        int size = size();
        // Moves each element from the second-to-last down to the first onto the end: [A,B,C,D]
        // becomes [A,B,D,C], then [A,D,C,B], then [D,C,B,A]. Sizes 0 and 1 are left unchanged.
        for (int i = size - 2; i >= 0; i--)
        {
            Player p = elementAt(i);
            removeElementAt(i);
            addElement(p);
        }
    }

    public Player dequeue()
    {
        // Throws on an empty vector, as pop does.
        Player ret = elementAt(0);
        removeElementAt(0);
        return ret;
    }
    public Player pop()
    {
    	int idx = size() - 1;
    	Player ret = elementAt(idx);
    	removeElementAt(idx);
    	return ret;
    }
    
    /**
     * Move players forward or backwards in the vector. Forward moves the back to the front. Backward move the front to the back.
     * For forward shifts (positive values), the given number of players will be taken from the back. For backward shifts (negative values)
     * the given number of players will be taken from the front. 
     * @param amount - Number of players to shift. Positive for forward shifts. Negative for backward shifts.
     *
     */
    public void shift(int amount)
    {
    	final int size = size();
    	
    	if(amount < 0)
    	{
    		//if the opposite shift moves fewer players, do that instead
    		amount= -amount;
    		// Backward by n is the same as forward by size - n, so with 4 players shift(-3)
    		// becomes shift(1). Amounts beyond the size reduce the same way: shift(6) on 4 players
    		// becomes shift(2).
    		int actual = size - amount;
    		if(actual < amount)
    			shift(actual);
    		else
    		{
	    		for(int x=0; x<amount; x++)
	    		{
	    			Player p = dequeue();
	    			addElement(p);
	    		}
    		}
    	}
    	else if(amount > 0)
    	{
    		int actual = size - amount;
    		if(actual < amount)
    			shift(-actual);
    		else
    		{
	    		for(int x=0; x<amount; x++)
	    		{
	    			Player p = pop();
	    			insertElementAt(p, 0);
	    		}
    		}
    	}
    }
}
