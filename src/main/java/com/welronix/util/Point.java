package com.welronix.util;

/**
 * A point in layout pixels. Point.Int and Point.Float keep their coordinates in public fields; the
 * int getters of a Point.Float round toward zero.
 */
public abstract class Point {
	public static Point POINT_ZERO = new Int(0, 0);

	public abstract int getX();
	public abstract int getY();
	public abstract float getXf();
	public abstract float getYf();
	public abstract void set(float x, float y);

	public void setX(int x) {
		set(x, getYf());
	}

	public void offset(Point p) {
		offset(p.getXf(), p.getYf());
	}

	public void offset(int dx, int dy) {
		offset((float) dx, (float) dy);
	}

	protected void offset(float dx, float dy) {
		set(getXf() + dx, getYf() + dy);
	}

	public void subtract(Point p) {
		offset(-p.getXf(), -p.getYf());
	}

	/**
	 * A copy of the same kind, so an int point stays an int point.
	 */
	public static Point clone(Point p) {
		if (p instanceof Int) {
			return new Int(p);
		}
		return new Float(p.getXf(), p.getYf());
	}

	public static Point makePoint(float x, float y) {
		return new Float(x, y);
	}

	public String toString() {
		return "{" + getXf() + ", " + getYf() + "}";
	}

	public static class Int extends Point {
		public int x, y;

		public Int() {
		}

		public Int(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public Int(Point p) {
			this(p.getX(), p.getY());
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public float getXf() {
			return x;
		}

		public float getYf() {
			return y;
		}

		public void set(float x, float y) {
			this.x = (int) x;
			this.y = (int) y;
		}
	}

	public static class Float extends Point {
		public float x, y;

		public Float() {
		}

		public Float(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return (int) x;
		}

		public int getY() {
			return (int) y;
		}

		public float getXf() {
			return x;
		}

		public float getYf() {
			return y;
		}

		public void set(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
