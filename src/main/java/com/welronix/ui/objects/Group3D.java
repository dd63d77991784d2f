package com.welronix.ui.objects;

import com.welronix.ui.Node;
import com.welronix.ui.interfaces.Colorable;

import javax.microedition.khronos.opengles.GL10;

/**
 * A 3D group inside a View3D: position, rotation (a 3x3 matrix, turns composed in the group's
 * own axes), scale and colour applied to its children (groups, Rectangles, ViewWrappers).
 */
public class Group3D extends Node implements Colorable {
	/** The colour this group draws with (inherited times own), premultiplied by its alpha. */
	protected float premultipliedR = 1, premultipliedG = 1, premultipliedB = 1, premultipliedA = 1;
	private float x, y, z, scaleX = 1, scaleY = 1, scaleZ = 1;
	private float red = 1, green = 1, blue = 1, alpha = 1;
	private final float[] color = { 1, 1, 1, 1 };
	private final float[] rotation = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
	private boolean visible = true;

	public void addChild(Node child) {
		children.add(child);
	}

	public int getX() {
		return (int) x;
	}

	public int getY() {
		return (int) y;
	}

	public float getZ() {
		return z;
	}

	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScale(float x, float y, float z) {
		scaleX = x;
		scaleY = y;
		scaleZ = z;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Copies the rotation into out, row by row (out[0] = cos and out[1] = -sin of a z turn). */
	public void getRotation(float[] out) {
		System.arraycopy(rotation, 0, out, 0, 9);
	}

	public void resetRotation() {
		rotation[0] = rotation[4] = rotation[8] = 1;
		rotation[1] = rotation[2] = rotation[3] = rotation[5] = rotation[6] = rotation[7] = 0;
	}

	public void rotateY(float radians) {
		rotate(radians, 0, 1, 0);
	}

	public void rotateZ(float radians) {
		rotate(radians, 0, 0, 1);
	}

	/** Turns the group by the angle about an axis of its own. */
	public void rotate(float radians, float ax, float ay, float az) {
		float l = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		ax /= l;
		ay /= l;
		az /= l;
		float c = (float) Math.cos(radians), s = (float) Math.sin(radians), t = 1 - c;
		float[] r = { t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay, t * ax * ay + s * az, t * ay * ay + c,
				t * ay * az - s * ax, t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c };
		float[] m = rotation.clone();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				rotation[i * 3 + j] = m[i * 3] * r[j] + m[i * 3 + 1] * r[3 + j] + m[i * 3 + 2] * r[6 + j];
			}
		}
	}

	public void setColor(float r, float g, float b, float a) {
		red = r;
		green = g;
		blue = b;
		alpha = a;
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

	/** Draws the group as the child of something of the given (unpremultiplied) colour. */
	public void render(GL10 gl, float r, float g, float b, float a) {
		if (!visible) {
			return;
		}
		color[0] = r * red;
		color[1] = g * green;
		color[2] = b * blue;
		color[3] = a * alpha;
		premultipliedR = color[0] * color[3];
		premultipliedG = color[1] * color[3];
		premultipliedB = color[2] * color[3];
		premultipliedA = color[3];
		float[] m = rotation;
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glMultMatrixf(new float[] { m[0], m[3], m[6], 0, m[1], m[4], m[7], 0, m[2], m[5], m[8], 0, 0, 0, 0, 1 }, 0);
		gl.glScalef(scaleX, scaleY, scaleZ);
		renderChildren(gl);
		gl.glPopMatrix();
	}

	/** Draws the children with this group's colour. */
	protected void renderChildren(GL10 gl) {
		for (Object n : children.toArray()) {
			if (n instanceof Group3D) {
				((Group3D) n).render(gl, color[0], color[1], color[2], color[3]);
			} else if (n instanceof ViewWrapper) {
				((ViewWrapper) n).render(gl, color[0], color[1], color[2], color[3]);
			} else {
				gl.glColor4f(premultipliedR, premultipliedG, premultipliedB, premultipliedA);
				((Rectangle) n).render(gl);
			}
		}
	}
}
