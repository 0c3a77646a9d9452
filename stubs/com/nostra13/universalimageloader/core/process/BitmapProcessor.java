// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader), written from the app's callers: turns a loaded bitmap into the one shown.
package com.nostra13.universalimageloader.core.process;

import android.graphics.Bitmap;

public interface BitmapProcessor {
	Bitmap process(Bitmap bitmap);
}
