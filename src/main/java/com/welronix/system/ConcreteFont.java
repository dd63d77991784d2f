/*
 * Builds and caches one Paint-backed font per layout font name; getFont is the only way in,
 * reading face, style and size from the layout's fonts dictionary on first use. Metrics are fixed
 * at construction, and drawString shifts by the ascent so callers give a line's top rather than
 * its baseline.
 */
package com.welronix.system;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;

import java.util.Hashtable;

/**
 * A font named in the layout's "fonts" ({face, style, size}), drawn with Android's typefaces.
 * Text is drawn white into bitmaps, which views turn into textures and tint.
 */
public class ConcreteFont {
	/**
	 * Keyed by font name; initStatics replaces it wholesale, after which fonts are rebuilt from
	 * the layout on next use.
	 */
	private static Hashtable<String, ConcreteFont> fonts = new Hashtable<String, ConcreteFont>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int ascent, height;

	private ConcreteFont(LayoutDictionary dict) {
		String style = dict.getString("style", "normal");
		// Only "bold" and "italic" are recognised; any other style, or none, gives a normal face.
		int s = style.equals("bold") ? Typeface.BOLD : style.equals("italic") ? Typeface.ITALIC : Typeface.NORMAL;
		paint.setTypeface(Typeface.create(dict.getString("face", "sans-serif"), s));
		// size has no default here, so a font entry without it throws.
		paint.setTextSize(dict.getFloat("size"));
		paint.setColor(Color.WHITE);
		Paint.FontMetrics m = paint.getFontMetrics();
		// Android's ascent is negative above the baseline: an ascent of -18.6 and descent of 4.9
		// give ascent 19 and height ceil(23.5) = 24.
		ascent = (int) Math.ceil(-m.ascent);
		// A line is at least as high as the font's size, even where the platform reports no metrics.
		height = (int) Math.ceil(Math.max(m.descent - m.ascent, paint.getTextSize()));
	}

	public static void initStatics() {
		fonts = new Hashtable<String, ConcreteFont>();
	}

	/** The font of that name in the layout's fonts (loaded once); a missing name throws. */
	public static synchronized ConcreteFont getFont(String name) {
		ConcreteFont font = fonts.get(name);
		if (font == null) {
			fonts.put(name, font = new ConcreteFont(Layout.getTopLevelDictionary("fonts").getChildDictionary(name, false)));
		}
		return font;
	}

	/** The height of a line of text in layout pixels. */
	public int getHeight() {
		return height;
	}

	/** The distance from the top of a line to its baseline. */
	public int getAscent() {
		return ascent;
	}

	public int stringWidth(String s) {
		return (int) Math.ceil(paint.measureText(s));
	}

	/** Draws the text in white with the top-left of its line at (x, y). */
	public void drawString(Canvas canvas, String s, float x, float y) {
		// Android draws text at its baseline, so the ascent is added to turn y, the line's top,
		// into one.
		canvas.drawText(s, x, y + ascent, paint);
	}
}
