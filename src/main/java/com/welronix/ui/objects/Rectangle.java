package com.welronix.ui.objects;

import com.welronix.ui.Node;
import com.welronix.ui.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured rect of a Group3D, centred on the group's origin, drawn with the group's colour;
 * a reversed one faces the other way (seen when the group is turned over).
 */
public class Rectangle extends Node {
	public Texture2D texture;
	private final float width, height;
	private final boolean reversed;

	public Rectangle(float width, float height) {
		this(width, height, false);
	}

	public Rectangle(float width, float height, boolean reversed) {
		this.width = width;
		this.height = height;
		this.reversed = reversed;
	}

	void render(GL10 gl) {
		if (texture != null) {
			float s = (float) texture.getWidth() / texture.getTextureWidth(), t = (float) texture.getHeight() / texture.getTextureHeight();
			if (reversed) {
				texture.draw(gl, width / 2, -height / 2, -width, height, s, 0, 0, t);
			} else {
				texture.draw(gl, -width / 2, -height / 2, width, height, 0, 0, s, t);
			}
		}
	}
}
