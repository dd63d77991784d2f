/*
 * Copies a bitmap's pixels into a power-of-two RGBA buffer with alpha premultiplied, then uploads
 * that buffer lazily from bind() and binds it on later calls. A static generation counter, raised
 * by contextCreated(), makes every texture upload again under a new context. Deletions queued by
 * dispose() wait in a shared list until deleteDisposed() runs on the GL side. drawQuad() is shared
 * with View for untextured fills.
 */
package com.welronix.ui;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture made from a bitmap: its pixels, premultiplied, are kept and uploaded with
 * glTexImage2D into a power-of-two texture on first use, and again after the GL context is lost.
 */
public class Texture2D {
	/**
	 * GL context count; a texture whose uploaded differs from it has no valid name in the current
	 * context.
	 */
	private static int generation;
	/**
	 * Names waiting for glDeleteTextures, one single-element array each because that call takes an
	 * int[].
	 */
	private static final Vector<int[]> disposed = new Vector<int[]>();
	/**
	 * Shared by every drawQuad call; native order is needed because GL reads the floats directly.
	 */
	private static final FloatBuffer vertices = buffer(8), coords = buffer(8);

	private final ByteBuffer pixels;
	private final int width, height, textureWidth, textureHeight;
	private final int[] name = new int[1];
	/**
	 * The generation this texture was last uploaded in; -1 means never, so the first bind uploads.
	 */
	private int uploaded = -1;

	public Texture2D(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// Smallest power of two at least the size: width 100 gives highestOneBit(199) = 128, width
		// 128 gives highestOneBit(255) = 128, and width 0 gives 1.
		textureWidth = Integer.highestOneBit(Math.max(1, width * 2 - 1));
		textureHeight = Integer.highestOneBit(Math.max(1, height * 2 - 1));
		pixels = ByteBuffer.allocateDirect(textureWidth * textureHeight * 4);
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			// Each bitmap row starts at its own texture row; the padding to the right and below
			// stays at the zero fill of a new direct buffer, which is transparent.
			pixels.position(y * textureWidth * 4);
			for (int c : row) {
				int a = c >>> 24;
				// Bytes go in R, G, B, A order to match GL_RGBA/GL_UNSIGNED_BYTE; red 200 with
				// alpha 128 is stored as 200*128/255 = 100.
				pixels.put((byte) ((c >> 16 & 255) * a / 255)).put((byte) ((c >> 8 & 255) * a / 255))
						.put((byte) ((c & 255) * a / 255)).put((byte) a);
			}
		}
		// glTexImage2D reads from the buffer's position, so it must be back at the start.
		pixels.position(0);
	}

	private static FloatBuffer buffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** The bitmap's size in pixels. */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The size of the GL texture (powers of two); texture coordinates are pixels over these. */
	public int getTextureWidth() {
		return textureWidth;
	}

	public int getTextureHeight() {
		return textureHeight;
	}

	/** Enables texturing and binds this texture, uploading it first when needed. */
	public void bind(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		if (uploaded != generation) {
			uploaded = generation;
			gl.glGenTextures(1, name, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0, GL10.GL_RGBA,
					GL10.GL_UNSIGNED_BYTE, pixels);
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, name[0]);
		}
	}

	/** Draws the whole bitmap into the rect with the current GL colour. */
	public void draw(GL10 gl, float x, float y, float w, float h) {
		draw(gl, x, y, w, h, 0, 0, (float) width / textureWidth, (float) height / textureHeight);
	}

	/** Draws the part between texture coordinates (s0,t0) and (s1,t1) into the rect. */
	public void draw(GL10 gl, float x, float y, float w, float h, float s0, float t0, float s1, float t1) {
		bind(gl);
		drawQuad(gl, x, y, w, h, s0, t0, s1, t1);
	}

	/** Draws a rect as a triangle strip with the given texture coordinates and current state. */
	static void drawQuad(GL10 gl, float x, float y, float w, float h, float s0, float t0, float s1, float t1) {
		vertices.put(0, x).put(1, y).put(2, x).put(3, y + h).put(4, x + w).put(5, y).put(6, x + w).put(7, y + h);
		coords.put(0, s0).put(1, t0).put(2, s0).put(3, t1).put(4, s1).put(5, t0).put(6, s1).put(7, t1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** Frees the GL texture at the start of the next frame; the texture is not used again. */
	public void dispose() {
		// Only a name from the current context is queued; after a context change the old name is
		// already gone.
		if (uploaded == generation) {
			disposed.add(new int[] { name[0] });
			uploaded = -1;
		}
	}

	/** Called by the Director: a new GL context makes every texture upload again. */
	static void contextCreated() {
		generation++;
		// Queued names belonged to the lost context and must not be deleted in the new one.
		disposed.clear();
	}

	/** Called by the Director at the start of a frame. */
	static void deleteDisposed(GL10 gl) {
		while (!disposed.isEmpty()) {
			gl.glDeleteTextures(1, disposed.remove(0), 0);
		}
	}
}
