package com.welronix.util;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A list that may change while it is enumerated: while an enumeration runs, a removed element
 * leaves an empty slot (skipped, so positions stay valid) and an added one is appended and still
 * visited. The slots are closed when the last enumeration calls finishEnumeration().
 */
public class IterableVector {
	private final Vector<Object> elements = new Vector<Object>();
	private int enumerations;

	public synchronized void addElement(Object o) {
		elements.addElement(o);
	}

	public synchronized boolean removeElement(Object o) {
		int i = elements.indexOf(o);
		if (i < 0) {
			return false;
		}
		if (enumerations > 0) {
			elements.setElementAt(null, i);
		} else {
			elements.removeElementAt(i);
		}
		return true;
	}

	public boolean remove(Object o) {
		return removeElement(o);
	}

	public synchronized Enumerator objectEnumerator() {
		enumerations++;
		return new Enumerator(this);
	}

	private synchronized void finished() {
		if (--enumerations == 0) {
			while (elements.removeElement(null)) {
			}
		}
	}

	public static class Enumerator {
		private final IterableVector vector;
		private int index;
		private Object next;

		private Enumerator(IterableVector vector) {
			this.vector = vector;
		}

		public boolean hasMoreElements() {
			synchronized (vector) {
				while (next == null && index < vector.elements.size()) {
					next = vector.elements.elementAt(index++);
				}
				return next != null;
			}
		}

		public Object nextElement() {
			if (!hasMoreElements()) {
				throw new NoSuchElementException();
			}
			Object o = next;
			next = null;
			return o;
		}

		/**
		 * Must be called once when the enumeration is over.
		 */
		public void finishEnumeration() {
			vector.finished();
		}
	}
}
