/*
 * Keeps one fetcher per table name; each loads its table through Layout.parseFile on its first
 * lookup and keeps it. getString falls back to the key, while getStringArray throws when the key
 * holds no array.
 */
package com.welronix.system;

import com.welronix.system.layout.Layout;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A string table: a property list dict of key to string or array of strings, found by its name
 * through the layout's file map ("messages", "tutorials"). It is read on first use.
 */
public class StringFetcher {
	/**
	 * Shared by all threads and guarded by getStringFetcher's class lock; initStatics empties it
	 * so tables are read afresh.
	 */
	private static final Hashtable<String, StringFetcher> fetchers = new Hashtable<String, StringFetcher>();
	private final String tableName;
	private Hashtable<?, ?> table;

	private StringFetcher(String tableName) {
		this.tableName = tableName;
	}

	public static void initStatics() {
		fetchers.clear();
	}

	public static synchronized StringFetcher getStringFetcher(String tableName) {
		StringFetcher f = fetchers.get(tableName);
		if (f == null) {
			fetchers.put(tableName, f = new StringFetcher(tableName));
		}
		return f;
	}

	private synchronized Object get(String key) {
		if (table == null) {
			// The file's top value must be a dict; anything else fails this cast.
			table = (Hashtable<?, ?>) Layout.parseFile(tableName);
		}
		return table.get(key);
	}

	/**
	 * The string for key; the key itself when the table lacks it, so a missing string shows.
	 */
	public String getString(String key) {
		Object s = get(key);
		// A key whose value is an array also falls back to the key.
		return s instanceof String ? (String) s : key;
	}

	public String[] getStringArray(String key) {
		Object v = get(key);
		if (!(v instanceof Vector)) {
			throw new RuntimeException("String table " + tableName + " has no array " + key);
		}
		return ((Vector<?>) v).toArray(new String[0]);
	}
}
