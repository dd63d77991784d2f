/*
 * Breaks text into rows, sizes the view from them, and draws them from a texture that is rebuilt
 * lazily. The setters only mark the label changed; the next doRender calls buildTexture, which
 * recomputes the rows at the current width. sizeToFit uses the same rows, so after changing the
 * text or the wrapping the caller must call sizeToFit to resize.
 */
package com.welronix.ui.node;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.util.RGBAColor;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text in the font and colour of a label style ("ui.Label" unless named; keys font and color).
 * Lines break at '\n' and, when it wraps, at the spaces that keep each row within the width. The
 * alignment flags place the rows in the rect: horizontal 0 left, 1 right, 2 centre; vertical 0
 * top, 16 bottom, 32 centre. A new label is sized to fit its text (one row high when empty).
 */
public class Label extends View {
	private String text;
	private ConcreteFont font;
	/**
	 * Packed ARGB taken from the style; being final, the label keeps its style's colour.
	 */
	private final int textColor;
	private int alignment;
	private boolean wraps;
	/** The drawn text, rebuilt at the next render after a change. */
	private Texture2D textTexture;
	private boolean changed = true;

	public Label(String text) {
		this(text, "ui.Label");
	}

	public Label(String text, String style) {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary(style, true);
		font = ConcreteFont.getFont(dict.getString("font"));
		RGBAColor c = dict.getColor("color", null);
		// Components from 0 to 1 are scaled to 0–255, so an alpha of 0.5 gives 128.
		textColor = c == null ? Color.WHITE : Color.argb(Math.round(c.getAlpha() * 255), Math.round(c.getRed() * 255),
				Math.round(c.getGreen() * 255), Math.round(c.getBlue() * 255));
		this.text = text;
		setInteractionEnabled(false);
		// Runs with wraps still false, so a new label takes the width of its widest line.
		sizeToFit();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		changed = true;
	}

	public ConcreteFont getFont() {
		return font;
	}

	public void setFont(ConcreteFont font) {
		this.font = font;
		changed = true;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
		changed = true;
	}

	public void setWraps(boolean wraps) {
		this.wraps = wraps;
		changed = true;
	}

	public int getNumberOfRows() {
		return rows().length;
	}

	/** Fits the rect to the text: the widest row (or the width, when wrapping) and all rows. */
	public void sizeToFit() {
		String[] rows = rows();
		// When wrapping, the width is kept and only the height changes: three rows of a 20-pixel
		// font give 60.
		setSize(wraps ? getWidthf() : widest(rows), rows.length * font.getHeight());
	}

	protected void layout() {
		// A new size can change the wrapping, so the texture is rebuilt.
		changed = true;
	}

	private String[] rows() {
		Vector<String> rows = new Vector<String>();
		// The −1 limit keeps trailing empty lines, so text ending in a newline gets an extra empty
		// row, and empty text gives one row.
		for (String line : text.split("\n", -1)) {
			if (wraps) {
				String row = "";
				for (String word : line.split(" ")) {
					String longer = row.length() == 0 ? word : row + " " + word;
					// The first word of a row is always taken, so a word wider than the label
					// overflows on its own row instead of leaving an empty row.
					if (row.length() > 0 && font.stringWidth(longer) > getWidth()) {
						rows.add(row);
						row = word;
					} else {
						row = longer;
					}
				}
				// The last, unfinished row becomes the line added below.
				line = row;
			}
			rows.add(line);
		}
		return rows.toArray(new String[rows.size()]);
	}

	private int widest(String[] rows) {
		int w = 0;
		for (String row : rows) {
			w = Math.max(w, font.stringWidth(row));
		}
		return w;
	}

	/** Draws the rows white into a bitmap, colours it with the style's colour and makes a texture. */
	private void buildTexture() {
		changed = false;
		if (textTexture != null) {
			textTexture.dispose();
			textTexture = null;
		}
		String[] rows = rows();
		int w = widest(rows), lineHeight = font.getHeight(), h = rows.length * lineHeight;
		// Empty text gives a width of 0 and no texture, so nothing is drawn.
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < rows.length; i++) {
			// Each row is placed within the bitmap's width by the horizontal alignment bits.
			font.drawString(canvas, rows[i], AnchorAlignment.offset(font.stringWidth(rows[i]), w, alignment & 3), i * lineHeight);
		}
		if (textColor != Color.WHITE) {
			// SRC_IN keeps the drawn alpha and replaces the colour, tinting the white glyphs;
			// white text skips this step.
			canvas.drawColor(textColor, PorterDuff.Mode.SRC_IN);
		}
		textTexture = new Texture2D(bitmap);
		bitmap.recycle();
	}

	protected void doRender(GL10 gl) {
		if (changed) {
			buildTexture();
		}
		if (textTexture != null) {
			int w = textTexture.getWidth(), h = textTexture.getHeight();
			// The texture keeps the text's own size and is placed in the rect by the horizontal
			// bits and by the vertical bits shifted down four: 32 >> 4 is 2, centre.
			textTexture.draw(gl, AnchorAlignment.offset(w, getWidth(), alignment & 3), AnchorAlignment.offset(h, getHeight(), (alignment >> 4) & 3), w, h);
		}
	}
}
