/*
 * Parses the property list into a Vector of per-object dicts and rebuilds objects lazily by index,
 * starting from index 0, the root. Nested lookups recurse through object(), which swaps the
 * current values dict in and out, so each getter reads from the object whose initWithStateLoader
 * is running.
 */
package com.welronix.system.saving.propertylist;

import com.welronix.system.PropertyListFetcher;
import com.welronix.system.saving.StateSaverException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Restores what PLStateSaver saved. Each object is created once, when first asked for, with its
 * public no-argument constructor, and is known before its initWithStateLoader runs, so circular
 * references come back as the same object. The getters read the values of the object being
 * initialised.
 */
public class PLStateLoader {
	private final Vector<?> entries;
	/**
	 * One slot per saved dict; a slot stays null until its index is first asked for, then holds
	 * the same instance for every later reference.
	 */
	private final PLSavable[] loaded;
	/**
	 * The values dict of the object being initialised; null before the root starts.
	 */
	private Hashtable<?, ?> values;

	private PLStateLoader(Vector<?> entries) {
		this.entries = entries;
		loaded = new PLSavable[entries.size()];
	}

	/**
	 * The root object of bytes written by PLStateSaver.save.
	 */
	public static PLSavable load(byte[] data) throws StateSaverException {
		try {
			Object list = PropertyListFetcher.parse(new ByteArrayInputStream(data));
			// Anything but a non-empty array is rejected, since index 0 must exist as the root.
			if (!(list instanceof Vector) || ((Vector<?>) list).isEmpty()) {
				throw new StateSaverException("No saved objects");
			}
			// Parse failures and runtime errors such as bad casts on malformed data are wrapped
			// below; StateSaverExceptions from object() pass through unchanged.
			return new PLStateLoader((Vector<?>) list).object(0);
		} catch (IOException | RuntimeException e) {
			throw new StateSaverException("Cannot read the saved state", e);
		}
	}

	private PLSavable object(int id) throws StateSaverException {
		if (loaded[id] == null) {
			Hashtable<?, ?> entry = (Hashtable<?, ?>) entries.elementAt(id);
			try {
				// The instance is stored before initWithStateLoader runs, so a cycle that reaches
				// this index again gets this object instead of recursing forever.
				loaded[id] = (PLSavable) Class.forName((String) entry.get("class")).getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new StateSaverException("Cannot create a " + entry.get("class"), e);
			}
			// The caller's dict is kept and put back in the finally block, so after a nested
			// object loads, the outer object's remaining getters still read its own keys, even
			// when the nested init throws.
			Hashtable<?, ?> outer = values;
			values = (Hashtable<?, ?>) entry.get("values");
			try {
				loaded[id].initWithStateLoader(this);
			} finally {
				values = outer;
			}
		}
		return loaded[id];
	}

	private Object decode(Object value) throws StateSaverException {
		// Numbers, booleans and strings come back as stored; only dicts are references.
		if (!(value instanceof Hashtable)) {
			return value;
		}
		Object id = ((Hashtable<?, ?>) value).get("ref");
		// A dict without ref is how the saver writes a null element, so it yields null; otherwise
		// the Integer index is loaded or reused.
		return id == null ? null : object((Integer) id);
	}

	private Number number(String key) throws StateSaverException {
		Object value = values.get(key);
		if (!(value instanceof Number)) {
			// A missing key and a non-number both fail, so getInt and getByte never fall back to a
			// default.
			throw new StateSaverException("The saved " + key + " is " + (value == null ? "missing" : "not a number"));
		}
		return (Number) value;
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public int getInt(String key) throws StateSaverException {
		return number(key).intValue();
	}

	public byte getByte(String key) throws StateSaverException {
		// The saver stores bytes as ints, so byteValue gives back the original; for example -5
		// saved as int -5 returns -5.
		return number(key).byteValue();
	}

	/**
	 * False when the key was not saved.
	 */
	public boolean getBoolean(String key) throws StateSaverException {
		// Any value other than Boolean TRUE, including a number, reads as false.
		return Boolean.TRUE.equals(values.get(key));
	}

	/**
	 * The saved object, or null when none was saved under the key.
	 */
	public Object getObject(String key) throws StateSaverException {
		return decode(values.get(key));
	}

	/**
	 * An Object[] of the saved elements, or null when none was saved.
	 */
	public Object getArray(String key) throws StateSaverException {
		Vector v = getVector(key);
		return v == null ? null : v.toArray();
	}

	/**
	 * A Vector of the saved elements, or null when none was saved.
	 */
	public Vector getVector(String key) throws StateSaverException {
		// Elements are decoded one by one, so references inside the list are loaded as the vector
		// is built.
		Vector<?> saved = (Vector<?>) values.get(key);
		if (saved == null) {
			return null;
		}
		Vector<Object> v = new Vector<Object>(saved.size());
		for (Object o : saved) {
			v.addElement(decode(o));
		}
		return v;
	}
}
