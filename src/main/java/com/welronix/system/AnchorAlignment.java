/*
 * Computes where a box sits inside a container from a packed alignment code, splitting it into a
 * horizontal and a vertical part and giving each axis its own offset.
 */
package com.welronix.system;

import com.welronix.util.Point;
import com.welronix.util.Size;

/**
 * Places a size inside another by alignment flags: horizontal 0 left, 1 right, 2 centre; vertical
 * 0 top, 16 bottom, 32 centre (17 is bottom-right, 34 centred).
 */
public class AnchorAlignment {
	public static Point align(Size size, Size inSize, int alignment) {
		return align(size.getWidth(), size.getHeight(), inSize.getWidth(), inSize.getHeight(), alignment, new Point.Int(0, 0));
	}

	/** Writes the top-left corner of a width × height box aligned in inWidth × inHeight to out. */
	public static Point align(int width, int height, int inWidth, int inHeight, int alignment, Point out) {
		// Bits 0–1 give the horizontal part and bits 4–5 the vertical: 17 gives 1 and 1, so a
		// 20×10 box in 100×50 lands at (80, 40).
		out.set(offset(width, inWidth, alignment & 3), offset(height, inHeight, (alignment >> 4) & 3));
		return out;
	}

	/** The offset for an alignment part: 0 start, 1 end, 2 centre. */
	public static int offset(int size, int inSize, int part) {
		// Centring truncates: 20 in 101 gives 40. A box larger than its container gets a negative
		// offset, and part 3 falls to 0 like start.
		return part == 1 ? inSize - size : part == 2 ? (inSize - size) / 2 : 0;
	}
}
