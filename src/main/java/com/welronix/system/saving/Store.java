/*
 * Reads and writes whole byte arrays as files named after the store, in the files directory of the
 * running ConcreteApplication. readData and writeData are independent static calls that share
 * nothing but the files, so a read returns exactly the bytes of the last write under that name.
 */
package com.welronix.system.saving;

import com.welronix.system.ConcreteApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Named byte records, one file each in the application's files folder.
 */
public class Store {
	/**
	 * The name is used as given for the file name, so two calls with the same name reach the same
	 * file.
	 */
	private static File file(String storeName) {
		return new File(ConcreteApplication.getConcreteApplication().getFilesDir(), storeName);
	}

	/**
	 * The record's bytes, or null when there is no such record.
	 */
	public static byte[] readData(String storeName) throws StateSaverException {
		File f = file(storeName);
		// A missing file gives null, while an existing empty file gives an empty array.
		if (!f.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(f)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read reports end of stream with -1.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new StateSaverException("Cannot read " + storeName, e);
		}
	}

	/**
	 * Replaces the record; null data deletes it.
	 */
	public static void writeData(String storeName, byte[] data) {
		File f = file(storeName);
		if (data == null) {
			f.delete();
			return;
		}
		// FileOutputStream truncates an existing file, so no old bytes remain past the end of the
		// new data.
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(data);
		} catch (IOException e) {
			// Write failures are unchecked, unlike read failures, which raise StateSaverException.
			throw new RuntimeException("Cannot write " + storeName, e);
		}
	}
}
