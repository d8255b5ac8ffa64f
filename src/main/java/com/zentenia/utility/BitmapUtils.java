/*
 * Loads a scaled-down Bitmap through the content resolver and turns every failure into null.
 */
package com.zentenia.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class BitmapUtils {

	/** Decodes the image at uri, sampleSize times smaller each way; null when it cannot be read. */
	public static Bitmap getBitmap(Context context, Uri uri, int sampleSize) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// BitmapFactory treats this as a power of two, rounding down. A value of 4 turns a
			// 1600×1200 image into 400×300, and 1 or less keeps full size.
			options.inSampleSize = sampleSize;
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				// Closing in finally releases the stream even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
