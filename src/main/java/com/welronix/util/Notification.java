package com.welronix.util;

/**
 * What NotificationCenter hands its observers: the notification's name and the object that posted
 * it.
 */
public class Notification {
	private final String name;
	private final Object sender;

	public Notification(String name, Object sender) {
		this.name = name;
		this.sender = sender;
	}

	public String getName() {
		return name;
	}

	public Object getSender() {
		return sender;
	}
}
