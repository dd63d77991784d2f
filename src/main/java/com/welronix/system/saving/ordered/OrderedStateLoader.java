/*
 * Wraps saved bytes in a DataInputStream and hands out big-endian ints and longs one at a time, so
 * callers must read the same types in the same order the saver wrote them.
 */
package com.welronix.system.saving.ordered;

import com.welronix.system.saving.StateSaverException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads what an OrderedStateSaver wrote: the version first, then the values in order.
 */
public class OrderedStateLoader {
	private final DataInputStream in;
	private final int version;

	public OrderedStateLoader(byte[] data) throws StateSaverException {
		in = new DataInputStream(new ByteArrayInputStream(data));
		// The version is consumed here, so the first readInt a caller makes returns the first
		// value written after it.
		version = readInt();
	}

	public int getDataVersion() {
		return version;
	}

	public int readInt() throws StateSaverException {
		try {
			return in.readInt();
		} catch (IOException e) {
			// An EOFException from too few bytes becomes a checked StateSaverException, as does
			// any other IOException.
			throw new StateSaverException("Saved data ends too early", e);
		}
	}

	public long readLong() throws StateSaverException {
		try {
			return in.readLong();
		} catch (IOException e) {
			throw new StateSaverException("Saved data ends too early", e);
		}
	}
}
