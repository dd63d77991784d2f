/*
 * Abstract picture that knows its pixel size and draws itself with OpenGL ES; getImage hands out
 * cached instances through ImageManager, so callers share one object per file.
 */
package com.welronix.system;

import javax.microedition.khronos.opengles.GL10;

/**
 * A picture loaded by its requested file name (see ImageManager); getImage gives TextureImages.
 */
public abstract class Image {
	public static Image getImage(String name) {
		return ImageManager.getImage(name);
	}

	public abstract int getWidth();

	public abstract int getHeight();

	/** Draws the image into a rect with the current GL colour. */
	public abstract void draw(GL10 gl, float x, float y, float w, float h);

	/** Draws the part (sx, sy, sw, sh) of the image, in its pixels, into a rect. */
	public abstract void draw(GL10 gl, float x, float y, float w, float h, float sx, float sy, float sw, float sh);
}
