/*
 * Caches one texture-backed image per resolved file: the layout's file map is consulted on every
 * lookup, but a file is read and decoded only once. Reading, decoding and texture creation run
 * under the class lock; a failure throws and caches nothing, so the next call tries again.
 */
package com.welronix.system;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welronix.system.layout.Layout;
import com.welronix.ui.Texture2D;
import com.welronix.ui.TextureImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads images by requested file name (through the layout's file map) with BitmapFactory, once
 * per file.
 */
public class ImageManager {
	private static Hashtable<String, Image> images = new Hashtable<String, Image>();

	public static void initStatics() {
		// Drops every cached image, so later lookups read their files again.
		images = new Hashtable<String, Image>();
	}

	static synchronized Image getImage(String name) {
		// Names that the file map gives the same file share one image.
		String file = Layout.getUniversalFileMap().getString(name);
		Image image = images.get(file);
		if (image == null) {
			Bitmap bitmap;
			try (InputStream in = Layout.openFile(name)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				throw new RuntimeException("Cannot read image " + name, e);
			}
			if (bitmap == null) {
				throw new RuntimeException("Cannot decode image " + name);
			}
			image = new TextureImage(new Texture2D(bitmap), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			// Recycling frees the bitmap's pixels; its width and height have already been read and
			// nothing uses it afterwards.
			bitmap.recycle();
			images.put(file, image);
		}
		return image;
	}
}
