/*
 * Reads an InputStream to its end into memory, then decodes all of it as UTF-8, and closes the
 * stream whether or not reading fails.
 */
package com.zentenia.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUtils {

	/** Reads the whole stream and closes it. */
	public static String convertStreamToUTF8String(InputStream stream) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = stream.read(buffer)) != -1)
				out.write(buffer, 0, n);
			// Decoding only once at the end keeps a multi-byte character that is split across two
			// reads intact.
			return out.toString("UTF-8");
		} finally {
			stream.close();
		}
	}
}
