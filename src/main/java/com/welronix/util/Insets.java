package com.welronix.util;

/**
 * Edge distances, always given in the order left, right, top, bottom.
 */
public abstract class Insets {
	public static Insets INSETS_ZERO = new Int(0, 0, 0, 0);

	public abstract int getLeft();
	public abstract int getRight();
	public abstract int getTop();
	public abstract int getBottom();

	public float getLeftf() {
		return getLeft();
	}

	public float getRightf() {
		return getRight();
	}

	public float getTopf() {
		return getTop();
	}

	public float getBottomf() {
		return getBottom();
	}

	public static Insets makeInsets(int left, int right, int top, int bottom) {
		return new Int(left, right, top, bottom);
	}

	public static class Int extends Insets {
		public int left, right, top, bottom;

		public Int(int left, int right, int top, int bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}

		public int getLeft() {
			return left;
		}

		public int getRight() {
			return right;
		}

		public int getTop() {
			return top;
		}

		public int getBottom() {
			return bottom;
		}
	}
}
