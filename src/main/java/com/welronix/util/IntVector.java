package com.welronix.util;

import java.util.Vector;

/**
 * A vector of Integers. addElement(int) boxes the value, and removeElement(int) removes by value
 * (the boxed Integer), not by index.
 */
public class IntVector extends Vector<Integer> {
}
