// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): WebP helpers (one-letter name j) used by BitmapUtils on old systems.
package com.nostra13.universalimageloader.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class j {

	private j() {
	}

	/** True when the header starts a WebP file: "RIFF", a 4-byte size, then "WEBP". */
	public static boolean b(byte[] header) {
		return header != null && header.length >= 12
				&& header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F'
				&& header[8] == 'W' && header[9] == 'E' && header[10] == 'B' && header[11] == 'P';
	}

	/** Decodes a whole WebP file; null when the system cannot. */
	public static Bitmap a(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
