/*
 * Talks to the leaderboard server. getInstance returns one shared client. Its single-thread
 * executor runs score posts and ScoreTables downloads in the order they were queued, while setName
 * uses a thread of its own and blocks its caller. request builds the URL from the build's
 * serverURL and a path, sends a property-list body when given one, and parses the reply.
 * submitScore marks the tables stale as soon as it is called, before its post has run.
 */
package com.welronix.highscores;

import android.util.Log;

import com.welronix.system.PropertyListFetcher;
import com.welronix.system.layout.Layout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

/**
 * The client of the leaderboard server (the build settings' serverURL): property lists over HTTP.
 * Score submissions and list downloads run one after another on one background thread, so a list
 * downloaded after a submission holds it.
 */
public class HighScores {
	private static HighScores instance;
	/**
	 * A single thread is what keeps submissions and downloads in queue order.
	 */
	private final ExecutorService queue = Executors.newSingleThreadExecutor();
	/**
	 * The tables get this client, so their downloads go through enqueue and request.
	 */
	private final ScoreTables tables = new ScoreTables(this);

	/**
	 * Synchronized, so that threads calling at the same moment cannot create two clients, each
	 * with its own queue.
	 */
	public static synchronized HighScores getInstance() {
		if (instance == null) {
			instance = new HighScores();
		}
		return instance;
	}

	public ScoreTables get() {
		return tables;
	}

	void enqueue(Runnable task) {
		queue.execute(task);
	}

	/**
	 * Sends body to the server's path as a property list (a GET when null) and returns the reply.
	 */
	Object request(String path, Map<String, Object> body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(Layout.getBuild().getString("serverURL") + path).openConnection();
		// A server slower than 10 s to connect or to answer ends in an IOException.
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		if (body != null) {
			// Enabling output turns the request into a POST.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(PropertyListFetcher.toXML(body));
			}
		}
		// An error status from the server makes getInputStream throw an IOException. The
		// connection is closed either way.
		try (InputStream in = c.getInputStream()) {
			return PropertyListFetcher.parse(in);
		} finally {
			c.disconnect();
		}
	}

	/**
	 * Sends the user's score in the background, with the user's name when it is not null. The
	 * lists turn stale; once the server keeps the score, whenKept hears it as the lists show it.
	 */
	public void submitScore(String user, String name, int score, final Consumer<Score> whenKept) {
		final Hashtable<String, Object> body = new Hashtable<String, Object>();
		body.put("user", user);
		body.put("score", score);
		if (name != null) {
			body.put("name", name);
		}
		// Counted before the post is queued, so the tables read as stale even while the post is
		// still waiting.
		tables.changed();
		enqueue(new Runnable() {
			public void run() {
				try {
					Map<?, ?> reply = (Map<?, ?>) request("/scores", body);
					// A refused score is only logged; whenKept is not called, so the caller keeps
					// its previous record.
					if (reply.containsKey("error")) {
						Log.w("HighScores", "Score refused: " + reply.get("error"));
					} else {
						// The name and score come from the reply, which may differ from what was
						// sent.
						whenKept.accept(new Score((String) reply.get("name"), ((Number) reply.get("score")).intValue()));
					}
				} catch (IOException e) {
					Log.w("HighScores", "Cannot send the score", e);
				}
			}
		});
	}

	/**
	 * Asks the server to list the user under name, and waits for the answer: the server's error
	 * text for a name it refuses, else null. The request runs on a thread of its own, since the
	 * caller may be Android's main thread.
	 */
	public String setName(String user, String name) throws IOException {
		final Hashtable<String, Object> body = new Hashtable<String, Object>();
		body.put("user", user);
		body.put("name", name);
		// The caller blocks in task.get until the request ends, at most around the two 10 s
		// timeouts.
		FutureTask<Object> task = new FutureTask<Object>(() -> request("/name", body));
		new Thread(task).start();
		try {
			return (String) ((Map<?, ?>) task.get()).get("error");
		} catch (ExecutionException e) {
			// The cause is unwrapped, so callers handle a single exception type.
			throw new IOException(e.getCause());
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
