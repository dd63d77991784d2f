/*
 * Loads named sprite rects from a property-list file and resolves each against the TextureImage
 * the file names. A sprite's offset is added to that image's place in its texture, and texture
 * coordinates are then found by dividing by the power-of-two texture size. Atlases are built once
 * per file name and kept in a static table, so later getAtlas calls share one instance.
 */
package com.welronix.ui;

import com.welronix.system.Image;
import com.welronix.system.PropertyListFetcher;
import com.welronix.system.layout.Layout;

import java.util.Hashtable;
import java.util.Map;

/**
 * Named sprites in one texture. An atlas file (such as "card.atlas") is a property list
 * {image: requested image name, sprites: {sprite name: "{{x, y}, {w, h}}" in image pixels}}.
 */
public class TextureAtlas {
	/** A sprite's rect in the texture, in pixels and in texture coordinates. */
	public static class SubtextureInfo {
		public int x, y, width, height;
		public float texMinX, texMinY, texMaxX, texMaxY;
	}

	/**
	 * Every atlas ever loaded, keyed by file name; none are removed.
	 */
	private static final Hashtable<String, TextureAtlas> atlases = new Hashtable<String, TextureAtlas>();
	protected Texture2D texture;
	private final Hashtable<String, SubtextureInfo> sprites = new Hashtable<String, SubtextureInfo>();

	/** For subclasses that set texture and answer getInfoForSprite themselves. */
	protected TextureAtlas() {
	}

	private TextureAtlas(String fileName) {
		Map<?, ?> plist = (Map<?, ?>) Layout.parseFile(fileName);
		// The named image must be a TextureImage, or the cast throws.
		TextureImage image = (TextureImage) Image.getImage((String) plist.get("image"));
		texture = image.getTexture();
		float tw = texture.getTextureWidth(), th = texture.getTextureHeight();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) plist.get("sprites")).entrySet()) {
			// The first four numbers parsed are taken as x, y, width and height.
			float[] r = PropertyListFetcher.parseNumbers((String) e.getValue());
			SubtextureInfo si = new SubtextureInfo();
			// Sprite pixels are relative to the image, so the image's place in the texture is
			// added: with the image at x 256 and the sprite at x 10 and width 32, si.x is 266.
			si.x = image.getX() + (int) r[0];
			si.y = image.getY() + (int) r[1];
			si.width = (int) r[2];
			si.height = (int) r[3];
			// Continuing with a 512-wide texture: texMinX is 266/512 ≈ 0.520 and texMaxX is
			// 298/512 ≈ 0.582.
			si.texMinX = si.x / tw;
			si.texMinY = si.y / th;
			si.texMaxX = (si.x + si.width) / tw;
			si.texMaxY = (si.y + si.height) / th;
			sprites.put((String) e.getKey(), si);
		}
	}

	/** The atlas of the given file, loaded once. */
	public static synchronized TextureAtlas getAtlas(String fileName) {
		TextureAtlas atlas = atlases.get(fileName);
		if (atlas == null) {
			// Runs inside the synchronized method, so concurrent first calls for one file build a
			// single atlas.
			atlases.put(fileName, atlas = new TextureAtlas(fileName));
		}
		return atlas;
	}

	public Texture2D getTexture() {
		return texture;
	}

	/** The sprite's rect; a missing name throws, naming it. */
	public SubtextureInfo getInfoForSprite(String name) {
		SubtextureInfo si = sprites.get(name);
		if (si == null) {
			throw new RuntimeException("No sprite " + name + " in atlas");
		}
		return si;
	}
}
