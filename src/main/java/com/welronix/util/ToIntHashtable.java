package com.welronix.util;

import java.util.Hashtable;

/**
 * A table from any key to an Integer value.
 */
public class ToIntHashtable extends Hashtable<Object, Integer> {
}
