/*
 * Supplies Player comparators for PlayerVector.sortBy: ScoreSorter orders players by ascending
 * score, and ValueSorter orders them by ascending integers looked up per player in a
 * ToIntHashtable.
 */
package com.welronix.hearts_demobuynow.game;

import com.welronix.util.ToIntHashtable;

import java.util.Comparator;

public abstract class PlayerSorter implements Comparator<Player>
{
    public static final PlayerSorter ScoreSorter = new PlayerSorter() {
    	
        // lower score first; on a tie the human player comes first
        public int compare(Player first, Player second)
        {
        	// The sign of the difference decides the order: scores 5 and 12 give −7, so the 5
        	// sorts first, and equal scores give 0, which falls through to the human tie-break.
        	int ret = first.getScore() - second.getScore();
        	if (ret == 0)
        	{
        		if (first.isHuman() && ! second.isHuman())
        		{
        			ret = -1;
        		}
        		else if (second.isHuman() && ! first.isHuman())
        		{
        			ret = 1;
        		}
        	}
        	return ret;
        }
        
    };

    /**
     * Package-private, so new subclasses can only be declared inside this package.
     */
    PlayerSorter()
    {
    }

    public abstract int compare(Player first, Player second);

    public static class ValueSorter extends PlayerSorter
    {
    	ToIntHashtable valueData;
    	
    	public ValueSorter(ToIntHashtable _valueData)
    	{
    		valueData = _valueData;
    	}
    	
        public int compare(Player first, Player second)
        {
        	// The smaller stored value sorts first: values 3 and 8 give −5.
        	return valueData.get(first).intValue() - valueData.get(second).intValue();
        }
    	
    }
    
}
