// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): the file name generator that names disk cache files after the hash code of the URI.
package com.nostra13.universalimageloader.cache.disc.naming;

public class HashCodeFileNameGenerator {

	/** Returns the cache file name of an image URI. */
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}
}
