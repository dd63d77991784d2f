/*
 * Converts between XML property lists and Java collections: parse walks the tree with a pull
 * parser, one recursive readValue call per element, and toXML builds the text with writeValue. The
 * convert helpers accept numbers, numeric strings and brace strings, returning a default instead
 * of throwing.
 */
package com.welronix.system;

import android.util.Xml;

import com.welronix.util.Size;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads and writes XML property lists (<plist><dict><key>…): dict becomes Hashtable, array Vector,
 * string String, integer Integer (Long when too big), real Double, true/false Boolean. Also
 * converts loosely typed values such as those of a config.
 */
public class PropertyListFetcher {
	/**
	 * The value at the top of the property list.
	 */
	public static Object parse(InputStream in) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding leaves the parser to find it from the stream.
			parser.setInput(in, null);
			parser.nextTag();
			// The plist wrapper is optional: a root of dict or array is read just the same.
			if (parser.getName().equals("plist")) {
				parser.nextTag();
			}
			return readValue(parser);
		} catch (XmlPullParserException | RuntimeException e) {
			// Parser errors and runtime errors such as a bad integer both reach callers as one
			// IOException.
			throw new IOException("Not a property list: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the element the parser is on, leaving the parser on its end tag.
	 */
	private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = parser.getName();
		switch (tag) {
		case "dict":
			Hashtable<String, Object> dict = new Hashtable<String, Object>();
			// nextTag returns END_TAG at </dict>, so an empty dict gives an empty table; a
			// repeated key keeps its last value.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if (!parser.getName().equals("key")) {
					throw new XmlPullParserException("dict holds <" + parser.getName() + "> where a key belongs");
				}
				// nextText leaves the parser on </key>; nextTag then moves to the value's start
				// tag, where readValue expects to be.
				String key = parser.nextText();
				parser.nextTag();
				dict.put(key, readValue(parser));
			}
			return dict;
		case "array":
			Vector<Object> array = new Vector<Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				array.addElement(readValue(parser));
			}
			return array;
		case "string":
			return parser.nextText();
		case "integer":
			// Read as long first so large values survive: 42 becomes Integer, while 5000000000
			// becomes Long since its int cast differs.
			long l = Long.parseLong(parser.nextText().trim());
			// The Object casts stop the conditional from unboxing both sides and widening the
			// Integer to long, which would always give a Long.
			return l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
		case "real":
			return Double.valueOf(parser.nextText().trim());
		case "true":
		case "false":
			// An empty element such as <true/> still reports an end tag, which this moves onto.
			parser.nextTag();
			return tag.equals("true");
		default:
			throw new XmlPullParserException("Unknown property list element <" + tag + ">");
		}
	}

	/**
	 * The XML property list of a value made of Maps, Lists, Strings, Numbers and Booleans.
	 */
	public static byte[] toXML(Object value) {
		// The text is declared UTF-8 and encoded as UTF-8 below, so the two agree.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
		writeValue(sb, value);
		return sb.append("</plist>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void writeValue(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append("<dict>\n");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				// Map keys are written with toString, and entries in the map's own iteration
				// order.
				sb.append("<key>").append(escape(e.getKey().toString())).append("</key>");
				writeValue(sb, e.getValue());
			}
			sb.append("</dict>\n");
		} else if (value instanceof List) {
			sb.append("<array>\n");
			for (Object o : (List<?>) value) {
				writeValue(sb, o);
			}
			sb.append("</array>\n");
		} else if (value instanceof String) {
			sb.append("<string>").append(escape((String) value)).append("</string>\n");
		} else if (value instanceof Boolean) {
			sb.append((Boolean) value ? "<true/>\n" : "<false/>\n");
		} else if (value instanceof Double || value instanceof Float) {
			// Float and Double both become real; every other Number is written as integer with its
			// toString.
			sb.append("<real>").append(value).append("</real>\n");
		} else if (value instanceof Number) {
			sb.append("<integer>").append(value).append("</integer>\n");
		} else {
			// null lands here too, so a map or list holding null cannot be written.
			throw new IllegalArgumentException("Cannot write " + value + " into a property list");
		}
	}

	private static String escape(String s) {
		// & is replaced first so the ampersands of the later entities are not escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static int convertToInt(Object o, int defaultValue) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		try {
			// Numbers truncate toward zero: 3.9 and "12.7" give 3 and 12; null, "abc" or a Boolean
			// give the default.
			return o == null ? defaultValue : (int) Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * A Size from a "{w, h}" string; the default when o is null or not such a string.
	 */
	public static Size convertToSize(Object o, Size defaultValue) {
		if (o instanceof Size) {
			return (Size) o;
		}
		float[] n = o == null ? null : parseNumbers(o.toString());
		// Fractions are truncated: "{10.9, 5}" gives 10 by 5; three numbers, or any unreadable
		// part, give the default.
		return n != null && n.length == 2 ? new Size.Int((int) n[0], (int) n[1]) : defaultValue;
	}

	public static String convertToString(Object o) {
		return convertToString(o, null);
	}

	public static String convertToString(Object o, String defaultValue) {
		return o == null ? defaultValue : o.toString();
	}

	/**
	 * The numbers of a brace string such as "{1, 2}" or "{{1, 2}, {3, 4}}", in order; null when it
	 * holds anything else.
	 */
	public static float[] parseNumbers(String s) {
		// All braces are dropped before splitting, so nesting is flattened: "{{1, 2}, {3, 4}}"
		// gives 1, 2, 3, 4, and "1, 2" without braces reads the same as "{1, 2}".
		String[] parts = s.replace("{", "").replace("}", "").split(",");
		float[] n = new float[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				n[i] = Float.parseFloat(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return n;
	}
}
