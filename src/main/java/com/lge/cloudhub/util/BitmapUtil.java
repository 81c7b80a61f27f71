/*
 * Converts a Bitmap to PNG bytes and decodes bytes back into a Bitmap, returning null when either
 * direction fails.
 */
package com.lge.cloudhub.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
	public static byte[] getByteArray(Bitmap bitmap) {
		byte[] byteArray = null;
		ByteArrayOutputStream stream = null;

		try {
			stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value is ignored; a null bitmap throws here and
			// yields null.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byteArray = stream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {

			}
		}

		return byteArray;
	}

	public static Bitmap decode(byte[] byteArray) {
		Bitmap decoded = null;

		if (byteArray != null) {
			decoded = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length);
			// decodeByteArray returns null for data that is not an image
			if (decoded != null) {
				// With no density set, the bitmap is drawn at its pixel size without density
				// scaling.
				decoded.setDensity(Bitmap.DENSITY_NONE);
			}
		}

		return decoded;
	}
}
