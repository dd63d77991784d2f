package com.welronix.util;

/**
 * A rectangle in layout pixels: the top-left corner and the size, y growing downward.
 */
public abstract class Rect {
	public abstract int getX();
	public abstract int getY();
	public abstract int getWidth();
	public abstract int getHeight();
	public abstract void set(int x, int y, int width, int height);

	public float getWidthf() {
		return getWidth();
	}

	public float getHeightf() {
		return getHeight();
	}

	public Point getPosition() {
		return new Point.Int(getX(), getY());
	}

	public void setPosition(int x, int y) {
		set(x, y, getWidth(), getHeight());
	}

	public boolean contains(float x, float y) {
		return x >= getX() && y >= getY() && x < getX() + getWidth() && y < getY() + getHeight();
	}

	/**
	 * Moves each edge inward by the matching inset.
	 */
	public void inset(Insets insets) {
		set(getX() + insets.getLeft(), getY() + insets.getTop(),
				getWidth() - insets.getLeft() - insets.getRight(), getHeight() - insets.getTop() - insets.getBottom());
	}

	public static Rect clone(Rect r) {
		return new Int(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	public String toString() {
		return "{{" + getX() + ", " + getY() + "}, {" + getWidth() + ", " + getHeight() + "}}";
	}

	public static class Int extends Rect {
		public int x, y, width, height;

		public Int() {
		}

		public Int(int x, int y, int width, int height) {
			set(x, y, width, height);
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public void set(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}
}
