/*
 * Draws an image as a nine-part frame on every render. stops gives the destination edges along
 * each axis, the image's insets give the source edges, and part draws each of the nine cells.
 * Everything is recomputed from the current size and insets on each draw, so nothing needs
 * rebuilding after a change.
 */
package com.welronix.ui.node;

import com.welronix.system.Image;
import com.welronix.ui.View;
import com.welronix.util.Insets;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image filling the view's rect in nine parts: the static edge insets (image pixels) keep
 * their size at the edges and corners, and the middle parts stretch (fill mode 0) or repeat at
 * the image's size (fill mode 1; with no insets the whole image tiles).
 */
public class ExpandingImageView extends View {
	private Image image;
	private int fillMode;
	private Insets edges = Insets.INSETS_ZERO;

	public ExpandingImageView() {
		setInteractionEnabled(false);
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setFillMode(int mode) {
		fillMode = mode;
	}

	public void setStaticEdgeInsets(Insets insets) {
		edges = insets;
	}

	protected void doRender(GL10 gl) {
		if (image == null) {
			return;
		}
		int iw = image.getWidth(), ih = image.getHeight();
		float[] dx = stops(edges.getLeft(), edges.getRight(), getWidthf());
		float[] dy = stops(edges.getTop(), edges.getBottom(), getHeightf());
		// Source columns: a 64-wide image with insets 8 and 8 gives 0, 8, 56 and 64.
		float[] sx = { 0, edges.getLeft(), iw - edges.getRight(), iw };
		float[] sy = { 0, edges.getTop(), ih - edges.getBottom(), ih };
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Only the middle column tiles across and only the middle row tiles down, so
				// corners are never repeated.
				part(gl, dx[col], dy[row], dx[col + 1] - dx[col], dy[row + 1] - dy[row], sx[col], sy[row], sx[col + 1] - sx[col],
						sy[row + 1] - sy[row], fillMode == 1 && col == 1, fillMode == 1 && row == 1);
			}
		}
	}

	/** Edges of the three parts along one side; edges wider than the side shrink in proportion. */
	private static float[] stops(int start, int end, float size) {
		if (start + end > size) {
			// Insets 30 and 10 on a 20-pixel side give s = 15, so the three parts are 15, 0 and 5.
			float s = start * size / (start + end);
			return new float[] { 0, s, s, size };
		}
		return new float[] { 0, start, size - end, size };
	}

	/** Draws the image part (sx, sy, sw, sh) into a rect, stretched or repeated along each axis. */
	private void part(GL10 gl, float x, float y, float w, float h, float sx, float sy, float sw, float sh, boolean tileX, boolean tileY) {
		// Empty parts, such as a zero inset or a squeezed-out middle, are skipped.
		if (w <= 0 || h <= 0 || sw <= 0 || sh <= 0) {
			return;
		}
		float stepX = tileX ? sw : w, stepY = tileY ? sh : h;
		for (float ty = 0; ty < h; ty += stepY) {
			float ch = Math.min(stepY, h - ty);
			for (float tx = 0; tx < w; tx += stepX) {
				float cw = Math.min(stepX, w - tx);
				// A tile cut short at the far edge takes only that much of the source, so it is
				// cropped rather than squeezed: source width 10 over 25 gives tiles 10, 10 and 5.
				// In stretch mode the whole source fills the rect.
				image.draw(gl, x + tx, y + ty, cw, ch, sx, sy, tileX ? cw : sw, tileY ? ch : sh);
			}
		}
	}
}
