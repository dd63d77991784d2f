package com.welronix.util;

/**
 * A colour with red, green, blue and alpha from 0 to 1.
 */
public class RGBAColor {
	private final float red, green, blue, alpha;

	public RGBAColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}

	public float getAlpha() {
		return alpha;
	}

	public static RGBAColor getBlackColor() {
		return new RGBAColor(0, 0, 0, 1);
	}

	public static RGBAColor getWhiteColor() {
		return new RGBAColor(1, 1, 1, 1);
	}
}
