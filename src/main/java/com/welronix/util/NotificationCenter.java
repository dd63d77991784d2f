package com.welronix.util;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Posts named notifications to observers. An observer names the public method to call, which
 * takes one Notification, and the notification name and sender it wants (a null sender matches any
 * sender). Observers are called on the posting thread.
 */
public class NotificationCenter {
	private static final NotificationCenter defaultCenter = new NotificationCenter();
	private final Vector<Entry> entries = new Vector<Entry>();

	private static class Entry {
		Object observer, sender;
		Method method;
		String name;
	}

	public static NotificationCenter getDefaultCenter() {
		return defaultCenter;
	}

	public void addObserver(Object observer, String methodName, String notificationName, Object sender) {
		Entry e = new Entry();
		try {
			e.method = observer.getClass().getMethod(methodName, Notification.class);
		} catch (NoSuchMethodException ex) {
			throw new IllegalArgumentException(observer.getClass() + " has no method " + methodName + "(Notification)", ex);
		}
		// The observer's class may be private (ChartboostAdapter's listener is).
		e.method.setAccessible(true);
		e.observer = observer;
		e.name = notificationName;
		e.sender = sender;
		entries.addElement(e);
	}

	public void removeObserver(Object observer) {
		removeObserver(observer, null, null);
	}

	/**
	 * Removes the observer's registrations for that name (any name when null) and sender (any
	 * sender when null).
	 */
	public synchronized void removeObserver(Object observer, String notificationName, Object sender) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			Entry e = entries.elementAt(i);
			if (e.observer == observer && (notificationName == null || notificationName.equals(e.name))
					&& (sender == null || sender == e.sender)) {
				entries.removeElementAt(i);
			}
		}
	}

	/**
	 * Calls every observer registered for this name and sender with a new Notification.
	 */
	public void postNotification(String name, Object sender) {
		Notification notification = new Notification(name, sender);
		Object[] all;
		synchronized (this) {
			all = entries.toArray();
		}
		for (Object o : all) {
			Entry e = (Entry) o;
			if (name.equals(e.name) && (e.sender == null || e.sender == sender) && entries.contains(e)) {
				try {
					e.method.invoke(e.observer, notification);
				} catch (Exception ex) {
					throw new RuntimeException("Observer of " + name + " failed", ex);
				}
			}
		}
	}
}
