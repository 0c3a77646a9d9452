// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): the disk cache (one-letter name a_2), where downloaded images are kept as files.
package com.nostra13.universalimageloader.a.a;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface a_2 {

	/** The file an image URI is (or would be) kept in. */
	File get(String imageUri);

	/** Copies the stream into the cache file of the URI; true when it was written completely. */
	boolean save(String imageUri, InputStream imageStream) throws IOException;

	boolean remove(String imageUri);
}
