/*
 * Gives each reachable PLSavable an index when first met and then calls saveState on them in index
 * order, so objects found while saving one are appended and saved in later passes. The values
 * field points at the dict of the object being saved, and the set methods fill it.
 */
package com.welronix.system.saving.propertylist;

import com.welronix.system.PropertyListFetcher;

import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * Saves a graph of PLSavable objects as a property list: an array with one dict per object, the
 * root first, each holding its "class" and the "values" its saveState set. An object reached again
 * is saved once and referred to by its position in the array as {ref = n}; a null inside an array
 * is an empty dict; a null object or array is not written.
 */
public class PLStateSaver {
	/**
	 * Keyed by identity, not equals, so two distinct but equal objects get separate entries while
	 * one object reached twice gets one.
	 */
	private final IdentityHashMap<PLSavable, Integer> ids = new IdentityHashMap<PLSavable, Integer>();
	private final Vector<PLSavable> objects = new Vector<PLSavable>();
	private Hashtable<String, Object> values;

	private PLStateSaver() {
	}

	/**
	 * The property list bytes of root and every object it reaches; PLStateLoader.load reads them.
	 */
	public static byte[] save(PLSavable root) {
		PLStateSaver saver = new PLStateSaver();
		// The root is encoded first and so gets index 0, the index the loader starts from.
		saver.encode(root);
		Vector<Object> list = new Vector<Object>();
		// Saving an object may add more objects behind it, so the size is read on every pass.
		for (int i = 0; i < saver.objects.size(); i++) {
			PLSavable o = saver.objects.elementAt(i);
			// A fresh dict per object; every set call made inside saveState lands in it.
			saver.values = new Hashtable<String, Object>();
			o.saveState(saver);
			Hashtable<String, Object> entry = new Hashtable<String, Object>();
			entry.put("class", o.getClass().getName());
			entry.put("values", saver.values);
			list.addElement(entry);
		}
		return PropertyListFetcher.toXML(list);
	}

	private Object encode(Object value) {
		// Integers, strings and other values that are not PLSavable are stored as they are.
		if (value != null && !(value instanceof PLSavable)) {
			return value;
		}
		Hashtable<String, Object> ref = new Hashtable<String, Object>();
		if (value != null) {
			Integer id = ids.get(value);
			if (id == null) {
				// The new index is the list size before adding, so the third object found gets 2.
				id = objects.size();
				ids.put((PLSavable) value, id);
				objects.addElement((PLSavable) value);
			}
			ref.put("ref", id);
		}
		// For null the dict stays empty, which the loader reads back as null.
		return ref;
	}

	private Vector<Object> encodeAll(Object[] array) {
		Vector<Object> v = new Vector<Object>(array.length);
		for (Object o : array) {
			v.addElement(encode(o));
		}
		return v;
	}

	public void set(String key, int value) {
		values.put(key, value);
	}

	public void set(String key, byte value) {
		// Widened to int; the loader narrows it back with byteValue.
		values.put(key, (int) value);
	}

	public void set(String key, boolean value) {
		values.put(key, value);
	}

	public void set(String key, PLSavable value) {
		if (value != null) {
			values.put(key, encode(value));
		}
	}

	/**
	 * The elements are saved in order: PLSavables by reference, Integers as they are.
	 */
	public void set(String key, Vector value) {
		if (value != null) {
			values.put(key, encodeAll(value.toArray()));
		}
	}

	public void set(String key, Object[] value) {
		if (value != null) {
			values.put(key, encodeAll(value));
		}
	}
}
