// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): the file name generator (one-letter name c) that names disk cache files after the hash code of the URI.
package com.nostra13.universalimageloader.a.a.b;

public class c {

	/** Returns the cache file name of an image URI. */
	public String a(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}
}
