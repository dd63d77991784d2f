package com.welronix.util;

/**
 * A width and height in layout pixels.
 */
public abstract class Size {
	public abstract int getWidth();
	public abstract int getHeight();

	public String toString() {
		return "{" + getWidth() + ", " + getHeight() + "}";
	}

	public static class Int extends Size {
		public int width, height;

		public Int(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public boolean equals(Object o) {
			return o instanceof Size && ((Size) o).getWidth() == width && ((Size) o).getHeight() == height;
		}

		public int hashCode() {
			return width * 31 + height;
		}
	}
}
