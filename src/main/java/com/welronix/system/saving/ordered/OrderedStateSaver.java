/*
 * Builds a byte array in memory through a DataOutputStream, and each write appends a fixed-size
 * big-endian value, so version 2 followed by one int and one long gives 16 bytes.
 */
package com.welronix.system.saving.ordered;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a version number, then values in order; OrderedStateLoader reads them back in the same
 * order.
 */
public class OrderedStateSaver {
	private final ByteArrayOutputStream bytes;
	private final DataOutputStream out;

	public OrderedStateSaver(int version, int initialCapacity) {
		// initialCapacity only sizes the first buffer; the stream grows as needed.
		bytes = new ByteArrayOutputStream(initialCapacity);
		out = new DataOutputStream(bytes);
		write(version);
	}

	public void write(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void write(long value) {
		try {
			out.writeLong(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] getData() {
		// Returns a copy of everything written so far, so writing may go on after it.
		return bytes.toByteArray();
	}
}
