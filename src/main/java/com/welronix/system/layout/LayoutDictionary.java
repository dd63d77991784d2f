/*
 * Extends Hashtable with an optional parent to give layout data inheritance: get falls back along
 * the parent chain, and every typed getter reads through get, so inherited values count
 * everywhere. Inheriting dictionaries are shallow copies of a stored dictionary with the caller as
 * parent, built anew on each request; stored data keeps parent null. The name, a dotted path from
 * the resource, only labels errors.
 */
package com.welronix.system.layout;

import com.welronix.system.ConcreteFont;
import com.welronix.system.Image;
import com.welronix.system.PropertyListFetcher;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A dictionary of the layout data. An inheriting dictionary (getChildDictionary(path, true))
 * answers the keys it lacks from the dictionaries on its path, nearest first. Points, sizes, rects,
 * insets and colours are strings such as "{x, y}", "{w, h}", "{{x, y}, {w, h}}",
 * "{left, right, top, bottom}" and "{r, g, b, a}". A getter without a default throws a
 * RuntimeException naming a missing key; one with a default returns it.
 */
public class LayoutDictionary extends Hashtable<String, Object> {
	/**
	 * Dotted path from the root, used only in error messages.
	 */
	private final String name;
	/**
	 * Null for dictionaries made by convert; set for inheriting copies and merged dictionaries.
	 */
	private final LayoutDictionary parent;

	private LayoutDictionary(Map<String, Object> own, String name, LayoutDictionary parent) {
		// Copies only own's own entries; if own is a LayoutDictionary its parent is not carried
		// over.
		super(own);
		this.name = name;
		this.parent = parent;
	}

	/**
	 * Turns the dicts of a parsed property list into LayoutDictionaries, also inside arrays.
	 */
	@SuppressWarnings("unchecked")
	static Object convert(Object value, String name) {
		if (value instanceof Hashtable) {
			LayoutDictionary d = new LayoutDictionary((Map<String, Object>) value, name, null);
			for (Map.Entry<String, Object> e : d.entrySet()) {
				// Setting an entry's value is not a structural change, so the iteration stays
				// valid.
				e.setValue(convert(e.getValue(), name + "." + e.getKey()));
			}
			return d;
		}
		// Arrays are changed in place, so dictionaries inside them become LayoutDictionaries too,
		// named like "layout.x[0]".
		if (value instanceof Vector) {
			Vector<Object> v = (Vector<Object>) value;
			for (int i = 0; i < v.size(); i++) {
				v.setElementAt(convert(v.elementAt(i), name + "[" + i + "]"), i);
			}
		}
		return value;
	}

	/**
	 * Hashtable holds no null values, so null means absent; the lookup then climbs parent by
	 * parent, locking each in turn.
	 */
	@Override
	public synchronized Object get(Object key) {
		Object value = super.get(key);
		return value == null && parent != null ? parent.get(key) : value;
	}

	/**
	 * This dictionary's own keys, sorted, so that walking them has one fixed order.
	 */
	@Override
	public Set<String> keySet() {
		// A new TreeSet each call: it holds own keys only, and changing it leaves the dictionary
		// untouched.
		return new TreeSet<String>(super.keySet());
	}

	private Object require(String key) {
		Object value = get(key);
		if (value == null) {
			throw new RuntimeException("Layout data " + name + " has no key " + key);
		}
		return value;
	}

	private float[] numbers(String key, int count) {
		Object value = require(key);
		// Every value is read through its string form, so a plain number or a nested dictionary
		// fails the count check.
		float[] n = PropertyListFetcher.parseNumbers(value.toString());
		if (n == null || n.length != count) {
			throw new RuntimeException("Layout data " + name + "." + key + " is not " + count + " numbers: " + value);
		}
		return n;
	}

	/**
	 * The dictionary at the dotted path ("app.GameScene.PlayerHUD"); when inherit is true it also
	 * answers the keys of the dictionaries on the way.
	 */
	public LayoutDictionary getChildDictionary(String path, boolean inherit) {
		LayoutDictionary d = this;
		// With inherit, each step copies the next dictionary with the previous one as parent, so
		// "app.GameScene" answers from GameScene, then app, then this dictionary.
		for (String key : path.split("\\.")) {
			// A missing step throws from require inside getDictionary; a step that is not a
			// dictionary gives null and the error below.
			d = d.getDictionary(key, inherit);
			if (d == null) {
				throw new RuntimeException("Layout data " + name + "." + path + " is not a dictionary");
			}
		}
		return d;
	}

	/**
	 * The dictionary under key (null when the value is something else), inheriting from this one
	 * when inherit is true.
	 */
	public LayoutDictionary getDictionary(String key, boolean inherit) {
		Object value = require(key);
		if (!(value instanceof LayoutDictionary)) {
			return null;
		}
		LayoutDictionary d = (LayoutDictionary) value;
		// The copy is new each call, so keys put into it do not reach the stored dictionary.
		return inherit ? new LayoutDictionary(d, d.name, this) : d;
	}

	public LayoutDictionary getDictionary(String key) {
		return getDictionary(key, false);
	}

	/**
	 * This dictionary with the keys of other put over it.
	 */
	public LayoutDictionary getMergedDictionary(LayoutDictionary other) {
		// merged's own keys come from other and its parents, nearest first; anything else falls
		// back to this through parent.
		LayoutDictionary merged = new LayoutDictionary(new Hashtable<String, Object>(), other.name, this);
		for (LayoutDictionary d = other; d != null; d = d.parent) {
			for (Map.Entry<String, Object> e : d.entrySet()) {
				// containsKey sees merged's own table only. Example: this {color, size 10} merged
				// with other {size 12}, whose parent has {font A}, holds size 12 and font A and
				// reads color from this.
				if (!merged.containsKey(e.getKey())) {
					merged.put(e.getKey(), e.getValue());
				}
			}
		}
		return merged;
	}

	public String getString(String key) {
		return require(key).toString();
	}

	public String getString(String key, String defaultValue) {
		// get counts inherited values, so a parent's value replaces the default.
		return get(key) == null ? defaultValue : getString(key);
	}

	public int getInt(String key) {
		Object value = require(key);
		// A numeric string such as "12.5" truncates to 12; one that is not numeric throws
		// NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(value.toString().trim());
	}

	public int getInt(String key, int defaultValue) {
		return get(key) == null ? defaultValue : getInt(key);
	}

	public float getFloat(String key) {
		Object value = require(key);
		return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim());
	}

	public float getFloat(String key, float defaultValue) {
		return get(key) == null ? defaultValue : getFloat(key);
	}

	public boolean getBoolean(String key) {
		Object value = require(key);
		// A string parses as true only for "true" in any case; "yes" is false.
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString().trim());
	}

	public Vector getVector(String key) {
		// A value that is not an array fails the cast with ClassCastException.
		return (Vector) require(key);
	}

	/**
	 * The point under key; when that is a dictionary (a style that also places its view, such as
	 * app.MainMenu's Heart), its "position".
	 */
	public Point getPoint(String key) {
		// A "position" that is itself a dictionary makes this recurse again.
		if (require(key) instanceof LayoutDictionary) {
			return ((LayoutDictionary) get(key)).getPoint("position");
		}
		float[] n = numbers(key, 2);
		return new Point.Float(n[0], n[1]);
	}

	public Point getPoint(String key, Point defaultValue) {
		return get(key) == null ? defaultValue : getPoint(key);
	}

	public Point getPoint(String key, float defaultX, float defaultY) {
		return get(key) == null ? new Point.Float(defaultX, defaultY) : getPoint(key);
	}

	public Size getSize(String key) {
		float[] n = numbers(key, 2);
		// Sizes, rects and insets truncate fractions: "{10.7, 3}" gives 10 by 3.
		return new Size.Int((int) n[0], (int) n[1]);
	}

	public Rect getRect(String key) {
		float[] n = numbers(key, 4);
		// The flattened "{{x, y}, {w, h}}" reaches Rect.Int as x, y, w, h in that order.
		return new Rect.Int((int) n[0], (int) n[1], (int) n[2], (int) n[3]);
	}

	/**
	 * Insets.Int from "{left, right, top, bottom}".
	 */
	public Insets getInsets(String key) {
		float[] n = numbers(key, 4);
		return new Insets.Int((int) n[0], (int) n[1], (int) n[2], (int) n[3]);
	}

	public Insets getInsets(String key, Insets defaultValue) {
		return get(key) == null ? defaultValue : getInsets(key);
	}

	/**
	 * A colour from "{r, g, b, a}" with parts from 0 to 1.
	 */
	public RGBAColor getColor(String key, RGBAColor defaultValue) {
		if (get(key) == null) {
			return defaultValue;
		}
		float[] n = numbers(key, 4);
		// Parts are passed as read, with no clamping to 0–1.
		return new RGBAColor(n[0], n[1], n[2], n[3]);
	}

	/**
	 * The image named by the value (a requested file name such as "dialog.ctx").
	 */
	public Image getImage(String key) {
		// Images go through ImageManager's cache, so values naming the same file give the same
		// Image.
		return Image.getImage(getString(key));
	}

	/**
	 * The font named by the value (a key of the layout's "fonts").
	 */
	public ConcreteFont getFont(String key, ConcreteFont defaultValue) {
		// A present name that is not among the fonts throws rather than giving the default.
		return get(key) == null ? defaultValue : ConcreteFont.getFont(getString(key));
	}
}
