/*
 * Closes streams while swallowing close failures after printing them, deletes file trees depth
 * first, and copies a stream into a file in 8 KB chunks while leaving the input open for its
 * caller to close.
 */
package com.gt.youth.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream and file helpers.
 */
public final class IOUtil {

	/**
	 * Closes the stream, if any, ignoring a failure to close.
	 */
	public static void closeIOStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void remove(File file) {
		// listFiles returns null for a plain file or an unreadable folder, so recursion stops
		// there. Children go first because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				remove(child);
			}
		}
		// The delete result is ignored, so a file that cannot be deleted stays without any error.
		file.delete();
	}

	/**
	 * Writes the rest of the stream to the file, replacing it. The stream stays open.
	 */
	public static void saveInputStreamAsFile(InputStream is, File file) throws IOException {
		// Opening truncates an existing file. If opening fails, nothing is read from the stream.
		FileOutputStream os = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} finally {
			// The output is closed even when a read or write throws, and that exception still
			// reaches the caller.
			os.close();
		}
	}
}
