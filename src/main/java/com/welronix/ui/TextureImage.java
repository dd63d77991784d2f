/*
 * Represents a pixel rect of a shared Texture2D as an image. The rect's edges are turned into
 * texture coordinates by dividing by the texture's power-of-two size. Its draw methods convert a
 * sub-rect given in the image's own pixels into those coordinates and hand the result to
 * Texture2D.draw.
 */
package com.welronix.ui;

import com.welronix.system.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image that is a rect (in pixels) of a texture; getLeft/Top/Right/Bottom are its texture
 * coordinates.
 */
public class TextureImage extends Image {
	private final Texture2D texture;
	private final int x, y, width, height;

	public TextureImage(Texture2D texture, int x, int y, int width, int height) {
		this.texture = texture;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Texture2D getTexture() {
		return texture;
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

	/**
	 * With x 64, width 32 and a 256-wide texture, left is 0.25 and right is 96/256 = 0.375.
	 */
	public float getLeft() {
		return (float) x / texture.getTextureWidth();
	}

	public float getRight() {
		return (float) (x + width) / texture.getTextureWidth();
	}

	public float getTop() {
		return (float) y / texture.getTextureHeight();
	}

	public float getBottom() {
		return (float) (y + height) / texture.getTextureHeight();
	}

	public void draw(GL10 gl, float x, float y, float w, float h) {
		draw(gl, x, y, w, h, 0, 0, width, height);
	}

	/**
	 * sx, sy, sw and sh are pixels inside this image's rect, offset by the rect's place in the
	 * texture before division.
	 */
	public void draw(GL10 gl, float x, float y, float w, float h, float sx, float sy, float sw, float sh) {
		float tw = texture.getTextureWidth(), th = texture.getTextureHeight();
		texture.draw(gl, x, y, w, h, (this.x + sx) / tw, (this.y + sy) / th, (this.x + sx + sw) / tw, (this.y + sy + sh) / th);
	}
}
