/*
 * Lets colour actions work on any object through four components that are read one at a time and
 * set together.
 */
package com.welronix.ui.interfaces;

/**
 * Something with a colour that actions can change: red, green, blue and alpha from 0 to 1.
 */
public interface Colorable {
	void setColor(float r, float g, float b, float a);

	float getRed();

	float getGreen();

	float getBlue();

	float getAlpha();
}
