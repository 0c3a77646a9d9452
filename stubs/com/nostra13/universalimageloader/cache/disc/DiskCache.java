// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): the disk cache, where downloaded images are kept as files.
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {

	/** The file an image URI is (or would be) kept in. */
	File get(String imageUri);

	/** Copies the stream into the cache file of the URI; true when it was written completely. */
	boolean save(String imageUri, InputStream imageStream) throws IOException;

	boolean remove(String imageUri);
}
