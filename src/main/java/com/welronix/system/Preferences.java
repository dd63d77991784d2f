/*
 * Wraps one SharedPreferences file as a lazily built singleton. Getters fall back to in-memory
 * defaults only while a key is absent from storage; setters read the old value, store the new one,
 * then tell the key's listeners on the calling thread.
 */
package com.welronix.system;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The application's settings, kept in its Android SharedPreferences. A setting never set reads
 * as the default given by setDefault, else false or 0; defaults are not stored.
 */
public class Preferences {
	private static Preferences shared;
	private final SharedPreferences prefs;
	/**
	 * In memory only: defaults are lost when the process ends and must be set again each run.
	 */
	private final Hashtable<String, Object> defaults = new Hashtable<String, Object>();
	/**
	 * Listeners per key; a key can have several, and a listener added twice is told twice.
	 */
	private final Hashtable<String, Vector<Listener>> listeners = new Hashtable<String, Vector<Listener>>();

	public interface Listener {
		void preferenceChanged(Preferences prefs, String key, Object oldValue, Object newValue);
	}

	private Preferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static synchronized Preferences getSharedPreferences() {
		if (shared == null) {
			// Needs the application object to exist; the file is named "preferences" and private
			// to the app.
			shared = new Preferences(ConcreteApplication.getConcreteApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE));
		}
		return shared;
	}

	/**
	 * The value read for key while it is not set: a Boolean, a Number or a String.
	 */
	public void setDefault(String key, Object value) {
		defaults.put(key, value);
	}

	public boolean getBoolean(String key) {
		// A stored value wins even when it is the type's zero: a stored false beats a true
		// default.
		if (prefs.contains(key)) {
			return prefs.getBoolean(key, false);
		}
		return Boolean.TRUE.equals(defaults.get(key));
	}

	public int getInt(String key) {
		if (prefs.contains(key)) {
			return prefs.getInt(key, 0);
		}
		Object d = defaults.get(key);
		// A non-integer default is truncated: 2.7 reads as 2.
		return d instanceof Number ? ((Number) d).intValue() : 0;
	}

	/**
	 * The stored string, else a String default, else null.
	 */
	public String getString(String key) {
		if (prefs.contains(key)) {
			return prefs.getString(key, null);
		}
		Object d = defaults.get(key);
		return d instanceof String ? (String) d : null;
	}

	public void set(String key, boolean value) {
		boolean old = getBoolean(key);
		// apply updates the in-memory copy at once and writes to disk in the background.
		prefs.edit().putBoolean(key, value).apply();
		// Listeners hear every set, even when the value did not change; oldValue is the default
		// when the key was unset.
		changed(key, old, value);
	}

	public void set(String key, int value) {
		int old = getInt(key);
		prefs.edit().putInt(key, value).apply();
		changed(key, old, value);
	}

	public void set(String key, String value) {
		String old = getString(key);
		prefs.edit().putString(key, value).apply();
		changed(key, old, value);
	}

	/**
	 * Listener is told each time key is set.
	 */
	public synchronized void addListener(Listener listener, String key) {
		Vector<Listener> v = listeners.get(key);
		if (v == null) {
			listeners.put(key, v = new Vector<Listener>());
		}
		v.addElement(listener);
	}

	private void changed(String key, Object oldValue, Object newValue) {
		Vector<Listener> v = listeners.get(key);
		if (v != null) {
			// Iterates a snapshot, so a listener that adds listeners does not disturb this loop.
			for (Object l : v.toArray()) {
				((Listener) l).preferenceChanged(this, key, oldValue, newValue);
			}
		}
	}
}
