/*
 * Stands in for the maker's servers (the marketing configuration and the leaderboards), which
 * cannot be had. Plain HTTP on loopback, XML property lists both ways:
 *   GET  /marketing/config  the file marketing.plist beside this one, read at each request
 *   GET  /scores            {daily, weekly, overall}: each an array of up to ten {name, score},
 *                           every user's best of the last day, the last seven days, ever
 *   POST /scores            {user, score, name?} -> {name, score} as listed, or {error}
 *   POST /name              {user, name} -> {} or {error}; a name of blanks only is refused
 * Scores live in memory until the server stops. Run from the project root:
 *   java stubs/server/standin/HeartsServer.java [port]     (port 8642 by default)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class HeartsServer {
	private static final String CONFIG = "stubs/server/standin/marketing.plist";
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private static class Entry {
		String user;
		int score;
		long time;
	}

	private static HttpServer server;
	private static final List<Entry> entries = new ArrayList<>();
	private static final Map<String, String> names = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		start(port);
		System.out.println("Stand-in server on http://127.0.0.1:" + port);
	}

	/** Starts the server on loopback with no scores. */
	public static synchronized void start(int port) throws IOException {
		entries.clear();
		names.clear();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", HeartsServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		byte[] reply;
		int status = 200;
		try {
			switch (request) {
			case "GET /marketing/config":
				reply = Files.readAllBytes(Paths.get(CONFIG));
				break;
			case "GET /scores":
				reply = plist(lists(System.currentTimeMillis()));
				break;
			case "POST /scores":
				reply = plist(submit(readDict(exchange)));
				break;
			case "POST /name":
				reply = plist(rename(readDict(exchange)));
				break;
			default:
				status = 404;
				reply = new byte[0];
			}
		} catch (Exception e) {
			status = 400;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static Map<String, Object> rename(Map<String, Object> request) {
		String name = (String) request.get("name");
		Map<String, Object> reply = new LinkedHashMap<>();
		if (name.trim().isEmpty()) {
			reply.put("error", "A user name needs more than blanks.");
		} else {
			names.put((String) request.get("user"), name);
		}
		return reply;
	}

	/** Keeps the score, with the name if one is sent ("Player" until the user has one). */
	private static Map<String, Object> submit(Map<String, Object> request) {
		Map<String, Object> reply = request.containsKey("name") ? rename(request) : new LinkedHashMap<>();
		if (reply.isEmpty()) {
			Entry entry = new Entry();
			entry.user = (String) request.get("user");
			entry.score = (Integer) request.get("score");
			entry.time = System.currentTimeMillis();
			names.putIfAbsent(entry.user, "Player");
			entries.add(entry);
			reply.put("name", names.get(entry.user));
			reply.put("score", entry.score);
		}
		return reply;
	}

	private static Map<String, Object> lists(long now) {
		Map<String, Object> lists = new LinkedHashMap<>();
		lists.put("daily", list(now - DAY_MS));
		lists.put("weekly", list(now - 7 * DAY_MS));
		lists.put("overall", list(Long.MIN_VALUE));
		return lists;
	}

	/** Every user's best score since the time, highest first (the earlier of equal ones first), ten at most. */
	private static List<Object> list(long since) {
		Map<String, Entry> best = new HashMap<>();
		for (Entry e : entries) {
			if (e.time >= since) {
				best.merge(e.user, e, (a, b) -> b.score > a.score ? b : a);
			}
		}
		List<Object> list = new ArrayList<>();
		best.values().stream().sorted(Comparator.comparingInt((Entry e) -> -e.score).thenComparingLong(e -> e.time)).limit(10)
				.forEach(e -> list.add(Map.of("name", names.get(e.user), "score", e.score)));
		return list;
	}

	/** Reads a request's property list: a dict of strings and integers. */
	private static Map<String, Object> readDict(HttpExchange exchange) throws Exception {
		Element plist = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
		Map<String, Object> dict = new LinkedHashMap<>();
		String key = null;
		for (Node n = firstElement(plist).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String text = n.getTextContent();
				switch (n.getNodeName()) {
				case "key": key = text; break;
				case "integer": dict.put(key, Integer.valueOf(text.trim())); break;
				default: dict.put(key, text);
				}
			}
		}
		return dict;
	}

	private static Node firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (!(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return n;
	}

	private static byte[] plist(Object value) {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
		write(value, out);
		return out.append("</plist>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void write(Object value, StringBuilder out) {
		if (value instanceof Map) {
			out.append("<dict>\n");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append("<key>").append(escape(e.getKey())).append("</key>\n");
				write(e.getValue(), out);
			}
			out.append("</dict>\n");
		} else if (value instanceof List) {
			out.append("<array>\n");
			for (Object o : (List<?>) value) {
				write(o, out);
			}
			out.append("</array>\n");
		} else if (value instanceof Integer) {
			out.append("<integer>").append(value).append("</integer>\n");
		} else {
			out.append("<string>").append(escape(value)).append("</string>\n");
		}
	}

	private static String escape(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
