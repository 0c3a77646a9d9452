// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader), written from the app's callers: opens the stream of an image URI (the app's AuthImageDownloader implements it).
package com.nostra13.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;

public interface ImageDownloader {
	InputStream getStream(String imageUri, Object extra) throws IOException;
}
