/*
 * Looks up display text and string arrays by key through one StringFetcher obtained once for the
 * "messages" bundle.
 */
package com.welronix.hearts_demobuynow;

import com.welronix.system.StringFetcher;

public class Strings {
	private static final boolean ASSERT_MESSAGE_EXISTS = false;
	private static final boolean RETURN_STRING_KEY = true;

	private static final StringFetcher messages = StringFetcher.getStringFetcher("messages");
	
	public static String getString(String key) {
		return messages.getString(key);
	}
	
	public static String[] getStringArray(String key) {
		return messages.getStringArray(key);
	}
}
